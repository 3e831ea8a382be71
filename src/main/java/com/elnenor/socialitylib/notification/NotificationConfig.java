/*
 * Mutable holder for the notification title, ticker, text and icon resources, defaulting to the
 * app's notification icon and title.
 */
package com.elnenor.socialitylib.notification;

import app.res.DrawableIds;
import app.res.StringRes2;

public class NotificationConfig {
    public String title;
    public String text;
    public String ticker;
    public int largeIconRes = DrawableIds.notificationIcon;
    public int smallIconRes = DrawableIds.notificationIcon;
    public int titleRes = StringRes2.notificationTitle;
}
