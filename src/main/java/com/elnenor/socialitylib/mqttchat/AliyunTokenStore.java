/*
 * Stores a set of upload credential fields (access key id, access key secret, bucket name,
 * endpoint, expiration and security token) as strings in one private SharedPreferences file. Each
 * field has a static getter and setter, and clearToken wipes them all. Every method opens the same
 * file by name, so a value written by a setter is read back by the matching getter under the same
 * key. Getters return the empty string for any field that was never set or has been cleared.
 */
package com.elnenor.socialitylib.mqttchat;

import android.content.Context;
import android.content.SharedPreferences;

public class AliyunTokenStore {

    public static String getAccessKeyId(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Every method reopens this same file by name, so the
        // class itself holds no state.
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        // Keys are case-sensitive and mix styles (accessKeyId next to BucketName and Endpoint), so
        // a getter and its setter must use exactly the same string.
        return settings.getString("accessKeyId", "");
    }

    public static void setAccessKeyId(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("accessKeyId", data);
        // commit writes to disk synchronously on the calling thread, and its boolean result is not
        // checked here.
        editor.commit();
    }

    public static String getAccessKeySecret(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        return settings.getString("accessKeySecret", "");
    }

    public static void setAccessKeySecret(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("accessKeySecret", data);
        editor.commit();
    }

    public static String getBucketName(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        return settings.getString("BucketName", "");
    }

    public static void setBucketName(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("BucketName", data);
        editor.commit();
    }

    public static String getEndpoint(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        return settings.getString("Endpoint", "");
    }

    public static void setEndpoint(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Endpoint", data);
        editor.commit();
    }

    public static String getExpiration(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        // Expiration is kept as an opaque string; it is neither parsed nor compared with the clock
        // here.
        return settings.getString("Expiration", "");
    }

    public static void setExpiration(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Expiration", data);
        editor.commit();
    }

    public static String getSecurityToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        return settings.getString("SecurityToken", "");
    }

    public static void setSecurityToken(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("SecurityToken", data);
        editor.commit();
    }

    public static void clearToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sociality_im_aliyun_token", 0);
        SharedPreferences.Editor editor = settings.edit();
        // clear removes every key in this preferences file, not only the six fields above; after
        // the commit each getter returns the empty string.
        editor.clear();
        editor.commit();
    }
}
