/*
 * Municipality change kinds coded 1 to 3. fromValue walks values() in order and returns null when
 * no constant matches, e.g. for code 5.
 */
package com.pelvito.core.core.ws_enumerados;

public enum WS_TipoMunicipio {
    MUNICIPIO_NUEVO(1),
    MUNICIPIO_MODIFICADO(2),
    MUNICIPIO_ELIMINADO(3);

    private final int value;
    WS_TipoMunicipio(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
    public static WS_TipoMunicipio fromValue(int myValue) {
        WS_TipoMunicipio[] enumValues = WS_TipoMunicipio.values();
        for (int i = 0; i < enumValues.length; i++) {
            if(enumValues[i].value == myValue) {
                return enumValues[i];
            }
        }
        return null;
    }
}
