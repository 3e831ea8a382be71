/*
 * Builds a fixed confirmation card in code: a vertical, centred layout with a message line from
 * string resources and a tappable OK label below it. Its only input is the listener passed to
 * setOnPositiveClickListener. The OK label's click handler reads that listener at tap time, so it
 * can be set before or after the view is shown.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.socialitylib.R;

/**
 * The "report sent" card of a popup: a short confirmation and an OK button.
 */
public class ReportSuccessView extends LinearLayout {
    public interface PositiveClickListener {
        void onPositiveClick(View view);
    }

    private PositiveClickListener positiveClickListener;

    public ReportSuccessView(Context context) {
        this(context, null);
    }

    public ReportSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Padding is scaled by screen density. At density 2.0, pad is 40 px, so the OK label gets
        // 40 px on each side and 20 px above and below.
        float d = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (20 * d);
        setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText(R.string.social_report_success);
        message.setTextColor(0xFF222222);
        message.setTextSize(16);
        addView(message);
        TextView ok = new TextView(context);
        ok.setText(R.string.social_report_ok);
        ok.setTextColor(0xFFFFFFFF);
        ok.setTextSize(15);
        ok.setGravity(Gravity.CENTER);
        ok.setBackgroundColor(0xFF7B5CE0);
        ok.setPadding(pad, pad / 2, pad, pad / 2);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        addView(ok, lp);
        ok.setOnClickListener(v -> {
            // With no listener set, a tap on OK does nothing.
            if (positiveClickListener != null) positiveClickListener.onPositiveClick(v);
        });
    }

    public void setOnPositiveClickListener(PositiveClickListener listener) {
        this.positiveClickListener = listener;
    }
}
