/*
 * Service change kinds coded 1, 2 and 3, where getValue converts a kind to its code and fromValue
 * converts a code back.
 */
package com.pelvito.core.core.ws_enumerados;

/**
 *  type_servicio::i: ENTERO(local)
 * - 1:SERVICIO_NUEVO
 * - 2:SERVICIO_MODIFICADO
 * -3:SERVICIO_ELIMINADO
 */

public enum WS_TipoServicio {
    SERVICIO_NUEVO(1),
    SERVICIO_MODIFICADO(2),
    SERVICIO_ELIMINADO(3);

    private final int value;
    WS_TipoServicio(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
    public static WS_TipoServicio fromValue(int myValue) {
        WS_TipoServicio[] enumValues = WS_TipoServicio.values();
        for (int i = 0; i < enumValues.length; i++) {
            if(enumValues[i].value == myValue) {
                return enumValues[i];
            }
        }
        // Reached for any code outside 1 to 3, e.g. 4; returning null rather than a default forces
        // callers to handle unknown codes.
        return null;
    }
}
