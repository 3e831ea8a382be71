package cn.garmevio.cloudalbumlibs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garmevio.cloudalbumlibs.view.ActionBar;

/**
 * Base of the cloud album's frames: a vertical column, the action bar on top and the content in
 * viewContainer. The constructor reads the user (initialize); the owner calls createView once the
 * frame's own constructor has set its mode, then updateView to refresh and clearView on leaving.
 */
public abstract class BaseAlbumFrame extends LinearLayout {
    protected ActionBar actionBar;
    protected ViewGroup viewContainer;
    protected String mUserId;
    protected String mAccessToken;

    public BaseAlbumFrame(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initialize();
    }

    protected abstract void initialize();

    public abstract void createView(Context context);

    public abstract void updateView();

    protected abstract void clearView();

    protected abstract String getUserId();

    protected abstract String getAccessToken();
}
