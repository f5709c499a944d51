/*
 * Holds integer result codes to compare against web service replies, plus two string constants.
 * All ten codes are distinct, so each can be a separate switch case.
 */
package com.pelvito.core.core.ws_enumerados;

public class WS_Code {
    public static final int WS_CODE_OK = 0;
    public static final int WS_ERROR_INVALID_TOKEN = 99;
    /**
     * This is the only negative code; the rest range from 0 to 99.
     */
    public static final int WS_CODE_ERROR_COMUNICACION = -1;
    public static final int WS_CODE_ERROR_IDENTIFICADORES_INVALIDOS = 21;
    public static final int WS_CODE_ERROR_INSTALACION_NO_DISPONIBLE = 10;
    public static final int WS_CODE_ERROR_NADA_QUE_ACTUALIZAR = 18;
    public static final int WS_CODE_ERROR_PARAMETROS = 11;
    public static final int WS_CODE_ERROR_JSON_INVALIDO = 20;
    public static final String WS_USER = "Municipy";
    public static final String WS_PASS = "";
    public static final int WS_CODE_ERROR_INVALID_ID_INSTALLATION = 12;
    public static final int WS_CODE_ERROR_INVALID_ID_CITY_HALL = 13;
}
