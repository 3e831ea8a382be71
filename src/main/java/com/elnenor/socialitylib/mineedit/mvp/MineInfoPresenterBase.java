/*
 * Binds BasePresenter to MineInfoView2, so MineInfoPresenter's getView() exposes the
 * profile-editing callbacks.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;
import com.elnenor.socialitylib.base.MvpView;

public abstract class MineInfoPresenterBase extends BasePresenter<MineInfoView2> implements MvpView {

    public MineInfoPresenterBase(Context context) {
        super(context);
    }
}
