package com.pelvito.core.interfaces;

import android.location.Location;

/**
 * Callback that delivers one location fix.
 */
public interface UpdateLocationInterface {
    void updateLocation(Location location);
}
