/*
 * Builds canonical parameter strings and HMAC-SHA256 signatures for backend requests. A map is
 * copied into key order, joined as key=value pairs with &, and URL-encoded with +, * and %7E
 * rewritten to %20, %2A and ~. The result is HMACed, Base64-encoded and URL-encoded again.
 * signParams and signQueryString differ only in which builder they use, and the builders differ
 * only in that buildSignString trims each key.
 */
package com.elnenor.beautypaylibrary.http;

import android.util.Base64;
import android.util.Log;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtil {
    private static final String logTag = "c";

    /**
     * Returns the Base64 of the MAC, or null if the algorithm or key is rejected.
     */
    public static String hmacSha256(byte[] message, byte[] secret) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(secret, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            // The 32 MAC bytes give 44 Base64 characters, under the 76-character line limit of
            // Base64.DEFAULT, so trimming leaves a single line with no breaks.
            byte[] rawHmac = mac.doFinal(message);
            // base64-encode the hmac
            return Base64.encodeToString(rawHmac, Base64.DEFAULT).trim();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * get urlencode for sign
     */
    public static String buildAliQuery(Map<String, String> paramsMap) {

        //排序
        StringBuilder subStringBuilder = new StringBuilder();
        // Keys are taken in sorted order but each value is read from the original map.
        Map<String, String> treeMap = sortByKey(paramsMap);
        Set<String> keySet = treeMap.keySet();
        for (String each : keySet) {
            subStringBuilder.append(each);
            subStringBuilder.append("=");
            // Values are appended as they are, so a null value becomes the text null.
            subStringBuilder.append(paramsMap.get(each));
            subStringBuilder.append("&");
        }
        String s = subStringBuilder.toString();
        // Drops the final &; for a map {b=2, a=1} the string becomes a=1&b=2.
        String subString = s.substring(0, s.length() - 1);
        Logger2.debug(logTag, "getAliUrlEncode: 请求参数 = " + subString);
        // URLEncoder turns = and & into %3D and %26 and a space into +, leaves * alone and encodes
        // ~ as %7E; the replacements change those three cases, so a=1&b=2 becomes a%3D1%26b%3D2.
        return URLEncoder.encode(subString).replace("+", "%20")
                .replace("*", "%2A").replace("%7E", "~");
    }


    /**
     * get sign
     */
    public static String signParams(Map<String, String> params) {
        String urlEncodeDecode = buildSignString(params);
        // The Base64 signature is URL-encoded again, so any + / = in it become %2B, %2F and %3D.
        String sign = URLEncoder.encode(hmacSha256(urlEncodeDecode.getBytes(), "YOUR_HMAC_SECRET".getBytes())).trim();
        Log.i("sign","sign" + sign);
        return sign;

    }

    public static String signQueryString(Map<String, String> params) {
        String urlEncodeUrl = buildAliQuery(params);
        Log.d("双节棍","urlEncodeUrl" + " = "+urlEncodeUrl);
        // Same signing as signParams, but over the untrimmed-key string from buildAliQuery.
        return URLEncoder.encode(hmacSha256(urlEncodeUrl.getBytes(), "YOUR_HMAC_SECRET".getBytes())).trim();
    }

    /**
     * get url encode string for sign
     */
    public static String buildSignString(Map<String, String> paramsMap) {
        StringBuilder subStringBuilder = new StringBuilder();
        Map<String, String> treeMap = sortByKey(paramsMap);
        Set<String> keySet = treeMap.keySet();
        for (String each : keySet) {
            // Only this builder trims keys; values are appended untrimmed, and a null value
            // becomes the text null.
            subStringBuilder.append(each.trim());
            subStringBuilder.append("=");
            subStringBuilder.append(paramsMap.get(each));
            subStringBuilder.append("&");
        }
        String s = subStringBuilder.toString();
        String subString = s.substring(0, s.length() - 1);
        Logger2.debug(logTag, "getUrlEncode: subString = " + subString);

        return URLEncoder.encode(subString).replace("+", "%20")
                .replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * Plain String order, compared by character code, so uppercase sorts before lowercase: Zeta
     * comes before alpha.
     */
    public static class KeyComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }

    }

    public static Map<String, String> sortByKey(Map<String, String> map) {
        // A null or empty map gives null rather than an empty map.
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, String> sortMap = new TreeMap<>(
                new KeyComparator());
        // The sorted copy leaves the caller's map unchanged.
        sortMap.putAll(map);
        return sortMap;
    }
}
