/*
 * Abstract base binding presenters to TopicOpusView. Its package-private constructor limits
 * subclasses to this package.
 */
package com.elnenor.socialitylib.topic.presenter;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class TopicOpusBasePresenter extends BasePresenter<TopicOpusView> {
    TopicOpusBasePresenter(Context context) {
        super(context);
    }
}
