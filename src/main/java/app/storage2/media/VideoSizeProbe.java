package app.storage2.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.util.ArrayList;

/**
 * Finds which recording sizes the device's H.264 encoder takes. detect() fills the result with
 * the supported sizes among the usual portrait ones (largest first); pickSize gives the largest
 * as {height, width}.
 */
public class VideoSizeProbe {

    private static final int[][] CANDIDATES = {{1920, 1080}, {1280, 720}, {960, 540}, {640, 360}};

    public static class ProbeResult {
        /** Supported sizes as {height, width}, largest first. */
        public final ArrayList<int[]> sizes = new ArrayList<>();

        /** The first (largest) size, or null when none is supported. */
        public int[] pickSize(ArrayList<int[]> sizes) {
            return sizes != null && !sizes.isEmpty() ? sizes.get(0) : null;
        }
    }

    private ProbeResult result;

    public void detect() throws Exception {
        ProbeResult probe = new ProbeResult();
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                    continue;
                }
                MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                if (caps == null) {
                    continue;
                }
                for (int[] size : CANDIDATES) {
                    // Sizes are tried as width x height in both orientations.
                    if (caps.isSizeSupported(size[1], size[0]) || caps.isSizeSupported(size[0], size[1])) {
                        probe.sizes.add(size);
                    }
                }
                result = probe;
                return;
            }
        }
        result = probe;
    }

    /** Null before detect() has run. */
    public ProbeResult getResult() {
        return result;
    }
}
