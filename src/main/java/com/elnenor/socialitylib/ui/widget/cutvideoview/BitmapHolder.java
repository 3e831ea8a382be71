/*
 * A mutable holder with one public Bitmap field that any code can set or read.
 */
package com.elnenor.socialitylib.ui.widget.cutvideoview;

import android.graphics.Bitmap;

public class BitmapHolder {
    public Bitmap bitmap;
}
