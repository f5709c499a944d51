package com.pelvito.core.common;

/*
  Personalización de la aplicación
 */
public class Customization {

    /*
     * Idioma actual por defecto
     */
    public static final String __IDIOMA_POR_DEFECTO__ = "es";

    /*
     * Visualizar el botón de buscar servicios
     */
    public static final boolean __VISUALIZAR_BOTON_BUSQUEDA_SERVICIOS__ = false;

    /*
     * Visualizar la imagen de nuevo servicio
     */
    public static final boolean __VISUALIZAR_IMAGEN_NUEVO_SERVICIO__ = false;


}
