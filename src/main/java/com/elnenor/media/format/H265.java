/*
 * Converts an HEVC hvcC configuration record into one Annex B buffer for MediaCodec's csd-0.
 * getAnnexBFormExtraData reads the NAL arrays that follow the 23-byte header, keeps the first VPS,
 * SPS and PPS, and joins them in that order, each behind a four-byte start code. If any of the
 * three is missing or a length overruns the input, it returns null and transform leaves the format
 * unchanged.
 */
package com.elnenor.media.format;

import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class H265 implements IExtraDataParser{
    // NAL flags
    private final byte HEVC_NAL_VPS = 32;
    private final byte HEVC_NAL_SPS = 33;
    private final byte HEVC_NAL_PPS = 34;

    /**
     * Big-endian unsigned 16-bit read; returns 0 when fewer than two bytes remain.
     */
    private int AV_RB16(byte[] bytes, int offset) {
        if (offset + 1 >= bytes.length) {
            return 0;
        }
        return ((bytes[offset] & 0xff)<<8) + (bytes[offset+1] & 0xff);
    }

    /**
     * Writes src into dst at offset; every caller here passes offsets at which src fits exactly.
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

    byte[] getAnnexBFormExtraData(byte[] extraData) {
        if (extraData == null || extraData.length <= 21) {
            return null;
        }

        byte[] vps_bytes = null;
        byte[] sps_bytes = null;
        byte[] pps_bytes = null;

        // Entered when byte 0 or byte 1 is positive or byte 2 exceeds 1, so input starting 00 00
        // 00 or 00 00 01 skips parsing and ends as null below.
        if (extraData[0] > 0 || extraData[1] > 0 || extraData[2] > 1) {// hvcC
            int pos = 0;
            vps_bytes = null;
            sps_bytes = null;
            pps_bytes = null;

            if (extraData.length <= 22) {
                return null;
            }
            // The low two bits of byte 21 hold the NAL length-field size minus one; the value is
            // only logged.
            int len_nal = AV_RB16(extraData, 20);
            int nal_len_size = (len_nal & 0x03) + 1;
            // Byte 22 counts the NAL arrays, and the first array starts at byte 23.
            int nal_array = extraData[22];
            int type = -1;
            Log.i("DMPP", "nal_len_size: " + nal_len_size + " num_arrays: " + nal_array);
            pos = 23;
            for (int i=0; i < nal_array; i++) {
                if (pos >= extraData.length) {
                    return null;
                }
                // Each array begins with a byte whose low six bits are the NAL type, followed by a
                // 2-byte NAL count.
                type = extraData[pos] & 0x3f;
                int num_nal = AV_RB16(extraData, pos+1);
                pos += 3;
                for (int j=0; j<num_nal; j++) {
                    // nal_size includes the 2-byte length prefix, e.g. length 0x0028 gives 42, and
                    // pos later advances by all of it.
                    int nal_size = AV_RB16(extraData, pos) + 2;
                    if (nal_size > extraData.length - pos) {
                        return null;
                    }

                    // Types 32, 33 and 34 are kept once each; other types are stepped over without
                    // error.
                    if (type == HEVC_NAL_VPS) {
                        Log.i("DMPP", "HEVC_NAL_VPS: " + (nal_size - 2));
                        if (vps_bytes == null) {
                            vps_bytes = getByte(extraData, pos + 2, nal_size - 2);
                            vps_bytes = filterByte(vps_bytes);
                        }
                    } else if (type == HEVC_NAL_SPS) {
                        Log.i("DMPP", "HEVC_NAL_SPS: " +  (nal_size - 2));
                        if (sps_bytes == null) {
                            sps_bytes = getByte(extraData, pos + 2, nal_size - 2);
                            sps_bytes = filterByte(sps_bytes);
                        }
                    } else if (type == HEVC_NAL_PPS) {
                        Log.i("DMPP", "HEVC_NAL_PPS: " +  (nal_size - 2));
                        if (pps_bytes == null) {
                            pps_bytes = getByte(extraData, pos + 2, nal_size - 2);
                            pps_bytes = filterByte(pps_bytes);
                        }
                    }
                    pos += nal_size;
                }
            }

        }

        if (vps_bytes == null || sps_bytes == null || pps_bytes == null) {
            return null;
        }

        byte[] startCode = new byte[] {0,0,0,1};

        // The size is three start codes plus the three NALs, e.g. a 24-byte VPS, 40-byte SPS and
        // 7-byte PPS give 83 bytes, written at offsets 0, 4, 28, 32, 72 and 76.
        byte[] extraA = new byte[startCode.length + vps_bytes.length 
            + startCode.length  + sps_bytes.length 
            + startCode.length + pps_bytes.length];

        copyFormBytes(extraA, startCode, 0);
        copyFormBytes(extraA, vps_bytes, startCode.length);

        copyFormBytes(extraA, startCode, startCode.length + vps_bytes.length);
        copyFormBytes(extraA, sps_bytes, startCode.length + vps_bytes.length 
            + startCode.length);

        copyFormBytes(extraA, startCode, startCode.length + vps_bytes.length 
            + startCode.length + sps_bytes.length);
        copyFormBytes(extraA, pps_bytes, startCode.length + vps_bytes.length 
            + startCode.length + sps_bytes.length 
            + startCode.length);
        return extraA;
    }

    @Override
    public void transform(MediaFormat format, byte[] extraData) {
        if (format == null) {
            return;
        }
        byte[] csd_data = getAnnexBFormExtraData(extraData);
        if (csd_data != null) {
            // For HEVC, MediaCodec takes the VPS, SPS and PPS together in csd-0.
            format.setByteBuffer("csd-0", ByteBuffer.wrap(csd_data));
        }
    }
}
