/*
 * Binds BasePresenter to PetTopicView, so subclasses get a getView() typed for hot chat topics and
 * pet lists.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;
import com.elnenor.socialitylib.base.MvpView;

public abstract class PetTopicPresenterBase extends BasePresenter<PetTopicView> implements MvpView {
    public PetTopicPresenterBase(Context context) {
        super(context);
    }
}
