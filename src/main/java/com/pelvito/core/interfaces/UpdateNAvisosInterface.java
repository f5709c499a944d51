package com.pelvito.core.interfaces;

/**
 * Callback that delivers a new nAvisos value for one MunID and native app id.
 */
public interface UpdateNAvisosInterface {
    void updateNAvisos(int MunID, String AppIDNative, int nAvisos);
}
