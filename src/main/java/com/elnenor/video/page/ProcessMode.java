package com.elnenor.video.page;

/** What the video editor is doing with the clip: trimming it, splitting it, or editing it. */
public enum ProcessMode {
    CLIP, SEGENTATION, Edit
}
