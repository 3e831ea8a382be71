/*
 * A LinearLayout whose height animates between two values when the user taps a thin handle view
 * kept as its last child. collapsedHeight is taken from the first measure that yields a positive
 * height, and expandedHeight starts at 690 pixels. expand and collapse only run when
 * collapsedHeight is greater than expandedHeight; each starts a ValueAnimator that writes the
 * layout height through setViewHeight on every frame. The animating flag blocks toggle until the
 * animator reaches its end value. applyHeight sets a height without animation and is deferred with
 * post, because setViewHeight reads the view's layout params.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TestExpandableView extends LinearLayout {
    /**
     * Always this; it is what the posted runnable and the animator listener pass to setViewHeight.
     */
    private TestExpandableView host;
    private View handle;

    /**
     * Held separately by each instance. init() sets it to false each time a view is
     * built.
     */
    private boolean expanded;

    /**
     * 0 means not measured yet; onMeasure fills it in.
     */
    private int collapsedHeight = 0;
    private int expandedHeight = 690;
    /**
     * In milliseconds; animateHeight uses half as a start delay and half as the running time.
     */
    private long animDuration;

    private boolean animating;
    private Context context;

    public TestExpandableView(Context context) {
        this(context, null);
    }

    public TestExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TestExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * The direction comes from the expanded flag, which callers set beforehand. With animDuration
     * 300, the animator waits 150 ms and then runs for 150 ms.
     */
    private void animateHeight(long duration) {
        ValueAnimator valueAnimator = null;
        if (expanded) {
            valueAnimator = ValueAnimator.ofFloat(expandedHeight, collapsedHeight);
        } else {
            valueAnimator = ValueAnimator.ofFloat(collapsedHeight, expandedHeight);
        }
        final int endHeight = expanded ? collapsedHeight : expandedHeight;
        valueAnimator.setDuration(duration / 2);
        valueAnimator.setStartDelay(duration / 2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) ((float) (animation.getAnimatedValue()));
                setViewHeight(host, height);
                // The animator ends on its end value, so this check matches at the end
                // and toggle() becomes usable again.
                if (height == endHeight) {
                    animating = false;
                }
            }
        });
        valueAnimator.start();
        animating = true;
    }

    private void collapse() {
        // This guard and the one in expand only pass when the measured height is above
        // expandedHeight. expand sets the flag so the height grows from expandedHeight to
        // collapsedHeight, and collapse runs the other way.
        if (collapsedHeight <= expandedHeight) return;
        expanded = false;
        animateHeight(animDuration);
    }

    private void expand() {
        if (collapsedHeight <= expandedHeight) return;
        expanded = true;
        animateHeight(animDuration);
    }

    private void init() {
        host = this;
        expanded = false;
        animDuration = 300;
        applyHeight();
        addHandle();
    }

    private void applyHeight() {
        host.post(new Runnable() {
            @Override
            public void run() {
                // Uses the full measured height when expanded or when the guard above fails;
                // otherwise it clamps to expandedHeight.
                setViewHeight(host, (expanded || ((collapsedHeight <= expandedHeight)) ? collapsedHeight
                        : expandedHeight));
            }
        });
    }

    /**
     * Needs non-null layout params. Each call rebuilds the handle, so during an animation it is
     * re-added on every frame and stays the last child.
     */
    public static void setViewHeight(TestExpandableView view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
        view.addHandle();
        view.requestLayout();
    }

    void addHandle() {
        // The previous handle is removed so only one handle exists at a time.
        if (handle != null) removeView(handle);
        handle = new View(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 50);
        lp.gravity = Gravity.BOTTOM;//放到最底部
        handle.setVisibility(View.VISIBLE);
        handle.setBackgroundColor(Color.parseColor("#77FF0000"));
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // Index getChildCount() appends the handle after all other children.
        addView(handle, getChildCount(), lp);
    }

    public void toggle() {
        // Taps during an animation are ignored, so a running animator is never joined by a second
        // one.
        if (animating) return;
        if (expanded) collapse();
        else expand();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Captures the natural height once, on the first measure pass that gives a positive value.
        if (0 >= collapsedHeight) {
            collapsedHeight = getMeasuredHeight();
        }
        // While not expanded, clamps the height to expandedHeight and asks for another layout
        // pass.
        if (!expanded && collapsedHeight > expandedHeight) {
            getLayoutParams().height = expandedHeight;
            requestLayout();
        }
    }

    /**
     * Changes the height on a later pass of the message loop with no animation.
     */
    public void setExpand(boolean expand) {
        this.expanded = expand;
        applyHeight();
    }
}
