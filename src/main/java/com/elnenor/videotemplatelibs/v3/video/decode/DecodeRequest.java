/*
 * Mutable holder for one decode job's source path, playback flags and time range.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

public class DecodeRequest {
    public String path;
    public boolean loop;
    public float speed;
    public boolean mute;
    public int mode;
    public long startMs;
    public long endMs;
}
