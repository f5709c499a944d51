package com.pelvito.core.interfaces;

/**
 * Callback that delivers the result code, the backend's message and a new nAvisos value.
 */
public interface UpdateNAvisosInterface {
    void updateNAvisos(int code, String msg, int nAvisos);
}
