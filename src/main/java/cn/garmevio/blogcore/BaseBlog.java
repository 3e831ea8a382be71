package cn.garmevio.blogcore;

import android.content.Context;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import cn.garmevio.tianutils.NetCore2;

/**
 * Base of the older blog (microblog) clients: the session token of the platform, the last
 * error, an HTTP client, and what every platform answers (authorise URL, callback, user info,
 * posting, followed accounts).
 */
public abstract class BaseBlog {

    /** Code of the last failure (0 none). */
    public int LAST_ERROR;
    /** Platform of the client (1 Sina, ...). */
    public int m_blogType;
    protected Context m_context;
    protected NetCore2 m_net = new NetCore2();
    protected String m_accessToken;
    protected String m_expiresIn;

    /** A page of followed accounts. */
    public static class IdolInfos {
        public int m_blogType;
        public int m_total;
        public int m_currentIndex;
        public ArrayList<UserInfo> m_infos;
    }

    /** One account of a platform. */
    public static class IdolInfo {
        public int m_blogType;
        public String m_id;
        public String m_name;
        public String m_headUrl;
    }

    public BaseBlog(Context context) {
        m_context = context;
    }

    public String GetAccessToken() {
        return m_accessToken;
    }

    public void SetAccessToken(String token) {
        m_accessToken = token;
    }

    public String GetExpiresIn() {
        return m_expiresIn;
    }

    public void SetExpiresIn(String expiresIn) {
        m_expiresIn = expiresIn;
    }

    public abstract String GetAuthorizeUrl();

    public abstract boolean SetCallbackParams(Bundle params);

    public abstract UserInfo GetUserInfo();

    public abstract String SendMsg(String text, String imgPath, Float longitude, Float latitude);

    public abstract IdolInfos GetIdolList(int from, int count);

    /** The body of a successful (200) answer, else null. */
    protected static byte[] dataOf(NetCore2.NetMsg msg) {
        return msg != null && msg.m_stateCode == 200 ? msg.m_data : null;
    }

    /** The text URL-encoded as UTF-8 ("" for null). */
    public static String Encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** "a=1&b=2" (a URL's query or fragment) as a bundle of decoded values. */
    public static Bundle DecodeParams(String query) {
        Bundle b = new Bundle();
        if (query == null) {
            return b;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) {
                continue;
            }
            try {
                b.putString(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                b.putString(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return b;
    }
}
