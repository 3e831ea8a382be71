/*
 * Handler that runs camera work on the thread whose Looper it was created on, calling methods of a
 * weakly referenced CameraThread. Each public operation wraps one CameraThread call in a
 * CameraRunnable and posts it under its own message code. Until the surface message 128, posted by
 * setCameraSurface, has been handled, every other operation is held in a pending list instead of
 * being sent. Handling 128 marks the surface ready and triggers a drain of that list; after that,
 * operations go straight to the queue. quitThread stops new operations, and clearAll also drops
 * the pending list and the camera reference, so later messages do nothing.
 */
package com.elnenor.cameralib.v2;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.elnenor.cameralib.callback.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CameraHandler extends Handler {

    /**
     * Control codes forwarded to CameraThread.handleInternalMsg. Within this class, quitThread
     * sends MSG_I_QUIT_THREAD, and MSG_I_INIT_ORIENTATION_EVENT_LISTENER is sent once the surface
     * is set.
     */
    public final static int MSG_I_REQUEST_VIEW = 0x01;
    public final static int MSG_I_CANCEL_FOCUS = 0x02;
    public final static int MSG_I_LOOP_FOCUS = 0x03;
    public final static int MSG_I_RESUME_LOOP_FOCUS = 0x04;
    public final static int MSG_I_INIT_ORIENTATION_EVENT_LISTENER = 0x05;
    public final static int MSG_I_SET_FLASH_OFF = 0x06;

    public final static int MSG_I_QUIT_THREAD = 0x10;
    /**
     * Internal signal that drains pendingMessages; it is never forwarded to CameraThread.
     */
    public final static int MSG_I_WAIT_UNTIL_SURFACE_READY = 0x11;

    /**
     * Code for arbitrary CameraRunnables posted through sendMsg.
     */
    public final static int MSG_I_RUNNABLE_TASK = 0x20;


    private final boolean unusedFlag = false;

    /**
     * Weak, so the handler does not keep the camera thread alive. clearAll nulls it, after which
     * getCamera returns null.
     */
    private WeakReference<CameraThread> cameraRef;
    /**
     * Set by quitThread and clearAll; once true, postRunnableDelayed drops every new operation.
     * Nothing sets it back to false.
     */
    private boolean quitting;
    /**
     * Becomes true when message 128 is handled and false again on clearAll. While it is false,
     * every operation except 128 goes into pendingMessages.
     */
    private boolean surfaceReady;
    /**
     * Operations posted before the surface is ready, kept in posting order. The list is created
     * lazily and set to null by clearAll.
     */
    private ArrayList<Message> pendingMessages;

    public CameraHandler(CameraThread thread) {
        cameraRef = new WeakReference<>(thread);
        quitting = false;
        surfaceReady = false;
    }

    /**
     * Returns null after clearAll or once the referenced thread has been garbage collected;
     * handleMessageHasReturn then ignores every message.
     */
    public CameraThread getCamera() {
        if (cameraRef == null) {
            return null;
        }
        return cameraRef.get();
    }

    /**
     * Messages already in the Looper queue are not removed here. They are ignored once cameraRef
     * is null, because getCamera then returns null.
     */
    public void clearAll() {
        synchronized (this) {
            surfaceReady = false;
            quitting = true;
            if (pendingMessages != null) {
                pendingMessages.clear();
                pendingMessages = null;
            }
        }
        cameraRef = null;
    }

    /**
     * The boolean result is discarded here; it reports whether the code was recognized and a
     * camera was present.
     */
    @Override
    public void handleMessage(Message msg) {
        handleMessageHasReturn(msg);
    }

    @SuppressWarnings("unchecked")
    public boolean handleMessageHasReturn(Message msg) {
        // Resolved once per message. When the camera is gone, the message is consumed with no
        // effect and false is returned.
        CameraThread camera = getCamera();
        if (camera == null) {
            return false;
        }
        switch (msg.what) {
            case MSG_I_RUNNABLE_TASK:
                // A message whose obj is not a CameraRunnable is still reported as handled.
                if (msg.obj != null && msg.obj instanceof CameraRunnable) {
                    ((CameraRunnable) msg.obj).run(camera);
                }
                return true;

            case MSG_I_REQUEST_VIEW:
            case MSG_I_CANCEL_FOCUS:
            case MSG_I_LOOP_FOCUS:
            case MSG_I_RESUME_LOOP_FOCUS:
            case MSG_I_INIT_ORIENTATION_EVENT_LISTENER:
            case MSG_I_SET_FLASH_OFF:
            case MSG_I_QUIT_THREAD:
                // The Message is handed to CameraThread intact, so arguments such as quitThread's
                // arg1 and arg2 reach it.
                camera.handleInternalMsg(msg);
                return true;

            case MSG_I_WAIT_UNTIL_SURFACE_READY: {
                // The pending list is copied and cleared under the lock, and the copies run
                // outside it, so other threads posting work are not blocked while they execute.
                // Queued runnables run directly here in posting order rather than being
                // re-dispatched. Any delay requested when they were queued is not applied.
                ArrayList<Message> toRun = null;
                synchronized (this) {
                    if (pendingMessages != null && !pendingMessages.isEmpty()) {
                        toRun = new ArrayList<>(pendingMessages);
                        pendingMessages.clear();
                    }
                }
                if (toRun != null) {
                    for (Message pm : toRun) {
                        if (pm != null && pm.obj != null && pm.obj instanceof CameraRunnable) {
                            ((CameraRunnable) pm.obj).run(camera);
                        }
                    }
                }
                return true;
            }

            // camera operations posted through postRunnable
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:

            case 96:
            case 97:
            case 98:

            case 101:
            case 102:
            case 103:
            case 104:
            case 105:

            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:

            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
                // Every code in this group takes the same path: which CameraThread method runs is
                // decided by the runnable itself, not by the code.
                if (msg.obj != null && msg.obj instanceof CameraRunnable) {
                    ((CameraRunnable) msg.obj).run(camera);
                }
                // the camera surface has been assigned: release the queued operations
                if (msg.what == 128) {
                    synchronized (this) {
                        surfaceReady = true;
                        // Both sends happen inside the same lock that sets surfaceReady. A
                        // zero-delay operation posted afterwards therefore lands in the queue
                        // behind the drain message, and earlier queued operations still run first.
                        sendEmptyMessage(MSG_I_INIT_ORIENTATION_EVENT_LISTENER);
                        if (pendingMessages != null && !pendingMessages.isEmpty()) {
                            sendEmptyMessage(MSG_I_WAIT_UNTIL_SURFACE_READY);
                        }
                    }
                }
                return true;

        }

        // Unlisted codes, such as 90-95, 99, 100, 106-111 and 122-127, return false.
        return false;
    }

    /**
     * Removes only the request-view and three focus codes. Operation messages, the drain signal
     * and a pending quit stay queued, and pendingMessages is untouched.
     */
    public void removeAllMsg() {
        removeMessages(MSG_I_REQUEST_VIEW);
        removeMessages(MSG_I_CANCEL_FOCUS);

        removeMessages(MSG_I_LOOP_FOCUS);
        removeMessages(MSG_I_RESUME_LOOP_FOCUS);
    }

    /**
     * Either sends the runnable under messageType after delay ms or, before the surface is ready,
     * appends it to pendingMessages. Code 128 is never queued, because handling it is what makes
     * the surface ready. Example: openCamera called before setCameraSurface is held in the list,
     * then runs when the drain message that follows 128 is handled.
     */
    private void postRunnableDelayed(int messageType, CameraRunnable runnable, int delay) {
        boolean quitting0 = quitting;
        // Null runnables, and anything posted after quitThread or clearAll, are dropped without
        // notice.
        if (runnable == null || quitting) {
            return;
        }
        // until the camera surface is assigned, operations are queued
        synchronized (this) {
            if (surfaceReady || messageType == 128) {
                Message msg = obtainMessage(messageType, runnable);
                sendMessageDelayed(msg, delay);
            } else {
                if (pendingMessages == null) {
                    pendingMessages = new ArrayList<>();
                }
                pendingMessages.add(obtainMessage(messageType, runnable));
            }
        }
    }
    private void postRunnable(int messageType, CameraRunnable runnable) {
        postRunnableDelayed(messageType, runnable, 0);
    }

    /**
     * Runs an arbitrary CameraRunnable under MSG_I_RUNNABLE_TASK. It follows the same quitting and
     * surface-ready rules as the named operations, and its delay is lost if it has to be queued.
     */
    public void sendMsg(CameraRunnable runnable, int delay) {
        postRunnableDelayed(MSG_I_RUNNABLE_TASK, runnable, delay);
    }

    public void sendMsg(CameraRunnable runnable) {
        postRunnableDelayed(MSG_I_RUNNABLE_TASK, runnable, 0);
    }


    /**
     * Shorthand that always passes removePending as true.
     */
    public void quitThread(boolean isQuitNow) {
        quitThread(true, isQuitNow);
    }

    /**
     * Bypasses postRunnableDelayed, so the quit message is sent even before the surface is ready.
     * arg1 carries removePending and arg2 carries isQuitNow, each as 1 or 0.
     */
    public void quitThread(boolean removePending, boolean isQuitNow) {
        quitting = true;
        Message msg = obtainMessage(MSG_I_QUIT_THREAD, removePending ? 1 : 0, isQuitNow ? 1 : 0);
        sendMessage(msg);
    }

    /**
     * Ignored once a surface has been applied, or when given null. Its message is the only one
     * sent while surfaceReady is false.
     */
    public void setCameraSurface(final CameraSurface surface) {
        if (surfaceReady) {
            return;
        }
        if (surface == null) {
            return;
        }
        postRunnable(128, new CameraRunnable() {
            @Override
            void run(CameraThread camera) {
                camera.setCameraSurface(surface);
            }
        });
    }



    /**
     * Like every operation below, this only posts work. CameraThread.openCamera runs later on the
     * handler's thread, and not at all if the handler is quitting.
     */
    public void openCamera() {
        postRunnable(80, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.openCamera();
            }
        });
    }

    public void openCamera(final int cameraId) {
        postRunnable(81, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.openCamera(cameraId);
            }
        });
    }

    public void reopenCamera() {
        postRunnable(82, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.reopenCamera();
            }
        });
    }

    /**
     * A switch requested before the surface is ready waits in the list and then runs in posting
     * order relative to openCamera and the other queued operations.
     */
    public void switchCamera() {
        postRunnable(83, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.switchCamera();
            }
        });
    }

    /**
     * The arguments are captured by the runnable and read when it runs on the handler's thread.
     */
    public void setPreviewSize(final int level, final int previewMaxLevel, final int activityOrientationNum) {
        postRunnable(84, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setPreviewSize(level, previewMaxLevel, activityOrientationNum);
            }
        });
    }

    public void setPreviewSize(final int previewWidth, final int previewHeight) {
        postRunnable(85, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setPreviewSize(previewWidth, previewHeight);
            }
        });
    }

    public void setPictureSize(final int level, final int pictureMaxLevel, final int activityOrientationNum) {
        postRunnable(86, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setPictureSize(level, pictureMaxLevel, activityOrientationNum);
            }
        });
    }

    public void setPictureSize(final int pictureWidth, final int pictureHeight) {
        postRunnable(87, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setPictureSize(pictureWidth, pictureHeight);
            }
        });
    }

    public void setPreviewAndPictureSize(final int maxPictureSize, final int orientation) {
        postRunnable(88, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setPreviewAndPictureSize(maxPictureSize, orientation);
            }
        });
    }

    /**
     * The degree is delivered through resultCallback on the handler's thread instead of being
     * returned; a null callback simply discards it. If the handler is quitting, the callback is
     * never called.
     */
    public void patchPreviewDegree(final ResultCallback<Integer> resultCallback) {
        postRunnable(133, new CameraRunnable(resultCallback) {
            @Override
            public void run(CameraThread camera) {
                int degree = camera.patchPreviewDegree();
                if (mResultCallback != null) {
                    mResultCallback.onCallback(degree);
                }
            }
        });
    }

    public void patchPictureDegree(final ResultCallback<Integer> resultCallback) {
        postRunnable(134, new CameraRunnable(resultCallback) {
            @Override
            public void run(CameraThread camera) {
                int degree = camera.patchPictureDegree();
                if (mResultCallback != null) {
                    mResultCallback.onCallback(degree);
                }
            }
        });
    }

    public void patchPreviewAndPictureDegree() {
        postRunnable(89, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.patchPreviewAndPictureDegree();
            }
        });
    }

    public void setPreviewOrientation(final int orientation) {
        postRunnable(96, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setPreviewOrientation(orientation);
            }
        });
    }

    public void setPictureOrientation(final int orientation) {
        postRunnable(97, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setPictureOrientation(orientation);
            }
        });
    }

    public void takePictureByType(final int type) {
        postRunnable(98, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.takePictureByType(type);
            }
        });
    }
    /**
     * takePicture, takeOnePicture and takeOnePicture2 differ only in the type passed to
     * CameraThread.takePictureByType: 0, 3 and 2.
     */
    public void takePicture() {
        takePictureByType(0);
    }

    public void takeOnePicture() {
        takePictureByType(3);
    }

    public void takeOnePicture2() {
        takePictureByType(2);
    }


    /**
     * Surface-view events are also held until setCameraSurface has run, like every other
     * operation.
     */
    public void onSurfaceViewCreate() {
        postRunnable(101, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.onSurfaceViewCreate();
            }
        });
    }

    public void onSurfaceViewChange() {
        postRunnable(102, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.onSurfaceViewChange();
            }
        });
    }

    public void onSurfaceViewDestroy() {
        postRunnable(103, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.onSurfaceViewDestroy();
            }
        });
    }

    public void setCameraZoomInOrOut(final int zoomValue) {
        postRunnable(104, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setCameraZoomInOrOut(zoomValue);
            }
        });
    }

    public void setCameraZoom(final int zoomValue) {
        postRunnable(105, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setCameraZoom(zoomValue);
            }
        });
    }

    /**
     * Each focus operation posts its own runnable; repeated calls are not merged, so each one runs
     * in turn.
     */
    public void setAutoFocus(final boolean autoFocus) {
        postRunnable(112, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setAutoFocus(autoFocus);
            }
        });
    }

    public void setAutoLoopFocus(final boolean autoLoopFocus) {
        postRunnable(113, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setAutoLoopFocus(autoLoopFocus);
            }
        });
    }

    /**
     * Uses a previewRatio of 1.0.
     */
    public void setFocusAndMeteringArea(final float left, final float top, final float right, final float bottom) {
        setFocusAndMeteringArea(left, top, right, bottom, 1.0f);
    }

    public void setFocusAndMeteringArea(final float left, final float top, final float right, final float bottom,
                                        final float previewRatio) {
        postRunnable(114, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setFocusAndMeteringArea(left, top, right, bottom, previewRatio);
            }
        });
    }

    /**
     * The MotionEvent is captured by reference and read only when the operation runs, so it must
     * still hold the touch data at that later time.
     */
    public void setFocusOnTouch(final MotionEvent event) {
        setFocusOnTouch(event, 1.0f);
    }

    public void setFocusOnTouch(final MotionEvent event, final float previewRatio) {
        postRunnable(115, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setFocusOnTouch(event, previewRatio);
            }
        });
    }

    public void justDoFocus() {
        postRunnable(116, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.justDoFocus();
            }
        });
    }

    public void autoFocus(final boolean canTakePicture) {
        postRunnable(117, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.autoFocus(canTakePicture);
            }
        });
    }

    /**
     * Passes false for prepareTakePicture.
     */
    public void setFlashMode(final String flashMode) {
        setFlashMode(flashMode, false);
    }

    public void setFlashMode(final String flashMode, final boolean prepareTakePicture) {
        postRunnable(118, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setFlashMode(flashMode, prepareTakePicture);
            }
        });
    }

    public void setAutoExposureLock(final boolean autoExposureLock) {
        postRunnable(119, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setAutoExposureLock(autoExposureLock);
            }
        });
    }

    /**
     * Returns true as soon as the work is posted, before the camera applies the value and even if
     * the post was dropped. Use the callback overload to get the camera's own result.
     */
    public boolean setExposureValue(final int exposureValue) {
        postRunnable(120, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setExposureValue(exposureValue);
            }
        });
        return true;
    }

    /**
     * - exposure callback
     */
    public void setExposureValue(final int exposureValue, final ResultCallback<Boolean> resultCallback) {
        // Shares code 120 with the overload above. The result reaches resultCallback on the
        // handler's thread, and the reference is then cleared.
        postRunnable(120, new CameraRunnable(resultCallback) {
            @Override
            public void run(CameraThread camera) {
                boolean result = camera.setExposureValue(exposureValue);
                if (mResultCallback != null) {
                    mResultCallback.onCallback(result);
                    mResultCallback = null;
                }
            }
        });
    }

    public void setSilenceOnTaken(final boolean isSilence) {
        postRunnable(132, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setSilenceOnTaken(isSilence);
            }
        });
    }

    /**
     * Also held until the surface is ready. Separately, the handler sends
     * MSG_I_INIT_ORIENTATION_EVENT_LISTENER itself after message 128.
     */
    public void setOrientationEventListenerEnable(final boolean enable) {
        postRunnable(121, new CameraRunnable() {
            @Override
            public void run(CameraThread camera) {
                camera.setOrientationEventListenerEnable(enable);
            }
        });
    }

}
