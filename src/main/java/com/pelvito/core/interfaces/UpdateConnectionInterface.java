package com.pelvito.core.interfaces;

/**
 * Callback for a change of the device's connectivity.
 */
public interface UpdateConnectionInterface {
    void updateConnection(boolean statusConnection);
}
