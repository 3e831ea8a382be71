package com.elnenor.media;

/** Progress of a long {@link AVUtils} job, 0..1. */
public interface AVListener {
    void onProgress(float progress);
}
