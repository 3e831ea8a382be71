package com.elnenor.home.share;

/**
 * The home's share-dialog flag: set when the camera opens, so the home offers sharing again.
 */
public class HomeShareConfig {
    public static boolean mNeedToShowShareDialog = false;
}
