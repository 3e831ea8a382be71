/*
 * Holds one decoded picture as an array of byte planes with its stride, width and height, plus the
 * timestamp and end flag the Frame interface exposes; getError() always reports 0.
 */
package app.video.decode;

import com.elnenor.videotemplatelibs.player.port.Frame;

public class FrameData implements Frame {
    /**
     * The outer index selects the plane; the setter keeps the array it is given.
     */
    private byte[][] planes;
    private int stride;
    private int width;
    private int height;
    private int timestamp;
    /**
     * Unlike BitmapFrame, the end flag is stored, so a consumer can tell which frame is the last.
     */
    private boolean end;

    public byte[][] getPlanes() {
        return planes;
    }

    public void setPlanes(byte[][] planes) {
        this.planes = planes;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getError() {
        return 0;
    }

    @Override
    public void setTimestamp(int timestamp) {
        this.timestamp=timestamp;
    }

    @Override
    public int getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isEnd() {
        return end;
    }

    @Override
    public void setEnd(boolean b) {
        end=b;
    }
}
