package com.pelvito.core.core.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.pelvito.core.ActivityBase;
import com.pelvito.core.R;
import com.pelvito.core.application.AppApplication;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Esta clase contiene métodos usados muy frecuentemente.
 */
public class Helpers {

    //Parametro para abrir la url del pdf.
    private static final String __OPEN_URL_EMBED_DOCUMENT__ = "http://docs.google.com/gview?embedded=true&url=";
    /**
     * Compared against the lowercased URL, so this must stay lowercase. ".PDF" also matches.
     */
    private static final String __PDF__ = ".pdf";
    // REST para leer archivos pdf en configuración por defecto
    private static final String __URL_PDF_DOCUMENT__ = "/app/cargapdf?file=%s#zoom=page-width";

    private static volatile Helpers instance;

    /**
     * Constructor; por defecto para uso de instanciar un único objeto.
     */
    private Helpers() {}

    /**
     * Double-checked locking; it relies on the instance field being volatile.
     */
    public static Helpers getInstance() {
        if (instance == null) {
            synchronized (Helpers.class) {
                if (instance == null) {
                    instance = new Helpers();
                }
            }
        }
        return instance;
    }

    /**
     * Obtiene la url del servidor a usar.
     * @return Cadena de caracteres con la url del servidor.
     */
    public String getUrlServer(){
        // Always the production string resource; no other server is chosen here.
        return AppApplication.getAppContext().getString(R.string.url_server_production);
    }

    /**
     * Evalúa si una cadena de caracteres es nula o vacía.
     * @param text Texto a analizar.
     * @return true si es vacía o nula, caso contrario false.
     */
    public boolean isEmptyString(String text){
        // Whitespace-only text is not considered empty.
        return (text == null) || "".equals(text);
    }

    /**
     * Muestra en pantalla un mensaje de notificación con cierto tiempo de duración indicado.
     * @param context Contexto de la aplicación.
     * @param msg Mensaje a mostrar.
     * @param duration 0 para duración corta, cualquier otro valor para duración larga.
     */
    public void showToast(Context context, String msg, int duration) {
        // Evaluru que no sea nulo o vacío
        if(msg != null && !"".equals(msg)) {
            // Obtengo ventana actual
            Activity actvityBase = ActivityBase.getCurrentActivity();
            // Obtengo mensaje
            Snackbar snackbar = Snackbar
                    .make(actvityBase.findViewById(android.R.id.content), msg, duration == 0 ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG);
            // Obtengo vista
            View sbView = snackbar.getView();
            // Obtengo texto del cuadro de mensaje
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            // Cambio color del texto
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_snackbar));
            // Ampliamos la cantidad máxima de líneas
            textView.setMaxLines(5);
            // Centramos el texto
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Cambio color de fondo
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_snackbar));
            // Mostramos el mensaje.
            snackbar.show();
        }
    }
    
    /**
     * Evalúa si la red de datos del dispositivo está conectada.
     * @param context Contexto de la aplicación.
     * @return true
     * Si se encuentra conectado.
     */
    public boolean isConnectedToInternet(Context context) {
        // With no active network, getActiveNetworkInfo gives null and this returns false. A true
        // result means a connected network, not a reachable server.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Asigna el idioma del recurso a un nuevo Locale instalado en el dispositivo.
     * @param context Contexto de la aplicación.
     * @param lang Idioma del dispositivo.
     */
    public void asignarIdiomaLocale(Context context, String lang) {
        // Locale.setDefault changes the process-wide default, so later locale-sensitive formatting
        // anywhere in the app uses lang too.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Obtiene el dominio de la url.
     * Ej: http://www.example.com/cargapdf --> http://www.example.com
     * @param url al dominio
     * @return cadena de caracteres con el dominio de la url.
     */
    public String getDomainFromUrl(String url) {
        try {
            URL objectUrl = new URL(url);
             return objectUrl.getProtocol() + "://" + objectUrl.getAuthority();
        } catch (MalformedURLException e) { }
        return "";
    }

    /**
     * Determina si la url dada es de tipo PDF evaluando su terminación.
     * @param url a analizar.
     * @return true si es de tipo PDF sino false.
     */
    public boolean isPDFUrl(String url){
        // Only the end of the whole string is checked, so "a.pdf?x=1" is false. A null url throws.
        return url.toLowerCase().endsWith(__PDF__);
    }

    /**
     * Compone el endpoint para leer archivos PDF. Por defecto la aplicación apunta al servidor con la dirección
     * http://'<dominio-servidor>/app/cargapdf?file='<url-documento>
     * @param url url a modificar
     * @return url con el end-endpoint para leer archivos PDF.
     */
    public String getPDFUrl(String url){
        // Transformo la url a UTF8
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Retorno la nueva URL para leer archivos pdf.
        return getDomainFromUrl(getInstance().getUrlServer()) + String.format(__URL_PDF_DOCUMENT__, url);
    }

    /**
     * Compone el endpoint para leer archivos PDF desde google docs
     * @param url url a modificar
     * @return url con el end-endpoint para leer archivos PDF.
     * @deprecated
     */
    @Deprecated
    public String getPDFUrlDocsGoogle(String url){
        // The url is appended without encoding.
        return  __OPEN_URL_EMBED_DOCUMENT__ + url;
    }

    /**
     * Envía un exception a Crashlytics
     * @param ex exception a notificar
     */
    public void sendExceptionToCrashlytics(Exception ex){
        // Recorded as a non-fatal; the app keeps running.
        Crashlytics.getInstance().core.logException(ex);
    }

}
