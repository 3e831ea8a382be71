package app.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** Finds the device's codec for a media type (the first one the codec list offers). */
public class CodecSelector {
    /** The first encoder (or decoder) that supports mime, null when there is none. */
    public static MediaCodecInfo getCodecInfo(String mime, boolean encoder) {
        if (mime == null) return null;
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder() != encoder) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) return info;
            }
        }
        return null;
    }
}
