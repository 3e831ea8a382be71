/*
 * A TextureView that passes its SurfaceTexture lifecycle to a PlayerController it owns, which is
 * built with depositSurface set so the controller has a render target. When the view's own
 * depositSurface is on and releaseOnDestroy is off, a destroyed texture is kept and given back to
 * TextureView through setSurfaceTexture on the next attach. Otherwise releaseSurface tells the
 * controller first and then the texture is released. getTextureBitmap copies the current frame
 * through getBitmap when a texture is available.
 */
package com.elnenor.videotemplatelibs.v3.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.elnenor.videotemplatelibs.utils.DebugLog;

public class FAPlayerView extends TextureView {

    private SurfaceTexture surfaceTexture;
    private boolean depositSurface;
    private boolean releaseOnDestroy;

    /**
     * Built with true whatever setDepositSurfaceTexture says, so the controller always creates a
     * render target; the view flag only changes how a destroyed texture is handled here.
     */
    private final PlayerController playerController = new PlayerController(true);

    public FAPlayerView(Context context) {
        super(context);
        initListener();
    }

    private void initListener() {
        setSurfaceTextureListener(new TextureListener());
    }

    private class TextureListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            DebugLog.logVerbose("onSurfaceTextureAvailable: TextureView 生命方法 surface: " + surface);
            playerController.onSurfaceAvailable(surface);
            playerController.onSurfaceSizeChanged(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            DebugLog.logVerbose("onSurfaceTextureDestroyed: TextureView 生命方法  " + (depositSurface ? "托管surface" : "view控制"));
            if (depositSurface) {
                // Returning false tells TextureView not to release the texture, and in that case
                // the controller's onSurfaceDestroyed is not called either.
                FAPlayerView.this.surfaceTexture = releaseOnDestroy ? null : surface;
                boolean release = FAPlayerView.this.surfaceTexture == null;
                if (release) {
                    releaseSurface();
                }
                return release;
            }
            // The field is cleared first so releaseSurface only notifies the controller; returning
            // true lets TextureView release the texture itself.
            surfaceTexture = null;
            releaseSurface();
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            DebugLog.logVerbose("onSurfaceTextureSizeChanged: TextureView 生命方法");
            playerController.onSurfaceSizeChanged(width, height);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    private void releaseSurface() {
        DebugLog.logVerbose("手动释放surfaceTexture");
        playerController.onSurfaceDestroyed();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public FAPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    /**
     * Returns null when no texture is available.
     */
    public Bitmap getTextureBitmap() {
        if (isAvailable()) {
            return getBitmap();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When no texture is available after attaching, a texture kept by
        // onSurfaceTextureDestroyed is handed back to TextureView here.
        if (isAvailable()) {
            DebugLog.logVerbose("纹理存在: " + getSurfaceTexture());
        } else {
            DebugLog.logVerbose("a纹理不存在，手动setSurfaceTexture: " + surfaceTexture);
            if (surfaceTexture != null) {
                setSurfaceTexture(surfaceTexture);
            }
        }
    }

    public void setDepositSurfaceTexture(boolean isDeposit) {
        this.depositSurface = isDeposit;
    }
}
