package com.elnenor.specialActivity.glide;

/** Hears how far an image download has come, and when it failed. */
public interface ProgressListener {
    void onProgress(int progress);

    void onLoadFail();
}
