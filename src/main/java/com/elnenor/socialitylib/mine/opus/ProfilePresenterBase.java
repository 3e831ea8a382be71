/*
 * Abstract layer that makes ProfilePresenter a UserProfilePresenter bound to UserProfileView.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

public abstract class ProfilePresenterBase extends UserProfilePresenter {
    public ProfilePresenterBase(Context context) {
        super(context);
    }
}
