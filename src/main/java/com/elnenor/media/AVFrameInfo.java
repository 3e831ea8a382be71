package com.elnenor.media;

/** Facts about the frame a decoder returned last (pts in ms). */
public class AVFrameInfo {
    public int pts;
    public int width;
    public int height;
    public int format;
    public int channels;
    public int sampleRate;
}
