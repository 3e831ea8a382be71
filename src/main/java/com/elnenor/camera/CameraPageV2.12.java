package com.elnenor.camera;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.AlbumDialog;
import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.camera.beautyShape.BeautyShapeManager;
import com.elnenor.camera.filter.FilterHelper;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterPager;
import com.elnenor.camera.ui.CameraBottomController;
import com.elnenor.camera.ui.CameraHeadController;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.callback.CameraEventCallback;
import com.elnenor.cameralib.callback.ValueCallback;
import com.elnenor.cameralib.handler.CameraHandler;
import com.elnenor.cameralib.render.FaceDataListener;
import com.elnenor.cameralib.render.RenderListener;
import com.elnenor.face.IFace;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gldraw.CameraDrawer;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.render.RenderContext;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderTarget;
import com.elnenor.resource.FilterRes2;
import com.elnenor.resource.IFilterRes;
import com.elnenor.resource.ResManager;
import com.elnenor.resource.TeachLineRes2;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.ViewUtils;
import java.util.ArrayList;
import java.util.Timer;

@SuppressLint("ViewConstructor")
public class CameraPageV2 extends AbsCameraPage implements CameraPageListener,
        CameraCallback, CameraEventCallback,
        FaceDataListener<IFace>,
        RenderListener {
    protected static int selectedMusicId = -1;
    public static boolean dialogDismissed;
    protected static int currentFilterId = 50445;
    protected static boolean countDownEnabled;
    protected static int countdownMode;
    protected static int cameraFacing = 1;
    protected int mViewHeight;
    protected int bottomOffset;
    protected int layoutTop;
    protected boolean compositionLineVisible;
    protected Bitmap previewBitmap;
    protected Timer countdownTimer;
    protected AlbumDialog albumDialog;
    protected MainHandler uiHandler;
    protected MyCameraRenderView renderView;
    protected ImageView focusImage;
    protected ImageView exposureImage;
    private float focusX;
    private float focusY;
    private float exposureX;
    private float exposureY;
    private float mTouchDownX;
    private float mTouchDownY;
    protected CameraBottomHelper cameraBottomHelper;
    protected CameraMaskController maskController;
    protected CameraHeadController headController;
    protected CameraBottomController bottomController;
    protected BeautyRenderTask beautyTask;
    protected FilterPager filterAdapter;
    protected ArrayList<FilterAdapter.ItemInfo> filterItems;
    protected FilterRes2 currentFilter;
    protected boolean vignetteEnabled;
    protected boolean blurEnabled;
    protected int filterIndex;
    long captureStartTime;
    private TeachLineRes2 teachLine;
    private CameraPathView.PathViewListener mPatchClickListener;
    private AlphaTask alphaTask;
    private GestureDetector gestureDetector;
    protected int pageMode = 1;
    protected int countdownValue = -1;
    protected boolean cameraOpened = false;
    protected boolean focusAdjusted = false;
    protected boolean isCapturing = false;
    protected boolean hasTeachLine = false;
    protected boolean patchFinished = false;
    protected int lastPendingMode = -1;
    private int mPreviewPatchDegree = 0;
    private int mPicturePatchDegree = 0;
    private int patchRotation = 0;
    private boolean touchOnFocus = false;
    private boolean touchOnExposure = false;
    private boolean touchConsumed = false;
    private int recordState = 0;
    protected int lastRecordMode = -1;
    protected int backTarget = -1;
    protected int filterAlphaValue = -1;

    private CameraPathView.PathViewListener getPatchClickListener() {
        if (mPatchClickListener == null) {
            mPatchClickListener = new CameraPathView.PathViewListener() {
                @Override
                public void onPatchViewClick(CameraPathView view, View clickedView,
                                             int step) {
                    if (step == 0) {
                        if (clickedView.getId() == R.id.tv_cancel_delete) {
                            resetPatchView();
                        } else if (clickedView.getId() == R.id.tv_confirm_delete) {
                            // Confirming at step 0 starts the preview patch at step 1.
                            cameraBottomHelper.setPatchMode(true);
                            // 预览补丁  step = 1
                            lastPendingMode = 1;
                            showPatchView(lastPendingMode);

                        }
                    } else if (step == 1 || step == 4) {
                        if (clickedView.getId() == R.id.tv_patch_rotate) {
                            rotatePatch();
                        } else if (clickedView.getId() == R.id.tv_patch_ok) {
                            // The camera is closed before the bottom layout is shown again and
                            // message 18 is sent at once.
                            exitCamera();
                            bottomController.bottomLayout.setVisibility(View.VISIBLE);
                            patchFinished = true;
                            sendHandlerMessage(18, 0L);
                        }
                    } else if (step == 2 || step == 5) {
                        if (clickedView.getId() == R.id.tv_cancel_delete) {
                            if (view.patchView != null) {
                                // Each tap turns the patch view a further quarter turn, kept
                                // within 0..359; for example 270 + 90 = 360, and 360 % 360 = 0.
                                patchRotation = (patchRotation + 90) % 360;
                                view.patchView.setRotation(patchRotation);
                            }
                        } else if (clickedView.getId() == R.id.tv_confirm_delete) {
                            // Step 2 also closes and switches the camera before moving on, so the
                            // next step runs on the other facing. Step 5 only saves and advances.
                            if (step == 2) {
                                // Adds the rotation chosen on screen to the degree from
                                // getPicturePatchDegree() and wraps it at 360; for example 180 +
                                // 270 = 450, and 450 % 360 = 90. The result is stored for the
                                // current facing before the step advances.
                                patchRotation = (patchRotation + getPicturePatchDegree()) % 360;
                                mPicturePatchDegree = patchRotation;
                                savePatchPrefs();
                                exitCamera();
                                switchCamera();

                                // The flow moves one step at a time from the step held in
                                // lastPendingMode, so lastPendingMode must always equal the step
                                // on screen.
                                lastPendingMode = lastPendingMode + 1;
                                showPatchView(lastPendingMode);
                            } else {
                                patchRotation = (patchRotation + getPicturePatchDegree()) % 360;
                                mPicturePatchDegree = patchRotation;
                                savePatchPrefs();

                                lastPendingMode = lastPendingMode + 1;
                                showPatchView(lastPendingMode);
                            }
                        }
                    } else if (step == 3) {
                        if (clickedView.getId() == R.id.tv_cancel_delete) {
                            // 不重试
                            resetPatchView();
                        } else if (clickedView.getId() == R.id.tv_confirm_delete) {
                            // 重试
                            previewBitmap = null;
                            lastPendingMode = lastPendingMode + 1;
                            showPatchView(lastPendingMode);
                        }
                    } else if (step == 6) {
                        resetPatchView();
                    }
                }

            };
        }
        return mPatchClickListener;
    }

    private void savePatchPrefs() {
        // Keys are chosen by facing. Any other cameraFacing value writes no key, but Save below
        // still runs.
        if (cameraFacing == 0) {
            PatchPrefs.setValue(getContext(), "previewPatch_0", mPreviewPatchDegree);
            PatchPrefs.setValue(getContext(), "picturePatch_0", mPicturePatchDegree);
        } else if (cameraFacing == 1) {
            PatchPrefs.setValue(getContext(), "previewPatch_1", mPreviewPatchDegree);
            PatchPrefs.setValue(getContext(), "picturePatch_1", mPicturePatchDegree);
        }

        PatchPrefs.getInstance().Save(getContext());
    }

    private void rotatePatch() {
        final CameraHandler cameraHandler = getCameraHandler();
        if (cameraHandler != null) {
            // The degree arrives through the callback, so mPreviewPatchDegree changes only after
            // the handler answers. Without a handler it keeps its old value.
            cameraHandler.rotatePreview(new ValueCallback<Integer>() {
                @Override
                public void onResult(Integer integer) {
                    mPreviewPatchDegree = integer;
                }
            });
        }
    }

    private void exitCamera() {
        FrameworkUtils.closeCamera(getContext());
    }

    private void resetTouchState() {
        touchOnFocus = false;
        touchOnExposure = false;
        touchConsumed = false;
    }

    /**
     * 屏幕 down up
     *
     * @param event
     */
    private void onPreviewTouch(MotionEvent event, float x, float y) {
        int topY = maskController.maskView.getTopMaskBottom();
        int bottomY = maskController.maskView.getBottomMaskTop();
        // The top limit is at least 132 height units, plus the status bar on notched screens, so
        // taps in the header band never count as preview taps.
        if (topY < DimenUtils.getSizeByHeight(132)) {
            topY = DimenUtils.getSizeByHeight(132);
            if (ShareData.m_HasNotch) {
                topY += ShareData.m_realStatusBarHeight;
            }
        }
        // When the view fills the whole real screen height, the lowest 480 height units are also
        // left out of the preview area.
        if (mViewHeight >= ShareData.m_screenRealHeight) {
            bottomY -= DimenUtils.getSizeByHeight(480);
        }
        if (y < topY || y > bottomY) {
            // Taps at or above 132 height units close nothing here. Any touch outside the preview
            // area still closes the secondary panel and clears the touch flags.
            if (y > DimenUtils.getSizeByHeight(132)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        hideOverlays();
                        closeBottomPanel();
                        break;
                }
            }
            closeSecondaryPanel();
            resetTouchState();
            return;
        }

        if (gestureDetector == null) {
            initGestureDetector();
        }
        // A touch the gesture detector consumes skips the down and up handling below.
        if (gestureDetector.onTouchEvent(event)) {
            return;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            clearFirstPatchFlag();
            closeSecondaryPanel();
            boolean bShow = false;
            // A horizontal swipe must move farther in x than in y, and more than 30 width units.
            // It must also not start on an indicator or be consumed. For example, down at x=300
            // and up at x=200 with dy=20 gives dx=100, which counts as a swipe.
            if (!touchConsumed && Math.abs(mTouchDownX - x) > Math.abs(mTouchDownY - y) && Math.abs(mTouchDownX - x) > DimenUtils.getSizeByWidth(30) && !touchOnFocus && !touchOnExposure) {
                if (focusImage.getVisibility() == View.VISIBLE || exposureImage.getVisibility() == View.VISIBLE) {
                    focusImage.setVisibility(View.GONE);
                    exposureImage.setVisibility(View.GONE);
                }
                prepareSwipe();
                switchFilterBySwipe(x);
            } else if (!isBottomBusy()) {
                bShow = true;
            }
            if (bShow) {
                resetFocusState();
                playFocusAnimation();
                if (pageMode == 1) {
                    MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_点击镜头对焦);
                } else if (pageMode == 2) {
                    if (hasRecordedClips()) {
                        MyBeautyStat.onClickByRes(R.string.视频拍摄中页_主页面_点击镜头对焦);
                    } else {
                        MyBeautyStat.onClickByRes(R.string.拍视频页_主页面_点击镜头对焦);
                    }
                }
            }
        }
    }

    /**
     * touchDown 无手势操作
     */
    private void onTouchDown(final float x, final float y) {
        touchOnFocus = false;
        touchOnExposure = false;
        touchConsumed = false;

        // A running countdown is stopped by any down, and that touch then counts as consumed.
        if (countdownTimer != null) {
            touchConsumed = true;
            stopCountdown();
        }
        if (headController.isPanelOpen()) {
            updateSubtitleBar(true);
            touchConsumed = true;
        }
        if (headController.isPopupOpen()) {
            touchConsumed = true;
        }
        // Closing a bottom or secondary panel ends the down handling with touchConsumed cleared,
        // not set.
        if (closeBottomPanel()) {
            touchConsumed = false;
            return;
        }
        if (closeSecondaryPanel()) {
            touchConsumed = false;
            return;
        }
        // While the teach line is visible, every touch is consumed here.
        if (isTeachLineVisible()) {
            touchConsumed = true;
            return;
        }
        if (touchConsumed) {
            return;
        }
        // Only an indicator already on screen can be grabbed for dragging. Its animation listener
        // is detached first, so the fade-end callback cannot hide it during the drag.
        if (focusImage.getVisibility() == View.VISIBLE || exposureImage.getVisibility() == View.VISIBLE) {
            if (focusImage.getAnimation() != null) {
                focusImage.getAnimation().setAnimationListener(null);
                focusImage.clearAnimation();
            }
            // The focus indicator is shown only for cameraFacing 0. Exposure is always shown.
            if (cameraFacing == 0) {
                focusImage.setVisibility(View.VISIBLE);
            } else {
                focusImage.setVisibility(View.GONE);
            }
            if (exposureImage.getAnimation() != null) {
                exposureImage.getAnimation().setAnimationListener(null);
                exposureImage.clearAnimation();
            }
            exposureImage.setVisibility(View.VISIBLE);

            // Exposure is tested first, so where the two indicators overlap the exposure one wins.
            if (ViewUtils.isTouchInView(exposureImage, x, y)) {
                touchOnFocus = false;
                touchOnExposure = true;
            } else if (ViewUtils.isTouchInView(focusImage, x, y) && focusImage.getVisibility() == View.VISIBLE) {
                touchOnFocus = true;
                touchOnExposure = false;
            }
        }
    }

    /**
     * touchMove 滑动了
     *
     * @param x0
     * @param y0
     */
    private void onTouchMove(float x0, float y0, float horizontal,
                             float vertical) {
        if ((touchOnFocus || touchOnExposure)) {
            focusAdjusted = true;
            if (uiHandler != null) {
                // Pending messages 23 and 33 are dropped. Message 23 is sent again 300 ms after
                // the last move, so it fires only once movement pauses.
                removeHandlerMessage(23);
                removeHandlerMessage(33);
            }
            if (touchOnExposure) {
                // With cameraFacing 1, a drag started on the focus indicator moves the exposure
                // indicator and hides focus.
                if (cameraFacing == 1) {
                    exposureImage.setVisibility(View.VISIBLE);
                    moveExposureView(x0, y0);
                    focusImage.setVisibility(View.GONE);
                } else {
                    exposureImage.setVisibility(View.VISIBLE);
                    moveExposureView(x0, y0);
                }
            } else if (touchOnFocus) {
                if (cameraFacing == 1) {
                    exposureImage.setVisibility(View.VISIBLE);
                    moveExposureView(x0, y0);
                    focusImage.setVisibility(View.GONE);
                } else if (cameraFacing == 0) {
                    focusImage.setVisibility(View.VISIBLE);
                    moveFocusView(x0, y0);
                }
            }

            if (uiHandler != null) {
                removeHandlerMessage(23);
                sendHandlerMessage(23, 300L);
            }
        } else if (Math.abs(vertical) > Math.abs(horizontal)) {
            applyVerticalDrag(vertical);
        }
    }

    /**
     * touchUp 单指松手
     */
    private void onTouchUp(float x0, float y0) {
        boolean result = hideOverlays();
        if (!touchConsumed && !result) {
            // Touch capture ignores taps within 25 width units of either side. It also does
            // nothing while the camera is not open or a capture is in progress.
            if (touchCaptureEnabled && pageMode != 2) {
                if ((x0 > DimenUtils.getSizeByWidth(25))
                        && (x0 < ShareData.m_screenRealWidth - DimenUtils.getSizeByWidth(25))) {
                    if (!cameraOpened || isCapturing) {
                        return;
                    }
                    takePictureByTouch();
                }
            } else {
                focusAdjusted = true;
                if (uiHandler != null) {
                    removeHandlerMessage(23);
                    removeHandlerMessage(33);
                }
                // 曝光 和 对焦

                if (!touchOnFocus && !touchOnExposure) {
                    // 对焦
                    if (cameraFacing == 0) {
                        focusImage.setVisibility(View.VISIBLE);
                        moveFocusView(x0, y0);
                    } else {
                        focusImage.setVisibility(View.GONE);
                    }
                    // 曝光
                    exposureImage.setVisibility(View.VISIBLE);
                    moveExposureView(x0, y0);
                }

                // Message 23 follows the tap after 250 ms.
                prepareFocusView();
                sendHandlerMessage(23, 250L);
            }
        }
        // The indicator animation and flag reset run on every up, consumed or not.
        resetFocusState();
        playFocusAnimation();
        touchOnFocus = false;
        touchOnExposure = false;
        touchConsumed = false;
    }


    private void moveExposureView(final float x, final float y) {
        // The indicator glides over 150 ms only when it has an earlier position and is not being
        // dragged. A first placement or a drag jumps straight to the point. Because a stored x of
        // exactly 0 reads as no earlier position, that case also jumps.
        if (exposureX != 0.0f && !touchOnExposure && !touchOnFocus) {
            final int left = exposureImage.getLeft();
            final int top = exposureImage.getTop();
            AnimUtils.playValueAnimation(
                    150L,
                    0.0f,
                    1.0f,
                    new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float percent = ((Float) animation.getAnimatedValue())
                                    .floatValue();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) exposureImage
                                    .getLayoutParams();
                            // Margins centre the view on (x, y), moving from the old corner by the
                            // animated fraction. For example, with width 80, x=500 and left=100,
                            // at 0.5 the left margin is 100 + (500 - 40 - 100) * 0.5 = 280.
                            // Negative right and bottom margins the size of the screen let the
                            // view sit near an edge without being squeezed.
                            params.setMargins(
                                    (int) (left + (x - exposureImage.getWidth() / 2.0F - left)
                                            * percent),
                                    (int) (top + (y - exposureImage.getHeight() / 2.0F - top)
                                            * percent), -ShareData.m_screenRealWidth,
                                    -ShareData.m_screenRealHeight);
                            // The params are changed in place, so a layout pass must be requested.
                            exposureImage.requestLayout();
                        }
                    });
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) exposureImage
                    .getLayoutParams();
            layoutParams.setMargins(
                    (int) (x - exposureImage.getWidth() / 2.0f),
                    (int) (y - exposureImage.getHeight() / 2.0f),
                    -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
            exposureImage.setLayoutParams(layoutParams);
        }

        exposureX = x;
        exposureY = y;
    }

    private void moveFocusView(final float x, final float y) {
        // Same rule as the exposure indicator: glide from an earlier position, jump on first
        // placement or drag.
        if (focusX != 0.0f && !touchOnFocus && !touchOnExposure) {
            final int left = focusImage.getLeft();
            final int top = focusImage.getTop();
            AnimUtils.playValueAnimation(
                    150L,
                    0.0f,
                    1.0f,
                    new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float percent = ((Float) animation.getAnimatedValue())
                                    .floatValue();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) focusImage
                                    .getLayoutParams();
                            params.setMargins(
                                    (int) (left + (x - focusImage.getWidth() / 2.0F - left)
                                            * percent),
                                    (int) (top + (y - focusImage.getHeight() / 2.0F - top)
                                            * percent), -ShareData.m_screenRealWidth,
                                    -ShareData.m_screenRealHeight);
                            focusImage.requestLayout();
                        }
                    });
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) focusImage
                    .getLayoutParams();
            layoutParams.setMargins(
                    (int) (x - focusImage.getWidth() / 2.0f),
                    (int) (y - focusImage.getHeight() / 2.0f),
                    -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
            focusImage.setLayoutParams(layoutParams);
        }

        focusX = x;
        focusY = y;
    }


    /**
     * The fade-out is chained to the exposure indicator's scale animation. If exposure is not
     * visible, no fade is scheduled and a visible focus indicator stays on screen.
     */
    private void playFocusAnimation() {
        if (focusImage.getVisibility() == View.VISIBLE) {
            AnimUtils.scaleView(focusImage, 1.1f, 1.0f, 100L, false,
                    null);
        }
        if (exposureImage.getVisibility() == View.VISIBLE) {
            AnimUtils.scaleView(exposureImage, 1.1f, 1.0f, 100L, false,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (focusImage.getVisibility() == View.VISIBLE) {
                                AnimUtils.fadeView(focusImage, 300L,
                                        1000L, 1.0f, 0.0f,
                                        false, null);
                            }
                            AnimUtils
                                    .fadeView(exposureImage,
                                            300L,
                                            1000L,
                                            1.0f,
                                            0.0f,
                                            false,
                                            new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(
                                                        Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        Animation animation) {
                                                    // Both indicators are hidden when the exposure fade
                                                    // ends, even if focus never faded.
                                                    exposureImage
                                                            .setVisibility(View.GONE);
                                                    focusImage
                                                            .setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        Animation animation) {

                                                }
                                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
        }
    }

    private void switchFilterBySwipe(float x) {
        if (recordState == 5)
            return;
        // At least two filters are needed for a swipe to change anything.
        if (filterItems != null && filterItems.size() > 1) {
            if (filterAdapter == null) {
                filterAdapter = new FilterPager();
                filterAdapter.setItems(filterItems);
            }
            filterIndex = filterAdapter.indexOf(currentFilterId);
            // A swipe toward larger x steps back and a swipe toward smaller x steps forward,
            // wrapping at both ends. For example, with count 5, index 4 + 1 becomes 0.
            if ((mTouchDownX - x) < 0.0f) {
                filterIndex--;
            } else if ((mTouchDownX - x) > 0.0f) {
                filterIndex++;
            }
            int count = filterAdapter.getCount();
            if (filterIndex >= count) {
                filterIndex = 0;
            } else if (filterIndex < 0) {
                filterIndex = count - 1;
            }
            // With count 0 the wrap above leaves filterIndex at -1, so this check stops it.
            if (count == 0 || filterIndex >= count || filterIndex < 0)
                return;
            int filterResId = filterAdapter.getFilterId(filterIndex);
            FilterRes2 item = FilterHelper.findFilter(getContext(), filterItems,
                    filterResId);
            // When the filter is not in the list, id 0 maps to the original filter and any other
            // id is looked up through ResManager.
            if (item == null) {
                if (filterResId == 0) {
                    item = FilterHelper.getOriginalFilter();
                } else {
                    item = ResManager.getInstance().getRes(getContext(),
                            filterResId);
                }
            }
            if (bottomController.filterController != null) {
                bottomController.filterController.selectFilter(filterResId, false);
                if (item != null) {
                    // For ids 1000006 and 0 an open alpha bar is closed.
                    if ((item.getId() == 1000006 || item.getId() == 0)
                            && bottomController.filterController.isAlphaBarShown()) {
                        bottomController.filterController.setAlphaBarShown(false);
                    }
                    // Blur and vignette come from the filter controller when it exists, and from
                    // this page's fields otherwise.
                    item.m_blur = bottomController.filterController.blurEnabled;
                    item.m_vignette = bottomController.filterController.vignetteEnabled;
                    bottomController.filterController.setAlphaValues(item.getAlpha(),
                            item.getDefAlpha());
                }
            } else if (item != null) {
                item.m_blur = blurEnabled;
                item.m_vignette = vignetteEnabled;
            }
            if (item != null) {
                setFilter(item, true);
            }
            MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_左右划切换滤镜);
        }
    }

    /**
     * The handler helpers do nothing when uiHandler is null, so callers need no null check.
     */
    private void removeHandlerMessage(int msg) {
        if (uiHandler != null) {
            uiHandler.removeMessages(msg);
        }
    }

    private void postHandlerTask(Runnable runnable, long delay) {
        if (uiHandler != null && runnable != null) {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    private void sendHandlerMessage(int msg, long delay) {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessageDelayed(msg, delay);
        }
    }

    private void sendDelayedMessage(int msg, int arg1, int arg2, Object obj, long delay) {
        if (uiHandler != null) {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(msg, arg1, arg2, obj), delay);
        }
    }

    /**
     * Tasks are dropped when there is no render view or the task is null.
     */
    private void addRenderTask(RenderRunnable task) {
        if (renderView != null && task != null) {
            renderView.queueRunnable(task);
        }
    }

    /**
     * One BeautyRenderTask is reused and put again under its render order. Non-null data is also
     * saved for the current shape id; null data is still passed to the drawer.
     */
    private void applyBeautyData(IBeautyDataImpl data) {
        if (renderView != null) {
            if (beautyTask == null) {
                beautyTask = new BeautyRenderTask();
            }
            if (data != null) {
                BeautyShapeManager.getInstance().saveBeautyData(BeautyShapeManager.getInstance().getCurrentShapeId(), data);
            }
            beautyTask.beautyData = data;
            renderView.putRenderTask(beautyTask.getRenderOrder(), beautyTask);
        }
    }

    /**
     * One AlphaTask is reused, and its value is changed before it is put again under its render
     * order.
     */
    private void applyAlpha(float alpha) {
        if (renderView != null) {
            if (alphaTask == null) {
                alphaTask = new AlphaTask();
            }
            alphaTask.alpha = alpha;
            renderView.putRenderTask(alphaTask.getRenderOrder(), alphaTask);
        }
    }

    /**
     * Base type for the tasks given to the render view. Each task carries a render order: filter
     * 1, intensity 2, beauty 3, shape 4, alpha 10.
     */
    private abstract static class RenderTask implements RenderRunnable<CameraDrawer> {}

    private static final class ShapeRenderTask extends RenderTask {
        IShapeData shapeData;

        private ShapeRenderTask() {
            super();
        }

        @Override
        public void run(RenderContext context, RenderTarget renderObj) {
            applyShape(context, (CameraDrawer) renderObj);
        }

        public void applyShape(RenderContext context, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setShapeData(shapeData);
            }
        }

        public int getRenderOrder() {
            return 4;
        }
    }

    private static final class BeautyRenderTask extends RenderTask {
        IBeautyData beautyData;

        private BeautyRenderTask() {
            super();
        }

        @Override
        public void run(RenderContext context, RenderTarget renderObj) {
            applyBeauty(context, (CameraDrawer) renderObj);
        }

        public void applyBeauty(RenderContext context, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setBeautyData(beautyData);
            }
        }

        public int getRenderOrder() {
            return 3;
        }
    }

    protected static class IntensityRenderTask extends RenderTask {
        /**
         * Intensity is expected within 0..100.
         */
        @IntRange(from = 0L, to = 100L)
        public int intensity;

        protected IntensityRenderTask() {
            super();
        }

        @Override
        public void run(RenderContext context, RenderTarget renderObj) {
            applyIntensity(context, (CameraDrawer) renderObj);
        }

        public void applyIntensity(RenderContext context, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setFilterIntensity(intensity);
            }
        }

        public int getRenderOrder() {
            return 2;
        }
    }

    private static class FilterRenderTask extends RenderTask {
        public IColorFilterRes colorFilter;

        private FilterRenderTask() {
            super();
        }

        @Override
        public void run(RenderContext context, RenderTarget renderObj) {
            applyFilter(context, (CameraDrawer) renderObj);
        }

        public void applyFilter(RenderContext context, CameraDrawer drawer) {
            if (drawer != null) {
                drawer.setColorFilter(colorFilter);
                // Blur is on only for an IFilterRes that reports blur. A null filter turns blur
                // off.
                drawer.setBlurEnabled((colorFilter instanceof IFilterRes) && ((IFilterRes) colorFilter).getBlur());
            }
        }

        public int getRenderOrder() {
            return 1;
        }
    }

    private static class AlphaTask extends RenderTask {
        /**
         * Volatile because the value is written in applyAlpha on the page side and read whenever
         * the task runs.
         */
        public volatile float alpha;

        private AlphaTask() {
            super();
        }

        @Override
        public void run(RenderContext context, RenderTarget target) {
            applyAlpha(context, (CameraDrawer) target);
        }

        public void applyAlpha(RenderContext context, CameraDrawer target) {
            if (target != null) {
                target.setAlpha(alpha);
            }
        }

        public int getRenderOrder() {
            return 10;
        }
    }

    /**
     * Both callbacks are marked to run on the main thread.
     */
    private interface PictureCallback {
        @MainThread
        void onPictureFailed();

        @MainThread
        void onPictureTaken(Bitmap bitmap);
    }

    private interface IndexListener extends CameraPageCallback {
        void onIndexChanged(int index);
    }
}
