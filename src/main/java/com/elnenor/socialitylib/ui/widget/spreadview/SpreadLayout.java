/*
 * Wraps a SpreadTextView in a RelativeLayout and adds the controls that fold it: a white fade over
 * the bottom of the text and a centered icon below it. The text view reports its fold state
 * through statusListener. That listener shows or hides the fade and the icon and swaps the icon
 * image. Tapping the icon calls toggle on the text view, and tapping the text is passed on as a
 * click on this layout. The setters forward straight to the text view, so they need init to have
 * run, which each constructor does.
 */
package com.elnenor.socialitylib.ui.widget.spreadview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.ui.widget.listener.StringItemListener;

public class SpreadLayout extends RelativeLayout {

    /**
     * status: 0 no folding needed, 1 shrunk, 2 expanded
     */
    public interface ExpandStateListener {
        void onStateChanged(int status);
    }

    private ImageView expandIcon;
    private View gradientView;
    private SpreadTextView textView;

    /**
     * Builds the children in order, and the text view gets a generated id first because the fade
     * and the icon are placed relative to it. When a constructor reaches this call, the field
     * initializers for statusListener and clickListener have already run, so the listeners passed
     * here are not null. Both extra views start GONE until the first fold state arrives.
     */
    public void init(Context context) {
        setClickable(true);
        // Full width and wrap-content height, so the text
        // sets the layout height.
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView = new SpreadTextView(context);
        textView.setTextColor(0xff3f4557);
        textView.setLineSpacing(ViewUtils.scaleToScreenWidth(8), 1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setMaxLinesOnShrink(4);
        textView.setOnSpreadStatusChangeListener(statusListener);
        textView.setId(View.generateViewId());
        addView(textView, lp);
        textView.setOnClickListener(clickListener);

        // The fade is 70 scaled to screen width tall, with its bottom edge matched to the text's,
        // so it covers the last lines of shrunk text. It runs from transparent white at the top to
        // opaque white at the bottom.
        LayoutParams gradientLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(70));
        gradientLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, textView.getId());

        gradientView = new View(context);
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(new int[]{0X00FFFFFF, 0XFFFFFFFF});
        gd.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientView.setBackground(gd);
        gradientView.setVisibility(View.GONE);
        addView(gradientView, gradientLayoutParams);

        RelativeLayout.LayoutParams expandIconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        expandIconLayoutParams.addRule(RelativeLayout.BELOW, textView.getId());
        expandIconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        expandIcon = new ImageView(context);
        expandIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        expandIcon.setImageResource(DrawableIds.expandIcon);
        expandIcon.setVisibility(View.GONE);
        addView(expandIcon, expandIconLayoutParams);
        expandIcon.setOnClickListener(clickListener);
    }

    public void setTextLineSpacing(int add, float mult) {
        textView.setLineSpacing(add, mult);
    }

    public void setTextSizeWithUnit(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    public void setExpandEnabled(boolean enable) {
        textView.setExpandable(enable);
    }

    public void setSpreadText(CharSequence text, int expandState) {
        textView.setSpreadText(text, expandState);
    }

    public void setExpandListener(SpreadTextView.ExpandListener listener) {
        textView.setExpandListener(listener);
    }

    public void setMaxLinesOnShrink(int maxLinesOnShrink) {
        textView.setMaxLinesOnShrink(maxLinesOnShrink);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    public void setonClickListener(StringItemListener listener) {
        textView.setonClickListener(listener);
    }

    /**
     * Status 1 shows the fade and the expand image, and status 2 hides the fade and shows the
     * collapse image. Status 0 hides both. Any other value leaves the views as they are.
     */
    ExpandStateListener statusListener = new ExpandStateListener() {
        @Override
        public void onStateChanged(int status) {
            switch (status) {
                case 0:
                    gradientView.setVisibility(View.GONE);
                    expandIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    gradientView.setVisibility(View.VISIBLE);
                    expandIcon.setVisibility(View.VISIBLE);
                    expandIcon.setImageResource(DrawableIds.expandIcon);
                    break;
                case 2:
                    gradientView.setVisibility(View.GONE);
                    expandIcon.setVisibility(View.VISIBLE);
                    expandIcon.setImageResource(DrawableIds.collapseIcon);
                    break;
            }
        }
    };

    /**
     * One listener serves both children, which are told apart by identity. A tap on the text is
     * fired again as this layout's own click through callOnClick, so an OnClickListener set on the
     * layout also gets taps on the text.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == expandIcon) {
                textView.toggle();
            } else if (v == textView)
                ((SpreadLayout.this)).callOnClick();
        }
    };

    public SpreadLayout(Context context) {
        super(context);
        init(context);
    }

    public SpreadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpreadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
