// Stand-in for the Sina Weibo SDK: one share message (plain holder).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public MediaObject mediaObject;
    public VideoSourceObject videoSourceObject;
}
