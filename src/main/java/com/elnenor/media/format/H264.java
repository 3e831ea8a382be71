/*
 * Converts an H.264 avcC decoder configuration into Annex B parameter sets for MediaCodec.
 * getAnnexBFormExtraData walks the avcC record, keeps the first SPS and the first PPS, and puts a
 * four-byte start code before each; transform then stores the SPS as csd-0 and the PPS as csd-1.
 * Input whose first byte is not 0x01, or any bad length or NAL type, makes the parse return null,
 * and transform then leaves the format untouched.
 */
package com.elnenor.media.format;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class H264 implements IExtraDataParser {
    private final byte H264_MASK = 0x1F;
    private final byte H264_NAL_SPS = 7;
    private final byte H264_NAL_PPS = 8;

    /**
     * Reads a big-endian unsigned 16-bit value, e.g. bytes 0x01 0x2C give 300; returns 0 when
     * fewer than two bytes remain.
     */
    private int AV_RB16(byte[] bytes, int offset) {
        if (offset + 1 >= bytes.length) {
            return 0;
        }
        return ((bytes[offset] & 0xff)<<8) + (bytes[offset+1] & 0xff);
    }

    /**
     * Copies src into dst starting at offset; every caller here sizes dst so that src.length +
     * offset fits exactly.
     */
    private void copyFormBytes(byte[] dst, byte[] src, int offset) {
        int wLength = dst.length;
        if (src.length + offset <= dst.length) {
            wLength = src.length + offset;
        } else {
            wLength = dst.length - offset;
        }

        for (int i=0; i+offset<wLength; i++) {
            dst[i + offset] = src[i];
        }
    }

    /**
     * 预留的字节过滤，目前原样返回
     */
    private byte[] filterByte(byte[] bytes) {
        return bytes;
    }

    /**
     * Returns a new array of exactly length bytes, read from offset; positions not copied stay
     * zero.
     */
    private byte[] getByte(byte[] bytes, int offset, int length) {
        int rLength = offset + length;
        if (rLength > bytes.length) {
            rLength = bytes.length - offset;
        }
        byte[] output = new byte[length];
        for (int i = 0; i + offset < rLength; i++) {
            output[i] = bytes[i + offset];
        }
        return output;
    }

    H264Params getAnnexBFormExtraData(byte[] extraData) {
        if (extraData == null || extraData.length <= 0) {
            return null;
        }
        byte[] sps_bytes = null;
        byte[] pps_bytes = null;

        if (extraData[0] == 0x01) { // avcC
            int pos = 0;

            if (extraData.length < 6 + 1) {
                return null;
            }
            // Skips the five header bytes (version, profile, compatibility, level, length size) to
            // reach the SPS count, held in the low five bits.
            pos += 5;
            /* Decode sps from avcC */
            int cnt = extraData[pos++] & 0x1F; /* Number of sps */
            for (int i = 0; i < cnt; i++) {
                // Each entry is a 2-byte length followed by the NAL, and nalsize counts both, e.g.
                // length 0x0017 gives 25; entries that run past the buffer are rejected.
                int nalsize = AV_RB16(extraData, pos) + 2;
                if (nalsize > extraData.length - pos || pos + 2 >= extraData.length) {
                    return null;
                }
                // The low five bits of the NAL header must be 7 (SPS), or the whole parse fails.
                int type = extraData[pos + 2] & 0x1f;
                if (type != H264_NAL_SPS) {
                    return null;
                }
                pos += 2;
                // Only the first SPS is kept; any later ones are stepped over.
                if (sps_bytes == null) {
                    sps_bytes = getByte(extraData, pos, nalsize - 2);
                    sps_bytes = filterByte(sps_bytes);
                }
                pos += nalsize - 2;
            }
            /* Decode pps from avcC */
            if (pos >= extraData.length) {
                return null;
            }
            cnt = extraData[pos++]; /* Number of pps */
            for (int i = 0; i < cnt; i++) {
                int nalsize = AV_RB16(extraData, pos) + 2;
                if (nalsize > extraData.length - pos || pos + 2 >= extraData.length) {
                    return null;
                }
                int type = extraData[pos + 2] & 0x1f;
                if (type != H264_NAL_PPS) {
                    return null;
                }
                pos += 2;
                // As with the SPS list, only the first PPS is kept, and every PPS header must have
                // type 8.
                if (pps_bytes == null) {
                    pps_bytes = getByte(extraData, pos, nalsize - 2);
                    pps_bytes = filterByte(pps_bytes);
                }
                pos += nalsize - 2;
            }
        }

        // Both sets must be present; each becomes 00 00 00 01 followed by its NAL, e.g. a 23-byte
        // SPS yields 27 bytes.
        if (sps_bytes != null && pps_bytes != null) {
            byte[] spsData = null;
            byte[] spsBytes = new byte[] {0,0,0,1};
            spsData = new byte[spsBytes.length + sps_bytes.length];
            copyFormBytes(spsData, spsBytes, 0);
            copyFormBytes(spsData, sps_bytes, spsBytes.length);

            byte[] ppsData = null;
            byte[] ppsBytes = new byte[] {0,0,0,1};
            ppsData = new byte[ppsBytes.length + pps_bytes.length];
            copyFormBytes(ppsData, ppsBytes, 0);
            copyFormBytes(ppsData, pps_bytes, ppsBytes.length);

            H264Params h264params = new H264Params();
            h264params.sps = spsData;
            h264params.pps = ppsData;
            return h264params;
        }
        return null;
    }

    @Override
    public void transform(MediaFormat format, byte[] extraData) {
        if (format == null) {
            return;
        }
        H264Params params = getAnnexBFormExtraData(extraData);
        if (params != null) {
            // MediaCodec expects the H.264 SPS in csd-0 and the PPS in csd-1.
            format.setByteBuffer("csd-0", ByteBuffer.wrap(params.sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(params.pps));
        }
    }

    /**
     * Holds the start-code-prefixed SPS and PPS produced by the parse.
     */
    public static class H264Params {
        byte[] sps = null;
        byte[] pps = null;
    }
}
