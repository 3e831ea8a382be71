/*
 * Abstract base that binds BasePresenter to OpusLikeView so OpusLikePresenter gets a typed view.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class OpusLikeBasePresenter extends BasePresenter<OpusLikeView> {
    public OpusLikeBasePresenter(Context context) {
        super(context);
    }
}
