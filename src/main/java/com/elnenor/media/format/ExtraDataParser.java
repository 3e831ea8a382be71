/*
 * Builds a video MediaFormat from a numeric codec id, the dimensions and the extra data. The id
 * picks a parser that fills the csd buffers, and the matching mime type then replaces the empty
 * one. An id that matches no branch leaves the format with an empty mime and no csd entries.
 */
package com.elnenor.media.format;

import android.media.MediaFormat;

public class ExtraDataParser {
    public static MediaFormat getMediaInfo(int videoId, int width, int height, byte[] extraData) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("", width, height);
        if (videoId == 0x1C) {
            H264 h264parser = new H264();
            h264parser.transform(mediaFormat, extraData);

            // The mime is set after transform, so it is kept even when the parser added no csd; a
            // failed parse still yields a format with a mime but no csd.
            mediaFormat.setString("mime","video/avc");
        } else if (videoId == 0xAE) {
            H265 h265parser = new H265();
            h265parser.transform(mediaFormat, extraData);

            mediaFormat.setString("mime","video/hevc");
        } else if (videoId == 0xD) {
            CommonFormat commonParser = new CommonFormat();
            commonParser.transform(mediaFormat, extraData);

            mediaFormat.setString("mime","video/mp4v-es");
        } else if (videoId == 0x2) {
            CommonFormat commonParser = new CommonFormat();
            commonParser.transform(mediaFormat, extraData);

            mediaFormat.setString("mime","video/mpeg2");
        } else if (videoId == 0x8C) {
            CommonFormat commonParser = new CommonFormat();
            commonParser.transform(mediaFormat, extraData);

            mediaFormat.setString("mime","video/x-vnd.on2.vp8");
        } else if (videoId == 0xA8) {
            CommonFormat commonParser = new CommonFormat();
            commonParser.transform(mediaFormat, extraData);

            mediaFormat.setString("mime","video/x-vnd.on2.vp9");
        }

        return mediaFormat;
    }
}
