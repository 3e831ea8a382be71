/*
 * A menu dialog anchored to the bottom of the screen, with four text options whose clicks go to
 * one BottomSheetMenuListener. onCreate picks one of two layouts by theme and stretches the window
 * to full width at the bottom. It then finds the four option views and makes this dialog their
 * click handler. show works only while the showable flag is set, and it clears that flag. dismiss
 * sets the flag again and drops the listener, so a caller that reuses the dialog must set the
 * listener again after each dismissal.
 */
package com.elnenor.datingwalletlib.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;
import com.elnenor.datingwalletlib.frame.ThemeApplier;

public class BottomSheetMenuDialog extends Dialog implements View.OnClickListener {

    public interface BottomSheetMenuListener {
        void onSettingClick();

        void onHelpClick();

        void onBillClick();

        void onCancelClick();
    }

    private final Integer type;
    /**
     * True until a show goes through, then false until dismiss, so two show calls in a row display
     * the dialog only once.
     */
    private boolean showable = true;
    private BottomSheetMenuListener listener;

    private TextView option1View;
    private TextView option2View;
    private TextView option3View;
    private TextView option4View;

    public BottomSheetMenuDialog(Context context, int type) {
        super(context, StyleIds.bottomSheetDialog);
        this.type = type;
    }

    /**
     * Needs findViews to have run first; any option field still null here would throw when its
     * listener is set.
     */
    private void bindListeners() {
        option3View.setOnClickListener(this);

        option1View.setOnClickListener(this);
        option2View.setOnClickListener(this);
        option4View.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ThemeApplier.isInterphotoTheme()) {
            setContentView(ResourceIds2.resIdC0);
        } else {
            setContentView(ResourceIds2.resIdB0);
        }

        // The window parameters are set after setContentView: the sheet fills the screen width,
        // and its height follows its content.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //显示在底部
        params.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(params);

        findViews();
        bindListeners();
    }

    /**
     * These four IDs must match the ones tested in onClick, because dispatch is by view ID and not
     * by field.
     */
    private void findViews() {
        option1View = findViewById(ViewIds.viewIdLowerI3);
        option4View = findViewById(ViewIds.viewIdLowerC5);
        option2View = findViewById(ViewIds.viewIdLowerZ4);
        option3View = findViewById(ViewIds.viewIdN3);
    }

    @Override
    public void show() {
        if (showable) {
            super.show();
            // Flips true to false, so later calls do nothing until dismiss resets the flag.
            showable = !showable;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showable = true;
        // With the listener cleared, the null checks in onClick ignore any click that arrives
        // after dismissal.
        setOnBottomSheetListener(null);
    }

    @Override
    public void onClick(View v) {
        // Each known ID maps to exactly one listener method; any other ID matches no branch and
        // makes no call.
        int id = v.getId();
        if (id == ViewIds.viewIdLowerI3) {
            if (listener != null) {
                listener.onSettingClick();
            }
        } else if (id == ViewIds.viewIdLowerZ4) {
            if (listener != null) {
                listener.onHelpClick();
            }
        } else if (id == ViewIds.viewIdN3) {
            if (listener != null) {
                listener.onBillClick();
            }
        } else if (id == ViewIds.viewIdLowerC5) {
            if (listener != null) {
                listener.onCancelClick();
            }
        }
    }

    public void setOnBottomSheetListener(BottomSheetMenuListener listener) {
        this.listener = listener;
    }
}
