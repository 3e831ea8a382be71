package com.elnenor.socialitylib.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.elnenor.socialitylib.R;

/**
 * Explains "meet Ta" the first time the user taps it on the discovery feed, then never again.
 */
public class MeetTipHelper {
    private static final String PREFS = "meet_tip_sp";
    private static final String KEY_SHOWN = "meet_tip_shown";
    private static MeetTipHelper instance;

    public static synchronized MeetTipHelper getInstance() {
        if (instance == null) {
            instance = new MeetTipHelper();
        }
        return instance;
    }

    public void maybeShowTip(View anchor) {
        if (anchor == null) return;
        Context context = anchor.getContext();
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp.getBoolean(KEY_SHOWN, false)) return;
        sp.edit().putBoolean(KEY_SHOWN, true).apply();
        Toast.makeText(context, R.string.meet_ta_tip, Toast.LENGTH_LONG).show();
    }
}
