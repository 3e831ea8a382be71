package com.elnenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The word beside an icon button (its android:labelFor): the two are one control, a tap on the
 * word acts as a tap on the icon, the nearest one of that id.
 */
public class IconWord extends AppCompatTextView {
    public IconWord(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(word -> {
            for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
                View icon = ((View) parent).findViewById(getLabelFor());
                if (icon != null) {
                    icon.performClick();
                    return;
                }
            }
        });
    }
}
