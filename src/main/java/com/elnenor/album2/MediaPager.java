/*
 * Contract for a pager view that loads a media list on the UI thread, either replacing or
 * appending, and reports how many items it holds.
 */
package com.elnenor.album2;

import android.view.View;

import androidx.annotation.UiThread;

import cn.garmevio.albumlibs.model.Media;

import java.util.List;

interface MediaPager<V extends View> extends PagerHost<V> {
    @UiThread
    void loadMedia(List<Media> mediaList, boolean isReplace);

    int getMediaCount();
}
