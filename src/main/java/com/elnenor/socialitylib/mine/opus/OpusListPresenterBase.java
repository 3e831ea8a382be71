/*
 * Binds OpusListPresenter to OpusListView through BasePresenter, so getView() returns an
 * OpusListView.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class OpusListPresenterBase extends BasePresenter<OpusListView> {
    public OpusListPresenterBase(Context context) {
        super(context);
    }
}
