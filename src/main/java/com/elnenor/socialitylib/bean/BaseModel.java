package com.elnenor.socialitylib.bean;

import java.io.Serializable;

/**
 * Envelope of every social API response:
 * {"status": 200, "code": 0, "message": "...", "data": {...}}. Status is the HTTP-like state of
 * the session (200 fine, 401/403 signed out); code 0 is success of the call itself.
 */
public class BaseModel<T> implements Serializable {

    private int status;
    private int code;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return status == 200 && code == 0;
    }

    @Override
    public String toString() {
        return "BaseModel{status=" + status + ", code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}
