/*
 * Category change kinds coded 1 to 3. fromValue searches values() linearly and returns null for an
 * unknown code such as 0, so results need a null check.
 */
package com.pelvito.core.core.ws_enumerados;

public enum WS_TipoCategoria {
    CATEGORIA_NUEVA(1),
    CATEGORIA_MODIFICADA(2),
    CATEGORIA_ELIMINADA(3);

    private final int value;
    WS_TipoCategoria(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
    public static WS_TipoCategoria fromValue(int myValue) {
        WS_TipoCategoria[] enumValues = WS_TipoCategoria.values();
        for (int i = 0; i < enumValues.length; i++) {
            if(enumValues[i].value == myValue) {
                return enumValues[i];
            }
        }
        return null;
    }
}
