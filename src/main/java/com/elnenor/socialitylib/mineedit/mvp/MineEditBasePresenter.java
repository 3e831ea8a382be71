/*
 * Abstract presenter base that binds BasePresenter to a MineEditView and forwards the context.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class MineEditBasePresenter extends BasePresenter<MineEditView> {
    public MineEditBasePresenter(Context context) {
        super(context);
    }

}
