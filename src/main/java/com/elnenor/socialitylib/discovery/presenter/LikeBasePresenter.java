/*
 * Abstract base that binds BasePresenter to LikeView so like presenters get a typed view.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class LikeBasePresenter extends BasePresenter<LikeView> {
    public LikeBasePresenter(Context context) {
        super(context);
    }
}
