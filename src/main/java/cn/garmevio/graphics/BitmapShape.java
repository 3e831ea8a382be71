package cn.garmevio.graphics;

import android.graphics.Bitmap;

/** A shape that draws a picture (bitmap; bmp in the older code). */
public class BitmapShape extends Shape {

    public Bitmap bitmap;
    public Bitmap bmp;
}
