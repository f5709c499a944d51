/*
 * Maps menu item change kinds to the integer codes 1, 2 and 3, and back again. fromValue scans
 * values() in declaration order and returns the first entry whose code matches.
 */
package com.pelvito.core.core.ws_enumerados;

/**
 * ⁌_type_item_menu ::i: ENTERO(local)
 * - 1::REG_TIPO_ITEM_MENU_NUEVO
 * - 2:REG_TIPO_ITEM_MENU_MODIFICADO
 * -3::REG_TIPO_ITEM_MENU_ELIMINADO
 */

public enum WS_RegTipoItemMenu {
    REG_TIPO_ITEM_MENU_NUEVO(1),
    REG_TIPO_ITEM_MENU_MODIFICADO(2),
    REG_TIPO_ITEM_MENU_ELIMINADO(3);

    private final int value;

    WS_RegTipoItemMenu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static WS_RegTipoItemMenu fromValue(int myValue) {
        WS_RegTipoItemMenu[] enumValues = WS_RegTipoItemMenu.values();
        for (int i = 0; i < enumValues.length; i++) {
            if (enumValues[i].value == myValue) {
                return enumValues[i];
            }
        }
        // Any code outside 1 to 3, such as 0 or 4, yields null, so callers must check for it;
        // WS_NivelSecurity.fromValue instead falls back to a default constant.
        return null;
    }
}
