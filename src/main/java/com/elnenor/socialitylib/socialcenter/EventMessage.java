package com.elnenor.socialitylib.socialcenter;

/**
 * An event handed to SocialCenterManager.handleEvent: a payload and its event code
 * (9001/9002 open the social home, 9006 publish, 8xxx requests from the social pages to the app).
 */
public class EventMessage<T> {
    private final T data;
    private final int code;

    public EventMessage(T data, int code) {
        this.data = data;
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
