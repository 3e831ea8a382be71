/*
 * Builds the teaching-line screen from stacked children: a line list at the back, a full-screen
 * page that slides up over it, and a white top bar with back button and theme line in front, plus
 * an error layer added on first use. Touches are read in dispatchTouchEvent before any child sees
 * them. A down event classifies the gesture, moves drag the page by changing its top and bottom
 * margins together, and a release either taps, toggles, or settles the page at one of two rest
 * positions, 0 or -maxMoveTop. The drag fraction also drives the list's glass overlay alpha and
 * the page's seek-bar arrow and text. One LineListener receives events from this view and from its
 * three children.
 */
package com.elnenor.camera.teacheline.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.teacheline.LineListener;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.ErrorPageView;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DefaultCropConfig;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.view.IconWord;

/**
 * 教学线 界面
 */

public class CameraLineUI extends FrameLayout {
    //界面背景
    protected FrameLayout topBar; //返回块
    public ThemeLineView themeLine;
    public PageLineView pageLine;  //界面主体
    public MoreLineView moreLine;
    protected FrameLayout errorLayer; //错误页面
    protected ErrorPageView errorPage;

    //一些标志位
    private boolean horizontalDrag; //横向滑动
    /**
     * Left-edge strip, in screen coordinates, where a mostly horizontal drag counts as going back;
     * built in initSizes.
     */
    private RectF dragArea;

    /**
     * Raw screen position of the current gesture's down event, copied from downRawX/downRawY only
     * on ACTION_DOWN.
     */
    private float downX;
    private float downY;
    /**
     * Despite the name, this holds the raw screen position of the event being dispatched right
     * now, refreshed at the start of every dispatchTouchEvent call.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Finger offset from the down point; on release, the sign of deltaY picks the settle direction
     * (negative means the finger went up).
     */
    private float deltaX;
    private float deltaY;
    /**
     * Page top at the down event; drags are applied relative to it, so the page follows the finger
     * from wherever it rested.
     */
    private float startPagerTop;
    /**
     * Upward travel of the page in pixels, from the seek bar's bottom to topOffset; while
     * dragging, the page top stays within [-maxMoveTop, 0].
     */
    private int maxMoveTop;
    /**
     * Screen y that the list position, the drag strip and maxMoveTop are all measured from.
     */
    private int topOffset;
    /**
     * Set once vertical travel passes touchSlop; after that, a horizontal-dominant move no longer
     * cancels the drag, and a release settles instead of toggling.
     */
    private boolean moved; //指等是否滑动了
    private int touchSlop; //触摸检测阈值
    private boolean tapCandidate; //手指落在线上
    private boolean slideCandidate; //可能是滑动，落在pagerLine区域
    private boolean expanded = false; //是否展开了
    private boolean ignoreGesture; //忽略的手势（多指操作）

    /**
     * May be null, so every call through it is guarded.
     */
    private LineListener callback;

    private DefaultCropConfig clickListener;

    /**
     * Order matters: the click listener must exist before initTopBar attaches it, and topOffset
     * must be known before the list is placed.
     */
    public CameraLineUI(@NonNull Context context) {
        super(context);
        initClickListener();
        initSizes();
        initViews();
    }

    private void initSizes() {
        // Example: with a translucent status bar of 60 px and fitHeight1920Ratio(409) returning
        // 409, topOffset is 469.
        topOffset = (DisplayUtils.translucentStatusBar ? DisplayUtils.statusBarHeight : 0) + DimensionScaler.fitHeight1920Ratio(409);
        // Runs from topOffset down to a scaled margin above the screen bottom, and is a scaled 40
        // wide at the left edge.
        dragArea = new RectF(0, topOffset, DimensionScaler.fitWidth1280(40), DisplayUtils.screenHeight - DimensionScaler.fitHeight1920Ratio(162));
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void initClickListener() {
        if (clickListener == null) {
            clickListener = new DefaultCropConfig() {
                @Override
                public void onClick(View v) {
                    // Only the back icon's id is handled; other ids fall through the switch.
                    int id = v.getId();
                    switch (id) {
                        case R.id.iv_back:
                            //返回
                            if (callback != null)
                                callback.onBackClicked();
                            break;
                    }
                }
            };
        }
    }

    private void initMoreLine() {
        // The list starts a scaled 90 above topOffset and fills the rest of the screen; because it
        // is added first, it lies beneath every later child.
        int top = topOffset - DimensionScaler.fitHeight1920Ratio(90),
                height = DisplayUtils.screenHeight - top;
        moreLine = new MoreLineView(getContext());
        // Clickable, so touches that reach it stop here instead of falling to views behind this
        // layout.
        moreLine.setClickable(true);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                height);
        params.topMargin = top;
        addView(moreLine, params);
    }

