/*
 * Province change kinds coded 1 to 3. fromValue checks each constant in turn and returns null for
 * any other code, so callers must guard against null.
 */
package com.pelvito.core.core.ws_enumerados;

public enum WS_TipoProvincia {
    PROVINCIA_NUEVA(1),
    PROVINCIA_MODIFICADA(2),
    PROVINCIA_ELIMINADA(3);

    private final int value;
    WS_TipoProvincia(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
    public static WS_TipoProvincia fromValue(int myValue) {
        WS_TipoProvincia[] enumValues = WS_TipoProvincia.values();
        for (int i = 0; i < enumValues.length; i++) {
            if(enumValues[i].value == myValue) {
                return enumValues[i];
            }
        }
        return null;
    }
    }
