package cn.garmevio.blogcore;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base of the share and login helpers of one platform: the context, the platform (shareType),
 * the signed-in access token and the code of the last failure.
 */
public class BaseShare {

    protected Context context;
    /** Platform of the helper (16 QQ, 64 Twitter, ...). */
    public int shareType;
    protected String accessToken;
    /** Code of the last failure, -1 for none. */
    public int errorCode = -1;

    public BaseShare(Context context) {
        this.context = context;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The text URL-encoded as UTF-8 ("" for null). */
    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String encode(String text) {
        return urlEncode(text);
    }
}
