package com.elnenor.utils;

import android.content.Context;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/** What the device can do. */
public class DeviceUtils {

    /** True when the device has an H.264 video encoder (needed to record videos). */
    public static boolean isVideoSupported(Context context) {
        try {
            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaFormat f = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280);
            return list.findEncoderForFormat(f) != null;
        } catch (Throwable e) {
            return false;
        }
    }
}
