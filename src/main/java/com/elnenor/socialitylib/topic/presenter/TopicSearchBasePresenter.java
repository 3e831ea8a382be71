/*
 * Abstract base binding presenters to TopicSearchView. Its package-private constructor limits
 * subclasses to this package.
 */
package com.elnenor.socialitylib.topic.presenter;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class TopicSearchBasePresenter extends BasePresenter<TopicSearchView> {
    TopicSearchBasePresenter(Context context) {
        super(context);
    }
}
