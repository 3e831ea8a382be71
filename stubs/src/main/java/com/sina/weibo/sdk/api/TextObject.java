// Stand-in for the Sina Weibo SDK: shared text (plain holder).
package com.sina.weibo.sdk.api;

public class TextObject extends MediaObject {
    public String text;
}
