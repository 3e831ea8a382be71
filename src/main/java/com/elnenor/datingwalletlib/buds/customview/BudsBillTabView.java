/*
 * A two-tab header for the bill list with a sliding indicator. After inflating and theming its
 * views, it computes the indicator's start and end offsets on each measure pass from the
 * indicator's measured width and the display width. moveIndicator maps a 0–1 fraction onto that
 * range. Its first call stops later measure passes from resetting the indicator. selectTab only
 * restyles the two labels and never moves the indicator.
 */
package com.elnenor.datingwalletlib.buds.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.ViewIds;
import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.frame.util.log.Logger2;

/**
 * 账单列表 tab，带指示器.
 */
public class BudsBillTabView extends FrameLayout {

    private RelativeLayout leftContainer;
    private TextView leftTextView;
    private TextView rightTextView;
    private View indicatorView;
    // 指示器属性
    private RelativeLayout.LayoutParams indicatorParams;
    /**
     * Left margin in pixels that centres the indicator within the left half of the display width;
     * indicatorEndX is the matching spot in the right half.
     */
    private float indicatorStartX;
    private float indicatorEndX;
    /**
     * Until moveIndicator runs, every onMeasure recomputes the range and snaps the indicator back
     * to the start.
     */
    private boolean indicatorInitialized;


    public BudsBillTabView(@NonNull Context context) {
        this(context, null);
    }

    public BudsBillTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BudsBillTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ResourceIds2.budsBillTabLayout, this);
        initViews();
    }

    private void initIndicator() {
        // The measured width is only valid after measurement, which is why this runs from
        // onMeasure rather than from the constructor.
        int indicatorWidth = indicatorView.getMeasuredWidth();
        Logger2.e("viewTabIndicatorMeasuredWidth   x126", indicatorWidth + "");
        indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: widthPixels 1080 and an indicator width of 60 give a half of 540, a start of
        // (540 - 60) / 2 = 240 and an end of 540 + 240 = 780.
        float displayMetrics = dm.widthPixels / 2f;
        indicatorStartX = (displayMetrics - indicatorWidth) / 2f;
        indicatorEndX = displayMetrics + indicatorStartX;
        Logger2.e("viewTabIndicatorMeasuredWidth   x126", indicatorStartX + " end   " + indicatorEndX + "  width :" + dm.widthPixels);
        indicatorParams.leftMargin = (int) indicatorStartX;
        indicatorView.setLayoutParams(indicatorParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!indicatorInitialized) {
            initIndicator();
        }
    }

    private void initViews() {
        leftContainer = (RelativeLayout) findViewById(ViewIds.billTabContainer);
        ThemeApplier.applyTabBar(leftContainer);
        leftTextView = (TextView) findViewById(ViewIds.billTabLeftText);
        ThemeApplier.applySelectedTabText(leftTextView);
        rightTextView = (TextView) findViewById(ViewIds.billTabRightText);

        indicatorView = findViewById(ViewIds.tabIndicator);
        ThemeApplier.applyTabIndicator(indicatorView);

        // The view starts with the left tab styled as selected.
        selectTab(0);
    }

    public void moveIndicator(final float position) {
        indicatorInitialized = true;
        Logger2.d("viewTabIndicatorMeasuredWidth   fraction x126" + position);
        // 对 leftMargin 移动的宽度进行修正
        float x = indicatorStartX + (position * (indicatorEndX - indicatorStartX));
        // Fractions below 0 or above 1 are clamped to the ends; with the 240..780 range, 0.5 gives
        // 240 + 0.5 * 540 = 510.
        if (x < indicatorStartX) {
            x = indicatorStartX;
        }
        if (x > indicatorEndX) {
            x = (int) indicatorEndX;
        }
        indicatorParams.leftMargin = (int) x;
        indicatorView.setLayoutParams(indicatorParams);
    }


    /**
     * Any position other than 0 or 1 leaves both labels unchanged.
     */
    public void selectTab(int position) {
        if (position == 0) {
            ThemeApplier.applySelectedTabText(leftTextView);
            ThemeApplier.applyUnselectedTabText(rightTextView);
        } else if (position == 1) {
            ThemeApplier.applySelectedTabText(rightTextView);
            ThemeApplier.applyUnselectedTabText(leftTextView);
        }
    }

}
