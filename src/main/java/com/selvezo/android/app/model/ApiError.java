package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Error part of an API response envelope: a numeric code (for instance -1 and -2 for an invalid
 * old or new password) and a message meant for the user. BaseRequestListener also builds one for
 * failures that carry no envelope, with the HTTP status (or 0) as code and no message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiError {

    private int code;
    private String msg;

    public ApiError() {
    }

    public ApiError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
