package com.elnenor.camera;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.hardware.Camera.CameraInfo;
import android.support.annotation.IntRange;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.garmevio.image.PocoFace;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;
import com.elnenor.camera.filter.FilterResLoader;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterSorter;
import com.elnenor.camera.widget.BrightnessBar;
import com.elnenor.camera.widget.CameraFilterView;
import com.elnenor.camera21.R;
import com.elnenor.cameralib.callback.CameraAllCallback;
import com.elnenor.cameralib.callback.CameraCallback;
import com.elnenor.cameralib.render.DetectFaceCallback;
import com.elnenor.cameralib.render.ScreenShotCallback;
import com.elnenor.cameralib.v2.CameraHandler;
import com.elnenor.gldraw.MyCameraRenderView;
import com.elnenor.gldraw.MyRenderManager;
import com.elnenor.render.RenderHelper;
import com.elnenor.render.RenderRunnable;
import com.elnenor.render.RenderThread;
import com.elnenor.resource.FilterResMgr;
import com.elnenor.resource.FilterResource;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.PhotoUtils;
import com.elnenor.utils.ScreenUtils;
import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.Timer;

@SuppressLint("ViewConstructor")
public class CameraPage extends AbsCameraPage implements PermissionCallback,
        CameraUiCallback, TeachLineListener,
        CameraAllCallback, CameraCallback, DetectFaceCallback<PocoFace>,
        ScreenShotCallback {
    private static final int CAMERA_PREVIEW_DEGREE = 90;
    /**
     * Static, so the chosen side is shared by every instance and outlives a single page; it starts
     * on the front camera.
     */
    private static int cameraFacing = CameraInfo.CAMERA_FACING_FRONT;

    private CameraCaptureData uiHandler;

    private MyCameraRenderView renderView;

    private int previewWidth;
    private int previewHeight;
    private int bottomSpace;
    private boolean isPreviewing;
    private boolean canTakePicture = false;
    private boolean capturing = false;

    private int cameraLineVisibility = View.VISIBLE;
    boolean isReady;

    private int lastRatioMode = -1;
    private int lastModeIndex = -1;

    /**
     * Runs on the render thread. A null filter is passed through to setColorRes as is, and
     * liquefying is turned on only when a filter is present and its m_blur flag is set.
     */
    private static class ColorFilterRunnable implements RenderRunnable<MyRenderManager> {
        public FilterResource filter;

        @Override
        public void run(RenderThread thread, MyRenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setColorRes(filter);
                renderManager.setLiquefyingEnable(filter != null && filter.m_blur);
            }
        }
    }

    /**
     * Expected range is 0 to 100, as the annotation states.
     */
    private static class ColorAlphaRunnable implements RenderRunnable<MyRenderManager> {
        @IntRange(from = 0, to = 100)
        public int alpha;

        @Override
        public void run(RenderThread thread, MyRenderManager renderManager) {
            if (renderManager != null) {
                renderManager.setColorResAlpha(alpha);
            }
        }
    }


    private int cameraPreviewRatio;


    private RelativeLayout.LayoutParams layoutParams;

    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;

    private int bottomMaskHeight;

    private int bottomOffset;

    private float bottomPercent;
    private float mScaleX;
    private boolean filterHideRequested;
    private GestureDetector gestureDetector;
    private float mDownX;
    private float mDownY;

    private int cameraRealHeadMaskH;

    private ImageView backgroundView;

    private BrightnessBar brightnessBar;
    private float mBrightness;

    private TextView filterNameText;
    private ImageView cameraLineButton;
    private ImageView mIvSwitchCamera;
    private int mLensA;

    private Timer countdownTimer;

    private CameraFilterView filterView;
    private FilterSorter filterAdapter;
    private int cameraLineIndex;
    private ArrayList<FilterAdapter.ItemInfo> filterItems;
    private FilterResource currentFilter;

    private int filterAlpha;
    private int filterId;

    private float startX;
    private float startY;

    private float endX;
    private float endY;

    private ImageView flashIcon;

    private boolean isDragging;
    private boolean isFocusTouched = false;
    private boolean isExposureTouched = false;

    private boolean filterDarked;
    private boolean blurEnabled;

    private int defaultRotation = CAMERA_PREVIEW_DEGREE;
    private int baseDegree = CAMERA_PREVIEW_DEGREE;

    private boolean flagD = true;

    private int flashIndex = 0;
    private int mCountAd = 0;

    /**
     * Reads the stored preview correction for the current side, defaulting to 90 when no tag
     * exists. Integer.parseInt throws NumberFormatException if the stored text is not an integer.
     */
    private int getPreviewPatchDegree() {
        int degrees = 90;
        if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
            String str = TagMgr.GetTagValue(this.getContext(),
                    "camera_previewpatch_1");
            if (str != null) {
                degrees = Integer.parseInt(str);
            }
            return degrees;
        } else if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
            String str = TagMgr.GetTagValue(this.getContext(),
                    "camera_previewpatch_0");
            if (str != null) {
                degrees = Integer.parseInt(str);
            }
            return degrees;
        }

        return 90;
    }

    /**
     * Same lookup as the preview correction, but for the picture and with a default of 0.
     */
    public int getPicturePatchDegree() {
        int degrees = 0;
        if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
            String str = TagMgr.GetTagValue(this.getContext(),
                    "camera_picturepatch_1");
            if (str != null) {
                degrees = Integer.parseInt(str);
            }
            return degrees;
        } else if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
            String str = TagMgr.GetTagValue(this.getContext(),
                    "camera_picturepatch_0");
            if (str != null) {
                degrees = Integer.parseInt(str);
            }
            return degrees;
        }

        return 0;
    }

    /**
     * The key suffix follows the CameraInfo constants: 0 is the back camera and 1 the front. These
     * are the same keys the two getters read, so the values saved here become the corrections used
     * on the next lookup. Save persists all tags at once.
     */
    private void savePatchDegrees() {
        if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
            TagMgr.SetTagValue(getContext(), "camera_previewpatch_0", "" + flashIndex);
            TagMgr.SetTagValue(getContext(), "camera_picturepatch_0", "" + mCountAd);
        } else if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
            TagMgr.SetTagValue(getContext(), "camera_previewpatch_1", "" + flashIndex);
            TagMgr.SetTagValue(getContext(), "camera_picturepatch_1", "" + mCountAd);
        }
        TagMgr.getInstance().Save(getContext());
    }


    /**
     * When keepAlpha is false nothing is written or applied. A filterAlpha of -1 leaves the
     * filter's own m_alpha unchanged.
     */
    private void applyFilterSettings(boolean keepAlpha) {
        if (!keepAlpha) {
            return;
        }

        if (filterAlpha != -1 && currentFilter != null) {
            currentFilter.m_alpha = filterAlpha;
        }
        if (currentFilter != null) {
            currentFilter.m_blur = blurEnabled;
            currentFilter.m_vignette = filterDarked;
        }
        applyFilterToRender(currentFilter);
    }

    private void setupRenderCallbacks() {
        if (renderView != null) {
            // The callbacks are registered later, on the render thread, but updateRenderRatio
            // below runs right away on the calling thread without waiting for them.
            renderView.queueEvent(new RenderRunnable<MyRenderManager>() {
                @Override
                public void run(RenderThread thread, MyRenderManager renderManager) {
                    if (thread != null) {
                        thread.setDetectFaceCallback(CameraPage.this);
                        thread.setScreenShotCallback(CameraPage.this);
                    }
                    if (renderManager != null) {
                        renderManager.setStickerEnable(false);
                    }
                }
            });
            updateRenderRatio();
        }
    }

    /**
     * Touches are handled only inside a vertical band over the preview. The top edge is never
     * above the HeightPxxToPercent(132) limit, and it is pushed further down by the status bar on
     * notched screens. The bottom edge is pulled up when bottomOffset reaches the full screen
     * height.
     */
    private void handleTouch(MotionEvent event, float x, float y) {
        // Only touches between the top and bottom limits of the preview are handled
        int top = mLensA + cameraRealHeadMaskH;
        if (top < ScreenUtils.HeightPxxToPercent(132)) {
            top = ScreenUtils.HeightPxxToPercent(132);
            if (ShareData.m_HasNotch) {
                top += ShareData.m_realStatusBarHeight;
            }
        }
        int bottom = mLensA + cameraRealHeadMaskH + bottomOffset;
        int bottomLimit = bottomOffset >= ShareData.m_screenRealHeight
                ? bottom - ScreenUtils.HeightPxxToPercent(480) : bottom;
        if (!(y < top) && !(y > bottomLimit)) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        handleTouchUp(e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        toggleCamera(cameraFacing);
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        handleScroll(e2.getX(), e2.getY(), distanceX, distanceY);
                        return false;
                    }
                });
            }
            // Taps, double taps and consumed gestures stop here. onScroll returns false, so drags
            // still go on to the down and up handling below.
            if (gestureDetector.onTouchEvent(event)) {
                return;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                prepareTouchDown(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A swipe counts as a filter switch only when the horizontal travel beats the
                // vertical and exceeds WidthPxxToPercent(30). It must also not have begun on the
                // focus or exposure indicator, and must not follow a cancelled countdown.
                if (!filterHideRequested && Math.abs(mDownX - x) > Math.abs(mDownY - y)
                        && Math.abs(mDownX - x) > ScreenUtils.WidthPxxToPercent(30)
                        && !isFocusTouched && !isExposureTouched) {
                    if (flashIcon.getVisibility() == View.VISIBLE || cameraLineButton.getVisibility() == View.VISIBLE) {
                        flashIcon.setVisibility(View.GONE);
                        cameraLineButton.setVisibility(View.GONE);
                    }
                    if (brightnessBar != null && brightnessBar.getVisibility() == View.VISIBLE) {
                        brightnessBar.SetVisibility(View.GONE);
                    }
                    switchFilterBySwipe(x);
                } else {
                    hideFilterView();
                }
                startBrightnessAnim();
                playIndicatorAnimation();
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_点击镜头对焦);
            }
            return;
        }
        // Touches outside the band still replay the indicator animations and clear the per-gesture
        // flags.
        startBrightnessAnim();
        playIndicatorAnimation();
        isFocusTouched = false;
        isExposureTouched = false;
        filterHideRequested = false;
    }

    /**
     * A running countdown makes this touch cancel it and nothing more. filterHideRequested stays
     * true until the gesture ends, which blocks the tap and swipe handling.
     */
    private void prepareTouchDown(float x, float y) {
        isFocusTouched = false;
        isExposureTouched = false;
        filterHideRequested = false;
        if (countdownTimer != null) {
            filterHideRequested = true;
            cancelCountdown();
        }
        hideBasicSettings();
        if (filterHideRequested) {
            return;
        }
        // A true result means the touch was used to close the beauty panel.
        if (hideBeautyShapeView()) {
            return;
        }

        if (flashIcon.getVisibility() == View.VISIBLE || cameraLineButton.getVisibility() == View.VISIBLE) {
            if (flashIcon.getAnimation() != null) {
                flashIcon.getAnimation().setAnimationListener(null);
                flashIcon.clearAnimation();
            }
            if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
                flashIcon.setVisibility(View.VISIBLE);
            } else {
                flashIcon.setVisibility(View.GONE);
            }
            if (cameraLineButton.getAnimation() != null) {
                cameraLineButton.getAnimation().setAnimationListener(null);
                cameraLineButton.clearAnimation();
            }
            cameraLineButton.setVisibility(View.VISIBLE);
            // cameraLineButton is tested first, so where the two views overlap a touch is taken as
            // an exposure drag. The flash icon counts only while it is visible.
            if (PhotoUtils.inRangeOfView(cameraLineButton, x, y)) {
                isFocusTouched = false;
                isExposureTouched = true;
            } else if (PhotoUtils.inRangeOfView(flashIcon, x, y) && flashIcon.getVisibility() == View.VISIBLE) {
                isFocusTouched = true;
                isExposureTouched = false;
            }
        }
    }

    /**
     * While an indicator is being dragged, pending messages 23 and 33 are dropped and 23 is queued
     * again 250 ms after each move. It therefore fires only once dragging pauses. Otherwise a
     * mostly vertical scroll adjusts the brightness bar.
     */
    private void handleScroll(float currentX, float currentY, float distanceX, float distanceY) {
        if (isFocusTouched || isExposureTouched) {
            isDragging = true;
            if (uiHandler != null) {
                uiHandler.removeMessages(23);
                uiHandler.removeMessages(33);
            }
            if (isExposureTouched) {
                // The front camera never shows flashIcon, so a drag on either indicator moves
                // cameraLineButton.
                if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
                    cameraLineButton.setVisibility(View.VISIBLE);
                    moveBrightnessView(currentX, currentY);
                    flashIcon.setVisibility(View.GONE);
                } else {
                    cameraLineButton.setVisibility(View.VISIBLE);
                    moveBrightnessView(currentX, currentY);
                }
            } else if (isFocusTouched) {
                if (cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
                    cameraLineButton.setVisibility(View.VISIBLE);
                    moveBrightnessView(currentX, currentY);
                    flashIcon.setVisibility(View.GONE);
                } else if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
                    flashIcon.setVisibility(View.VISIBLE);
                    moveFocusView(currentX, currentY);
                }
            }
            if (uiHandler != null) {
                uiHandler.sendEmptyMessageDelayed(23, 250);
            }
        } else if (Math.abs(distanceY) > Math.abs(distanceX)) {
            dragBrightnessBar(distanceY);
        }
    }

    /**
     * If isTouchToTaken is false, a confirmed single tap places the indicators. If it is true, the
     * tap fires the shutter, but only when it lands away from the WidthPxxToPercent(25) side
     * edges, isPreviewing is true and canTakePicture is false.
     */
    private void handleTouchUp(float x, float y) {
        if (!filterHideRequested) {
            if (!isTouchToTaken) {
                isDragging = true;
                if (uiHandler != null) {
                    uiHandler.removeMessages(23);
                    uiHandler.removeMessages(33);
                }
                if (!isFocusTouched && !isExposureTouched) {
                    if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
                        flashIcon.setVisibility(View.VISIBLE);
                        moveFocusView(x, y);
                    } else {
                        flashIcon.setVisibility(View.GONE);
                    }
                    cameraLineButton.setVisibility(View.VISIBLE);
                    moveBrightnessView(x, y);
                }
                showBrightnessBar();
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(23, 250);
                }
            } else if (x > ScreenUtils.WidthPxxToPercent(25)
                    && x < ShareData.m_screenRealWidth - ScreenUtils.WidthPxxToPercent(25)) {
                if (!isPreviewing || canTakePicture) {
                    return;
                }
                onShutterClick();
            }
        }
        startBrightnessAnim();
        playIndicatorAnimation();
        isFocusTouched = false;
        isExposureTouched = false;
        filterHideRequested = false;
    }

    /**
     * When the preview is taller than 16:9, x is squeezed into the centred band the camera
     * actually covers. Example: width 1080 and height 2340 give a ratio of about 2.167, so
     * width_ratio is about 0.8205 and x maps to x * 0.8205 + 96.9 (0 becomes 97 and 1080 becomes
     * 983). Otherwise, on notched screens, y is shifted up by mLensA instead. The two adjustments
     * never both apply.
     */
    private void setCameraFocus(float focusX, float focusY,
                                float exposureX, float exposureY) {
        CameraHandler handler = RenderHelper.getCameraHandler();
        if (handler != null) {
            if (mBrightness > 1.7777778f) {
                float width_ratio = 1.7777778f / mBrightness;
                focusX = focusX * width_ratio + previewWidth * (1f - width_ratio) / 2f;
                exposureX = exposureX * width_ratio + previewWidth * (1f - width_ratio) / 2f;
            } else if (ShareData.m_HasNotch) {
                focusY -= mLensA;
                exposureY -= mLensA;
            }
            handler.setFocusAndMeteringArea(focusX, focusY, exposureX, exposureY,
                    RenderHelper.sCameraFocusRatio);
        }
    }

    /**
     * The sort order is built once, on the first swipe. A rightward swipe (finger ending right of
     * mDownX) moves to the previous filter and a leftward one to the next. Both wrap around: with
     * 5 filters, index 4 + 1 becomes 0 and 0 - 1 becomes 4.
     */
    private void switchFilterBySwipe(float currentX) {
        if (filterItems != null && filterItems.size() > 1) {
            if (filterAdapter == null) {
                filterAdapter = new FilterSorter();
                filterAdapter.sortIndex(filterItems);
            }
            cameraLineIndex = filterAdapter.getPositionByFilterId(filterId);
            if (mDownX - currentX < 0) {
                cameraLineIndex = cameraLineIndex - 1;
            } else if (mDownX - currentX > 0) {
                cameraLineIndex = cameraLineIndex + 1;
            }
            int size = filterAdapter.getSize();
            if (cameraLineIndex >= size) {
                cameraLineIndex = 0;
            } else if (cameraLineIndex < 0) {
                cameraLineIndex = size - 1;
            }
            // Catches an empty list, where the wrap leaves the index at size - 1, which is -1.
            if (size == 0 || cameraLineIndex >= size || cameraLineIndex < 0) {
                return;
            }
            filterId = filterAdapter.getFilterIdByIndex(cameraLineIndex);
            currentFilter = FilterResLoader.GetFilterResById(getContext(), filterItems, filterId);
            // Lookup falls back in order: the item list, then the original filter for id 0, then
            // the resource manager.
            if (currentFilter == null) {
                if (filterId == 0) {
                    currentFilter = FilterResLoader.GetOriginalFilterRes();
                } else {
                    currentFilter = FilterResMgr.getInstance().GetFilter(getContext(), filterId);
                }
            }
            // Blur and vignette come from the filter view when it exists, otherwise from the
            // stored flags.
            if (filterView != null) {
                filterView.SetSelectByUri(filterId, false);
                if (currentFilter != null) {
                    currentFilter.m_blur = filterView.isBlured;
                    currentFilter.m_vignette = filterView.isDarked;
                    filterView.updateSeekBar(currentFilter.m_alpha);
                }
            } else if (currentFilter != null) {
                currentFilter.m_blur = blurEnabled;
                currentFilter.m_vignette = filterDarked;
            }
            if (currentFilter != null) {
                setCurrentFilter(currentFilter, true);
            }
            MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_左右划切换滤镜);
        }
    }

    private void showToast(String msg) {
        filterNameText.setText(msg);
        filterNameText.setVisibility(View.VISIBLE);
        // The text is visible while the animation runs and is set to GONE when it ends.
        AnimaUtils.showToast(filterNameText, 150, 1.3f, 1.0f, 250, 1000,
                1.0f, 0.0f, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        filterNameText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        filterNameText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
    }

    /**
     * Each visible indicator gets a short scale pulse. Only when cameraLineButton is visible does
     * the fade follow, and it ends with both views set to GONE. If only flashIcon is visible, it
     * pulses but stays shown.
     */
    private void playIndicatorAnimation() {
        if (flashIcon.getVisibility() == View.VISIBLE) {
            AnimaUtils.scaleANIM(flashIcon, 1.1f, 1.0f, 100, false, null);
        }
        if (cameraLineButton.getVisibility() == View.VISIBLE) {
            AnimaUtils.scaleANIM(cameraLineButton, 1.1f, 1.0f, 100, false,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (flashIcon.getVisibility() == View.VISIBLE) {
                                AnimaUtils.alphaANIM(flashIcon, 300, 1000,
                                        1.0f, 0.0f, false, null);
                            }
                            AnimaUtils.alphaANIM(cameraLineButton, 300, 1000,
                                    1.0f, 0.0f, false,
                                    new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(
                                                Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(
                                                Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(
                                                Animation animation) {
                                            cameraLineButton
                                                    .setVisibility(View.GONE);
                                            flashIcon
                                                    .setVisibility(View.GONE);
                                        }
                                    });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
        }
    }

    /**
     * The icon jumps straight to the touch point on its first placement (startX still 0) and
     * during a drag. Otherwise it slides there over 150 ms from its current position. Margins
     * centre the icon on the point: a 60 px wide icon touched at x 500 gets a left margin of 470.
     */
    private void moveFocusView(float currentX, float currentY) {
        if (startX == 0 || isFocusTouched || isExposureTouched) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flashIcon
                    .getLayoutParams();
            layoutParams.setMargins((int) (currentX - flashIcon.getWidth() / 2f),
                    (int) (currentY - flashIcon.getHeight() / 2f),
                    -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
            flashIcon.setLayoutParams(layoutParams);
        } else {
            final int x0 = flashIcon.getLeft();
            final int y0 = flashIcon.getTop();
            final float x1 = currentX;
            final float y1 = currentY;
            AnimaUtils
                    .valueAnimaFloat(150, 0, 1,
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {
                                    float f = (float) animation
                                            .getAnimatedValue();
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flashIcon
                                            .getLayoutParams();
                                    layoutParams.setMargins((int) (x0 + f
                                            * (x1 - flashIcon.getWidth() / 2f - x0)),
                                            (int) (y0 + f
                                                    * (y1 - flashIcon.getHeight()
                                                    / 2f - y0)),
                                            -ShareData.m_screenRealWidth,
                                            -ShareData.m_screenRealHeight);
                                    flashIcon.requestLayout();
                                }
                            });
        }
        // Remembered for the startX == 0 test above, so a touch at exactly x 0 is treated as a
        // first placement.
        startX = currentX;
        startY = currentY;
    }

    /**
     * Same placement rule as moveFocusView, applied to cameraLineButton and keyed on endX.
     */
    private void moveBrightnessView(float currentX, float currentY) {
        if (endX == 0 || isExposureTouched || isFocusTouched) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraLineButton
                    .getLayoutParams();
            layoutParams.setMargins((int) (currentX - cameraLineButton
                            .getWidth() / 2f),
                    (int) (currentY - cameraLineButton.getHeight() / 2f),
                    -ShareData.m_screenRealWidth, -ShareData.m_screenRealHeight);
            cameraLineButton.setLayoutParams(layoutParams);
        } else {
            final int x0 = cameraLineButton.getLeft();
            final int y0 = cameraLineButton.getTop();
            final float x1 = currentX;
            final float y1 = currentY;
            AnimaUtils
                    .valueAnimaFloat(150, 0, 1,
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {
                                    float f = (float) animation
                                            .getAnimatedValue();
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraLineButton
                                            .getLayoutParams();
                                    layoutParams
                                            .setMargins(
                                                    (int) (x0 + f
                                                            * (x1
                                                            - cameraLineButton
                                                            .getWidth()
                                                            / 2f - x0)),
                                                    (int) (y0 + f
                                                            * (y1
                                                            - cameraLineButton
                                                            .getHeight()
                                                            / 2f - y0)),
                                                    -ShareData.m_screenRealWidth,
                                                    -ShareData.m_screenRealHeight);
                                    cameraLineButton
                                            .requestLayout();
                                }
                            });
        }
        endX = currentX;
        endY = currentY;
    }

    private void setupPreview() {
        // Holds the preview height-to-width ratio, which setCameraFocus and the 16:9 checks below
        // rely on. Both previewWidth and previewHeight must be set before this call.
        mBrightness = previewHeight * 1.0f / previewWidth;
        backgroundView.setBackgroundColor(getResources().getColor(R.color.black));
        // Must be set before setPictureSize below, which reads it.
        RenderHelper.sCameraPictureSizeType = 3400;
        // The render view is created and added only once; later calls just resize it and move it
        // down by mLensA.
        if (renderView == null) {
            renderView = new MyCameraRenderView(getContext());
            layoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            layoutParams.topMargin = mLensA;
            contentLayout.addView(renderView, layoutParams);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) renderView.getLayoutParams();
            layoutParams.width = previewWidth;
            layoutParams.height = previewHeight;
            layoutParams.topMargin = mLensA;
            renderView.setLayoutParams(layoutParams);
        }
        if (mBrightness > 1.7777778f) {
            // Previews taller than 16:9 are rendered at width * 16 / 9, so a width of 1080 gives a
            // height of 1920.
            renderView.setPreviewSize(previewWidth, (int) (previewWidth * 1.7777778f), bottomSpace);
        } else {
            renderView.setPreviewSize(previewWidth, previewHeight, bottomSpace);
        }
        if (RenderHelper.sCameraThread != null) {
            RenderHelper.sCameraThread.setCameraCallback(this);
            RenderHelper.sCameraThread.setCameraAllCallback(this);
        }
        CameraHandler handler = RenderHelper.getCameraHandler();
        if (handler == null) {
            return;
        }
        int height = previewHeight;
        // A cameraPreviewRatio of 0 requests a 16:9 size from the camera whatever the view height
        // is.
        if (cameraPreviewRatio == 0) {
            height = (int) (previewWidth * 1.7777778f);
        }
        handler.setPreviewSize(previewWidth, height, bottomSpace);
        handler.setPictureSize(previewWidth, height, RenderHelper.sCameraPictureSizeType);
        // Opens the requested side if a different camera is currently open, and reopens the
        // current one otherwise.
        if (handler.getCamera() != null && handler.getCamera().getCurrentCameraId() != cameraFacing) {
            handler.openCamera(cameraFacing);
        } else {
            handler.reopenCamera();
        }
        // The same corrected degree goes to the camera here and to the renderer on its own thread,
        // so the two stay aligned.
        defaultRotation = getPreviewPatchDegree();
        handler.setPreviewOrientation(defaultRotation);
        if (renderView != null) {
            renderView.runOnRenderHandler(new RenderRunnable<MyRenderManager>() {
                @Override
                public void run(RenderThread thread, MyRenderManager renderManager) {
                    if (renderManager != null) {
                        renderManager.setPreviewDegree(defaultRotation, isFront);
                    }
                }
            });
        }
    }

    private void rotateCameraIcon() {
        if (mIvSwitchCamera != null) {
            // The animation always runs from 0 to -180, so each switch starts from the upright
            // pose.
            ObjectAnimator oa = ObjectAnimator.ofFloat(mIvSwitchCamera, "rotation", new float[]{0, -180});
            oa.setDuration(250);
            oa.start();
        }
    }

    /**
     * The new side is derived from the facing argument, not re-read from the field. Without a
     * camera handler, nothing changes except the statistics event sent below.
     */
    private void toggleCamera(int facing) {
        flashIcon.setVisibility(View.GONE);
        cameraLineButton.setVisibility(View.GONE);
        final CameraHandler handler = RenderHelper.getCameraHandler();
        if (handler != null) {
            backgroundView.setBackgroundColor(getResources().getColor(R.color.black));
            handler.switchCamera();
            cameraFacing = (facing == CameraInfo.CAMERA_FACING_BACK) ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK;
            isFront = (cameraFacing == CameraInfo.CAMERA_FACING_FRONT);
            // While this stays false, a tap-to-shoot touch in handleTouchUp does not fire the
            // shutter.
            isPreviewing = false;
            if (isFront) {
                MyBeautyStat.onClickByRes(R.string.拍照页_拍照页_切换至前置);
            }
        }
        StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.拍摄_镜头切换)),
                getResources().getResourceEntryName(R.integer.拍摄_镜头切换));
    }
}
