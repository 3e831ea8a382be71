/*
 * Two-button confirmation dialog docked at the bottom of the screen; it forwards cancel and
 * confirm taps to an optional OnActionListener. onCreate sets the layout, makes the window full
 * width and as tall as its content at the bottom of the screen, then finds and wires the buttons.
 * Taps do not close the dialog here; the listener decides what happens next.
 */
package com.elnenor.datingwalletlib.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView cancelButton;
    private TextView confirmButton;
    private ConfirmDialog.OnActionListener listener;

    public ConfirmDialog(@NonNull Context context) {
        this(context, -1);
    }

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        // themeResId is not passed on; the style is always StyleIds.confirmDialogStyle.
        super(context, StyleIds.confirmDialogStyle);
    }

    /**
     * 设置点击监听
     */
    private void setClickListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        cancelButton = findViewById(ViewIds.confirmDialogCancelButton);
        confirmButton = findViewById(ViewIds.confirmDialogConfirmButton);
    }

    public void setListener(ConfirmDialog.OnActionListener listener) {
        // Can be set before or after show, because onClick reads the field at tap time; with no
        // listener set, taps do nothing.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id; any other id is ignored.
        int id = v.getId();
        if (id == ViewIds.confirmDialogCancelButton) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == ViewIds.confirmDialogConfirmButton) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.confirmDialogLayout);
        // 获得对话框对应的属性
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        initViews();
        setClickListeners();
    }

    /**
     * Receives the two button taps; each tap on a button calls exactly one of these methods.
     */
    public interface OnActionListener{

        void onConfirm();

        void onCancel();
    }
}
