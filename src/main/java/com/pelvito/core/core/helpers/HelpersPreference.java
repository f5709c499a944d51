/*
 * Stores installation and display settings under separate keys in the default SharedPreferences,
 * with one store/retrieve pair per value. The singleton is created lazily and holds no context, so
 * every call takes one. When a key is absent, each retrieve returns a default: -1 for the ids and
 * the category parameter, 0 for the notification count, an empty string for text, and __NINGUNO__
 * for the installation state. Other helpers read these values. The notification helper sends the
 * installation id, municipality id and language in its config request, and it skips the token
 * upload while the id is still -1.
 */
package com.pelvito.core.core.helpers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class HelpersPreference {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile HelpersPreference instance;

    /**
     * Means no installation yet; retrieveInstallationId and retrieveInstallationMunId return it by
     * default, and HelpersNotifications checks it before sending the token.
     */
    public static final int __SIN_INTALACION__ = -1;

    private static final String PREF_KEY_ROTACODEAPP_INSTALLATION_ID = "rotacodeapp_installation_id";
    private static final String PREF_KEY_ROTACODEAPP_INSTALLATION_MUNID = "rotacodeapp_installation_munid";
    private static final String PREF_KEY_ROTACODEAPP_INSTALLATION_MUNDESC = "rotacodeapp_installation_mundesc";
    private static final String PREF_KEY_ROTACODEAPP_INSTALLATION_LANGUAGE = "rotacodeapp_installation_language";
    private static final String PREF_KEY_ROTACODEAPP_URL_NOTIFICATIONS = "rotacodeapp_url_notifications";
    private static final String PREF_KEY_ROTACODEAPP_URL_PUBLI = "PREF_KEY_ROTACODEAPP_URL_PUBLI";
    private static final String PREF_KEY_ROTACODEAPP_DESC_CITY_HALL_SELECTED = "rotacodeapp_desc_city_hall_selected";
    private static final String PREF_KEY_ROTACODEAPP_ID_CITY_HALL_SELECTED = "rotacodeapp_id_city_hall_selected";
    private static final String PREF_KEY_ROTACODEAPP_NOTIFICATIONS_TOTAL = "rotacodeapp_notifications_total";
    private static final String PREF_KEY_ROTACODEAPP_WITH_CAT = "rotacodeapp_with_cat";
    private static final String PREF_KEY_ROTACODEAPP_LOGO = "rotacodeapp_logo";
    private static final String PREF_KEY_ROTACODEAPP_COLOR = "rotacodeapp_color";
    private static final String PREF_KEY_ROTACODEAPP_TOKEN = "rotacodeapp_token";
    private static final String PREF_KEY_ROTACODEAPP_ESTADO_INSTALACION = "rotacodeapp_estado_instalacion";

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private HelpersPreference() {}

    public static HelpersPreference getInstance() {
        if (instance == null) {
            synchronized (HelpersPreference.class) {
                if (instance == null) {
                    instance = new HelpersPreference();
                }
            }
        }
        return instance;
    }

    //region installation ID
    public void storeInstallationId (int value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putInt(PREF_KEY_ROTACODEAPP_INSTALLATION_ID, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a retrieve made right after already sees the value.
        editar.apply();
    }
    public int retrieveInstallationId(Context context) {
        int idinstallation = __SIN_INTALACION__;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 until a value has been stored.
        if(sharedPreferences != null) idinstallation = sharedPreferences.getInt(PREF_KEY_ROTACODEAPP_INSTALLATION_ID, __SIN_INTALACION__);
        return idinstallation;
    }
    //endregion

    //region city hall targeted
    public void storeInstallationMunId (int value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putInt(PREF_KEY_ROTACODEAPP_INSTALLATION_MUNID, value);
        editar.apply();
    }

    public int retrieveInstallationMunId(Context context) {
        int idMun = __SIN_INTALACION__;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same -1 marker as the installation id, under its own key.
        if(sharedPreferences != null) idMun = sharedPreferences.getInt(PREF_KEY_ROTACODEAPP_INSTALLATION_MUNID, __SIN_INTALACION__);
        return idMun;
    }

    public void storeInstallationMunDesc (String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putString(PREF_KEY_ROTACODEAPP_INSTALLATION_MUNDESC, value);
        editar.apply();
    }
    public String retrieveInstallationMunDesc(Context context) {
        String munDesc = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string until a description has been stored.
        if(sharedPreferences != null) munDesc = sharedPreferences.getString(PREF_KEY_ROTACODEAPP_INSTALLATION_MUNDESC, "");
        return munDesc;
    }
    //endregion

    //region city hall language
    public void storeInstallationLanguage (String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putString(PREF_KEY_ROTACODEAPP_INSTALLATION_LANGUAGE, value);
        editar.apply();
    }
    public String retrieveInstallationLanguage(Context context) {
        String Languaje = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string until a language has been stored.
        if(sharedPreferences != null) Languaje = sharedPreferences.getString(PREF_KEY_ROTACODEAPP_INSTALLATION_LANGUAGE, "");
        return Languaje;
    }
    //endregion

    //region notificaciones
    public void storeUrlNotifications (String urlNotifications, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putString(PREF_KEY_ROTACODEAPP_URL_NOTIFICATIONS, urlNotifications);
        editar.apply();
    }
    public String retrieveUrlNotifications(Context context) {
        String urlNotifications = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string until a URL has been stored.
        if(sharedPreferences != null) urlNotifications = sharedPreferences.getString(PREF_KEY_ROTACODEAPP_URL_NOTIFICATIONS, "");
        return urlNotifications;
    }
    //endregion

    //region param url publi
    public void storeUrlPubli (String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putString(PREF_KEY_ROTACODEAPP_URL_PUBLI, value);
        editar.apply();
    }
    public String retrieveUrlPubli(Context context) {
        String urlPubli = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string until a URL has been stored.
        if(sharedPreferences != null) urlPubli = sharedPreferences.getString(PREF_KEY_ROTACODEAPP_URL_PUBLI, "");
        return urlPubli;
    }
    //endregion

    //region param
    public void storeParamWithCat (int value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putInt(PREF_KEY_ROTACODEAPP_WITH_CAT, value);
        editar.apply();
    }
    public int retrieveParamWithCat(Context context) {
        int withCat = -1;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 until the parameter has been stored from the server params.
        if(sharedPreferences != null) withCat = sharedPreferences.getInt(PREF_KEY_ROTACODEAPP_WITH_CAT, -1);
        return withCat;
    }

    public void storeParamLogo (String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putString(PREF_KEY_ROTACODEAPP_LOGO, value);
        editar.apply();
    }
    public String retrieveParamLogo(Context context) {
        String logo = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string until a logo value has been stored.
        if(sharedPreferences != null) logo = sharedPreferences.getString(PREF_KEY_ROTACODEAPP_LOGO, "");
        return logo;
    }

    public void storeParamColor (String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        // Adds the '#' prefix when storing, so "FF0000" is saved as "#FF0000"; a value that
        // already has '#' would become "##FF0000".
        editar.putString(PREF_KEY_ROTACODEAPP_COLOR, "#" + value);
        editar.apply();
    }
    public String retrieveParamColor(Context context) {
        String color = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset color comes back as "", not "#".
        if(sharedPreferences != null) color = sharedPreferences.getString(PREF_KEY_ROTACODEAPP_COLOR, "");
        return color;
    }
    //endregion

    //region city hall selected
    public void storeIdCityHallSelected (int id, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putInt(PREF_KEY_ROTACODEAPP_ID_CITY_HALL_SELECTED, id);
        editar.apply();
    }
    public int retrieveIdCityHallSelected(Context context) {
        int idMun = -1;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 until a city hall is selected; this key is separate from the installation's
        // municipality id.
        if(sharedPreferences != null) idMun = sharedPreferences.getInt(PREF_KEY_ROTACODEAPP_ID_CITY_HALL_SELECTED, -1);
        return idMun;
    }

    public void storeDescCityHallSelected (String desc, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putString(PREF_KEY_ROTACODEAPP_DESC_CITY_HALL_SELECTED, desc);
        editar.apply();
    }
    public String retrieveDescCityHallSelected(Context context) {
        String descMun = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(sharedPreferences != null) descMun = sharedPreferences.getString(PREF_KEY_ROTACODEAPP_DESC_CITY_HALL_SELECTED, "");
        return descMun;
    }
    //endregion

    //region notifications
    public void storeNotifications(Integer notifications, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        // The Integer is unboxed here, so a null count throws NullPointerException.
        editar.putInt(PREF_KEY_ROTACODEAPP_NOTIFICATIONS_TOTAL, notifications);
        editar.apply();
    }
    public void clearAllNotificationsSystem(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted from the system tray; the stored count is
        // left unchanged.
        manager.cancelAll();
    }
    public int retrieveNotifications(Context context) {
        int notifications = 0;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 until a count has been stored.
        if(sharedPreferences != null) notifications = sharedPreferences.getInt(PREF_KEY_ROTACODEAPP_NOTIFICATIONS_TOTAL, 0);
        return notifications;
    }
    //endregion

    //region Auth token
    public void storeTokenAutentificacion(String token, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        editar.putString(PREF_KEY_ROTACODEAPP_TOKEN, token);
        editar.apply();
    }
    public String retrieveTokenAutentificacion(Context context) {
        String token = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string until a token has been stored.
        if(sharedPreferences != null) token = sharedPreferences.getString(PREF_KEY_ROTACODEAPP_TOKEN, "");
        return token;
    }
    //endregion

    //region estado instalacion
    public void storeEstadoInstalacion(ESTADO_INSTALACION estadoInstalacion, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = prefs.edit();
        // The enum is stored as its int value, and retrieveEstadoInstalacion maps it back with
        // fromValue.
        editar.putInt(PREF_KEY_ROTACODEAPP_ESTADO_INSTALACION, estadoInstalacion.getValue());
        editar.apply();
    }
    public ESTADO_INSTALACION retrieveEstadoInstalacion(Context context) {
        // The default is __NINGUNO__, turned into its int value and back, which is also what is
        // returned when no preferences object comes back.
        ESTADO_INSTALACION estadoInstalacion = ESTADO_INSTALACION.fromValue(ESTADO_INSTALACION.__NINGUNO__.getValue());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(sharedPreferences != null){
            int valor = sharedPreferences.getInt(PREF_KEY_ROTACODEAPP_ESTADO_INSTALACION, ESTADO_INSTALACION.__NINGUNO__.getValue());
            estadoInstalacion = ESTADO_INSTALACION.fromValue(valor);
        }
        return estadoInstalacion;
    }
    //endregion
}
