/*
 * Three configuration change kinds, which carry no numeric codes.
 */
package com.pelvito.core.core.ws_enumerados;

public enum WS_TipoModificacionConfig {
    MUNICIPIO, IDIOMA, ALERTAS
}
