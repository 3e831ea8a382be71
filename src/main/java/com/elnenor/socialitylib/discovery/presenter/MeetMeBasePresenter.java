/*
 * Abstract base that binds BasePresenter to MeetMeView so MeetMePresenter gets a typed view.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class MeetMeBasePresenter extends BasePresenter<MeetMeView> {

    public MeetMeBasePresenter(Context context) {
        super(context);
    }
}
