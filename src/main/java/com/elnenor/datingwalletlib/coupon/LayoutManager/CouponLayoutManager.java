/*
 * Switches a RelativeLayout between view states, identifying each child only by its index: 0 is
 * loading, 1 the list, 2 a linear panel, 3 the empty state and 4 another panel. Each show method
 * makes one index visible and hides every other child, so the XML children must keep this order.
 * Once inflation finishes, the view starts in the loading state.
 */
package com.elnenor.datingwalletlib.coupon.LayoutManager;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;

public class CouponLayoutManager extends RelativeLayout {

    /**
     * The type picks which hint text showEmptyState writes.
     */
    public enum CouponType {
        unused,
        used,
        expired;
    }

    public CouponLayoutManager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void showEmptyState(CouponType type) {
        // 空的状态，显示子view索引为三的layout
        for (int i = 0; i < getChildCount(); i++) {
            // With fewer than four children this branch never runs, so every child is hidden and
            // no hint is set. Child 3 must be a RelativeLayout holding the emptyHintText TextView,
            // or the cast or setText throws.
            if (i == 3) {
                getChildAt(3).setVisibility(VISIBLE);
                RelativeLayout childThree = (RelativeLayout) getChildAt(3);
                TextView textView = (TextView) childThree.findViewById(ViewIds.emptyHintText);
                // A null type matches no branch and leaves the current hint text unchanged.
                if (type == CouponType.unused) {
                    textView.setText("您没有未使用的优惠券哦");
                } else if (type == CouponType.used) {
                    textView.setText("您没有已使用的优惠券哦");
                } else if (type == CouponType.expired) {
                    textView.setText("您没有已过期的优惠券哦");
                }
            } else {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    public void showListView() {
        // 显示子view索引为1的layout
        for (int i = 0; i < getChildCount(); i++) {
            if (i == 1) {
                getChildAt(1).setVisibility(VISIBLE);
            } else {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    public void showLoadingAnimation() {
        // 显示加载的动画，显示子view索引为0的layout
        for (int i = 0; i < getChildCount(); i++) {
            if (i == 0) {
                getChildAt(0).setVisibility(VISIBLE);
                // Failures such as missing views, a wrong cast or a drawable that is not an
                // AnimationDrawable are caught and printed. Child 0 then stays visible but does
                // not animate. The drawable is read only after the theme styling has been applied
                // to the image.
                try {
                    View childLayout = getChildAt(0);
                    RelativeLayout relativeLayoutAni = (RelativeLayout) childLayout.findViewById(ViewIds.loadingContainer);
                    ThemeApplier.styleRelativeBeauty(relativeLayoutAni);
                    ImageView imageView = (ImageView) childLayout.findViewById(ViewIds.loadingImage);
                    ThemeApplier.styleImageSource(imageView);
                    AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
                    anim.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    public void showChildFour() {
        // 显示子view索引为4的layout
        for (int i = 0; i < getChildCount(); i++) {
            if (i == 4) {
                getChildAt(4).setVisibility(VISIBLE);
            } else {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    public void showChildTwo(CouponType type) {
        // 显示子view索引为2的layout
        for (int i = 0; i < getChildCount(); i++) {
            if (i == 2) {
                // Child 2 must be a LinearLayout, and unlike the loading case a wrong type here is
                // not caught.
                LinearLayout linearLayout = (LinearLayout) getChildAt(2);
                linearLayout.setVisibility(VISIBLE);
            } else {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // By now the XML children have been added, so the index lookups find them and the view
        // opens in the loading state.
        showLoadingAnimation();
    }

    /**
     * This override and onSizeChanged only call through to RelativeLayout and add no behaviour.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
