/*
 * Builds a full-width page of teaching-line templates: a white backdrop, a ViewPager backed by
 * MyPagerAdapterV2, a capture bar, and a bottom strip with an arrow and a "more" label, all
 * created in the constructor. Page swipes report the selected index to the LineListener, and once
 * the scroll settles the item at currentPosition is put back to mode 0. animatePage flips the
 * pager in two chained 3D rotation halves and switches the current item's mode between them, while
 * the animating flag and the started-but-not-ended checks refuse overlapping flips. A faces tips
 * overlay is created on its first show and after that is only toggled.
 */
package com.elnenor.camera.teacheline.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.adapter.MyPagerAdapterV2;
import com.elnenor.camera.teacheline.LineListener;
import com.elnenor.camera.widget.MoreLineExpandedArrow;
import com.elnenor.camera.widget.ScreenCapAndUseView;
import com.elnenor.camera21.R;
import com.elnenor.edit.widget.portrait.FacesTipsView;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 范本线 PageView
 */
public class PageLineView extends FrameLayout {

    private ViewPager viewPager;
    private MyPagerAdapterV2 adapter;
    public ScreenCapAndUseView screenCapView;

    private ViewPager.OnPageChangeListener pageChangeListener;
    private MyPagerAdapterV2.OnItemClickListener itemClickListener;
    private ScreenCapAndUseView.OnScreenCapClickListener screenCapClickListener;

    private Rotate3dAnimation expandAnimation;
    private Rotate3dAnimation collapseAnimation;

    private LineListener callback;

    /**
     * Page index the next flip acts on; only animatePage sets it, and the settle handler in the
     * page listener also reads it.
     */
    private int currentPosition;

    private boolean pageSelected;   // 标记滚动后,有无选中范本线
    private boolean animating;     // 标记是否正在进行动画中

    /**
     * Pivot used when building the 3D animations; animatePage overwrites X and Y with the pager
     * centre before each flip, while Z keeps this scaled value.
     */
    private int pivotX = DimensionScaler.fitHeight1920Ratio(400);
    private int pivotY = DimensionScaler.fitHeight1920Ratio(400);
    private int pivotZ = DimensionScaler.fitHeight1920Ratio(400);

    private int animDuration = 150; // 动画时长

    private FacesTipsView facesTipsView;    // 人脸提示视图

    private FrameLayout bottomContainer;
    private MoreLineExpandedArrow arrow;
    private TextView moreLineText;

    /**
     * Listeners are created before the views because initViews hands them to the adapter, the
     * pager and the capture view; in the reverse order those would receive null.
     */
    public PageLineView(@NonNull Context context) {
        super(context);
        initListeners();
        initViews();
    }

