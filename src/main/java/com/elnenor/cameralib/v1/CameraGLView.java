/*
 * Renders the camera preview through OpenGL. Frames arrive in a SurfaceTexture bound to an
 * external OES texture, and each onDrawFrame takes the newest frame and hands the texture, its
 * transform and mvpMatrix to a CameraFilter built by reflection from filterClass. renderState
 * decides per frame whether to draw, do nothing, or, once, delete the texture and destroy the
 * filter. Effect settings are kept in fields and sent to the filter whenever it exists, and
 * onSurfaceCreated sends them again before init. Pausing, resuming and camera release are staged
 * through delayed posts and MessageHandler messages, timed by delayDestroyTime and a fixed 300 ms
 * delay.
 */
package com.elnenor.cameralib.v1;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraGLView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = CameraGLView.class.getName();

    private static final int RENDERER_NOTHING = -1;
    private static final int RENDERER_RUNNING = 0;
    private static final int RENDERER_PAUSED = 1;
    private static final int RENDERER_TERMINATED = 2;

    private int viewWidth, viewHeight;
    private float previewRatio;
    private int delayDestroyTime;
    /**
     * Defaults to 0, which is RENDERER_RUNNING, so before any pause the first onResume goes
     * straight to super.onResume.
     */
    private int renderState;
    private boolean cameraReady;

    private int previewDegree;
    private boolean beautyEnabled;
    private boolean filterEnabled;

    private int textureId;
    private float[] mvpMatrix;
    private float[] projectionMatrix;
    private float[] viewMatrix;
    private float[] textureMatrix;
    private CameraManager camera;
    private SurfaceTexture surfaceTexture;
    private Class<? extends CameraFilter> filterClass;
    private CameraFilter mCameraFilter;
    private int filterId;

    private float scaleX, scaleY;

    private boolean visible;
    private boolean resumePending;
    private boolean filterDisabled;
    private boolean textureUpdatePaused;

    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the follow-up queued by onResume and arrives with the state already
            // RUNNING, so onResume then resumes the GL thread. Message 2 comes from
            // onWindowFocusChanged and forces RUNNING first, with the same effect.
            if (msg.what == 1) {
                onResume();
            } else if (msg.what == 2) {
                renderState = RENDERER_RUNNING;
                onResume();
            }
        }
    }

    /**
     * Created lazily on first need; Handler's no-argument constructor binds it to the looper of
     * the thread that creates it.
     */
    private Handler handler;

    protected CameraGLView() {
        super(null);
    }

    private int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // SurfaceTexture streams camera frames only into GL_TEXTURE_EXTERNAL_OES textures, and
        // such textures accept only clamp-to-edge wrapping.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // 设置纹理过滤参数
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // 设置纹理环绕参数
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * getConstructor finds only a public constructor taking a Context. The instance is kept in
     * mCameraFilter, which onSurfaceCreated checks. On any reflection failure the trace is printed
     * and the field stays as it was.
     */
    private CameraFilter createFilter() {
        try {
            mCameraFilter = filterClass.getConstructor(Context.class).newInstance(getContext());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public CameraManager getCamera() {
        return camera;
    }

    /**
     * Continuous mode draws every frame, and requestRender forces one right away. WHEN_DIRTY draws
     * only on requestRender, so disabling stops the frame loop.
     */
    private void setRenderEnable(boolean enable) {
        if (enable) {
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            requestRender();
        } else {
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    /**
     * mvpMatrix becomes a pure x/y scale; whatever it held before is replaced, not multiplied.
     */
    public void setScale(float sx, float sy) {
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, sx, sy, 1);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // updateTexImage and getTransformMatrix must run here on the GL thread, where the
        // texture's context is current. While textureUpdatePaused is set, the last frame taken and
        // its transform are drawn again.
        if (renderState == RENDERER_RUNNING) {
            if (!textureUpdatePaused) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(textureMatrix);
            }
            if (!filterDisabled){
                mCameraFilter.draw(textureId, textureMatrix, mvpMatrix);
            }
        } else if (renderState == RENDERER_TERMINATED) {
            // Teardown runs here because the texture can only be deleted on the thread whose
            // context owns it. The state then drops to NOTHING, so this runs once and later
            // frames, like PAUSED ones, draw nothing.
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            mCameraFilter.destroy();
            renderState = RENDERER_NOTHING;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view size is recorded only until onSurfaceCreated opens the camera, and
        // onSurfaceCreated passes viewWidth to the filter.
        if (!cameraReady) {
            int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            if (width != viewWidth || height != viewHeight) {
                viewWidth = width;
                viewHeight = height;
            }
        }
    }

    @Override
    public void onPause() {
        // GLSurfaceView.onPause is not called, so the GL thread keeps drawing for delayDestroyTime
        // ms. After that the state becomes PAUSED, which onDrawFrame skips, and continuous
        // rendering stops.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                renderState = RENDERER_PAUSED;
                setRenderEnable(false);
            }
        }, delayDestroyTime);
    }

    @Override
    public synchronized void onResume() {
        // The GL thread is resumed only in the RUNNING state. Otherwise the state is set to
        // RUNNING, rendering turns continuous, and message 1 is queued 300 ms out; when it arrives
        // this method sees RUNNING and takes the first branch. Pending messages 1 and 2 are
        // removed first so repeated calls don't stack.
        if (renderState == RENDERER_RUNNING) {
            super.onResume();
        } else {
            if (null == handler) {
                handler = new MessageHandler();
            }
            handler.removeMessages(2);
            renderState = RENDERER_RUNNING;
            setRenderEnable(true);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 300);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // 设置可视区域，图像占满全屏
        GLES20.glViewport(0, 0, width, height);

        float sw = width;
        float sh = height;
        float ratio = sw / sh;

        // 设置透视投影并构建 MVP 变换矩阵
        Matrix.frustumM(
                projectionMatrix, 0, -ratio, ratio, -1.0f,
                1.0f, 3.0f, 7.0f);

        // 设置相机视角
        Matrix.setLookAtM(
                viewMatrix, 0, 0.0f, 0.0f, 3.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

        //MVP 变换矩阵
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        //缩放渲染内容
        setScale(scaleX, scaleY);

        // Drawing is switched back on for every new surface size, whatever pause came before.
        renderState = RENDERER_RUNNING;

        if (null != camera) {
            // Preview starts before its size is read. If the size is null, the scale from the
            // earlier call above stays; on the first call both factors are still 0.
            camera.startPreview();
            Camera.Size previewSize = camera.getPreviewSize();
            if (null != previewSize) {
                if (null != mCameraFilter) {
                    mCameraFilter.setPreviewSize(previewSize.width, previewSize.height);
                }
                //按预览宽高比缩放纹理
                scaleX = 1;
                // Full width is kept, and the preview's width/height ratio sets the displayed
                // height per unit of width. For example, a 1080x2160 surface with a 1280x720
                // preview gives 1080 * 1.778 / 2160 ≈ 0.889, so about 89% of the height is used.
                scaleY = sw * (previewSize.width * 1.0F / previewSize.height) / sh;
                setScale(scaleX, scaleY);
            }

            camera.setPreviewDegree(previewDegree);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Order matters: the filter is built and given the stored settings before init, the
        // surface size is set after init, and the camera opens only once the texture and
        // SurfaceTexture exist. requireNonNull throws with the given message if reflection left no
        // filter.
        createFilter();
        Objects.requireNonNull(mCameraFilter, "CameraFilter instance initialization failed");
        Log.i(TAG, "mCameraFilter not null");
        mCameraFilter.setFilterId(filterId);
        mCameraFilter.setPreviewDegree(previewDegree);
        if (null != camera) {
            mCameraFilter.setRotation(camera.getCameraRotation());
        }
        setBeautyEnable(beautyEnabled);
        setFilterEnable(filterEnabled);
        mCameraFilter.init();
        // The height comes from previewRatio, not the measured height: 1080 wide at a ratio of 4/3
        // gives 1440. previewRatio is 0 until setPreviewRatio is called.
        mCameraFilter.setSurfaceSize(viewWidth, (int) (previewRatio * viewWidth));

        //设置纹理矩阵为单位矩阵
        Matrix.setIdentityM(textureMatrix, 0);

        textureId = createTexture();
        surfaceTexture = new SurfaceTexture(textureId);

        // With culling on and counter-clockwise as the front face, triangles the filter submits in
        // clockwise order are not drawn.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // 设置逆时针为正面
        GLES20.glFrontFace(GLES20.GL_CCW);

        if (null != camera) {
            //打开摄像头
            camera.openCamera();
            // From here on, onMeasure stops updating the stored view size.
            cameraReady = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Only the delayed release in surfaceDestroyed sets resumePending. Focus regained
            // after that with the window visible queues message 2 in 300 ms, and clearing the flag
            // first keeps it to one message.
            if (resumePending && visible) {
                resumePending = false;
                if (null == handler) {
                    handler = new MessageHandler();
                }
                handler.sendEmptyMessageDelayed(2, 300);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
    }

    /**
     * Stored values outlive the filter: onSurfaceCreated sends them to each new filter it builds.
     */
    public void setBeautyEnable(boolean enable) {
        beautyEnabled = enable;
        if (null != mCameraFilter) {
            mCameraFilter.setBeautyEnabled(enable);
        }
    }

    public void setDelayDestroyTime(int delay) {
        delayDestroyTime = delay;
    }

    /**
     * Face data is passed through only; nothing is kept while no filter exists.
     */
    public void setFaceData(Object... data) {
        if (null != mCameraFilter) {
            mCameraFilter.setFaceData(data);
        }
    }

    public void setFilterEnable(boolean enable) {
        filterEnabled = enable;
        if (null != mCameraFilter) {
            mCameraFilter.setFilterEnabled(enable);
        }
    }

    public void setFilterId(int filterId) {
        // Unchanged ids are not sent on. filterId starts at 0, and onSurfaceCreated always sends
        // the stored id.
        if (filterId != this.filterId) {
            this.filterId = filterId;
            if (null != mCameraFilter) {
                mCameraFilter.setFilterId(filterId);
            }
        }
    }

    /**
     * Patch mode is not stored, so a value set before the filter exists, or before a new surface,
     * does not reach a later filter.
     */
    public void setPatchMode(boolean patchMode) {
        if (null != mCameraFilter) {
            mCameraFilter.setPatchMode(patchMode);
        }
    }

    public void setPreviewDegree(int previewDegree) {
        this.previewDegree = previewDegree;
        if (null != mCameraFilter) {
            mCameraFilter.setPreviewDegree(previewDegree);
        }
    }

    public void setPreviewRatio(float previewRatio) {
        this.previewRatio = previewRatio;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // super.onPause stops the GL thread now. The camera release waits delayDestroyTime ms and
        // then marks a resume as pending for onWindowFocusChanged.
        super.onPause();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != camera) {
                    camera.releaseCamera();
                }
                resumePending = true;
            }
        }, delayDestroyTime);
    }
}
