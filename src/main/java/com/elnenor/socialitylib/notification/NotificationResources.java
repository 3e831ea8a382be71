package com.elnenor.socialitylib.notification;

/**
 * What the app gives the social centre for its notifications: title text and icons (resource
 * ids), and in ticker the authority of the NotificationProvider that holds the signed-in user.
 */
public class NotificationResources {
    public int titleRes;
    public int smallIconRes;
    public int largeIconRes;
    public String ticker;
}
