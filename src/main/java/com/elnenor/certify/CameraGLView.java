/*
 * A concrete GL camera view that gives AbsCameraGLView an OesTextureDrawer as its renderer through
 * createRenderer. The constructor taking an AttributeSet lets layouts inflate it from XML.
 */
package com.elnenor.certify;

import android.content.Context;
import android.util.AttributeSet;

import com.elnenor.cameralib.render.AbsCameraGLView;
import com.elnenor.cameralib.render.CameraRenderer;

public class CameraGLView extends AbsCameraGLView {
    public CameraGLView(Context context) {
        this(context, null);
    }

    public CameraGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CameraRenderer createRenderer(Context context) {
        return new OesTextureDrawer(context);
    }
}
