/*
 * Abstract presenter typed to NotificationView that only passes its Context to BasePresenter.
 */
package com.elnenor.socialitylib.notification;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class NotificationPresenter extends BasePresenter<NotificationView> {

    public NotificationPresenter(Context context) {
        super(context);
    }
}
