package com.elnenor.datingwalletlib;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.camera21.AppTestSupport;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** What the wallet job tests share: waiting for the screen, and finding what it shows. */
public final class WalletScreens {
    private WalletScreens() {
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Thread.sleep(20);
            AppTestSupport.idle(100);
        }
    }

    /** The shown text view whose text is the given text, else the first whose text contains it, or null. */
    public static TextView text(View v, String text) {
        TextView exact = holding(v, text, true);
        return exact != null ? exact : holding(v, text, false);
    }

    private static TextView holding(View v, String text, boolean exact) {
        if (v instanceof TextView && v.isShown() && (exact ? ((TextView) v).getText().toString().equals(text) : ((TextView) v).getText().toString().contains(text))) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = holding(((ViewGroup) v).getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    /** The shown text in the dialog shown last, or null. */
    public static TextView dialogText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : text(d.getWindow().getDecorView(), text);
    }

    /** Clicks the shown text (or the row holding it, where the text itself takes no clicks). */
    public static void click(TextView label) {
        View v = label;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppTestSupport.idle(500);
    }

    public static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown()) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
