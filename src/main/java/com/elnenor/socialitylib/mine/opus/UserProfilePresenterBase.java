/*
 * Binds profile presenters to UserProfileView. The package-private constructor limits subclasses
 * to this package.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class UserProfilePresenterBase extends BasePresenter<UserProfileView> {
    UserProfilePresenterBase(Context context) {
        super(context);
    }
}
