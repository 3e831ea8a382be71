/*
 * Abstract base that binds BasePresenter to OpusActionView so subclasses get a typed view.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class OpusActionBasePresenter extends BasePresenter<OpusActionView> {

    public OpusActionBasePresenter(Context context) {
        super(context);
    }
}
