package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An answer of the resources API: code 0 means success, data holds the payload; the version
 * code says which list version the client now has.
 */
public class ResourceResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("cache_time")
    private long cacheTime;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** When the answer was written to the local cache (ms). */
    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
