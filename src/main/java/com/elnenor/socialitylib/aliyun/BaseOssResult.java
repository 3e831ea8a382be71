/*
 * Parses a JSON response string into a result code, message and data string.
 */
package com.elnenor.socialitylib.aliyun;

import android.text.TextUtils;

import app.im.chat.JsonPathReader;

public class BaseOssResult {
    public int code = -1;
    public String requestId = "";
    public String message;
    public String bucket = "";
    public String endpoint = "";
    public String data = "";

    public BaseOssResult(String data) {
        parseResponse(data);
    }

    /**
     * An empty response becomes code 408 with a timeout message. The fields are read only when
     * "status" is 200; otherwise code stays -1. This runs from the constructor, before subclass
     * field initializers.
     */
    protected void parseResponse(String data) {
        if (TextUtils.isEmpty(data)) {
            code = 408;
            message = "连接超时";
        } else {
            JsonPathReader reader = new JsonPathReader(data);
            if (reader.getInt("status") == 200) {
                code = reader.getInt("code");
                message = reader.getString("message");

                this.data = reader.getString("data");

            }
        }
    }
}
