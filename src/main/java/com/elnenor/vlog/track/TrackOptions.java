/*
 * Options passed unchanged into MusicLoader by FaceTrackThread.
 */
package com.elnenor.vlog.track;

public class TrackOptions {
    public int index;
    public int count;
}
