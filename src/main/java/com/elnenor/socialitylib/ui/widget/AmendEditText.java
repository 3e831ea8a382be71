/*
 * An AppCompatEditText subclass that adds no behaviour. Its three constructors pass their
 * arguments straight to the matching superclass constructors.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class AmendEditText extends AppCompatEditText {
    public AmendEditText(Context context) {
        super(context);
    }

    public AmendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmendEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
