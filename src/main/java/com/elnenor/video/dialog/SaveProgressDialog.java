/*
 * Builds its layout in code: a saving text above a horizontal bar of 100 steps, onto which
 * setProgress maps the caller's fraction. The caller shows the dialog, feeds it progress, then
 * calls complete to close it.
 */
package com.elnenor.video.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnenor.camera21.R;

/**
 * The dialog that shows how far a video save has come (0 to 1) and closes when it is done.
 */
public class SaveProgressDialog extends Dialog {
    private final Activity activity;
    private final ProgressBar progressBar;

    public SaveProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Neither the back key nor a touch outside can close it while the save runs.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels with the screen density, for example 72 px at density 3.
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(activity);
        text.setText(R.string.saving);
        layout.addView(text);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void show() {
        // No window is added for an activity that is already finishing.
        if (!activity.isFinishing()) {
            super.show();
        }
    }

    public void setProgress(float progress) {
        // The cast truncates, so 0.456 becomes step 45.
        progressBar.setProgress((int) (progress * 100));
    }

    public void complete() {
        progressBar.setProgress(100);
        if (isShowing()) {
            dismiss();
        }
    }
}
