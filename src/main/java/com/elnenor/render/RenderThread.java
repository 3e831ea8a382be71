/*
 * Runs a dedicated looper thread that owns the EGL context, receives camera images through an
 * external OES texture wrapped in a SurfaceTexture, and draws each frame through a RenderManager.
 * run() prepares the looper and calls onThreadStart, which wakes callers blocked in waitReady;
 * initRender then builds the texture, the manager and a GPU grade, and onSurfaceChanged sizes the
 * viewport, zoom and scale. Camera byte frames reach onPreviewFrame, are copied into frameData
 * under frameLock, and drawFrame snapshots them into frameCopy for face tracking and for the
 * manager. Each drawn frame also runs at most one queued RenderTask, and drawMode values 2 to 6
 * request one-shot screenshots or an effect pass. After a surface size change, sizeChanged and
 * pendingFrames hold back normal drawing until enough frames have arrived.
 */
package com.elnenor.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import app.camera.engine.CameraThread;
import app.camera.engine.RenderSize;
import app.camera.engine.RenderSource;
import app.camera.engine.SourceProvider;
import app.camera.engine.listener.CameraListener;
import app.camera.engine.listener.OrientationListener;
import app.camera.engine.listener.PreviewFrameListener;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.FaceDetectCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.render.egl.EglContext;
import com.elnenor.render.egl.EglHelper;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class RenderThread<TRACK_DATA> extends Thread implements SurfaceTexture.OnFrameAvailableListener,
    PreviewFrameListener, CameraListener, OrientationListener {
  private static final String TAG = "vv_RenderThread";
  private static final boolean DEBUG = false;
  private Context context;
  private SourceProvider sourceProvider;
  private EglHelper eglHelper;
  /**
   * Guards threadReady; waitReady blocks on it until onThreadStart sets the flag on the render
   * thread.
   */
  private Object threadLock;
  private boolean threadReady = false;
  /**
   * Pending tasks in insertion order, so drawFrame always takes the oldest; every access
   * synchronizes on the map itself.
   */
  private LinkedHashMap<Integer, RenderTask> taskMap;
  /**
   * Cycles 1 to 30, so a 31st task queued before the map drains replaces the task under key 1.
   */
  private int taskKey;
  /**
   * When set, drawFrame counts frames and stores the per-second count in fpsValue.
   */
  private boolean profiling;
  private int frameCount;
  private long lastFpsTime;
  private boolean frameTimingEnabled = false;
  private boolean copyTimingEnabled = false;
  private boolean logEnabled = false;
  private long drawTimeMs;
  private long copyTimeMs;
  private int fpsValue;
  /**
   * GL name of the external OES texture behind surfaceTexture; 0 means creation failed.
   */
  private int textureId;
  private RenderParams renderParams;
  /**
   * Whether the manager was running after the last surface change; with frameProcessor it decides
   * whether preview bytes are copied at all.
   */
  private boolean hasOutput;
  private RenderCallback renderCallback;
  private RenderManager renderManager;
  /**
   * Second EglHelper on the main context, built in onSurfaceChanged only when takeType is 0 or 1,
   * and used for synchronous screenshots.
   */
  private EglHelper eglHelperCopy;
  private ScreenShotCallback screenShotCallback;
  /**
   * RGBA readback buffer, one int per pixel; allocated for each read and dropped after the
   * callback.
   */
  private IntBuffer pixelBuffer;
  /**
   * Picks when a screenshot is taken relative to the buffer swap; handleScreenShot maps each
   * value.
   */
  private int takeType;
  /**
   * Set by quit; from then on tasks are refused and frame callbacks and draws return early.
   */
  private boolean released;
  private EffectRenderer renderEffect;
  /**
   * Preview zoom chosen by computeScale from surface size, aspect and GPU grade, then passed to
   * renderManager.setZoom.
   */
  private float zoom = 1.0f;
  /**
   * Raised when the surface aspect changes; normal drawing pauses until onFrameAvailable has
   * counted more than 10 frames.
   */
  private boolean sizeChanged;
  private int frameCounter;
  /**
   * True only while run() is inside its looper, so a failed swap in drawFrame quits the looper
   * only from this thread's own loop.
   */
  private boolean quitOnExit;
  private RenderHandler renderWorker;
  /**
   * Frame mode: 1 stops all drawing, 2 to 5 are one-shot screenshot requests that fall back to 0
   * or 1, and 6 requests the effect pass.
   */
  private int drawMode = 0;
  private SurfaceTexture surfaceTexture;
  /**
   * Surface height divided by width; a change triggers the resize hold-off.
   */
  private float aspectRatio;
  private boolean textureCreated;
  /**
   * Copied from RenderInfo.enabled; computeScale consults it only for surfaces wider than 1080.
   */
  private boolean lowEnd;
  /**
   * Score built in updateLowEnd from a base of 18000, 28000 or 38000 plus small offsets, then
   * raised in parseGpuInfo; computeScale and computeGpuLevel test it by bands.
   */
  private int gpuScore;
  private String glRenderer;
  private String chipName;
  private int gpuLevel;
  private String dmodel;
  /**
   * Frames still to skip after a resize; -1 until the first aspect change, then set to 2.
   */
  private int pendingFrames = -1;
  private float scaleX = 1.0f;
  private float scaleY = 1.0f;
  /**
   * Camera matrices for setupProjection; mvpMatrix is the one actually handed to the manager.
   */
  private float[] projectionMatrix;
  private float[] viewMatrix;
  private float[] mvpMatrix;
  private float[] textureMatrix;
  /**
   * Last input and cached output of adjustMatrix, kept so an unchanged texture matrix is not
   * recomputed each frame.
   */
  private float[] prevMatrix;
  private float[] adjustedMatrix;
  private int viewWidth;
  private int viewHeight;
  /**
   * Set when updateRenderParams succeeded, so processFrame tells the frame processor about the new
   * preview size once.
   */
  private boolean paramsChanged;
  /**
   * Whether the current drawFrame pass really renders; also decides whether the manager is
   * flushed.
   */
  private boolean drawing;
  /**
   * Result of the last checked swap; false shuts the thread down.
   */
  private boolean frameDrawn;
  private FaceDetectCallback frameProcessor;
  /**
   * Guards frameData between onPreviewFrame and drawFrame; created lazily on the first copied
   * frame.
   */
  private Object frameLock;
  /**
   * Latest preview bytes from the camera side; frameCopy is the render thread's snapshot of them,
   * reused while the length holds.
   */
  private byte[] frameData;
  private byte[] frameCopy;
  /**
   * Whether frameData holds bytes worth tracking; cleared during resize so stale frames are not
   * processed.
   */
  private boolean frameDataReady;
  /**
   * Grade from the GL renderer string: 0 for an unrecognised renderer, else 1 for the highest
   * model numbers of a family down to 3 for the lowest.
   */
  private int gpuTier;
  /**
   * True once the source texture exists; cleared by releaseAll or by a failed initRender, which
   * makes draws no-ops.
   */
  private boolean active;
  /**
   * Makes renderCallback.onFrameReady fire once per callback; reset when a callback is set.
   */
  private boolean callbackNotified;

  /**
   * Only stores references and reads device data; all GL work waits for the render thread, since
   * no context exists yet.
   */
  public RenderThread(Context context, SourceProvider provider) {
    this.context = context;
    this.sourceProvider = provider;
    this.threadLock = new Object();
    ensureTaskMap();
    initDeviceInfo();
  }

  /**
   * Reads the translation column of a column-major 4x4 matrix: axis 1 gives index 13, axis 2 index
   * 14, any other axis index 12; null or wrong-length input gives 0.
   */
  private float getTranslation(float[] matrix, int axis) {
    if (matrix == null || matrix.length != 16) {
      return 0f;
    }
    if (axis == 1) {
      return matrix[13];
    }
    if (axis == 2) {
      return matrix[14];
    }
    return matrix[12];
  }

  // Caches the texture matrix; for non-axis-aligned transforms the scale and offset are undone.
  private float[] adjustMatrix(float[] matrix) {
    // Element 4 is ±1 when the input y axis maps wholly onto output x, a quarter turn; that case
    // passes through unchanged, and every other matrix, identity included, is normalised here.
    if (matrix[4] != 1.0f && matrix[4] != -1.0f) {
      // Recomputes only when there is no cache yet or the input differs from the previous input;
      // otherwise the cached result is returned as is.
      if (adjustedMatrix == null || prevMatrix == null || !Arrays.equals(matrix, prevMatrix)) {
        if (prevMatrix == null) {
          prevMatrix = new float[16];
        }
        System.arraycopy(matrix, 0, prevMatrix, 0, prevMatrix.length);
        if (adjustedMatrix == null) {
          adjustedMatrix = new float[16];
        }
        System.arraycopy(matrix, 0, adjustedMatrix, 0, adjustedMatrix.length);
        // Example: m[0]=0.9, m[5]=1, m[12]=0.05 gives rotation 0, scaleX 0.9 and scaleY 1, so the
        // result is scaled by about 1.111 by 1 and shifted by -0.05 in x.
        float rotation = getRotationDegrees(matrix);
        float scaleX = getMatrixScale(matrix, 0, 1);
        float scaleY = getMatrixScale(matrix, 1, 1);
        float transX = getTranslation(matrix, 0);
        float transY = getTranslation(matrix, 1);
        float diffX = 0f;
        float diffY = 0f;
        float scaleXAdj = scaleX != 0 ? Math.abs(1f / scaleX) : 1f;
        float scaleYAdj = scaleY != 0 ? Math.abs(1f / scaleY) : 1f;
        if (transX != 0 && transX != 1 && transX != -1) {
          // Offsets above 0.1 in size are measured from 1 and smaller ones from 0, so both 0.95
          // and 0.05 become a shift of -0.05.
          diffX = Math.abs(transX) > 0.1f ? transX - 1 : -transX;
        }
        if (transY != 0 && transY != 1 && transY != -1) {
          diffY = -transY;
        }
        Matrix.scaleM(adjustedMatrix, 0, scaleXAdj, scaleYAdj, 1.0f);
        // Under a quarter turn the texture axes are swapped, so the x and y shifts trade places.
        if (rotation == 90 || rotation == 270 || rotation == -90) {
          Matrix.translateM(adjustedMatrix, 0, diffY, diffX, 0.0f);
        } else {
          Matrix.translateM(adjustedMatrix, 0, diffX, diffY, 0.0f);
        }
      }
    } else {
      // Fast path: the previous call was also a pass-through with the same input, so the cache
      // already holds it.
      if (adjustedMatrix != null
          && Arrays.equals(matrix, adjustedMatrix)
          && (prevMatrix == null || Arrays.equals(matrix, prevMatrix))) {
        return adjustedMatrix;
      }
      // Cleared so that a later normalised matrix is never compared with a pass-through input.
      prevMatrix = null;
      if (adjustedMatrix == null) {
        adjustedMatrix = new float[16];
      }
      System.arraycopy(matrix, 0, adjustedMatrix, 0, adjustedMatrix.length);
    }
    return adjustedMatrix;
  }

  /**
   * mvpMatrix starts as identity so a draw before setupProjection still has a usable matrix;
   * initRender sets textureMatrix to identity next.
   */
  private void initMatrices() {
    projectionMatrix = new float[16];
    viewMatrix = new float[16];
    mvpMatrix = new float[16];
    textureMatrix = new float[16];
    Matrix.setIdentityM(mvpMatrix, 0);
  }

  /**
   * takeType defaults to 2: handleScreenShot then posts a pre-draw screenshot to the manager and
   * skips the post-swap one, and no copy EGL surface is built.
   */
  private void initDeviceInfo() {
    dmodel = Build.MODEL.toUpperCase(Locale.CHINA);
    takeType = 2;
  }

  /**
   * The frustum spans ±width/height by ±1 at near distance 3, and the eye sits at z=3 looking at
   * the origin, so geometry on the z=0 plane lies exactly on the near plane.
   */
  private void setupProjection(int width, int height) {
    float ratio = (float) width * 1.0f / (float) height;
    Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 3, 7);
    Matrix.setLookAtM(viewMatrix, 0, 0, 0, 3, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
  }

  /**
   * Lazy because clearReferences nulls the map and putTask may run afterwards.
   */
  private void ensureTaskMap() {
    if (taskMap == null) {
      taskMap = new LinkedHashMap<>();
    }
  }

  /**
   * Stops frame callbacks and destroys the manager at once, before the looper ends; full GL
   * release waits for releaseAll in onThreadStop.
   */
  private void detachListeners() {
    if (surfaceTexture != null) {
      surfaceTexture.setOnFrameAvailableListener(null);
    }
    if (renderManager != null) {
      renderManager.destroy();
    }
  }

  /**
   * Order matters: the copy helper shares the main context and goes first, the manager and texture
   * next, and the main surface and context last. Errors are only logged, so onThreadStop still
   * reaches clearReferences.
   */
  private void releaseAll() {
    try {
      if (eglHelperCopy != null) {
        eglHelperCopy.unbind();
        eglHelperCopy.destroy();
        eglHelperCopy = null;
      }
      if (renderManager != null) {
        renderManager.release(true);
        renderManager = null;
      }
      textureCreated = false;
      if (surfaceTexture != null) {
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
        surfaceTexture = null;
      }
      if (eglHelper != null) {
        eglHelper.unbind();
        eglHelper.releaseSurface();
        eglHelper.releaseContext();
        eglHelper = null;
      }
      active = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces mvpMatrix outright with identity scaled by x and y, discarding whatever
   * setupProjection put there.
   */
  private void setScale(float x, float y) {
    Matrix.setIdentityM(mvpMatrix, 0);
    Matrix.scaleM(mvpMatrix, 0, x, y, 1.0f);
  }

  /**
   * With flag true, reads pixels synchronously on the copy helper bound to the main surface, swaps
   * it, and returns whether the read ran. With flag false it posts the same task to the manager
   * and returns done as it stands when post returns. A missing callback returns false without
   * reading.
   */
  private boolean takeScreenShot(boolean flag) {
    if (screenShotCallback == null) {
      Log.i(TAG, "ScreenShotCallback is null");
      return false;
    }

    ScreenShotTask task =
        new ScreenShotTask() {
          @Override
          public void run() {
            long startTime = logEnabled ? System.nanoTime() : 0;
            done = readPixels(viewWidth, viewHeight, screenShotCallback);
            if (logEnabled) {
              Log.i(
                  TAG,
                  "screenShot: takeType:" + takeType + ", " + ((System.nanoTime() - startTime) / 1000000));
            }
          }
        };

    if (flag) {
      if (eglHelperCopy == null || eglHelperCopy.getSurface() == null) {
        return false;
      }
      try {
        eglHelperCopy.bindSurface(eglHelper.getSurface());
      } catch (Throwable t) {
        t.printStackTrace();
        return false;
      }
      task.run();
      eglHelperCopy.swapBuffersChecked();
    } else if (renderManager != null) {
      renderManager.post(task);
    }

    return task.done;
  }

  /**
   * preDraw true: type 0 reads synchronously, any other type posts. preDraw false: type 1 reads
   * synchronously, type 3 posts, others do nothing. Only the synchronous paths can return true,
   * and the caller then swaps again.
   */
  private boolean handleScreenShot(boolean preDraw, int type) {
    if (preDraw) {
      if (type == 0) {
        return takeScreenShot(true);
      }
      takeScreenShot(false);
    } else {
      if (type == 1) {
        return takeScreenShot(true);
      }
      if (type == 3) {
        takeScreenShot(false);
      }
    }
    return false;
  }

  /**
   * Without an effect nothing is drawn and false tells drawFrame to skip the extra swap.
   */
  private boolean processEffect(float[] mvpMatrix, int textureId, float[] textureMatrix) {
    if (renderEffect != null) {
      return renderEffect.applyEffect(renderManager, mvpMatrix, textureId, textureMatrix);
    }
    return false;
  }

  private boolean isEffectReady() {
    if (renderEffect != null) {
      return renderEffect.isEnabled();
    }
    return false;
  }

  /**
   * Runs when the camera id or frame byte length differs from the recorded one. dataLength/1.5
   * must equal a key of the preview size map, e.g. 460800 bytes gives key 307200. With no map or
   * no match it returns with needsUpdate untouched, so the next frame retries.
   */
  private void updateRenderParams(int dataLength) {
    RenderSource source = renderParams.getSource();
    CameraThread camera = source != null ? (CameraThread) source.getCamera() : null;

    if (camera != null
        && (renderParams.cameraId != camera.getCameraId() || renderParams.frameLength != dataLength)) {
      if (camera.getPreviewSizeMap() == null) {
        return;
      }
      Map<Integer, RenderSize> sizeMap = camera.getPreviewSizeMap();
      if (sizeMap != null && !sizeMap.isEmpty()) {
        int width = (int) (dataLength / 1.5f);
        RenderSize chosenSize = null;
        for (Map.Entry<Integer, RenderSize> entry : sizeMap.entrySet()) {
          if (entry.getKey() == width) {
            chosenSize = entry.getValue();
            break;
          }
        }
        if (chosenSize == null) {
          return;
        }
        renderParams.frameLength = dataLength;
        renderParams.previewWidth = chosenSize.getWidth();
        renderParams.previewHeight = chosenSize.getHeight();
        // Stores the chosen size's byte count times 1.5; processFrame compares incoming lengths
        // with it to detect a size change.
        renderParams.frameBytes = (long) (chosenSize.getFrameBytes() * 1.5f);
        renderParams.aspect = chosenSize.getRatio();
        renderParams.format = camera.getCaptureFormat();
        renderParams.cameraId = camera.getCameraId();
        renderParams.frontCamera = camera.isFrontCamera();
        renderParams.pictureRotation = camera.getPictureRotation();
        // Above a 16:9 surface the scale compares preview width with view width times the preview
        // aspect, otherwise with the view height.
        if (aspectRatio > 16f / 9f) {
          renderParams.scale = renderParams.previewWidth * 1.0f / (viewWidth * renderParams.aspect);
        } else {
          renderParams.scale = renderParams.previewWidth * 1.0f / viewHeight;
        }
        // Back camera at display 90: (90-90+360)%360=0, then (90-0+360)%360=90, so rotation 1.
        // Front camera at 90: 360-(0+90)%360=270, so 3, and a picture rotation of 90 makes it
        // (3+1)%4=0.
        int rotation = (renderParams.displayOrientation - 90 + 360) % 360;
        if (renderParams.frontCamera) {
          rotation = 360 - (rotation + 90) % 360;
          renderParams.rotation = rotation % 360 / 90;
          if (renderParams.pictureRotation != 0) {
            renderParams.rotation =
                (renderParams.rotation + renderParams.pictureRotation / 90) % 4;
          }
        } else {
          rotation = (90 - rotation + 360) % 360;
          renderParams.rotation = rotation / 90;
        }
        // Cleared only after a match, so onPreviewFrame sets paramsChanged only on success.
        renderParams.needsUpdate = false;
        updateAspect(renderParams.previewWidth, renderParams.previewHeight);
      }
    }
  }

  /**
   * Each else-if group is a plain substring test and the first match wins; a name matching none
   * leaves gpuScore unchanged. Example: a name in the second group containing 8953 scores
   * 28000+653=28653, and the size check may take 4000 off to give 24653.
   */
  private void updateLowEnd(RenderInfo deviceInfo) {
    if (deviceInfo == null) {
      return;
    }
    lowEnd = deviceInfo.enabled;
    if (deviceInfo.name != null) {
      try {
        if (deviceInfo.name.contains("HI") || deviceInfo.name.contains("KIRIN")) {
          gpuScore = 18000;
        } else if (deviceInfo.name.contains("QUALCOMM") || deviceInfo.name.contains("MSM")) {
          gpuScore = 28000;
          if (deviceInfo.name.contains("450")) {
            gpuScore += 661;
          } else if (deviceInfo.name.contains("8953")
              || deviceInfo.name.contains("8956")
              || deviceInfo.name.contains("8976")) {
            gpuScore += 653;
          } else {
            gpuScore += 660;
          }
        } else if (deviceInfo.name.contains("MT")) {
          gpuScore = 38000;
          if (deviceInfo.name.contains("6750")
              || deviceInfo.name.contains("6755")
              || deviceInfo.name.contains("6797")) {
            gpuScore += 860;
          } else {
            gpuScore += 880;
          }
        }
      } catch (Throwable t) {
        t.printStackTrace();
      }
      if (deviceInfo.height < 6 || deviceInfo.width < deviceInfo.height) {
        gpuScore -= 4000;
      }
      chipName = deviceInfo.name;
    }
  }

  /**
   * Needs a current GL context, so it runs inside initRender. The first digit run in the renderer
   * string is the model number; each family retries a parse of one word when no digits were found,
   * and an unmatched renderer keeps tier 0.
   */
  private void parseGpuInfo() {
    String glVersion = GLES20.glGetString(GLES20.GL_RENDERER);
    int gpuNumber = 0;
    try {
      Pattern pattern = Pattern.compile("\\d+");
      Matcher matcher = pattern.matcher(glVersion);
      if (matcher.find()) {
        gpuNumber = Integer.parseInt(matcher.group(0));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    gpuTier = 0;
    if (glVersion.startsWith("Adreno")) {
      if (gpuNumber <= 0) {
        String[] parts = glVersion.split(" ");
        String part = parts[parts.length - 1];
        try {
          gpuNumber = Integer.parseInt(part.replace("Adreno", "").replace("(TM)", "").trim());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Example: a first-family renderer numbered 540 reaches tier 1, 430 tier 2, and 330 tier 3.
      if (gpuNumber >= 508) {
        gpuTier = 1;
      } else if (gpuNumber >= 400) {
        gpuTier = 2;
      } else {
        gpuTier = 3;
      }
    } else if (glVersion.startsWith("Mali-G")) {
      if (gpuNumber <= 0) {
        String[] parts = glVersion.split(" ");
        String part = parts[0];
        try {
          gpuNumber = Integer.parseInt(part.trim().replace("Mali-G", "").trim());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Numbers 70 to 99 or 700 to 999 give tier 1, so 76 is tier 1 and 52 is tier 2.
      if ((gpuNumber >= 70 && gpuNumber < 100) || (gpuNumber >= 700 && gpuNumber < 1000)) {
        gpuTier = 1;
      } else {
        gpuTier = 2;
      }
      // The score rises only when updateLowEnd put it in the 10000 to 18000 band, so updateLowEnd
      // must run first.
      if (gpuScore > 10000 && gpuScore <= 18000) {
        if (gpuTier == 1) {
          gpuScore += 960;
        } else {
          gpuScore += 930;
        }
      }
    } else if (glVersion.startsWith("Mali-T") || glVersion.startsWith("Mali-")) {
      if (gpuNumber <= 0) {
        String[] parts = glVersion.split(" ");
        String part = parts[0];
        try {
          gpuNumber =
              Integer.parseInt(part.trim().replace("Mali-T", "").replace("Mali-", "").trim());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (gpuNumber >= 860) {
        gpuTier = 1;
      } else if (gpuNumber >= 830) {
        gpuTier = 2;
      } else {
        gpuTier = 3;
      }
      if (gpuScore > 10000 && gpuScore <= 18000 && gpuNumber <= 880 && gpuNumber >= 628) {
        gpuScore += 930;
      }
    } else if (glVersion.startsWith("PowerVR")) {
      if (gpuNumber <= 0) {
        String[] parts = glVersion.split(" ");
        String part = parts[parts.length - 1];
        if (part.startsWith("GT") || part.startsWith("GX") || part.startsWith("G")) {
          try {
            gpuNumber =
                Integer.parseInt(
                    part.trim().replace("G", "").replace("X", "").trim());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // Only model numbers above 6430 reach tier 1; this family never gets tier 2.
      if (gpuNumber > 6430) {
        gpuTier = 1;
      } else {
        gpuTier = 3;
      }
    }
    glRenderer = glVersion;
  }

  /**
   * ratio is height/width compared exactly with 1, 4/3 and 16/9, which works for sizes that reduce
   * exactly, e.g. 1080x1920 gives the same float as 16f/9f. Widths of 600 or less, and tier 0 in
   * every band, keep zoom 1.
   */
  private void computeScale(int width, int height, float ratio) {
    zoom = 1.0f;
    if (ratio == 1.0f) {
      zoom = 1.0f;
    } else if (ratio == 4.0f / 3.0f) {
      if (width > 1080) {
        zoom = 0.8f;
        if (gpuTier == 0) {
          zoom = 1.0f;
        } else if (!lowEnd && gpuTier == 1) {
          if (gpuScore >= 18960 || gpuScore >= 28660 || gpuScore >= 38880) {
            zoom = 1.0f;
          }
        }
      } else if (width > 720) {
        zoom = 0.88888f;
        if (gpuTier == 0) {
          zoom = 1.0f;
        } else if (gpuTier == 1) {
          if (gpuScore >= 18930 && gpuScore < 18960) {
            zoom = 0.8f;
          } else if ((gpuScore >= 18000 && gpuScore < 18930)
              || (gpuScore >= 28000 && gpuScore < 28660)
              || (gpuScore >= 38000 && gpuScore < 38880)) {
            zoom = 0.8f;
          } else if ((gpuScore >= 14000 && gpuScore < 18000)
              || (gpuScore / 10000 == 2 && gpuScore % 1000 < 660)
              || (gpuScore >= 34000 && gpuScore < 38000)) {
            zoom = 0.75f;
          } else {
            zoom = 1.0f;
          }
        } else if (gpuTier == 2) {
          // This empty branch keeps the band's starting zoom of 0.88888.
          if ((gpuScore >= 10000 && gpuScore < 18960)
              || (gpuScore >= 18960 && gpuScore < 20000)
              || (gpuScore >= 28660 && gpuScore < 30000)
              || gpuScore >= 38880) {
          } else {
            zoom = 0.75f;
          }
        } else if (gpuTier == 3) {
          zoom = 0.75f;
        }
      } else if (width > 600) {
        zoom = 0.83333f;
        if (gpuTier == 0) {
          zoom = 1.0f;
        } else if (gpuTier == 1) {
          if (gpuScore >= 18960 || gpuScore >= 28660 || gpuScore >= 38880) {
            zoom = 1.0f;
          }
        } else if (gpuTier == 2 || gpuTier == 3) {
          if ((gpuScore >= 18000 && gpuScore < 20000)
              || (gpuScore >= 28660 && gpuScore < 30000)
              || gpuScore >= 38880) {
            zoom = 0.75f;
          } else {
            zoom = 0.66666f;
          }
        }
      }
    } else if (ratio == 16.0f / 9.0f) {
      if (width > 1080) {
        zoom = 0.8f;
        if (gpuTier == 0) {
          zoom = 1.0f;
        } else if (!lowEnd && gpuTier == 1) {
          if (gpuScore >= 18960 || gpuScore >= 28660 || gpuScore >= 38880) {
            zoom = 1.0f;
          }
        }
      } else if (width > 720) {
        // Example: 16:9 at width 1080 starts at 0.75, and tier 3 lowers it to 0.7.
        zoom = 0.75f;
        if (gpuTier == 0) {
          zoom = 1.0f;
        } else if (gpuTier == 1) {
          if ((gpuScore >= 18000 && gpuScore < 18960)
              || (gpuScore >= 28000 && gpuScore < 28660)
              || (gpuScore >= 38000 && gpuScore < 38880)) {
            zoom = 0.8f;
          } else if ((gpuScore >= 14000 && gpuScore < 18000)
              || (gpuScore / 10000 == 2 && gpuScore % 1000 < 660)
              || (gpuScore >= 34000 && gpuScore < 38000)) {
          } else {
            zoom = 1.0f;
          }
        } else if (gpuTier == 2) {
          if ((gpuScore >= 18000 && gpuScore < 18960)
              || (gpuScore >= 28000 && gpuScore < 28660)
              || (gpuScore >= 38000 && gpuScore < 38880)) {
            zoom = 0.75f;
          } else {
            zoom = 0.8f;
          }
        } else if (gpuTier == 3) {
          zoom = 0.7f;
        }
      } else if (width > 600) {
        zoom = 0.75f;
        if (gpuTier == 0) {
          zoom = 1.0f;
        } else if (gpuTier == 1) {
          if (gpuScore >= 18960 || gpuScore >= 28660 || gpuScore >= 38880) {
            zoom = 1.0f;
          }
        } else if (gpuTier == 2) {
          zoom = 0.66718f;
        } else if (gpuTier == 3) {
          zoom = 0.5f;
        }
      }
    } else {
      if (width > 1080) {
        zoom = 0.8f;
        if (gpuTier == 0) {
          zoom = 1.0f;
        } else if (!lowEnd && gpuTier == 1) {
          if (gpuScore >= 18960 || gpuScore >= 28660 || gpuScore >= 38880) {
            zoom = 1.0f;
          }
        } else if (gpuTier == 2 || gpuTier == 3) {
          zoom = 0.75f;
        }
      } else if (width > 720) {
        zoom = 0.8f;
        if (gpuTier == 0) {
          zoom = 1.0f;
        } else if (gpuTier == 1) {
          if ((gpuScore < 18000 || gpuScore >= 18960)
              && (gpuScore < 28000 || gpuScore >= 28660)
              && (gpuScore < 38000 || gpuScore >= 38880)) {
            zoom = 1.0f;
          }
        } else if (gpuTier == 2) {
          if ((gpuScore >= 18000 && gpuScore < 18960)
              || (gpuScore >= 28000 && gpuScore < 28660)
              || (gpuScore >= 38000 && gpuScore < 38880)) {
            zoom = 0.66666f;
          }
        } else if (gpuTier == 3) {
          zoom = 0.7f;
        }
      } else if (width > 600) {
        zoom = 0.66666f;
        if (gpuTier == 0) {
          zoom = 1.0f;
        } else if (gpuTier == 1) {
          if (gpuScore >= 18960 || gpuScore >= 28660 || gpuScore >= 38880) {
            zoom = 1.0f;
          }
        }
      }
    }
  }

  /**
   * Runs after releaseAll; it drops callbacks, matrices and buffers and releases the source
   * provider and effect, so the thread object keeps no camera or GL data once stopped.
   */
  private void clearReferences() {
    context = null;
    if (sourceProvider != null) {
      sourceProvider.release();
      sourceProvider = null;
    }
    renderCallback = null;
    renderParams = null;
    callbackNotified = false;
    projectionMatrix = null;
    viewMatrix = null;
    mvpMatrix = null;
    textureMatrix = null;
    prevMatrix = null;
    adjustedMatrix = null;
    frameProcessor = null;
    frameLock = null;
    frameData = null;
    frameCopy = null;
    screenShotCallback = null;
    pixelBuffer = null;
    if (renderEffect != null) {
      renderEffect.clearAll();
      renderEffect = null;
    }
    if (taskMap != null) {
      taskMap.clear();
      taskMap = null;
    }
  }

  /**
   * Uses the same score bands as computeScale, ranked differently per tier; scores outside them
   * stay 0. Example: tier 2 with 28653 falls in 28000 to 28660 and gets 1; tier 1 with 24653
   * matches the 2xxxx, below-660 band and gets 3.
   */
  private void computeGpuLevel() {
    gpuLevel = 0;
    if (gpuTier == 1) {
      if (gpuScore >= 18930 && gpuScore < 18960) {
        gpuLevel = 1;
      } else if ((gpuScore >= 18000 && gpuScore < 18930)
          || (gpuScore >= 28000 && gpuScore < 28660)
          || (gpuScore >= 38000 && gpuScore < 38880)) {
        gpuLevel = 2;
      } else if ((gpuScore >= 14000 && gpuScore < 18000)
          || (gpuScore / 10000 == 2 && gpuScore % 1000 < 660)
          || (gpuScore >= 34000 && gpuScore < 38000)) {
        gpuLevel = 3;
      }
    } else if (gpuTier == 2) {
      if (gpuScore >= 18930 && gpuScore < 18960) {
        gpuLevel = 2;
      } else if ((gpuScore >= 18000 && gpuScore < 18930)
          || (gpuScore >= 28000 && gpuScore < 28660)
          || (gpuScore >= 38000 && gpuScore < 38880)) {
        gpuLevel = 1;
      } else if ((gpuScore >= 14000 && gpuScore < 18000)
          || (gpuScore / 10000 == 2 && gpuScore % 1000 < 660)
          || (gpuScore >= 34000 && gpuScore < 38000)) {
        gpuLevel = 3;
      }
    } else if (gpuTier == 3) {
      if (gpuScore >= 18930 && gpuScore < 18960) {
        gpuLevel = 3;
      } else if ((gpuScore >= 18000 && gpuScore < 18930)
          || (gpuScore >= 28000 && gpuScore < 28660)
          || (gpuScore >= 38000 && gpuScore < 38880)) {
        gpuLevel = 2;
      } else if ((gpuScore >= 14000 && gpuScore < 18000)
          || (gpuScore / 10000 == 2 && gpuScore % 1000 < 660)
          || (gpuScore >= 34000 && gpuScore < 38000)) {
        gpuLevel = 3;
      }
    }
  }

  /**
   * A successful glGenTextures never returns 0, so a non-positive id means no context or a
   * failure.
   */
  private boolean createSurfaceTexture() {
    textureId = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    if (textureId > 0) {
      surfaceTexture = new SurfaceTexture(textureId);
      return true;
    }
    return false;
  }

  /**
   * Linear filtering with clamp-to-edge wrap; the external OES texture target permits only
   * clamp-to-edge wrapping.
   */
  private int createTexture(int target) {
    int[] textureIds = new int[1];
    GLES20.glGenTextures(1, textureIds, 0);
    GLES20.glBindTexture(target, textureIds[0]);
    GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    return textureIds[0];
  }

  /**
   * Null data clears the manager's track data and stops. Otherwise it may notify a size change,
   * track faces when frameDataReady is set, and hand the list, possibly null, to both the manager
   * and the processor.
   */
  private void processFrame(byte[] data) {
    ArrayList trackList = null;
    if (data == null) {
      if (renderManager != null) {
        renderManager.setTrackData(null);
      }
      return;
    }

    long startTime = copyTimingEnabled ? System.nanoTime() : 0;
    // Notifies when paramsChanged is set, or when a known frameBytes differs from the incoming
    // length.
    if (!(!paramsChanged
        && (renderParams.frameBytes == 0 || (long) data.length == renderParams.frameBytes))) {
      paramsChanged = false;
      if (frameProcessor != null) {
        frameProcessor.onPreviewSizeChanged(renderParams.previewWidth, renderParams.previewHeight);
      }
    }

    if (frameDataReady && frameProcessor != null) {
      try {
        trackList =
            frameProcessor.detectFaces(
                data,
                renderParams.previewWidth,
                renderParams.previewHeight,
                renderParams.rotation,
                renderParams.frontCamera,
                renderParams.flip,
                renderParams.pictureRotation);
      } catch (Throwable t) {
        t.printStackTrace();
      }
      // Tracking may take long and quit can land meanwhile, so nothing is delivered after release.
      if (released) {
        return;
      }
    }

    if (renderManager != null) {
      renderManager.setTrackData(trackList);
    }
    if (copyTimingEnabled) {
      copyTimeMs = (System.nanoTime() - startTime) / 1000000;
    }
    if (frameProcessor != null) {
      frameProcessor.onFaceDetected(trackList, viewWidth, viewHeight);
    }
  }

  /**
   * Reads RGBA from the currently bound surface; GL rows start at the bottom. The buffer is
   * dropped right after the callback, so a callback that keeps the pixels must copy them. It
   * returns true whenever a buffer existed, even with no callback.
   */
  private boolean readPixels(int width, int height, ScreenShotCallback callback) {
    try {
      if (pixelBuffer == null) {
        pixelBuffer = IntBuffer.allocate(width * height);
      }
      int bufferSize = pixelBuffer.capacity();
      int requiredSize = width * height;
      if (bufferSize != requiredSize) {
        ((Buffer) pixelBuffer).clear();
        pixelBuffer = IntBuffer.allocate(requiredSize);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    if (pixelBuffer != null) {
      ((Buffer) pixelBuffer).rewind();
      GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
      ((Buffer) pixelBuffer).rewind();
      if (callback != null) {
        callback.onScreenShot(pixelBuffer, width, height);
      } else {
        Log.i(TAG, "doScreenShot: callback is null");
      }
      ((Buffer) pixelBuffer).clear();
      pixelBuffer = null;
      return true;
    }
    return false;
  }

  /**
   * Angle of the first column, negated, in whole degrees; m[0]=0 and m[1]=1 give atan2 of 90
   * degrees, so -90.
   */
  private float getRotationDegrees(float[] matrix) {
    if (matrix != null && matrix.length == 16) {
      return Math.round(-Math.atan2(matrix[1], matrix[0]) * 57.29577951308232);
    }
    return 0f;
  }

  /**
   * Length of the first, second or third column's two chosen entries, negative if either entry is
   * negative. A precision of 10 or more, in integer arithmetic, amounts to round(scale), e.g. 0.96
   * becomes 1; adjustMatrix passes 1 and gets the raw value.
   */
  private float getMatrixScale(float[] matrix, int axis, int precision) {
    if (matrix != null && matrix.length == 16) {
      float sign = 1.0f;
      double length;
      if (axis == 1) {
        if (matrix[5] < 0.0f || matrix[4] < 0.0f) {
          sign = -1.0f;
        }
        length = Math.sqrt(matrix[5] * matrix[5] + matrix[4] * matrix[4]);
      } else if (axis == 2) {
        if (matrix[10] < 0.0f || matrix[8] < 0.0f) {
          sign = -1.0f;
        }
        length = Math.sqrt(matrix[10] * matrix[10] + matrix[8] * matrix[8]);
      } else {
        if (matrix[0] < 0.0f || matrix[1] < 0.0f) {
          sign = -1.0f;
        }
        length = Math.sqrt(matrix[0] * matrix[0] + matrix[1] * matrix[1]);
      }
      float scale = (float) length;
      if (precision >= 10) {
        return sign * (Math.round(scale) * precision) / precision;
      }
      return sign * scale;
    }
    return 0f;
  }

  /**
   * Null before initRender and again after releaseAll.
   */
  public SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  /**
   * Must run on the render thread after Looper.prepare; setting threadReady under the lock and
   * notifying releases callers waiting in waitReady.
   */
  public void onThreadStart() {
    renderWorker = new RenderHandler(this);
    eglHelper = new EglHelper(true, true);
    synchronized (threadLock) {
      threadReady = true;
      threadLock.notify();
    }
  }

  /**
   * Runs after the looper ends, on the same thread that owns the GL objects. threadReady is reset
   * under the lock before the lock object is dropped.
   */
  public void onThreadStop() {
    releaseAll();
    clearReferences();
    if (renderWorker != null) {
      renderWorker.detach();
      renderWorker = null;
    }
    synchronized (threadLock) {
      threadReady = false;
    }
    threadLock = null;
  }

  /**
   * Reloads params from the callback and throws without them. A new height/width ratio, e.g.
   * 1080x1920 giving 1.7777778, raises sizeChanged and sets pendingFrames to 2.
   */
  public void onSurfaceChanged(int width, int height) {
    if (renderCallback != null) {
      renderParams = renderCallback.getRenderParams();
    }
    if (renderParams == null) {
      throw new RuntimeException("RenderHelper is null");
    }

    viewWidth = width;
    viewHeight = height;
    float ratio = (float) height * 1.0f / (float) width;
    if (aspectRatio != ratio) {
      aspectRatio = ratio;
      sizeChanged = true;
      pendingFrames = 2;
    }

    // The copy surface is rebuilt at the new size, and only for takeType 0 or 1.
    if (eglHelperCopy != null) {
      eglHelperCopy.unbind();
      eglHelperCopy.destroy();
      eglHelperCopy = null;
    }
    if (takeType == 0 || takeType == 1) {
      eglHelperCopy = new EglHelper(eglHelper.getContext());
      eglHelperCopy.setSize(viewWidth, viewHeight);
    }

    renderParams.surfaceWidth = viewWidth;
    renderParams.surfaceHeight = viewHeight;
    // A zero frameLength makes the next onPreviewFrame rerun updateRenderParams against the new
    // view size.
    renderParams.frameLength = 0;
    renderParams.paused = false;

    computeScale(renderParams.surfaceWidth, renderParams.surfaceHeight, aspectRatio);
    if (renderManager != null) {
      // textureCreated is false after init and after releaseAll, so only the first surface change
      // stops the manager before it is started.
      if (!textureCreated) {
        renderManager.stop();
        textureCreated = true;
      }
      setupProjection(viewWidth, viewHeight);
      setScale(scaleX, scaleY);
      renderManager.setZoom(viewWidth, viewHeight, zoom);
      renderManager.start();
      hasOutput = renderManager.isRunning();
    } else {
      GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    // While the resize hold-off is active, calls postCallbackB on the worker.
    if ((sizeChanged || pendingFrames > 0) && getRenderWorker() != null) {
      getRenderWorker().postCallbackB();
    }
  }

  /**
   * Steps run in order: params, context callback, source texture and listeners, matrices, manager,
   * then GPU grading. updateLowEnd must precede parseGpuInfo, which adds to its score, and both
   * precede computeGpuLevel. Any failure is only logged and leaves active false, so later draws do
   * nothing.
   */
  public void initRender() {
    try {
      if (renderCallback != null) {
        renderParams = renderCallback.getRenderParams();
      }
      if (renderParams == null) {
        throw new RuntimeException("RenderHelper is null");
      }

      eglHelper.setContextCallback(
          new EglHelper.ContextCallback() {
            @Override
            public Object createContext(boolean isPrimary) {
              return isPrimary
                  ? sourceProvider.getPrimarySource()
                  : sourceProvider.getSecondarySource();
            }
          });
      eglHelper.swapBuffers();

      if (createSurfaceTexture()) {
        active = true;
        registerFrameListener();
        attachSurfaceTexture();
        initMatrices();
        Matrix.setIdentityM(textureMatrix, 0);
      } else {
        throw new RuntimeException("Error creating source texture");
      }

      if (renderCallback != null) {
        renderManager = renderCallback.createManager(context);
        updateLowEnd(renderCallback.getRenderInfo());
      }
      if (renderManager == null) {
        throw new NullPointerException("RenderManager is null");
      }

      parseGpuInfo();
      computeGpuLevel();
      renderManager.prepare();
    } catch (Throwable t) {
      t.printStackTrace();
      active = false;
    }
  }

  /**
   * Synchronized on the thread so concurrent callers get distinct keys.
   */
  public synchronized void queueTask(RenderTask task) {
    if (released || task == null) {
      return;
    }
    taskKey++;
    if (taskKey > 30) {
      taskKey = 1;
    }
    putTask(taskKey, task);
  }

  public void putTask(Integer key, RenderTask task) {
    if (released || key == null || task == null) {
      return;
    }
    ensureTaskMap();
    synchronized (taskMap) {
      // Removing first moves a reused key to the end of the order, since re-putting an existing
      // LinkedHashMap key keeps its old position.
      if (taskMap.containsKey(key)) {
        taskMap.remove(key);
      }
      taskMap.put(key, task);
    }
  }

  /**
   * released is set first so callbacks stop at once. Looper.myLooper() is the caller's looper, so
   * a true flag must come from the render thread itself, as drawFrame does.
   */
  public void quit(boolean flag) {
    released = true;
    detachListeners();
    if (flag) {
      Looper.myLooper().quit();
    }
  }

  /**
   * scaleX stays 1 and scaleY is the chosen height over viewHeight. Example: preview 1280x720 on a
   * 1080x1920 view gives viewRatio 1920, the test holds, and scaleY is 1920/1920=1.
   */
  public void updateAspect(int width, int height) {
    if (renderManager != null) {
      float targetRatio = (float) width * 1.0f / (float) height;
      float scaleY = viewHeight;
      float viewRatio = (float) viewWidth * targetRatio;
      if (viewRatio / (float) viewWidth == ((float) viewHeight) * 1.0f / ((float) viewWidth)) {
        scaleY = viewRatio;
      }
      this.scaleX = 1.0f;
      float scaleYValue = scaleY / (float) (viewHeight);
      this.scaleY = scaleYValue;
      setScale(1.0f, scaleYValue);
      renderManager.setSize(width, height);
    }
  }

  /**
   * Wraps the current surfaceTexture in a new SourceProvider for the params' render source; it
   * does nothing if either is missing.
   */
  public void attachSurfaceTexture() {
    RenderSource source = null;
    if (renderParams != null) {
      source = renderParams.getSource();
    }
    if (source != null && surfaceTexture != null) {
      source.setProvider(new SourceProvider<>(surfaceTexture));
    }
  }

  /**
   * With null and no running output, onPreviewFrame stops copying frames.
   */
  public void setFrameProcessor(FaceDetectCallback callback) {
    this.frameProcessor = callback;
  }

  /**
   * The old camera page's face callback, as this thread's frame processor: a size change resets
   * its tracker, each frame is tracked by it, and the faces found go back to it.
   */
  public void setDetectFaceCallback(final DetectFaceCallback callback) {
    setFrameProcessor(callback == null ? null : new FaceDetectCallback() {
      @Override
      public void onPreviewSizeChanged(int previewWidth, int previewHeight) {
        callback.resetTracker(previewWidth, previewHeight);
      }

      @Override
      public ArrayList detectFaces(byte[] data, int width, int height, int rotation, boolean front, int flip, int pictureRotation) {
        // pictureRotation is not forwarded; the tracker gets the other six values.
        return callback.trackFaces(data, width, height, rotation, front, flip);
      }

      @Override
      public void onFaceDetected(ArrayList faces, int viewWidth, int viewHeight) {
        callback.onDetectFinish(faces, viewWidth, viewHeight);
      }
    });
  }

  /**
   * Resetting the flag gives the new callback its own onFrameReady.
   */
  public void setRenderCallback(RenderCallback callback) {
    Objects.requireNonNull(callback, "RenderCallback is null");
    this.renderCallback = callback;
    this.callbackNotified = false;
  }

  /**
   * Accepts 0 to 6; 0 and 1 are always taken, but 2 to 6 only while the mode is 0, so a pending
   * request is never overwritten. Example: with 2 pending, 4 is ignored and 1 is accepted.
   */
  public void setDrawMode(int mode) {
    if (mode >= 0 && mode <= 6 && (mode == 0 || mode == 1 || drawMode == 0)) {
      drawMode = mode;
    }
  }

  /**
   * done is written by run and read by takeScreenShot after a synchronous run.
   */
  private static abstract class ScreenShotTask implements Runnable {
    public boolean done;
  }

  @Override
  public void onPreviewRestart(boolean flag) {
    // Only marks params stale; the next preview frame redoes the size lookup.
    if (flag && renderParams != null) {
      renderParams.needsUpdate = true;
    }
  }

  /**
   * The same instance is ignored; an old effect is cleared first. eglHelper must already exist, so
   * call this after onThreadStart.
   */
  public void setEffect(EffectRenderer effect) {
    if (effect == renderEffect) {
      return;
    }
    if (renderEffect != null) {
      renderEffect.clearAll();
      renderEffect = null;
    }
    this.renderEffect = effect;
    if (renderEffect != null) {
      renderEffect.onSizeChanged(viewWidth, viewHeight);
      renderEffect.onContextReady(eglHelper.getSharedContext());
    }
  }

  public void setScreenShotCallback(ScreenShotCallback callback) {
    this.screenShotCallback = callback;
  }

  @Override
  public void onCameraOpen(boolean flag) {
  }

  /**
   * Shares frameData with drawFrame under frameLock. Params are refreshed when stale, and
   * paramsChanged is true only if that refresh cleared needsUpdate.
   */
  @Override
  public void onPreviewFrame(byte[] data) {
    if (!active || released || renderParams == null || drawMode == 1) {
      return;
    }

    if (renderParams.needsUpdate || renderParams.frameLength == 0) {
      updateRenderParams(data.length);
      paramsChanged = !renderParams.needsUpdate;
    }

    if (getRenderWorker() == null) {
      return;
    }

    // Bytes are copied only outside the resize hold-off and only when a running manager or a frame
    // processor needs them.
    if (!sizeChanged && pendingFrames <= 0) {
      if (!hasOutput && frameProcessor == null) {
        // no processing needed
      } else {
        if (frameLock == null) {
          frameLock = new Object();
        }
        synchronized (frameLock) {
          if (data != null) {
            if (frameData == null || frameData.length != data.length) {
              frameData = new byte[data.length];
            }
            System.arraycopy(data, 0, frameData, 0, data.length);
            frameDataReady = true;
          }
        }
      }
    } else {
      // Stale bytes from before the resize are not tracked.
      frameDataReady = false;
    }

    if (getRenderWorker() != null) {
      getRenderWorker().requestDraw();
    }
  }

  /**
   * This thread then receives onFrameAvailable for each new camera image.
   */
  public void registerFrameListener() {
    if (surfaceTexture != null) {
      surfaceTexture.setOnFrameAvailableListener(this);
    }
  }

  /**
   * Same rotation rule as updateRenderParams, using frontCamera from the last successful refresh.
   * inverseRotation: display 90 gives 0, 0 gives 1, 270 gives 2.
   */
  @Override
  public void onOrientationChanged(int deviceId, int displayOrientation, float cameraAngle, float pictureAngle) {
    if (renderParams != null) {
      renderParams.displayOrientation = displayOrientation;
      renderParams.inverseRotation = (90 - displayOrientation + 360) % 360 / 90;
      int rotation = (displayOrientation - 90 + 360) % 360;
      if (renderParams.frontCamera) {
        rotation = 360 - (rotation + 90) % 360;
        renderParams.rotation = rotation % 360 / 90;
        if (renderParams.pictureRotation != 0) {
          renderParams.rotation =
              (renderParams.rotation + renderParams.pictureRotation / 90) % 4;
        }
      } else {
        rotation = (90 - rotation + 360) % 360;
        renderParams.rotation = rotation / 90;
      }
    }
  }

  /**
   * Runs on the render thread. It snapshots the frame, runs one task, clears, draws through the
   * manager with any screenshot steps, swaps, then runs the optional effect pass and flush.
   */
  public void drawFrame() {
    if (!active || released || renderParams == null || drawMode == 1) {
      return;
    }

    if (profiling) {
      // Once at least a second has passed since the window began, the count becomes fpsValue and a
      // new window starts.
      if (frameCount > 0 && (System.nanoTime() - lastFpsTime) / 1000000 >= 1000) {
        fpsValue = frameCount;
        frameCount = 0;
      }
      if (frameCount == 0) {
        lastFpsTime = System.nanoTime();
      }
      frameCount++;
    }

    // Snapshot under the lock so the camera side can overwrite frameData while tracking reads
    // frameCopy.
    if (frameDataReady) {
      if (frameData != null) {
        synchronized (frameLock) {
          if (frameCopy == null || frameCopy.length != frameData.length) {
            frameCopy = new byte[frameData.length];
          }
          System.arraycopy(frameData, 0, frameCopy, 0, frameData.length);
        }
      }
      processFrame(frameCopy);
    }

    // One task per frame, oldest first; it runs outside the lock so it may queue further tasks.
    if (taskMap != null && taskMap.size() > 0) {
      Integer key = null;
      RenderTask task = null;
      synchronized (taskMap) {
        Iterator<Map.Entry<Integer, RenderTask>> iterator = taskMap.entrySet().iterator();
        if (iterator.hasNext()) {
          Map.Entry<Integer, RenderTask> entry = iterator.next();
          key = entry.getKey();
          task = entry.getValue();
        }
        if (key != null) {
          taskMap.remove(key);
        }
      }
      if (task != null) {
        task.run(this, renderManager);
      }
    }

    // Checked again because the task may have quit the thread or set mode 1.
    if (!active || released || renderParams == null || drawMode == 1) {
      return;
    }

    long startTime = 0;
    if (frameTimingEnabled) {
      startTime = System.nanoTime();
    }

    drawing = true;
    try {
      GLES20.glClearColor(0f, 0f, 0f, 0f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

      // Renders only when not paused and not resizing; each held-back frame uses up one
      // pendingFrames and draws nothing.
      if (!renderParams.paused && !sizeChanged) {
        if (pendingFrames > 0) {
          pendingFrames--;
          drawing = false;
        } else {
          frameCounter = 0;
        }
      } else {
        drawing = false;
      }

      if (drawing) {
        // Mode 6 reverts to 0 as soon as the effect reports enabled.
        if (drawMode == 6 && isEffectReady()) {
          drawMode = 0;
        }

        if (surfaceTexture != null) {
          try {
            // Fills textureMatrix with the transform of the image latched by the last
            // updateTexImage.
            surfaceTexture.getTransformMatrix(textureMatrix);
          } catch (Throwable t) {
            t.printStackTrace();
          }
        }

        if (renderManager != null) {
          renderManager.setFilterType(drawMode);
          renderManager.setDrawType(false);
          // Modes 3 and 5 draw once, take the pre-draw screenshot, then become 0 or 1; mode 1 ends
          // the pass without the normal swap.
          if (drawMode == 3 || drawMode == 5) {
            drawMode = drawMode == 5 ? 1 : 0;
            if (renderManager.isRunning()) {
              renderManager.onPreviewFrame(frameCopy, renderParams.previewWidth, renderParams.previewHeight);
              renderManager.transformMatrix(mvpMatrix, textureId, adjustMatrix(textureMatrix));
            } else {
              renderManager.transformMatrix(mvpMatrix, textureId, textureMatrix);
            }
            if (handleScreenShot(true, takeType)) {
              eglHelper.swapBuffers();
            }
            if (drawMode == 1) {
              return;
            }
          }

          // A running manager also gets the CPU frame copy and the normalised texture matrix;
          // otherwise the raw matrix is used.
          if (renderManager.isRunning()) {
            renderManager.onPreviewFrame(frameCopy, renderParams.previewWidth, renderParams.previewHeight);
            renderManager.transformMatrix(mvpMatrix, textureId, adjustMatrix(textureMatrix));
          } else {
            renderManager.transformMatrix(mvpMatrix, textureId, textureMatrix);
          }

          if (takeType != 1 || takeType != 3) {
            // Modes 2 and 4 take the screenshot after the normal draw but before the swap, then
            // become 0 or 1.
            if (drawMode == 2 || drawMode == 4) {
              drawMode = drawMode == 4 ? 1 : 0;
              if (handleScreenShot(true, takeType)) {
                eglHelper.swapBuffers();
              }
              if (drawMode == 1) {
                return;
              }
            }
          }
        } else {
          drawing = false;
        }
      }

      frameDrawn = eglHelper.swapBuffersChecked();
      if (drawing && (drawMode == 2 || drawMode == 4)) {
        drawMode = drawMode == 4 ? 1 : 0;
        if (handleScreenShot(false, takeType)) {
          eglHelper.swapBuffers();
        }
      } else if (drawing && drawMode == 6 && renderManager.isReady()) {
        if (processEffect(mvpMatrix, textureId, textureMatrix)) {
          eglHelper.swapBuffers();
        }
      }

      // A failed swap ends the thread: quitOnExit is true inside run(), so the looper quits and
      // onThreadStop releases everything.
      if (!frameDrawn) {
        quit(quitOnExit);
        return;
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    // Flushed only after a pass that really rendered.
    if (drawing && renderManager != null) {
      renderManager.flush();
    }
    if (frameTimingEnabled) {
      drawTimeMs = (System.nanoTime() - startTime) / 1000000;
    }
  }

  /**
   * Latches the newest camera image into the OES texture, which needs the GL context current.
   * During the resize hold-off, onFrameAvailable drives drawFrame instead.
   */
  public void updateFrameTexture() {
    if (!active || released || renderParams == null || drawMode == 1) {
      return;
    }
    if (surfaceTexture != null) {
      try {
        surfaceTexture.updateTexImage();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
    if (!sizeChanged && pendingFrames <= 0) {
      drawFrame();
    }
  }

  /**
   * Blocks until onThreadStart runs; the loop re-checks the flag after every wake-up. Call it
   * before touching eglHelper or the worker from another thread.
   */
  public void waitReady() {
    synchronized (threadLock) {
      while (!threadReady) {
        try {
          threadLock.wait();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The first frame after a callback is set notifies it once. During the hold-off each frame is
   * counted and drawn at once without tracking, and sizeChanged lifts after the 11th frame.
   */
  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    if (!callbackNotified && renderCallback != null) {
      callbackNotified = true;
      renderCallback.onFrameReady();
    }
    if (sizeChanged || pendingFrames > 0) {
      frameCounter++;
      if (sizeChanged && frameCounter > 10) {
        sizeChanged = false;
      }
      frameDataReady = false;
      drawFrame();
    }
  }

  /**
   * Looper.prepare must precede onThreadStart; loop() blocks until quit, and cleanup then runs on
   * this same thread.
   */
  @Override
  public void run() {
    quitOnExit = true;
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
    Looper.prepare();
    onThreadStart();
    Looper.loop();
    onThreadStop();
    quitOnExit = false;
  }

  public void onIdle() {
  }

  /** Handles an idle request posted through RenderHandler.requestIdle. */
  public void onIdleRequested() {
    onIdle();
  }

  /**
   * Null before onThreadStart and after releaseAll.
   */
  public EglContext getEglContext() {
    return eglHelper != null ? eglHelper.getContext() : null;
  }

  public RenderHandler getRenderWorker() {
    return renderWorker;
  }

  /**
   * 0 until initRender has graded the GPU, and 0 for scores outside the graded bands.
   */
  public int getGpuLevel() {
    return gpuLevel;
  }

  public RenderManager getRenderManager() {
    return renderManager;
  }

  /**
   * Supplies params on init and on each surface change, device info and the manager once in
   * initRender; onFrameReady comes once per callback.
   */
  public interface RenderCallback {
    void onFrameReady();

    RenderInfo getRenderInfo();

    RenderParams getRenderParams();

    RenderManager createManager(Context context);
  }
}
