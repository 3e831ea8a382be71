package com.elnenor.video.page;

/**
 * What the video editor is doing with the clip: trimming it, splitting it, editing it, adjusting
 * its canvas, copying or deleting it.
 */
public enum ProcessMode {
    CLIP, SEGENTATION, Edit, CANVASADJUST, COPY, DELETE
}
