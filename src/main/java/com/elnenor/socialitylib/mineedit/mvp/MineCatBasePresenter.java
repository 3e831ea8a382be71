/*
 * Abstract presenter base for the MineCatView screen; it also implements MvpView itself, besides
 * binding that view type.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;
import com.elnenor.socialitylib.base.MvpView;

public abstract class MineCatBasePresenter extends BasePresenter<MineCatView> implements MvpView {

    public MineCatBasePresenter(Context context) {
        super(context);
    }
}
