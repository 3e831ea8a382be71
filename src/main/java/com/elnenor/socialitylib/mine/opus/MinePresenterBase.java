/*
 * Binds MinePresenter to MineView through BasePresenter, so getView() returns a MineView.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class MinePresenterBase extends BasePresenter<MineView> {
    public MinePresenterBase(Context context) {
        super(context);
    }
}
