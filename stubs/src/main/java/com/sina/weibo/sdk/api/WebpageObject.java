// Stand-in for the Sina Weibo SDK: a shared web page (plain holder).
package com.sina.weibo.sdk.api;

public class WebpageObject extends MediaObject {
    public String defaultText;
}
