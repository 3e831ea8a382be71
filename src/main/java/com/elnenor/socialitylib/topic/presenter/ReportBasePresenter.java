/*
 * Abstract presenter base that fixes the view type to ReportView for report presenters.
 */
package com.elnenor.socialitylib.topic.presenter;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class ReportBasePresenter extends BasePresenter<ReportView> {
    public ReportBasePresenter(Context context) {
        super(context);
    }
}
