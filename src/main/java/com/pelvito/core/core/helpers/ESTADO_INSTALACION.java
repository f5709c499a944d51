/*
 * Installation states, each with a fixed int code, so that a state can be stored as a number and
 * turned back into a state through fromValue.
 */
package com.pelvito.core.core.helpers;

/**
 * Enumerador del estado de instalación: (__NINGUNO__ | __INSTALLATION_POST__ | __INSTALLATION_GET__ | __INITIALIZATION_GET__)
 */
public enum ESTADO_INSTALACION {
    __NINGUNO__(0x00),
    __INSTALLATION_GET__(0x01),
    __INSTALLATION_POST__(0x02),
    __INITIALIZATION_GET__(0x03);

    private final int value;
    private ESTADO_INSTALACION(int value) {
        this.value = value;
    }

    public int getValue() { return value; }

    public static ESTADO_INSTALACION fromValue(int value) {
        for (ESTADO_INSTALACION type : ESTADO_INSTALACION.values()) {
            if (type.value == value) {
                return type;
            }
        }
        // A code with no matching state returns null, not __NINGUNO__.
        return null;
    }
}
