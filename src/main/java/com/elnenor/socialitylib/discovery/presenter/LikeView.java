/*
 * Callbacks LikePresenter uses to report like and unlike results, echoing back the work id and
 * operate.
 */
package com.elnenor.socialitylib.discovery.presenter;

import com.elnenor.socialitylib.base.MvpView;

public interface LikeView extends MvpView {
    void onLiked(int opusId, int operate);

    void showLikeError(String errMsg);

    void onUnliked(int opusId, int operate);

    void showUnlikeError(String errMsg);
}
