/*
 * Abstract base that ties publish presenters to PublishView through BasePresenter.
 */
package com.elnenor.socialitylib.publish;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class PublishPresenter extends BasePresenter<PublishView> {

    public PublishPresenter(Context context) {
        super(context);
    }

}
