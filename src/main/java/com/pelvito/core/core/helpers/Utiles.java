package com.pelvito.core.core.helpers;

import android.content.Context;
import android.content.res.Configuration;

public class Utiles {
    public static int convertirDP_a_Pixel(Context context, float dp){
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which is
        // 28.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    public static int convertirPixel_a_DP(Context context, float pixel){
        // Rounds to the nearest dp as the other method rounds to the nearest pixel: 28px at
        // density 2.75 gives 10.18 + 0.5, which is 10.
        return (int)(pixel / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean esPortrait(Context context){
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
