package com.elnenor.videotemplatelibs.decode;

/** Frame interpolation of the video decoder when the output rate differs from the source. */
public class Interpolator {
    public enum InterpolatorType {
        /** Repeat or drop source frames. */
        NORMAL
    }
}
