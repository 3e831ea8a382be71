/*
 * Contract through which a presenter hands a built Notification to its view.
 */
package com.elnenor.socialitylib.notification;

import android.app.Notification;

import com.elnenor.socialitylib.base.MvpView;

public interface NotificationView extends MvpView {
    void displayNotification(Notification notification);
}
