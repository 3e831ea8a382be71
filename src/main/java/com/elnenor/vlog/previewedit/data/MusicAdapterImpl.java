/*
 * Extends MusicAdapter with a MusicRes and a flag that marks the entry as local music. Both are
 * plain fields that callers set and read.
 */
package com.elnenor.vlog.previewedit.data;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.resource2.MusicRes;

/**
 * 包含音乐Res
 */
public class MusicAdapterImpl extends MusicAdapter {
    /**
     * Null until setRes is called.
     */
    private MusicRes res;
    private boolean isLocalMusic;

    public MusicRes getRes() {
        return res;
    }

    public boolean isLocalMusic() {
        return isLocalMusic;
    }

    public void setLocalMusic(boolean localMusic) {
        isLocalMusic = localMusic;
    }

    public void setRes(MusicRes res) {
        this.res = res;
    }
}
