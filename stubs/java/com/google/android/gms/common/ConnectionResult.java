// Stand-in for Google Play services' result codes (Play services is a device component that
// cannot run here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
