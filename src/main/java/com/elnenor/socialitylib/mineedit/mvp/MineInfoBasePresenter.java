/*
 * Abstract presenter base for MineInfoListView screens; it also implements MvpView itself.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;
import com.elnenor.socialitylib.base.MvpView;

public abstract class MineInfoBasePresenter extends BasePresenter<MineInfoListView> implements MvpView {

    public MineInfoBasePresenter(Context context) {
        super(context);
    }
}
