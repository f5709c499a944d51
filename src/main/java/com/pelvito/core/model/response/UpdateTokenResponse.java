package com.pelvito.core.model.response;

/**
 * Answer of the push token update; Gson fills it, field names are the JSON keys.
 */
public class UpdateTokenResponse {
    private int code = 0;
    private String msg = "";

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
