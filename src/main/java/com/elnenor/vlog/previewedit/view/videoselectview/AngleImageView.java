package com.elnenor.vlog.previewedit.view.videoselectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.appcompat.widget.AppCompatImageView;

/** A frame thumbnail shown turned by the video's rotation. */
public class AngleImageView extends AppCompatImageView {
    public AngleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** The bitmap turned clockwise by rotation degrees (0, 90, 180, 270). */
    public void setBitmap(Bitmap bitmap, int rotation) {
        if (bitmap != null && rotation % 360 != 0 && !bitmap.isRecycled()) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        setImageBitmap(bitmap);
    }
}
