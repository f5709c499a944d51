package com.pelvito.core.core.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.ws.RestTask;

import java.util.Map;

/**
 * Servicio para la recepción de mensajes push de Firebase Cloud Messaging.
 */
public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Delay before asking the backend for the unread count. It is 2000 ms, and Thread.sleep blocks
     * the thread that runs sendNotification for those 2 s.
     */
    private static final long __DELAY_UPDATE_BACKEND__ = 2000;

    /**
     * Recibo el código de registro para notificaciones
     * @param token is the token code to receive notifications
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        HelpersNotifications.getInstance(this).enviarTokenAlBackend(token);
    }

    /**
     * Recibimos el mensaje con información de notificación.
     * Si el mensaje trae datos, lanzamos una notificación en el sistema.
     * @param remoteMessage remote message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Validamos que la notificación provenga del remitente configurado
        if (!remoteMessage.getFrom().equals(getString(R.string.firebase_cloud_messaging_id)))
            return;
        // Only data payloads lead to an update and a system notification. A message with no data
        // entries does neither.
        if (remoteMessage.getData().size() > 0) {
            Bundle extras = new Bundle();
            // Every data entry is copied as a String extra, so the keys "type", "title" and
            // "content" are read back from this Bundle by name.
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
                extras.putString(entry.getKey(), entry.getValue());

            sendNotification(extras);
        } else {
            remoteMessage.getNotification();
        }
    }

    /**
     * Con los parámetros en el msg push data, actualizamos el número de avisos sin leer y, si el tipo es "message",
     * lanzamos una notificación con el título y contenido recibidos.
     * @param extras bundle data from remote message. (title, data...)
     */
    protected void sendNotification(Bundle extras) {
        // An empty bundle does nothing: no delay, no backend update and no notification.
        if (!extras.isEmpty()) {
            String msgType = extras.getString("type");
            // Esperamos antes de solicitar la actualización al backend
            try {
                Thread.sleep(__DELAY_UPDATE_BACKEND__);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 1) Actualizamos el número de avisos sin leer
            RestTask.getInstance(getApplicationContext()).sendUpdateNAvisos();
            // 2) Enviamos notificación para que se agregue a la bandeja del sistema
            Intent intent = new Intent(this, FCMServiceSelectedNotification.class);
            intent.putExtra(MainActivity.__NOTIFICACION__, true);
            // The milliseconds are cast to int, keeping only the low 32 bits. The value is both
            // the PendingIntent request code and the notification id, so two messages in the same
            // millisecond share an id and the second replaces the first.
            int uniqueRequestCode = (int) System.currentTimeMillis();
            PendingIntent contentIntent = PendingIntent.getService(this, uniqueRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // A null type or any type other than "message" gets only the unread count update, with
            // no system notification.
            if (msgType != null) switch (msgType) {
                // Enviamos una notificación con el mensaje enviado por el administrador
                case "message":
                    //Notificación hecha con las librerías de soporte
                    MainActivity.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // On Android 8 and later the system shows this only if a notification channel
                    // with id "0" exists.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, HelpersNotifications.__ID_DEFAULT_CHANNEL__)
                            .setSmallIcon(R.drawable.ic_notificaciones)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notificaciones))
                            .setContentTitle(extras.getString("title"))
                            .setContentText(extras.getString("content"))
                            .setTicker(extras.getString("title"))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(contentIntent)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setVibrate(new long[]{100, 250, 100, 250, 100, 250})
                            .setAutoCancel(true);

                    MainActivity.notificationManager.notify(uniqueRequestCode, mBuilder.build());
                    break;
            }
        }
    }

}
