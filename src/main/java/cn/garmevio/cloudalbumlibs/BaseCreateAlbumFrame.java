package cn.garmevio.cloudalbumlibs;

import android.content.Context;

/** Base of the frames that create an album or edit one (name, category). */
public abstract class BaseCreateAlbumFrame extends BaseAlbumFrame {

    /** Whether the frame creates a new album or edits an existing one. */
    public enum Route {
        CREATE_ALBUM,
        EDIT_ALBUM
    }

    public BaseCreateAlbumFrame(Context context) {
        super(context);
    }
}
