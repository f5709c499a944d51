package com.pelvito.core.interfaces;

/**
 * Callback for the installation POST: the result code and the backend's message.
 */
public interface UpdateInstallationInterface {
    void updateInstallation(int code, String msg);
}
