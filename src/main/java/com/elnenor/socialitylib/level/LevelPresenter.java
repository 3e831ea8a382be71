/*
 * Abstract base for presenters that drive a LevelView, handing the context to BasePresenter.
 */
package com.elnenor.socialitylib.level;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class LevelPresenter extends BasePresenter<LevelView> {

    public LevelPresenter(Context context) {
        super(context);
    }

}
