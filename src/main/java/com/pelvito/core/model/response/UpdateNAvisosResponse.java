package com.pelvito.core.model.response;

/**
 * Answer of the notices count request; Gson fills it, field names are the JSON keys.
 */
public class UpdateNAvisosResponse {
    private int code = 0;
    private String msg = "";
    private int NAvisos = 0;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getNAvisos() {
        return NAvisos;
    }
}
