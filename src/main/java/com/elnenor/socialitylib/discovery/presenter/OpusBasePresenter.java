/*
 * Abstract base that binds BasePresenter to OpusView2, used by OpusListPresenter.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class OpusBasePresenter extends BasePresenter<OpusView2> {
    public OpusBasePresenter(Context context) {
        super(context);
    }
}
