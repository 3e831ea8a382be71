package com.elnenor.videotemplatelibs.rhythm.provider.data;

/** Where a scene stands in the video: the entrance clip, a normal clip, or the tail clip. */
public enum FrameLocation {
    HEAD, NORMAL, TAIL
}
