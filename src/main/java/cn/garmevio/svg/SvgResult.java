package cn.garmevio.svg;

import android.graphics.Picture;
import android.graphics.RectF;

/** A parsed svg: its recording and the bounds of its content within it. */
public class SvgResult {
    private final Picture picture;
    private final RectF bounds;

    public SvgResult(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    public Picture getPicture() {
        return picture;
    }

    public RectF getBounds() {
        return bounds;
    }
}
