// Stand-in for Fabric (Crashlytics' crash reporting service cannot be had here): it keeps the kits
// it is started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> KITS = new ArrayList<>();

    public static synchronized void with(Context context, Kit... kits) {
        KITS.addAll(Arrays.asList(kits));
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : KITS) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
