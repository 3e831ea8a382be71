/*
 * Binds the friends-call presenter base to FriendsCallView and passes the Context through.
 */
package com.elnenor.socialitylib.chat.friendscall;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class BaseFriendsCallPresenter extends BasePresenter<FriendsCallView> {


    public BaseFriendsCallPresenter(Context context) {
        super(context);
    }

}
