/*
 * Shrinks the text size of an edit field so that its whole text fits on one line inside the
 * field's width. On the first global layout the constructor records the measured width, attaches a
 * text watcher and then removes its layout listener, so the watcher is added only once. After each
 * edit the watcher calls fitTextSize with 95% of that width. fitTextSize steps the size down from
 * a dimension-resource maximum until the measured text fits.
 */
package com.elnenor.datingwalletlib.wallet.customViews;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import app.wallet.resources.DimensionIds;

public class EditTextAutoResize extends AppCompatEditText {
    
    private EditTextAutoResize self = this;
    private int width;

    public EditTextAutoResize(Context context) {
        this(context, null);
    }

    public EditTextAutoResize(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextAutoResize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Width is read here rather than in the constructor because it is zero until the
                // view has been measured; for a 400 px field the target passed below becomes 380
                // px.
                width = getMeasuredWidth();
                addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        fitTextSize(self, (int) (width * 0.95f), s.toString());
                    }
                });
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
    
    public float fitTextSize(EditText textView, int maxWidth, String text) {
        // Every call starts again from this maximum, so text that gets shorter after an edit grows
        // back toward it.
        float maxTextSize = getResources().getDimensionPixelSize(DimensionIds.textSizeMax);
        float textSize = maxTextSize;

        Paint testPaint = textView.getPaint();
        // Start with the largest possible text size and work
        // our way down until the text will fit.
        while (true) {
            // The Paint belongs to textView, so setting the size first makes measureText below
            // reflect the candidate size.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

            final float testWidth = testPaint.measureText(text);

            if (testWidth <= maxWidth || textSize <= 0.1f) {
                return textSize;
            }

            // Each step lowers the size by 0.1 px, so going from 40 px to 30 px takes 100
            // measurements. The 0.1 floor in the check above ends the loop for text that fits at
            // no size.
            textSize -= 0.1;
        }
    }
}
