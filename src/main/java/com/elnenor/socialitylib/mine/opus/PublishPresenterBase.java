/*
 * Binds PublishPresenter to PublishView through BasePresenter, so getView() returns a PublishView.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class PublishPresenterBase extends BasePresenter<PublishView> {
    public PublishPresenterBase(Context context) {
        super(context);
    }
}
