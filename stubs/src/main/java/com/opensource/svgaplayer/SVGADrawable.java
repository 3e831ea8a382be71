// Stand-in for the SVGA animation player (com.opensource.svgaplayer): no SVGA decoder here; parsing reports an error, the view shows its drawable without animating frames.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity entity;
    private boolean cleared = true;
    private int currentFrame;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;

    public SVGADrawable(SVGAVideoEntity entity) {
        this(entity, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity entity, SVGADynamicEntity dynamicItem) {
        this.entity = entity;
    }

    public SVGAVideoEntity getVideoItem() {
        return entity;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
        invalidateSelf();
    }

    public void setCurrentFrame(int frame) {
        this.currentFrame = frame;
        invalidateSelf();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Draws nothing in this stub, whatever the frame or cleared flag, while the library's drawable
     * renders the current frame unless cleared.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
