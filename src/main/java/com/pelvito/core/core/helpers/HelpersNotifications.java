/*
 * Keeps the app's push-notification state in the default SharedPreferences and keeps it in step
 * with the backend through RestTask. One instance, bound to the application context, registers
 * itself with RestTask as the token-update callback. A token upload's result therefore comes back
 * to updateToken, which marks the stored token as saved on the backend. One path creates the
 * default high-importance channel on API 26+. Another compares the device's notification setting
 * with the last saved one and with the stored backend alert flag, to decide whether to ask the
 * backend for a change. A third gets the FCM token and sends it when it is new or not yet
 * confirmed.
 */
package com.pelvito.core.core.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pelvito.core.R;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.core.ws_enumerados.WS_Code;
import com.pelvito.core.core.ws_enumerados.WS_TipoModificacionConfig;
import com.pelvito.core.interfaces.UpdateTokenInterface;
import com.pelvito.core.model.data.ConfigData;
import com.pelvito.core.model.data.UpdateTokenData;

public class HelpersNotifications implements UpdateTokenInterface {
    /**
     * Set once by getInstance; volatile so double-checked locking publishes a fully built object.
     */
    private static volatile HelpersNotifications instance;
    private Context context;

    /**
     * Placeholder token that esTokenValido rejects, along with null and the empty string.
     */
    public static final String __SIN_TOKEN__ = "SIN TOKEN";
    /**
     * Id of the only channel created here; configChannel and
     * isDefaultChannelEnabledInSettingDevice both look it up by this id.
     */
    public static final String __ID_DEFAULT_CHANNEL__ = "0";
    public static final String __IS_CHANNEL_CREATED__ = "IS_CHANNEL_CREATED";
    public static final String __STATUS_NOTIFICATION_SETTINGS_DEVICE__ = "Notification_Settings_Device";
    /**
     * Key for whether the token under Registration_ID was confirmed by the backend; it defaults to
     * false.
     */
    public static final String __PROPERTY_REG_ID_EN_BACKEND__ = "Registration_ID_en_BackEnd";

    /**
     * Key for the stored backend alert flag; existeConfigAlertas reports whether it has ever been
     * written.
     */
    private static final String __SYNC_STATUS_NOTIFICATIONS_ALBANTA_BACKEND = "rotacodeapp_notifications";
    /**
     * Key for a flag that makes verificarCambioDeEstadoNotificacioneSettingsDevice send a config
     * request even when nothing changed.
     */
    private static final String __FORZAR_CAMBIO_EN_NOTIFICACIONES__ = "force change notifications";
    private static final String __PROPERTY_REG_ID__ = "Registration_ID";

    private HelpersNotifications(Context context) {
        // Holds the application context rather than the caller's, so this long-lived singleton
        // keeps no Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static HelpersNotifications getInstance(Context context) {
        if (instance == null) {
            synchronized (HelpersNotifications.class) {
                if (instance == null) {
                    instance = new HelpersNotifications(context);
                    // Runs once, when the instance is created, so RestTask reports token-upload
                    // results back to updateToken.
                    RestTask.getInstance(context).setUpdateTokenInterface(instance);
                }
            }
        }
        return instance;
    }

