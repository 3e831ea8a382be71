/*
 * Binds BasePresenter to AvatarUploadView, so upload presenters get a view typed for upload
 * callbacks.
 */
package com.elnenor.socialitylib.realavatarupload;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

/**
 * 封装View和Presenter层数据传递
 */
public abstract class BaseAvatarPresenter extends BasePresenter<AvatarUploadView> {
    BaseAvatarPresenter(Context context) {

        super(context);
    }
}
