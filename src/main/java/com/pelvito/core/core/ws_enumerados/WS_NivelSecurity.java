package com.pelvito.core.core.ws_enumerados;

/**
 * WS_NIVEL_SECURITY ::i: ENTERO(local)
 * - 0:Security: Menu: NO REQUERIDO
 * - 1:Security: Menu: NIVEL_REQUERIDO_SIN_PIN
 * - 2:Security: Menu: NIVEL_ACREDITADO_SIN_PIN
 * - 3:Security: Menu: NIVEL_CERTIFICADO_SIN_PIN
 * - 4:Security: Menu: NIVEL_REQUERIDO_CON_PIN
 * - 5:Security: Menu: NIVEL_ACREDITADO_CON_PIN
 * - 6:Security: Menu: NIVEL_CERTIFICADO_CON_PIN
 */

public enum WS_NivelSecurity {
    /**
     * Levels 1-3 and 4-6 repeat the same three levels without and with PIN. For example, 5 minus 3
     * gives 2, its SIN_PIN counterpart.
     */
    SEGURITY_NO_REQUERIDO(0),
    SEGURITY_NIVEL_REQUERIDO_SIN_PIN(1),
    SEGURITY_NIVEL_ACREDITADO_SIN_PIN(2),
    SEGURITY_NIVEL_CERTIFICADO_SIN_PIN(3),
    SEGURITY_NIVEL_REQUERIDO_CON_PIN(4),
    SEGURITY_NIVEL_ACREDITADO_CON_PIN(5),
    SEGURITY_NIVEL_CERTIFICADO_CON_PIN(6);

    private final int value;

    WS_NivelSecurity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown numbers fall back to SEGURITY_NO_REQUERIDO instead of null, so this lookup never
     * returns null.
     */
    public static WS_NivelSecurity fromValue(int myValue) {
        WS_NivelSecurity[] enumValues = WS_NivelSecurity.values();
        for (int i = 0; i < enumValues.length; i++) {
            if (enumValues[i].value == myValue) {
                return enumValues[i];
            }
        }
        return WS_NivelSecurity.SEGURITY_NO_REQUERIDO;
    }
}
