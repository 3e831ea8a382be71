/*
 * Wraps arrays in direct, native-order buffers, as GL pointer calls need, sizing 4 bytes per float
 * and 2 per short. It rewinds to position 0 so reads start at the first element.
 */
package com.elnenor.videotemplatelibs.gles.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/** Direct, native-order buffers for GL vertex data. */
public class BufferUtils {
    public static FloatBuffer toFloatBuffer(float[] data) {
        FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(data).position(0);
        return fb;
    }

    public static ShortBuffer toShortBuffer(short[] data) {
        ShortBuffer sb = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        sb.put(data).position(0);
        return sb;
    }
}
