/*
 * Image view that dims itself while touched and, if enabled by an attribute, while disabled. Alpha
 * values come from the styleable attributes at construction. onTouchEvent and setEnabled both
 * write the same view alpha. The private enabled flag, kept in step by setEnabled, decides whether
 * touches dim the view.
 */
package com.elnenor.datingwalletlib.frame.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.wallet.resources.StyleableIds;

public class AlphaImageView extends AppCompatImageView {

    private float pressedAlpha, disabledAlpha;
    private boolean alphaOnDisable;
    private boolean enabled = true;

    public AlphaImageView(Context context) {
        this(context, null);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.styleableAlphaView);

        // Defaults apply when an attribute is absent, including when attrs is null: 0.6 when
        // pressed, 0.2 when disabled, and dimming on disable turned on.
        pressedAlpha = ta.getFloat(StyleableIds.attrPressedAlpha, .6f);
        disabledAlpha = ta.getFloat(StyleableIds.attrDisabledAlpha, .2f);
        alphaOnDisable = ta.getBoolean(StyleableIds.attrAlphaOnDisable, true);

        ta.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (!enabled) return super.onTouchEvent(evt);

        // Masked actions are used, so a second finger's pointer events match no case. MOVE leaves
        // the pressed alpha in place even if the finger leaves the view, until UP or CANCEL
        // restores 1.
        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(pressedAlpha);

                break;

            case MotionEvent.ACTION_MOVE:

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1f);
                break;
        }

        return super.onTouchEvent(evt);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;

        if (alphaOnDisable) {
            if (enabled) {
                setAlpha(1f);
            } else {
                setAlpha(disabledAlpha);
            }
        }
    }
}
