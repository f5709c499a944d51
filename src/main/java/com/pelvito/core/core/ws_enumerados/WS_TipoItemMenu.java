package com.pelvito.core.core.ws_enumerados;

/**
 * ⁌_type_item_menu ::i: ENTERO(local)
 * - 0::TIPO_ITEM_MENU_URL Menu: ENLACE HTML
 * - 1:TIPO_ITEM_MENU_CATEGORIAS: Menu:Categorias=Lista de Avisos
 * -2::TIPO_ITEM_MENU_ALERTAS: Menu:Mostrar Listado de Servicios
 * -3::TIPO_ITEM_MENU_CONFIG: Menu:Mostrar Configuracion Municipy
 * -4::TIPO_ITEM_MENU_OTRO_NATIVO: Menu:Otra función nativa del SO
 */
public enum WS_TipoItemMenu {
    /**
     * Numbered from 0, unlike the new/modified/deleted enums here, which start at 1.
     */
    TIPO_ITEM_MENU_URL ( 0 ) ,
    TIPO_ITEM_MENU_CATEGORIAS ( 1 ) ,
    TIPO_ITEM_MENU_ALERTAS ( 2 ) ,
    TIPO_ITEM_MENU_CONFIG ( 3 ) ,
    TIPO_ITEM_MENU_OTRO_NATIVO ( 4 );


    private final int value;

    WS_TipoItemMenu(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @SuppressWarnings("unused")
    public static WS_TipoItemMenu fromValue(int myValue) {
        WS_TipoItemMenu[] enumValues = WS_TipoItemMenu.values();
        for (int i = 0; i < enumValues.length; i++) {
            if (enumValues[i].value == myValue) {
                return enumValues[i];
            }
        }
        return null;
    }
}
