/*
 * Static checks of whether runtime permissions are currently granted for location, camera and
 * contacts, each made through ContextCompat.checkSelfPermission.
 */
package com.pelvito.core.core.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class HelpersPermisos {

    public static boolean canAccessLocation(Context context){
        // Either fine or coarse location is enough to return true.
        return (hasPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) ||
                hasPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    public static boolean canAccessCamera(Context context){
        return (hasPermission(context,Manifest.permission.CAMERA));
    }

    public static boolean canAccessContacts(Context context){
        return (hasPermission(context,Manifest.permission.READ_CONTACTS));
    }

    private static boolean hasPermission(Context context, String permission)
    {
        // Only reads the current grant state; it never asks the user for the permission.
        return (ContextCompat.checkSelfPermission(context,permission)
                == PackageManager.PERMISSION_GRANTED);
    }

}
