/*
 * Abstract base that binds BasePresenter to OpusDetailView so OpusDetailPresenter gets a typed
 * view.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class OpusDetailBasePresenter extends BasePresenter<OpusDetailView> {

    public OpusDetailBasePresenter(Context context) {
        super(context);
    }
}