    /**
     * 主体界面
     */
    private void initPageLine() {
        // Padding pushes the page content below the top bar area, while the view itself stays
        // full-screen and is moved only through its margins.
        int top = (DisplayUtils.translucentStatusBar ? DisplayUtils.statusBarHeight : 0) + DimensionScaler.fitHeight1920Ratio(308);
        pageLine = new PageLineView(getContext());
        pageLine.setClickable(true);
        pageLine.setPadding(0, top, 0, 0);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(pageLine, params);
    }

    private int getMaxMoveTop() {
        // Also stores the result in maxMoveTop; e.g. a seek bar bottom of 1500 with topOffset 469
        // gives 1031 px of upward travel.
        maxMoveTop = pageLine.getSeekBarBottom() - topOffset;
        return maxMoveTop;
    }

    /**
     * 返回块
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initTopBar() {
        int statusBarHeight = 0, d160 = DimensionScaler.fitHeight1920Ratio(132);
        if (DisplayUtils.translucentStatusBar) {
            statusBarHeight = DisplayUtils.statusBarHeight;
        }
        // The bar height includes the status bar when the layout draws under it; the top padding
        // then keeps the back button below the status bar.
        int barHeight = statusBarHeight + d160;
        //背景块
        topBar = new FrameLayout(getContext());
        topBar.setPadding(0, statusBarHeight, 0, 0);
        topBar.setBackgroundColor(ThemeColors.getWhiteColor());
        topBar.setClickable(true); // as the lists below it: a finger on the bar stays on this page, off the camera's buttons beneath
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        addView(topBar, params);
        //返回块
        FrameLayout backLayout = new FrameLayout(getContext());
        LayoutParams backParams = new LayoutParams(
                DimensionScaler.fitWidth1280(152),
                DimensionScaler.fitHeight1920Ratio(132));
        topBar.addView(backLayout, backParams);
        //返回图标按钮
        ImageView backIcon = new ImageView(getContext());
        // This id is what the listener's switch matches to call onBackClicked.
        backIcon.setId(R.id.iv_back);
        backIcon.setImageResource(R.drawable.ic_back_camera_line_black);
        backIcon.setOnTouchListener(clickListener);
        backIcon.setPadding(DimensionScaler.fitWidth1280(44), DimensionScaler.fitWidth1280(24), DimensionScaler.fitWidth1280(24), DimensionScaler.fitWidth1280(24));
        LayoutParams backIconParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        backIconParams.gravity = Gravity.CENTER_VERTICAL;
        backLayout.addView(backIcon, backIconParams);
        // the back's word on its one-colour icon; a finger on it is a finger on the icon
        TextView backWord = IconWord.of(backIcon, R.string.back);
        CommonPage.actsAsIcon(backWord, backIcon);
        backWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        backWord.setTextColor(0xff222222);
        backWord.setPadding(DimensionScaler.fitWidth1280(44), 0, DimensionScaler.fitWidth1280(24), 0);
        backLayout.addView(backWord, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        //练习主题线条
        themeLine = new ThemeLineView(getContext());
        themeLine.setBackgroundColor(ThemeColors.getWhiteColor());
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(176));
        // Placed right under the bar, so the bar and this line together give the height below
        // which an expanded page still accepts slides.
        lineParams.topMargin = barHeight;
        addView(themeLine, lineParams);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        //教学线列表
        initMoreLine();
        //左右滑动的主体
        initPageLine();
        //顶部返回觉醒
        initTopBar();
        setBackgroundColor(ThemeColors.getWhiteColor());
    }

    private boolean isPageMidway() {
        // Uses the maxMoveTop taken at the latest down event.
        return pageLine.getTop() != -maxMoveTop && pageLine.getTop() != 0;
    }

    private void recordDownPosition() {
        // Raw coordinates are used throughout, so the hit tests on pageLine receive screen
        // positions.
        downX = downRawX;
        downY = downRawY;
        tapCandidate = false;
        slideCandidate = false;
        moved = false;
        ignoreGesture = false;
        deltaY = 0;
        // A touch on the pager counts as a possible tap only while collapsed; otherwise, a touch
        // in the bottom container may start a slide.
        if (!expanded && pageLine.isInsideViewPager(downX, downY)) {
            tapCandidate = true;
        } else if (pageLine.isInsideBottomContainer(downX, downY)) {
            if (expanded) {
                //展开状态下，只有顶部栏和主题线条以下的区域响应滑动
                if (downY > (topBar.getHeight() + themeLine.getHeight()))
                    slideCandidate = true;
            } else {
                slideCandidate = true;
            }
        }
        // Recomputed on each down, so drags and settling use the seek bar's current bottom.
        maxMoveTop = getMaxMoveTop();
        startPagerTop = pageLine.getTop();
    }


    private void toggleExpanded() {
        // The listener hears the target state before the 200 ms animation runs.
        if (callback != null)
            callback.onAnimationEnd(!expanded);
        if (expanded)
            expandAnimated(false);
        else
            expandAnimated(true);
    }

    /**
     * 拉起的确定线下左右滑动后，落定位置
     */
    private void settlePage(boolean b) {
        // b is true when the last move went up.
        if (callback != null)
            callback.onVisibilityChanged(b);
        if (b) {
            //拉起
            if (pageLine.getBottom() < DisplayUtils.screenHeight * 3 / 4) {
                expandAnimated(true);
            } else {
                expandAnimated(false);
            }
        } else {
            //降下
            if (pageLine.getBottom() > (DisplayUtils.screenHeight / 3)) {
                expandAnimated(false);
            } else {
                expandAnimated(true);
            }
        }
    }

