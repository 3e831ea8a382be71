package com.elnenor.beautyaccount;

import com.alibaba.fastjson.JSONObject;

/**
 * Answer of one HttpRequest call, delivered on the thread that built HttpRequest. The tag is the
 * one given to postRequest/uploadPic.
 */
public interface CallbackListener {
    void success(JSONObject data, String tag);

    void failure(int code, String msg, String tag);
}
