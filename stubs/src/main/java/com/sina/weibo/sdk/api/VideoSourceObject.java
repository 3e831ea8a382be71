// Stand-in for the Sina Weibo SDK: a shared video (plain holder).
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject extends MediaObject {
    public Uri videoPath;
    public Uri coverPath;
}
