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

    void onPauseMusic();

    void onShowScript(MusicRes2 music);

    /** Whether the panel takes taps now. */
    boolean canHandle();

    MusicRes2 getSelectedMusic();

    MusicRes2 getPlayingMusic();

    ThemeMusicRes getTheme(int position);

    /** Same as onCancelMusic. */
    default void onCancelUseMusic(MusicRes2 music) {
        onCancelMusic(music);
    }

    /** Same as onPauseMusic. */
    default void onStopMusic() {
        onPauseMusic();
    }

    /** Same as canHandle. */
    default boolean canPlay() {
        return canHandle();
    }

    /** The music in use is the selected one. */
    default MusicRes2 getUsingMusic() {
        return getSelectedMusic();
    }

    default ThemeMusicRes getThemeMusicRes(int themeId) {
        return null;
    }
}
