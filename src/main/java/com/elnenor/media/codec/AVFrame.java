package com.elnenor.media.codec;

/** One decoded picture: its bytes, size and time (ms); end marks the end of the stream. */
public class AVFrame {
    private byte[] data;
    private int width;
    private int height;
    private int timestamps;
    private boolean end;

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getTimestamps() { return timestamps; }
    public void setTimestamps(int timestamps) { this.timestamps = timestamps; }
    public boolean isEnd() { return end; }
    public void setEnd(boolean end) { this.end = end; }
}
