/*
 * Builds a toolbar row entirely in code, with a cancel label pinned left, a title centered and a
 * finish label pinned right. Both side labels share one DefaultPressScaleListener. Its
 * onPressClick compares the touched view by identity and calls onCancel or onFinish on the
 * registered ToolbarListener. The constructor must create that shared listener before the labels
 * are built, because each label receives it as its touch listener while it is being built.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.camera21.R;
import com.elnenor.utils.DefaultPressScaleListener;
import cn.garmevio.tianutils.DisplayUtils;

/**
 * Lint expects the standard View constructors, but this class only has (Context, int), so it can
 * be created from code and not inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class PreviewEditToolbar extends RelativeLayout {

    private TextView cancelText;
    private TextView finishText;
    private TextView titleText;

    /**
     * Scratch holder that is reused: each child gets a freshly created instance, so reassigning
     * the field later leaves the params of earlier children untouched.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private DefaultPressScaleListener touchListener;
    private ToolbarListener listener;

    /**
     * title is a string resource id, passed straight to TextView.setText(int).
     */
    public PreviewEditToolbar(Context context, int title) {
        super(context);
        // Order matters here: initViews hands touchListener to both labels, so building the views
        // first would attach null.
        initTouchListener();
        initViews(title);
    }

    private void initTouchListener() {
        touchListener = new DefaultPressScaleListener() {
            @Override
            public void onPressClick(View v) {
                // Touches on any other view are ignored, and the null checks cover a toolbar used
                // before setPreviewEditToolbarListen is called.
                if (v == cancelText) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                } else if(v == finishText) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(int title) {
        cancelText = new TextView(getContext());
        cancelText.setText(R.string.preview_edit_toolbar_cancel);
        // Padding of 16, converted by DisplayUtils.toPixel, on every side enlarges the label's
        // bounds, and with them the area that receives touches.
        cancelText.setPadding(DisplayUtils.toPixel(16), DisplayUtils.toPixel(16), DisplayUtils.toPixel(16), DisplayUtils.toPixel(16));
        cancelText.setOnTouchListener(touchListener);
        cancelText.setTextColor(0xFF333333);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtils.toPixel(20);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(cancelText, layoutParams);

        titleText = new TextView(getContext());
        titleText.setText(title);
        titleText.setTextColor(0xFF999999);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleText, layoutParams);

        finishText = new TextView(getContext());
        finishText.setText(R.string.preview_edit_toolbar_finish);
        finishText.setPadding(DisplayUtils.toPixel(16), DisplayUtils.toPixel(16), DisplayUtils.toPixel(16), DisplayUtils.toPixel(16));
        finishText.setOnTouchListener(touchListener);
        finishText.setTextColor(0xFF8F78DA);
        finishText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DisplayUtils.toPixel(20);
        // Right-aligned with a right margin, mirroring the left margin on the cancel label.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(finishText, layoutParams);

        // The finish label is bolded through its paint's fake-bold flag rather than a typeface, so
        // this must run after finishText exists.
        boldFinishText();
    }

    public void boldFinishText() {
        finishText.getPaint().setFakeBoldText(true);
    }

    /**
     * Replaces only the finish label's text, from a resource id; the CharSequence overload below
     * does the same for plain text.
     */
    public void setPositionBnText(int resId) {
        finishText.setText(resId);
    }

    /**
     * Replaces any earlier listener; passing null silences both callbacks.
     */
    public void setPreviewEditToolbarListen(ToolbarListener l) {
        listener = l;
    }

    public void setPositionBnText(CharSequence text) {
        finishText.setText(text);
    }

    public interface ToolbarListener {
        void onCancel();
        void onFinish();
    }

}
