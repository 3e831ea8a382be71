package cn.garmevio.character.data;

import android.graphics.Bitmap;

/**
 * One effect picture to lay over a video frame: the bitmap, its centre (x, y) in GL device
 * coordinates (-1..1, y up), its size as a fraction of the frame (width, height), its rotation in
 * degrees, alpha 0..255, and the rotation the item view turned its bitmap by (renderBitmap).
 */
public class FrameData {
    public Bitmap bitmap;
    public float x;
    public float y;
    public float width;
    public float height;
    public float rotation;
    public int alpha = 255;
    public float renderBitmap;
}
