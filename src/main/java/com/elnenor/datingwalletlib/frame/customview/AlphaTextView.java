/*
 * Text view that drops to 0.6 alpha whenever the framework marks it pressed and returns to full
 * alpha when the pressed state clears. No styleable attributes are read, so both values are fixed.
 */
package com.elnenor.datingwalletlib.frame.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AlphaTextView extends AppCompatTextView {

    public AlphaTextView(Context context) {
        super(context);

    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
           setAlpha(0.6f);
        }else {
            setAlpha(1.0f);
        }

    }
}
