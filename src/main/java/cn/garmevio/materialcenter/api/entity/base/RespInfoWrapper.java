/*
 * Parses the outer JSON of an answer into code, message and the data object kept as text, which
 * ApiReq parses again for ret_data. convert returns null for null, empty or unparsable input, and
 * otherwise a wrapper where absent keys give code -1, null message and null data.
 */
package cn.garmevio.materialcenter.api.entity.base;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** The outer envelope of a material-centre answer: {"code": 200, "data": {...}}. */
public class RespInfoWrapper {
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The "data" object as JSON text (null when absent). */
    public String getData() {
        return data;
    }

    @Nullable
    public static RespInfoWrapper convert(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            RespInfoWrapper wrapper = new RespInfoWrapper();
            wrapper.code = obj.optInt("code", -1);
            wrapper.message = obj.optString("message", null);
            JSONObject data = obj.optJSONObject("data");
            // data is kept only when it is a JSON object. An array or a string there leaves null,
            // which ApiReq treats as a failed answer.
            wrapper.data = data != null ? data.toString() : null;
            return wrapper;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }
}
