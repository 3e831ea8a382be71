package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar view of the social pages: the wallet's round image view under the name the
 * social layouts and pages use.
 */
public class CircleImageView extends com.elnenor.datingwalletlib.certification.customview.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
