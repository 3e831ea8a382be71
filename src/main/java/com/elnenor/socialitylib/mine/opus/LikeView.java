/*
 * Success callbacks receive the art id and the operate value, and message callbacks receive the
 * text to show.
 */
package com.elnenor.socialitylib.mine.opus;

import com.elnenor.socialitylib.base.MvpView;

public interface LikeView extends MvpView {
    void onLiked(int art_like_id, int operate);
    void onLikeMessage(String msg);

    void onUnliked(int unlike_id, int operate);
    void onUnlikeMessage(String msg);
}
