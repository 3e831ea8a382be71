package com.elnenor.camera;

import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.ThemeMusicRes;

/**
 * What the camera's music panel tells its page.
 */
public interface CameraMusicCallback {
    void onMusicConfirmed(MusicRes2 music, ThemeMusicRes theme);

    void onMusicCanceled();

    void onPanelHidden();

    /** The music's script (its teaching text) is to be shown. */
    void onShowScript(MusicRes2 music);
}
