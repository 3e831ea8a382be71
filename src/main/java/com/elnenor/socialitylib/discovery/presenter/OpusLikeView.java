/*
 * Callbacks OpusLikePresenter uses for a loaded like page or its error message.
 */
package com.elnenor.socialitylib.discovery.presenter;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.discovery.OpusLikeListInfo;

public interface OpusLikeView extends MvpView {
    void showLikeList(OpusLikeListInfo likeList);

    void showLikeError(String errMsg);
}
