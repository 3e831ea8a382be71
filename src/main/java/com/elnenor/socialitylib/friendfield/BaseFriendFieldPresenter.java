/*
 * Shared base for the dating-field presenters, which fixes their view type to FriendFieldView and
 * takes a Context.
 */
package com.elnenor.socialitylib.friendfield;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

/**
 * 行业领域模块的presenter基类
 */

public abstract class BaseFriendFieldPresenter extends BasePresenter<FriendFieldView> {
    public BaseFriendFieldPresenter(Context context) {
        super(context);
    }
}
