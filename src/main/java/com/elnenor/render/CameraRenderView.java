/*
 * A camera view built on the surface-backed view below that starts rendering as soon as it is
 * constructed: every constructor chains to the three-argument one, which calls startRendering once
 * the parent has created its render helper.
 */
package com.elnenor.render;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public abstract class CameraRenderView extends CameraSurfaceView {

    public CameraRenderView(Context context) {
        this(context, null, 0);
    }

    public CameraRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startRendering();
    }
}
