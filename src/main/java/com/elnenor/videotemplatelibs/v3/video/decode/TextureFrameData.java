/*
 * Holds one decoded frame's texture ids, crop, rotation, size, pts and end flag in public fields,
 * exposing timestamp and end through the player's Frame interface.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

import com.elnenor.videotemplatelibs.player.port.Frame;

import java.util.Arrays;

public class TextureFrameData implements Frame {
    // -1 until a decoder sets the texture type
    public int textureType = -1;
    public int[] textureIds;
    public int rotate;
    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int cropBottom;
    public int width;
    public int height;
    public long pts;
    public final Object lock = new Object();
    public boolean isEnd;

    @Override
    public int getTimestamp() {
        // Narrows the long pts to int, so ms values above Integer.MAX_VALUE, about 24.8 days,
        // wrap.
        return (int) pts;
    }

    @Override
    public boolean isEnd() {
        return isEnd;
    }

    @Override
    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    @Override
    public int getError() {
        // No error is ever reported from this class.
        return 0;
    }

    @Override
    public void setTimestamp(int timestamp) {
        this.pts = timestamp;
    }

    @Override
    public String toString() {
        // Includes the lock object's default string, which tells frame instances apart in logs.
        return "TextureFrameData{" +
                "textureIds=" + Arrays.toString(textureIds) +
                ", rotate=" + rotate +
                ", cropLeft=" + cropLeft +
                ", cropTop=" + cropTop +
                ", cropRight=" + cropRight +
                ", cropBottom=" + cropBottom +
                ", width=" + width +
                ", height=" + height +
                ", pts=" + pts +
                ", isEnd=" + isEnd +
                ", textureType=" + textureType +
                ", lock=" + lock +
                '}';
    }
}
