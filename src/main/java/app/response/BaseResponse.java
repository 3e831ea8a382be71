package app.response;

import org.json.JSONObject;

/**
 * A server answer: {"code": 0, "msg": "...", "data": ...}. decode reads the envelope and hands
 * data to parseData; code 0 with parsed data is success.
 */
public abstract class BaseResponse {

    public int mCode = -1;
    public String mMsg;

    /** Reads the answer; false when it isn't JSON, its code isn't 0, or its data doesn't parse. */
    public boolean decode(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            mCode = obj.optInt("code", -1);
            mMsg = obj.optString("msg", obj.optString("message", null));
            return mCode == 0 && parseData(obj.opt("data"));
        } catch (Throwable e) {
            return false;
        }
    }

    protected abstract boolean parseData(Object data) throws Throwable;
}
