/*
 * Binds BasePresenter to GreetingView, so GreetingPresenter's getView() is typed for its save
 * callback.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;
import com.elnenor.socialitylib.base.MvpView;

public abstract class GreetingPresenterBase  extends BasePresenter<GreetingView> implements MvpView {
    public GreetingPresenterBase(Context context) {
        super(context);
    }
}
