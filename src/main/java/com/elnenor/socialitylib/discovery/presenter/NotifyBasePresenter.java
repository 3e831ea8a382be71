/*
 * Abstract base that binds BasePresenter to NotifyView so NotifyPresenter gets a typed view.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class NotifyBasePresenter extends BasePresenter<NotifyView> {
    public NotifyBasePresenter(Context context) {
        super(context);
    }
}
