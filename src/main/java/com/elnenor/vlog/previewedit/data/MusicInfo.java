package com.elnenor.vlog.previewedit.data;

import com.elnenor.resource2.MusicRes;

/** The music chosen for a vlog: its theme (group) id, its own id, the resource and its length (ms). */
public class MusicInfo {
    private int themeId = -1;
    private int musicId = -1;
    private MusicRes music;
    private int duration;

    /** No music. */
    public MusicInfo() {
    }

    public MusicInfo(int themeId, int musicId, MusicRes music) {
        this.themeId = themeId;
        this.musicId = musicId;
        this.music = music;
    }

    public int getThemeId() {
        return themeId;
    }

    public int getMusicId() {
        return musicId;
    }

    public MusicRes getMusic() {
        return music;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
