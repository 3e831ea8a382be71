/*
 * Builds a centered toast whose view is inflated from one of two layouts, chosen by whether the
 * text contains a newline.
 */
package com.elnenor.datingwalletlib.frame.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.wallet.resources.LayoutIds;
import app.resources.ViewIds;

public class CustomToast extends Toast {

    protected CustomToast() {
        super(null);
    }

    /**
     * Returns a plain Toast, not this subclass, and passes duration through unchanged. The text
     * must not be null, because toString is called on it. For example, "a\nb" gets the multi-line
     * layout and "ab" gets the single-line one.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        final Toast result = new Toast(context);

        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        if (text.toString().contains("\n")) {
            v = inflate.inflate(LayoutIds.layoutToastMultiLine, null, false);
            TextView tv = (TextView) v.findViewById(ViewIds.toastMultiLineText);
            tv.setText(text);
        } else {
            v = inflate.inflate(LayoutIds.layoutToastSingleLine, null, false);
            TextView tv = (TextView) v.findViewById(ViewIds.toastSingleLineText);
            tv.setText(text);
        }

        result.setView(v);
        result.setGravity(Gravity.CENTER, 0, 0);

        result.setDuration(duration);

        return result;
    }


}
