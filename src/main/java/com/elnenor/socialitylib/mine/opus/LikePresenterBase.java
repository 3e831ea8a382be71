/*
 * Binds the like presenter to LikeView through BasePresenter, so getView() returns a LikeView.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class LikePresenterBase extends BasePresenter<LikeView> {
    public LikePresenterBase(Context context) {
        super(context);
    }
}
