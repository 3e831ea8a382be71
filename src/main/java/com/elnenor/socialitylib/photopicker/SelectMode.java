/*
 * Integer codes for the kind of media in the current selection.
 */
package com.elnenor.socialitylib.photopicker;

public class SelectMode {
    public static int EMPTY = 1;
    public static int IMAGES = 0;
    public static int VIDEO = 2;
    public static int MIXED = 3;
}