    /**
     * 初始化展开3D 旋转动画
     */
    private void initExpandAnimation() {
        // The first half is built once and reused, so it keeps the pivot values present when it
        // was created; the second half below is rebuilt on every end and reads the current pivot
        // fields.
        if (expandAnimation == null) {
            // 初始化展开3D 旋转动画
            expandAnimation = new Rotate3dAnimation(0, 90, pivotX, pivotY, pivotZ, true);
            expandAnimation.setDuration(animDuration);
            expandAnimation.setFillAfter(true);
            expandAnimation.setInterpolator(new AccelerateInterpolator());
            expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The second half carries the turn on from 270 to 360, completing a full
                    // circle. Only its end clears animating, so the guard in animatePage stays
                    // closed across both halves and the gap between them.
                    Animation animation1 = new Rotate3dAnimation(270, 360, pivotX, pivotY, pivotZ, false);
                    animation1.setDuration(animDuration);
                    animation1.setFillAfter(true);
                    animation1.setInterpolator(new DecelerateInterpolator());
                    animation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // The mode changes only for a valid position; the second half always runs, so
                    // the page turns back into view and the flag is cleared.
                    if (adapter != null && adapter.isValidPosition(currentPosition)) {
                        adapter.getItem(currentPosition).mode = 0;
                        adapter.updatePreloadPositions(currentPosition);
                    }
                    viewPager.startAnimation(animation1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void initListeners() {
        if (pageChangeListener == null) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Records that a new page was chosen, so the idle handler below resets a mode
                    // only after a real page change and not after a drag that springs back.
                    pageSelected = true;
                    if (callback != null) {
                        callback.onThemeSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Runs once per settled swipe because the flag is cleared first. It resets the
                    // item at currentPosition, which is the last flipped item and not necessarily
                    // the newly selected page. The adapter is refreshed only when that item's mode
                    // was not already 0.
                    if (state == ViewPager.SCROLL_STATE_IDLE && pageSelected) {
                        pageSelected = false;
                        if (adapter != null) {
                            TeachLineRes curPageItem = adapter.getItem(currentPosition);
                            if (curPageItem != null && curPageItem.mode != 0) {
                                adapter.getItem(currentPosition).mode = 0;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            };
        }
        if (itemClickListener == null) {
            itemClickListener = new MyPagerAdapterV2.OnItemClickListener() {
            };
        }
        if (screenCapClickListener == null) {
            screenCapClickListener = new ScreenCapAndUseView.OnScreenCapClickListener() {
                @Override
                public void onCapture() {
                    if (callback != null) {
                        // A capture tap reports line adjustment as done, passing true.
                        callback.onLineAdjustDone(true);
                    }
                }
            };
        }
    }

    /**
     * 初始化收起3D 旋转动画
     */
    private void initCollapseAnimation() {
        if (collapseAnimation == null) {
            // Mirror of the other flip: this half turns from 360 to 270, then a fresh half turns
            // from 90 back to 0, and between the two the current item switches to mode 1.
            collapseAnimation = new Rotate3dAnimation(360, 270, pivotX, pivotY, pivotZ, true);
            collapseAnimation.setDuration(animDuration);
            collapseAnimation.setFillAfter(true);
            collapseAnimation.setInterpolator(new AccelerateInterpolator());
            collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation animation1 = new Rotate3dAnimation(90, 0, pivotX, pivotY, pivotZ, false);
                    animation1.setDuration(animDuration);
                    animation1.setFillAfter(true);
                    animation1.setInterpolator(new DecelerateInterpolator());
                    animation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Same guard as the other flip: the mode changes only for a valid position,
                    // yet the second half always starts, so animating is still cleared.
                    if (adapter != null && adapter.isValidPosition(currentPosition)) {
                        adapter.getItem(currentPosition).mode = 1;
                        adapter.updatePreloadPositions(currentPosition);
                    }
                    viewPager.startAnimation(animation1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void initViews() {
        // Height over width is rounded to two decimals through a string, with an English locale so
        // the decimal point parses. For example, 2156x1080 gives 1.9963, which becomes "2.00" and
        // counts as tall, while 1920x1080 gives "1.78" and does not.
        float ratio = Float.valueOf(String.format(Locale.ENGLISH, "%.2f", 1.0f * DisplayUtils.screenHeight / DisplayUtils.screenWidth).trim());
        int outsideTopMargin = 0;
        // On tall screens, with a ratio of at least 2, the backdrop, pager and capture bar move
        // down by a scaled 60; setFacesTipsShown repeats the same offset.
        if (ratio >= 2F) {
            outsideTopMargin = DimensionScaler.fitWidth1920(60);
        }

        View bg = new View(getContext());
        bg.setBackgroundColor(ThemeColors.getWhiteColor());
        LayoutParams bgLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgLP.topMargin = outsideTopMargin;
        // The backdrop stops a scaled 162 above the bottom, the same height as the bottom
        // container, so the white area ends where that strip begins.
        bgLP.bottomMargin = DimensionScaler.fitHeight1920Ratio(162);
        addView(bg, bgLP);

        viewPager = new ViewPager(getContext());
        viewPager.setId(R.id.vp_teachLine);
        adapter = new MyPagerAdapterV2(getContext());
        adapter.setOnItemClickListener(itemClickListener);
        // The preload count follows the pager's offscreen limit, so the adapter prepares the same
        // neighbours the pager keeps alive.
        adapter.setPreloadCount(viewPager.getOffscreenPageLimit());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        LayoutParams pagerLP = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1080(1229));
        pagerLP.topMargin = outsideTopMargin;

        addView(viewPager, pagerLP);

        screenCapView = new ScreenCapAndUseView(getContext());
        screenCapView.setOnScreenCapClickListener(screenCapClickListener);
        LayoutParams capLP = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(138));
        capLP.leftMargin = capLP.rightMargin = DimensionScaler.fitHeight1080(40);
        // The capture bar's top adds the same tall-screen offset as the pager, so the two move
        // down together.
        capLP.topMargin = DimensionScaler.fitHeight1920Ratio(1265) + outsideTopMargin;
        addView(screenCapView, capLP);

        // initSeekBar
        bottomContainer = new FrameLayout(getContext());
        LayoutParams containerLP = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(162));
        // The strip is pinned to the bottom edge, and the arrow-over-label column is centred
        // inside it.
        containerLP.gravity = Gravity.BOTTOM;
        addView(bottomContainer, containerLP);

        LinearLayout textAndArrowLayout = new LinearLayout(getContext());
        textAndArrowLayout.setGravity(Gravity.CENTER);
        textAndArrowLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        bottomContainer.addView(textAndArrowLayout, layoutParams);

        arrow = new MoreLineExpandedArrow(getContext());
        arrow.setColors(0xFF000000, 0xFFFFFFFF);
        LinearLayout.LayoutParams arrowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowLP.bottomMargin = DisplayUtils.toScreenPixel(18);
        textAndArrowLayout.addView(arrow, arrowLP);

        moreLineText = new TextView(getContext());
        moreLineText.setText(R.string.more_line);
        moreLineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        moreLineText.setTextColor(0xFFFFFFFF);
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textAndArrowLayout.addView(moreLineText, textLP);
    }

    public int getSeekBarBottom() {
        // Bottom edge of the strip in this view's coordinates; it is 0 before the first layout.
        return bottomContainer != null ? bottomContainer.getTop() + bottomContainer.getHeight() : 0;
    }

    /**
     * 触摸点是否在底部视图范围内
     * @param x 当前触摸点的X值
     * @param y 当前触摸点的Y值
     */
    public boolean isInsideBottomContainer(float x, float y) {
        return NetworkUtils.isPointInView(bottomContainer, x, y);
    }

    /**
     * 触摸点是否在ViewPager视图范围内
     * @param x 当前触摸点的X值
     * @param y 当前触摸点的Y值
     */
    public boolean isInsideViewPager(float x, float y) {
        return NetworkUtils.isPointInView(viewPager, x, y);
    }

    public void setFacesTipsShown(boolean shown) {
        if (shown) {
            // Created and added only on the first show; later calls only toggle visibility and the
            // tip animation.
            if (facesTipsView == null) {
                float ratio = Float.valueOf(String.format(Locale.ENGLISH, "%.2f", 1.0f * DisplayUtils.screenHeight / DisplayUtils.screenWidth).trim());
                int outsideTopMargin = 0;
                if (ratio >= 2F) {
                    outsideTopMargin = DimensionScaler.fitWidth1920(60);
                }
                // Centres a width of three quarters of the scaled 1229 on the screen, then shifts
                // it right by a scaled 20. For example, with a 1080 screen width and a scaled 1229
                // of 1200, 3 * 1200 / 4 = 900 and (1080 - 900) / 2 = 90, plus the shift.
                int marginLeft = (int) ((DisplayUtils.screenWidth - 3 * DimensionScaler.fitHeight1920Ratio(1229) / 4.0f) / 2.0f) + DimensionScaler.fitHeight1080(20);
                int marginTop = DimensionScaler.fitHeight1920Ratio(1090) + outsideTopMargin;
                facesTipsView = new FacesTipsView(getContext(), DimensionScaler.fitHeight1080(60), DimensionScaler.fitHeight1080(30));
                LayoutParams tipsLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tipsLP.leftMargin = marginLeft;
                tipsLP.topMargin = marginTop;
                addView(facesTipsView, tipsLP);
            }

            facesTipsView.setVisibility(VISIBLE);
            facesTipsView.startAnimation();
        } else {
            // Hiding before the first show does nothing, because no tips view exists yet.
            if (facesTipsView != null) {
                facesTipsView.stopAnimation();
                facesTipsView.setVisibility(GONE);
            }
        }
    }

    private boolean lineTipShown;

    /**
     * Shows or hides the tip for the line at lineIndex: the pager moves to that line and the tips
     * view under it shows. Returns true only when the tip state changed.
     */
    public boolean showLineTip(int lineIndex, boolean show) {
        // Requesting the state already in effect returns false and leaves the pager untouched.
        if (show == lineTipShown) {
            return false;
        }
        // The index check applies only when showing, and hiding ignores lineIndex. A rejected show
        // leaves lineTipShown unchanged.
        if (show && (adapter == null || lineIndex < 0 || lineIndex >= adapter.getCount())) {
            return false;
        }
        lineTipShown = show;
        if (show) {
            // The pager moves to the line before the tips appear.
            setLine(lineIndex);
        }
        setFacesTipsShown(show);
        return true;
    }

    public void release() {
    }

    public void setCallback(LineListener callback) {
        this.callback = callback;
    }

    public void setData(ArrayList<TeachLineRes> list) {
        if (adapter != null) {
            adapter.setLines(list);
        }
    }

    public void setLine(int position) {
        if (viewPager != null) {
            // When the index changes, ViewPager dispatches onPageSelected, so the callback hears
            // about programmatic moves too.
            viewPager.setCurrentItem(position);
        }
    }

    public void setSeekBarArrowAngle(@FloatRange(from = 0, to = 1) float progress) {
        if (arrow != null) {
            // The progress value from 0 to 1 is passed straight to the arrow.
            arrow.setProgress(progress);
        }
    }

    public void setSeekBarTextAlpha(@FloatRange(from = 0, to = 1) float progress) {
        if (moreLineText != null) {
            moreLineText.setAlpha(progress);
        }
    }

    public void setSeekBarTextVisible(boolean visible) {
        if (moreLineText != null) {
            moreLineText.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * 动画扭转 ViewPager;
     *
     * @param position 目标 item 位置
     * @param expand   true:执行 360°→270° 的翻转, false:执行 0°→90° 的翻转.
     * @return true:执行动画, false:已有动画进行中, 不执行动画.
     */
    public boolean animatePage(int position, boolean expand) {
        // Refuses a new flip while either half is still running, returning false so the caller
        // knows nothing started.
        if (animating) {
            return false;
        }
        if (collapseAnimation != null && collapseAnimation.hasStarted() && !collapseAnimation.hasEnded()) {
            return false;
        }
        if (expandAnimation != null && expandAnimation.hasStarted() && !expandAnimation.hasEnded()) {
            return false;
        }
        // The pivot moves to the pager centre using integer division; for example, a 1080 by 1229
        // pager gives 540 and 614. Before layout both are 0.
        pivotX = viewPager.getWidth() / 2;
        pivotY = viewPager.getHeight() / 2;

        // Stored before the animation starts, so both end callbacks and the settle handler act on
        // this item.
        currentPosition = position;
        if (expand) {
            initCollapseAnimation();
            viewPager.startAnimation(collapseAnimation);
        } else {
            initExpandAnimation();
            viewPager.startAnimation(expandAnimation);
        }

        return true;
    }

}
