/*
 * Callback with one event, telling the listener the music script view was closed.
 */
package com.elnenor.camera;

/**
 * 音乐剧本视图的回调
 */
public interface MusicScriptCallback {
    void onClose();
}