    //主体控件落点
    private void handleMove(MotionEvent event) {
        // A second finger, or an earlier horizontal move, switches the gesture off until the next
        // down event.
        if (event.getPointerCount() <= 1 && !ignoreGesture) {
            // downRawX/downRawY hold the current position here, so these are offsets from the down
            // point.
            deltaY = downRawY - downY;
            deltaX = downRawX - downX;
            // A mostly horizontal move before any vertical drag is left to the children and
            // ignored here for the rest of the gesture.
            if (Math.abs(deltaX) > Math.abs(deltaY) && !moved) {
                ignoreGesture = true;
                return;
            } else {
                ignoreGesture = false;
                //可能是滑动,落在主体区域滑动
                if (slideCandidate) {
                    if (Math.abs(deltaY) > touchSlop) moved = true;
                    //可以上下拉动
                    setPagerTop(deltaY);
                    setSeekBarTop(deltaY);
                }
            }
        } else {
            ignoreGesture = true;
        }
    }

    private void handleUp(MotionEvent event) {
        //手指落线上，判断是否抬起的点距离未超过控件，则定义为点击事件
        if (tapCandidate && !expanded) {
            // A tap needs the finger to lift within 20 raw px of the down point on both axes; a
            // down at y 0 is not treated as a tap.
            if ((Math.abs(downX - event.getRawX()) < 20
                    && Math.abs(downY - event.getRawY()) < 20)
                    && downY != 0) {
                if (callback != null) {
                    callback.onLineTapped();
                    // Returns only when a listener took the tap; with no listener, the release
                    // falls through to the slide logic.
                    return;
                }
            }
        }
        // A touch on the container that never moved past the slop acts as a click that opens or
        // closes the page.
        if (slideCandidate && !moved && !ignoreGesture) {
            //主体控件落点+没有上下滑动，点击主体控件以上区域
            toggleExpanded();
        } else {
            // The page was released between its ends, so the direction of the last move decides
            // which settle rule applies; a page resting at an end only syncs the expanded flag.
            if (pageLine.getTop() != -maxMoveTop && pageLine.getTop() != 0) {
                if (deltaY < 0) {
                    settlePage(true);
                } else {
                    settlePage(false);
                }
            } else if (pageLine.getTop() == -maxMoveTop) {
                //拉起
                expanded = true;
            } else if (pageLine.getTop() == 0) {
                //下落
                expanded = false;
            }
        }
        // Cleared so that moves arriving without a fresh down cannot drag the page.
        slideCandidate = false;
    }

    /**
     * 主体控件弹起关闭动画
     */
    private void expandAnimated(boolean b) {
        // Always animated; setExpanded also notifies the listener and stores the flag.
        setExpanded(b, true);
    }

