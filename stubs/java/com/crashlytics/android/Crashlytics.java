// Stand-in for Crashlytics (a crash reporting service that cannot be had here): exceptions are
// written to the log instead of being reported.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static class Core {
        public void logException(Throwable throwable) {
            Log.e("Crashlytics", "non-fatal exception", throwable);
        }
    }
}
