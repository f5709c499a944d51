package com.pelvito.core.interfaces;

/**
 * Callback for the push token update: the result code, the backend's message and the accepted token.
 */
public interface UpdateTokenInterface {
    void updateToken(int code, String msg, String token);
}
