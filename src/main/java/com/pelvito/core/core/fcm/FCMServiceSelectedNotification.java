/*
 * Receives the intent from a tapped notification and reuses it to open an activity:
 * LoadingActivity when MainActivity.appContext is null, otherwise the running MainActivity.
 */
package com.pelvito.core.core.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.pelvito.core.LoadingActivity;
import com.pelvito.core.MainActivity;

/**
 * Service para saber cuando son lanzadas las notificaciones enviadas por firebase
 */
public class FCMServiceSelectedNotification extends IntentService {
    public FCMServiceSelectedNotification() {
        super("notificationSelectedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent, or one without the __NOTIFICACION__ extra, opens nothing.
        if (intent != null && intent.hasExtra(MainActivity.__NOTIFICACION__)) {
            //Verifico si la aplicación no está iniciada
            if (MainActivity.appContext == null) {
                intent.setClass(this, LoadingActivity.class);
                // NEW_TASK is needed because startActivity is called from a service, not from an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                //Entro a MainActivity
                intent.setClass(this, MainActivity.class);
                // setFlags first clears any flags the intent already had; addFlags then adds the
                // rest.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            startActivity(intent);
        }
    }

}
