package com.elnenor.media;

/** Facts about one media file, filled by {@link AVUtils#avInfo}. Times are in ms, -1 = unknown codec. */
public class AVInfo {
    public boolean success;
    public int width;
    public int height;
    public int duration;
    public int videoDuration;
    public int audioDuration;
    public int videoRotation;
    public int frameCount;
    public int videoBitRate;
    public int audioBitRate;
    public int videoCodecId = -1;
    public int audioCodecId = -1;
    public int audioSampleRate;
    public int audioChannels;
    public float frameRate;
    /** Times (ms) of the key frames; filled when frame info is asked for. */
    public int[] keyFrameTime;
    /** MediaCodec colour format the track declares, 0 when unknown. */
    public int colorFormat;
    public String videoMime;
    public String audioMime;

    /** Codec ids used here: 27 = H.264, 173 = HEVC, 12 = MPEG-4, 86018 = AAC, 86017 = MP3. */
    public static int codecIdOf(String mime) {
        if (mime == null) return -1;
        switch (mime) {
            case "video/avc": return 27;
            case "video/hevc": return 173;
            case "video/mp4v-es": return 12;
            case "video/3gpp": return 4;
            case "audio/mp4a-latm": return 86018;
            case "audio/mpeg": return 86017;
            case "audio/raw": return 65536;
            default: return 0;
        }
    }

    public static String getCodeId(int codecId) {
        switch (codecId) {
            case 27: return "h264";
            case 173: return "hevc";
            case 12: return "mpeg4";
            case 4: return "h263";
            case 86018: return "aac";
            case 86017: return "mp3";
            case 65536: return "pcm";
            case -1: return "none";
            default: return "codec " + codecId;
        }
    }

    @Override
    public String toString() {
        return "AVInfo{" + width + "x" + height + ", duration=" + duration + ", rotation=" + videoRotation
                + ", video=" + getCodeId(videoCodecId) + ", audio=" + getCodeId(audioCodecId) + "}";
    }
}
