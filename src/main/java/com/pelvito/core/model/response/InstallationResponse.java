package com.pelvito.core.model.response;

/**
 * Answer of the installation POST; Gson fills it, field names are the JSON keys.
 */
public class InstallationResponse {
    private int code = 0;
    private String msg = "";

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
