package com.elnenor.camera;

import android.view.View;

import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.ThemeMusicRes;

/**
 * 拍照页音乐列表的操作回调
 */
public interface MusicActionCallback {
    void onItemClick(View view, int position);

    void onUseMusic(MusicRes2 music);

    void onCancelMusic(MusicRes2 music);

    void onPlayMusic(MusicRes2 music);

    /** Same as onCancelMusic. */
    default void onCancelUseMusic(MusicRes2 music) {
        onCancelMusic(music);
    }

    default void onStopMusic() {
    }

    default void onShowScript(MusicRes2 music) {
    }

    default boolean canPlay() {
        return true;
    }

    default MusicRes2 getPlayingMusic() {
        return null;
    }

    default MusicRes2 getUsingMusic() {
        return null;
    }

    default ThemeMusicRes getThemeMusicRes(int themeId) {
        return null;
    }
}
