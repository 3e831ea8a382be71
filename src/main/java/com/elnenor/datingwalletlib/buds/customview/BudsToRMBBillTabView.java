/*
 * A two-tab header for the to-cash bill with a sliding indicator. The header is inflated and
 * themed in the constructor. Each measure pass recomputes whole-pixel start and end offsets for
 * the indicator from its measured width and the display width, until moveIndicator first runs.
 * After that, moveIndicator alone positions it from a 0–1 fraction. selectTab only swaps the label
 * styles.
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

/**
 * BUD 转现金账单，带指示器的TabView.
 */
public class BudsToRMBBillTabView extends FrameLayout {

    private RelativeLayout leftContainer;
    private TextView leftTextView;
    private TextView rightTextView;
    private View indicatorView;
    // 指示器属性
    private RelativeLayout.LayoutParams indicatorParams;
    /**
     * Both offsets are truncated to whole pixels when computed, unlike the float offsets of the
     * bill tab view.
     */
    private int indicatorStartX;
    private int indicatorEndX;
    /**
     * Set by the first moveIndicator call; until then each onMeasure resets the indicator to the
     * start.
     */
    private boolean indicatorInitialized;


    public BudsToRMBBillTabView(@NonNull Context context) {
        this(context, null);
    }

    public BudsToRMBBillTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BudsToRMBBillTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ResourceIds2.budsToRmbBillTabLayout, this);
        initViews();
    }

    private void initIndicator() {
        int indicatorWidth = indicatorView.getMeasuredWidth();
        indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float displayMetrics = dm.widthPixels / 2f;
        // Example: widthPixels 1080 and an indicator width of 61 give (540 - 61) / 2 = 239.5,
        // truncated to 239, and an end of 540 + 239 = 779.
        indicatorStartX = (int) ((displayMetrics - indicatorWidth) / 2f);
        indicatorEndX = (int) (displayMetrics + indicatorStartX);
        indicatorParams.leftMargin = indicatorStartX;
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
        leftContainer = (RelativeLayout) findViewById(ViewIds.toRmbBillTabContainer);
        ThemeApplier.applyTabBar(leftContainer);
        leftTextView = (TextView) findViewById(ViewIds.toRmbBillTabLeftText);
        ThemeApplier.applySelectedTabText(leftTextView);
        rightTextView = (TextView) findViewById(ViewIds.toRmbBillTabRightText);

        indicatorView = findViewById(ViewIds.tabIndicator);
        ThemeApplier.applyTabIndicator(indicatorView);

        selectTab(0);
    }

    public void moveIndicator(final float position) {
        indicatorInitialized = true;
        // 对 leftMargin 移动的宽度进行修正
        float x = indicatorStartX + (position * (indicatorEndX - indicatorStartX));
        // Clamping keeps fractions outside 0–1 pinned to the two ends.
        if (x < indicatorStartX) {
            x = indicatorStartX;
        }
        if (x > indicatorEndX) {
            x = indicatorEndX;
        }
        indicatorParams.leftMargin = (int) x;
        indicatorView.setLayoutParams(indicatorParams);
    }


    /**
     * Position 0 styles the left label as selected and 1 the right; any other value changes
     * nothing.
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