    private void applyExpanded(boolean expanded, boolean animated) {
        // Jumps straight to the end state: collapsed shows the arrow, the seek-bar text and the
        // overlay fully, while expanded hides all three.
        if (!animated) {
            int endValue;
            float seekArrowAngle, seekBarEndTextAlpha, seekBgAlpha;
            if (expanded) {
                // Raised by the screen height minus topOffset.
                endValue = topOffset - DisplayUtils.screenHeight;
                seekArrowAngle = 0;
                seekBarEndTextAlpha = 0;
                seekBgAlpha = 0;
            } else {
                endValue = 0;
                seekArrowAngle = 1;
                seekBarEndTextAlpha = 1;
                seekBgAlpha = 1;
            }
            FrameLayout.LayoutParams pLp = (FrameLayout.LayoutParams) pageLine.getLayoutParams();
            pLp.topMargin = endValue;
            // bottomMargin mirrors topMargin, so the full-screen page moves as a whole instead of
            // shrinking.
            pLp.bottomMargin = -endValue;
            pageLine.setLayoutParams(pLp);
            pageLine.setSeekBarArrowAngle(seekArrowAngle);
            pageLine.setSeekBarTextAlpha(seekBarEndTextAlpha);
            moreLine.setMoreLineBgAlpha(seekBgAlpha);
            if (seekBgAlpha > 0) {
                pageLine.setSeekBarTextVisible(true);
            } else {
                pageLine.setSeekBarTextVisible(false);
            }
        } else {
            FrameLayout.LayoutParams pLp = (FrameLayout.LayoutParams) pageLine.getLayoutParams();
            ValueAnimator va;
            int endValue;
            if (expanded) {
                endValue = -getMaxMoveTop();
            } else {
                endValue = 0;
            }
            // Starts from the current margin, so a release midway animates only the remaining
            // distance over 200 ms.
            va = ValueAnimator.ofInt(pLp.topMargin, endValue);
            va.setDuration(200).start();
            final int targetValue = endValue;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (int) animation.getAnimatedValue();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageLine.getLayoutParams();
                    lp.topMargin = val;
                    lp.bottomMargin = -val;
                    pageLine.setLayoutParams(lp);
                    float bgAlpha;
                    // The same alpha curves as setPagerTop, but chosen by the target: opening uses
                    // the collapsed-side curve and closing uses the expanded-side one.
                    if (targetValue != 0) {
                        bgAlpha = 1 - Math.abs(val) / (maxMoveTop / 2f);
                        if (bgAlpha < 0) bgAlpha = 0;
                    } else {
                        bgAlpha = (maxMoveTop - Math.abs(val)) / ((float) maxMoveTop / 2);
                        if (bgAlpha > 1)
                            bgAlpha = 1;
                    }
                    moreLine.setMoreLineBgAlpha(bgAlpha);
                    // Arrow and text alpha follow setSeekBarTop's formulas.
                    float arrowAngle = 1 - Math.abs(val) * 1f / maxMoveTop;
                    if (arrowAngle < 0) arrowAngle = 0;
                    pageLine.setSeekBarArrowAngle(arrowAngle);
                    float textAPlha = (arrowAngle - 0.7f) / 0.3f;
                    if (textAPlha < 0) textAPlha = 0;
                    pageLine.setSeekBarTextAlpha(textAPlha);
                    // Here the text visibility follows the overlay alpha rather than the text
                    // alpha.
                    if (bgAlpha > 0) {
                        pageLine.setSeekBarTextVisible(true);
                    } else {
                        pageLine.setSeekBarTextVisible(false);
                    }
                }
            });
            va.start();
        }
    }

    /**
     * 根据滑动距离移动主体界面
     */
    private void setPagerTop(float delta) {
        FrameLayout.LayoutParams pLp = (FrameLayout.LayoutParams) pageLine.getLayoutParams();
        // Clamped to the page's travel, [-maxMoveTop, 0].
        float pagerTopMargin = startPagerTop + delta;

        if (pagerTopMargin <= -maxMoveTop) {
            pagerTopMargin = -maxMoveTop;
        } else if (pagerTopMargin >= 0) {
            pagerTopMargin = 0;
        }
        float bg = 0;

        if (!expanded) {
            //纯色透明渐变
            bg = 1 - Math.abs(pagerTopMargin) * 1f / (maxMoveTop / 2f);
            if (bg < 0) bg = 0;
        } else {
            //纯色透明渐变
            bg = (maxMoveTop - Math.abs(pagerTopMargin)) * 1f / ((float) maxMoveTop / 2);
            if (bg > 1)
                bg = 1;
        }
        moreLine.setMoreLineBgAlpha(bg);
        pLp.topMargin = (int) pagerTopMargin;
        pLp.bottomMargin = -pLp.topMargin;
        pageLine.setLayoutParams(pLp);
    }

    private void setSeekBarTop(float delta) {
        // Repeats setPagerTop's clamp, so both work on the same margin.
        float pagerTopMargin = startPagerTop + delta;

        if (pagerTopMargin <= -maxMoveTop) {
            pagerTopMargin = -maxMoveTop;
        } else if (pagerTopMargin >= 0) {
            pagerTopMargin = 0;
        }
        // The arrow runs linearly from 1 at rest to 0 when fully raised; text alpha is positive
        // only above 0.7 (angle 0.85 gives 0.5), so the text fades within the first 30% of travel.
        float arrowAngle = 1 - Math.abs(pagerTopMargin) * 1f / maxMoveTop;
        if (arrowAngle < 0) arrowAngle = 0;
        pageLine.setSeekBarArrowAngle(arrowAngle);
        float seekBarTextAlpha = (arrowAngle - 0.7f) / 0.3f;
        if (seekBarTextAlpha < 0) seekBarTextAlpha = 0;
        pageLine.setSeekBarTextAlpha(seekBarTextAlpha);
        if (seekBarTextAlpha > 0) {
            pageLine.setSeekBarTextVisible(true);
        } else {
            pageLine.setSeekBarTextVisible(false);
        }
    }


    /**
     * 回收资源
     */
    public void recycle() {
        if (themeLine != null) {
            themeLine.clearScrollListeners();
        }

        if (pageLine != null) {
            pageLine.release();
        }

        if (moreLine != null) {
            moreLine.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stored first on every event, so the handlers below read the current raw position.
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                recordDownPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                //左侧边缘横向滑动，视为返回
                if (dragArea.contains(downX, downY)) {
                    float dx = downRawX - downX;
                    float dy = downRawY - downY;
                    if ((Math.abs(dx) > touchSlop && (Math.abs(dx) > Math.abs(dy)))) {
                        horizontalDrag = true;
                        return true;
                    }
                }
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished edge drag ends as a back action, and a cancel counts as well.
                if (horizontalDrag) {
                    horizontalDrag = false;
                    if (callback != null)
                        callback.onBackClicked();
                    return true;
                }
                handleUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger disables move handling until the next down event.
                ignoreGesture = true;
                break;
        }

        // While the page rests midway, the event is consumed and not passed to the children, so
        // they cannot react during a drag or a settle.
        return isPageMidway() || super.dispatchTouchEvent(event);
    }

    public void showError(boolean show) {
        if (show) {
            if (errorLayer == null) {
                // Same height as the top bar, so the error layer covers the theme line and the
                // page but leaves the back button uncovered.
                int statusBarHeight = 0, d160 = DimensionScaler.fitHeight1920Ratio(132);
                if (DisplayUtils.translucentStatusBar) {
                    statusBarHeight = DisplayUtils.statusBarHeight;
                }
                int top = statusBarHeight + d160;
                // Built on the first show and added last, so it draws over all earlier children;
                // later calls only toggle its visibility.
                errorLayer = new FrameLayout(getContext());
                errorLayer.setBackgroundColor(ThemeColors.getWhiteColor());
                LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.topMargin = top;
                addView(errorLayer, params);
                errorPage = new ErrorPageView(getContext());
                FrameLayout.LayoutParams errorPageParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                errorPageParams.gravity = Gravity.CENTER;
                errorLayer.addView(errorPage, errorPageParams);
            }
            errorLayer.setVisibility(VISIBLE);
            errorPage.setLoading(Boolean.TRUE);
        } else {
            // Hiding before any show does nothing.
            if (errorLayer != null) {
                errorPage.setLoading(Boolean.FALSE);
                errorLayer.setVisibility(GONE);
            }
        }
    }

    public void setExpanded(boolean expanded, boolean animated) {
        // The listener hears the new state first; the flag is stored right after the animation
        // starts, not when it ends.
        if (callback != null)
            callback.onMoreLineToggled(expanded);
        applyExpanded(expanded, animated);
        this.expanded = expanded;
    }

    public void setCallback(LineListener callback) {
        this.callback = callback;
        // The same listener is handed to each child, so all events reach one place.
        if (themeLine != null)
            themeLine.setCallback(callback);
        if (pageLine != null)
            pageLine.setCallback(callback);
        if (moreLine != null)
            moreLine.setCallback(callback);
    }
}