    //region channel FCM
    public void configChannel(){
        // Channels exist only from API 26; below that nothing is done. The saved flag stops the
        // channel from being rebuilt on every call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isChannelCreated()){
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            NotificationChannel channelDefault = new NotificationChannel(__ID_DEFAULT_CHANNEL__,context.getString(R.string.name_channel_notification), NotificationManager.IMPORTANCE_HIGH);
            channelDefault.setDescription(context.getString(R.string.description_channel_notification));
            channelDefault.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channelDefault.enableVibration(true);
            channelDefault.enableLights(true);
            if (channelDefault.canShowBadge()) channelDefault.setShowBadge(true);
            if (channelDefault.canBypassDnd()) channelDefault.setBypassDnd(true);
            notificationManager.createNotificationChannel(channelDefault);

            // The flag is saved only if the system returns the channel afterwards, so a creation
            // that did not stick is tried again on the next call.
            if (notificationManager.getNotificationChannel(__ID_DEFAULT_CHANNEL__ ) != null) setChannelCreated();
        }
    }
    private boolean isChannelCreated() {
        boolean isChannelCreated = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Without a saved flag the channel counts as not created.
        if(sharedPreferences != null) isChannelCreated = sharedPreferences.getBoolean(__IS_CHANNEL_CREATED__, false);
        return isChannelCreated;
    }
    private void setChannelCreated() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(__IS_CHANNEL_CREATED__, true).apply();
    }
    public boolean isGeneralNotificationsEnabledInSettingDevice(){//NOTIFICACIONES GENERALES DE LA APP EN LOS AJUSTES DEL DISPOSITIVO
       return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    public boolean isDefaultChannelEnabledInSettingDevice(){//NOTIFICACIONES DEL CANAL POR DEFECTO EN LOS AJUSTES DEL DISPOSITIVO
        boolean status;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            status = NotificationManagerCompat.from(context).areNotificationsEnabled();
            // A channel that does not exist yet (null) leaves status at the app-wide setting; only
            // a channel set to IMPORTANCE_NONE turns it to false.
            if(status == true){ // si ha habilitado notificaciones generales entonces checo el channel...
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                NotificationChannel channel = notificationManager.getNotificationChannel(__ID_DEFAULT_CHANNEL__);
                if(channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE){
                    status = false;
                }
            }
        }else status = NotificationManagerCompat.from(context).areNotificationsEnabled();

        return status;
    }
    public void verificarCambioDeEstadoNotificacioneSettingsDevice(){
        // The saved value defaults to true, so on a fresh install with notifications on, no change
        // is detected.
        boolean hasDeviceNotificationSettingsChanged = getNotificationsSettingsDevice() != isDefaultChannelEnabledInSettingDevice();
        // Only getInstance builds this class, so this resolves to this same object.
        HelpersNotifications helpersNotifications = HelpersNotifications.getInstance(context);

        // && binds before ||, so the test is (setting changed and it differs from the backend
        // flag) or the force flag. Example: saved true, channel now off (false), backend flag
        // true, so a request is sent.
        if(hasDeviceNotificationSettingsChanged && isDefaultChannelEnabledInSettingDevice() != helpersNotifications.getAlertasActivadasInAlbantaBackend() || getForceChangeNotification()){
            //si el estado del dispositivo no coincide con el registrado en el backend, se sincroniza
            int idInstallation = HelpersPreference.getInstance().retrieveInstallationId(context);
            int munInstallation = HelpersPreference.getInstance().retrieveInstallationMunId(context);
            String language = HelpersPreference.getInstance().retrieveInstallationLanguage(context);
            // Sends the negated backend flag as "true" or "false", asking the backend to flip it.
            // This branch leaves the saved device state and the force flag as they are.
            ConfigData configData = new ConfigData(idInstallation,munInstallation,language,String.valueOf(!helpersNotifications.getAlertasActivadasInAlbantaBackend()));
            RestTask.getInstance(context).config(configData, WS_TipoModificacionConfig.ALERTAS, false);
        }else updateNotificationsSettingsDevice();
    }
    private boolean getNotificationsSettingsDevice(){//ULTIMO ESTADO GUARDADO DE LAS NOTIFICACIONES EN LOS AJUSTES DEL DISPOSITIVO
        boolean status = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(sharedPreferences != null) status = sharedPreferences.getBoolean(__STATUS_NOTIFICATION_SETTINGS_DEVICE__,true);
        return status;
    }
    public void updateNotificationsSettingsDevice(){//GUARDA EL ESTADO ACTUAL DE LAS NOTIFICACIONES EN LOS AJUSTES DEL DISPOSITIVO
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(__STATUS_NOTIFICATION_SETTINGS_DEVICE__, isDefaultChannelEnabledInSettingDevice()).apply();
    }

    public boolean existeConfigAlertas(){
        boolean status = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // True if the key was ever written, whatever its value; the initial true is returned only
        // when no preferences object comes back.
        if(sharedPreferences != null) return sharedPreferences.contains(__SYNC_STATUS_NOTIFICATIONS_ALBANTA_BACKEND);
        return status;
    }

    public void setForceChangeNotification(boolean status){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = preferences.edit();
        editar.putBoolean(__FORZAR_CAMBIO_EN_NOTIFICACIONES__, status);
        editar.apply();
    }
    private boolean getForceChangeNotification(){
        boolean status = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(sharedPreferences != null) status = sharedPreferences.getBoolean(__FORZAR_CAMBIO_EN_NOTIFICACIONES__,false);
        return status;
    }

    public void setAlertasActivadasInAlbantaBackend(boolean flag) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editar = preferences.edit();
        editar.putBoolean(__SYNC_STATUS_NOTIFICATIONS_ALBANTA_BACKEND, flag);
        editar.apply();
    }
    public boolean getAlertasActivadasInAlbantaBackend() {//si esta true el backend enviara las notificaciones al dispositivo
        boolean status = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // If the flag was never stored, the backend is taken to be sending notifications.
        if(sharedPreferences != null) status = sharedPreferences.getBoolean(__SYNC_STATUS_NOTIFICATIONS_ALBANTA_BACKEND,true);
        return status;
    }
    //endregion

    public void obtenerTokenYEnviarAlBackend(){
        // Only success is handled; if the token request fails, nothing is stored or sent.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                enviarTokenAlBackend(token);
            }
        });
    }
    public void enviarTokenAlBackend(String token){
        if(esTokenValido(token)){
            // Sends again when the token differs from the stored one, or when the last upload was
            // never confirmed.
            if(getRegistrationId().equals(token) == false || getRegistrationIdGuardadoEnBackend() == false) {//token nuevo o aun no guardado en el backend
                setRegistrationId(token);
                // Marked unconfirmed before sending, so only a WS_CODE_OK result in updateToken
                // sets it back to true.
                setRegistrationIdGuardadoEnBackend(false);
                int installationId = HelpersPreference.getInstance().retrieveInstallationId(context);
                // With no installation (-1) the token is stored but not sent; the false flag lets
                // comprobarYReenviarTokenAlBackend send it later.
                if(installationId != HelpersPreference.__SIN_INTALACION__) RestTask.getInstance(context).sendUpdateToken(new UpdateTokenData(installationId,token));
            }
        }
    }
    public void comprobarYReenviarTokenAlBackend(){//verifica que el dispositivo tenga token FCM y que este guardado en el backend

        // A token that was never stored reads as "" and fails the check, so a new one is fetched
        // from Firebase.
        if(esTokenValido(getRegistrationId()) == false) obtenerTokenYEnviarAlBackend();
        else if (HelpersNotifications.getInstance(context).getRegistrationIdGuardadoEnBackend() == false) enviarTokenAlBackend(getRegistrationId());
    }
    public boolean esTokenValido(String token){
        return token != null && !"".equals(token) && !token.equals(__SIN_TOKEN__);
    }
    //region token FCM en el backend
    @Override public void updateToken(int resultState, String msg, String token) {
        // Any other result code leaves the flag false. The token argument is not used; the flag
        // covers whatever token is stored.
        if (resultState == WS_Code.WS_CODE_OK) { // 0 = envio correcto
            setRegistrationIdGuardadoEnBackend(true);
        }
    }
    private void setRegistrationId(String token) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(__PROPERTY_REG_ID__, token).apply();
    }
    public String getRegistrationId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when no token has been stored, which esTokenValido treats as invalid.
        return preferences.getString(__PROPERTY_REG_ID__, "");
    }
    public void setRegistrationIdGuardadoEnBackend(boolean status) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(__PROPERTY_REG_ID_EN_BACKEND__, status).apply();
    }
    public boolean getRegistrationIdGuardadoEnBackend() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(__PROPERTY_REG_ID_EN_BACKEND__, false);
    }
    //endregion
}
