package com.pelvito.core.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.interfaces.UpdateConnectionInterface;

/**
 * Tells its listener of the connectivity on registration (the sticky broadcast) and of every change,
 * with whether the device is now connected.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private Context context;
    private UpdateConnectionInterface listener;

    /**
     * @param register true registers the receiver at once on the given context.
     */
    public NetworkStateReceiver(Context context, UpdateConnectionInterface listener, boolean register) {
        this.context = context;
        this.listener = listener;
        if (register) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.updateConnection(Helpers.getInstance().isConnectedToInternet(context));
    }

    public void unRegisterNetworkStateReceiver() {
        context.unregisterReceiver(this);
    }
}
