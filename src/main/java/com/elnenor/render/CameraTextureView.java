/*
 * Connects a TextureView to a RenderParams render helper. The four-argument constructor installs
 * the view as its own SurfaceTextureListener and creates the helper; the other constructors route
 * through it with zero style defaults. Texture availability, size changes and destruction are
 * forwarded to the helper, and finalize releases the helper and clears the field.
 */
package com.elnenor.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public abstract class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener, RenderParams.Callback {
    private RenderParams renderHelper;

    public CameraTextureView(Context context) {
        this(context, null);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (this.renderHelper != null) {
                this.renderHelper.release();
                this.renderHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }

    public RenderParams getRenderHelper() {
        return this.renderHelper;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // TextureView reports first availability together with the size and does not follow it
        // with a size-changed call, so both helper steps run here, created before changed.
        this.renderHelper.onSurfaceCreated(surfaceTexture);
        this.renderHelper.onSurfaceChanged(surfaceTexture, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        RenderParams helper = this.renderHelper;
        if (helper != null) {
            helper.onSurfaceDestroyed(surfaceTexture);
        }
        // Returning true lets TextureView release the SurfaceTexture itself once the helper has
        // been told.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.renderHelper.onSurfaceChanged(surfaceTexture, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public RenderInfo getRenderInfo() {
        return null;
    }

    /**
     * The four-argument TextureView constructor exists from API 21; the two- and three-argument
     * constructors reach it with defStyleRes 0.
     */
    @TargetApi(21)
    public CameraTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSurfaceTextureListener(this);
        this.renderHelper = new RenderParams<>(this);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }
}
