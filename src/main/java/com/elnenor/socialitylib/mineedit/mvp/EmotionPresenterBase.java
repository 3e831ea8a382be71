/*
 * Binds BasePresenter to EmotionView, so EmotionPresenter's getView() returns the emotion screen's
 * callbacks.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;
import com.elnenor.socialitylib.base.MvpView;

public abstract class EmotionPresenterBase extends BasePresenter<EmotionView> implements MvpView {
    public EmotionPresenterBase(Context context) {
        super(context);
    }
}
