package com.elnenor.resource;

/** The music themes and music of the camera (the store MusicResMgr keeps). */
public final class MusicDatabase {

    private MusicDatabase() {
    }

    public static MusicResMgr getInstance() {
        return MusicResMgr.getInstance();
    }
}
