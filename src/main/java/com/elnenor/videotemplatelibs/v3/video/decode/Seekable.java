/*
 * Declares one call that moves a source to time timeUs and reports whether that succeeded.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

interface Seekable {
    /**
     * 跳转到指定的时间戳
     */
    boolean seek(long timeUs);
}
