/*
 * Passes codec extra data through unchanged as the csd-0 buffer of a MediaFormat, for codecs that
 * need no conversion.
 */
package com.elnenor.media.format;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 一些图像编码格式的extra data转换：extra data不做处理，直接作为csd-0设置。
 */
public class CommonFormat implements IExtraDataParser {

    @Override
    public void transform(MediaFormat format, byte[] extraData) {
        if (format == null || extraData == null)
        {
            return;
        }
        // The buffer wraps the caller's array without copying it.
        format.setByteBuffer("csd-0", ByteBuffer.wrap(extraData));
    }
}
