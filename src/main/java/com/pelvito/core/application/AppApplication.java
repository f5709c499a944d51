/*
 * Sets up the process: turns on multidex, starts crash reporting, publishes the application as a
 * static context, and tells the lifecycle helper when memory trims arrive with the UI hidden.
 */
package com.pelvito.core.application;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.pelvito.core.core.helpers.HelpersLifeCycleApp;

import io.fabric.sdk.android.Fabric;

public class AppApplication extends Application implements ComponentCallbacks2 {

    /**
     * Set in onCreate; getAppContext returns null before that.
     */
    private static Context appContext;


    @Override
    protected void attachBaseContext(Context base) {

        // MultiDex.install needs the base context, so it runs after super.attachBaseContext.
        super.attachBaseContext(base);

        // enable multidex support
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {

        // Crash reporting starts before super.onCreate, ahead of the rest of the setup.
        configCrashlytics();

        super.onCreate();

        AppApplication.appContext = this;

        HelpersLifeCycleApp.getInstance(this);

    }


    private void configCrashlytics() {
        Fabric.with(this, new Crashlytics());
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the levels sent once the UI is hidden are reported to the lifecycle helper as a
        // move to the background.
        if (level >= TRIM_MEMORY_UI_HIDDEN)
            HelpersLifeCycleApp.getInstance(this).notifyBackgroundState();
        super.onTrimMemory(level);
    }

}
