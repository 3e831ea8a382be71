package com.elnenor.datingwalletlib.frame.util.net;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The "sign" of a wallet request: MD5 (lower-case hex) of the map's entries sorted by key and
 * joined as k1=v1&k2=v2. Call it before "sign" is put in, so the sign never covers itself.
 */
public class RequestSigner {

    public static String sign(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
