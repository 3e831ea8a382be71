/*
 * Concrete profile presenter. It adds nothing to UserProfilePresenter, and its detachView only
 * delegates to the parent.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

public class ProfilePresenter extends ProfilePresenterBase {

    public ProfilePresenter(Context context) {
        super(context);
    }

    @Override
    public void detachView() {
        super.detachView();

    }
}
