// Stand-in for the Sina Weibo SDK: a shared media object (plain holder).
package com.sina.weibo.sdk.api;

public class MediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;
}
