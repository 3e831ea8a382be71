/*
 * Abstract presenter base that ties BasePresenter to an AvatarView2 view and passes the context
 * up.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class AgeBasePresenter extends BasePresenter<AvatarView2> {

    public AgeBasePresenter(Context context) {
        super(context);
    }

}
