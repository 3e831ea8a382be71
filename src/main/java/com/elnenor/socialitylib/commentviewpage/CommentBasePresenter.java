/*
 * Abstract base that ties comment presenters to CommentView through BasePresenter; its constructor
 * only forwards the context.
 */
package com.elnenor.socialitylib.commentviewpage;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class CommentBasePresenter extends BasePresenter<CommentView> {
    public CommentBasePresenter(Context context) {
        super(context);
    }


}
