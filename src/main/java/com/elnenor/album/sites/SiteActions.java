/*
 * Navigation callbacks that every album site implements, for opening the editor or the preview of
 * the media described by params.
 */
package com.elnenor.album.sites;

import android.content.Context;

import java.util.HashMap;

/**
 * album site interface
 */
public interface SiteActions {

    void openEditor(Context context, HashMap<String, Object> params);

    void openPreview(Context context, HashMap<String, Object> params);

}
