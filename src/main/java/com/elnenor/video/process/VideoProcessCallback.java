package com.elnenor.video.process;

/** What a video task reports, on the main thread. */
public interface VideoProcessCallback {
    void onStart();

    void onSuccess();

    void onFail(String error);
}
