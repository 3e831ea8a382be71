/*
 * Builds a full-screen confirmation overlay with a title, a confirm button and a quit button; it
 * starts hidden and is shown with show(). The translucent layer is clickable, so touches on it go
 * no further. The confirm button hides the overlay and notifies the CloseListener. The quit button
 * only hides it.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ids.touch.ScaleViewBase;

import cn.garmevio.tianutils.ScreenUtils;

import com.elnenor.camera21.R;

public class PreviewBackDlg extends FrameLayout {
    private LinearLayout dialogPanel;
    private LinearLayout.LayoutParams buttonParams;
    private LayoutParams containerParams;
    private TextView okButton;
    private TextView quitButton;
    private ScaleViewBase clickListener;
    private CloseListener closeListener;

    public PreviewBackDlg(Context context) {
        super(context);
        initListeners();
        initViews();
    }

    private void initListeners() {
        // Both buttons share this one listener, and the handler tells them apart by which view was
        // tapped.
        clickListener = new ScaleViewBase() {
            @Override
            public void onClick(View view) {
                if (view == okButton) {
                    dismiss(true);
                } else if (view == quitButton) {
                    dismiss(false);
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setVisibility(GONE);
        // A clickable backdrop takes every touch outside the panel, so the screen underneath
        // cannot be used while the dialog shows.
        setClickable(true);
        setBackgroundColor(0x66000000);

        dialogPanel = new LinearLayout(getContext());
        dialogPanel.setBackgroundResource(R.drawable.bg_vlog_back_dlg);
        dialogPanel.setOrientation(LinearLayout.VERTICAL);
        containerParams = new LayoutParams(ScreenUtils.getRealPixel(584), LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;
        addView(dialogPanel, containerParams);

        TextView title = new TextView(getContext());
        title.setText(R.string.preview_edit_back_dlg_tip);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTextColor(0xff333333);
        buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.topMargin = ScreenUtils.getRealPixel(80);
        dialogPanel.addView(title, buttonParams);

        okButton = new TextView(getContext());
        okButton.setBackgroundResource(R.drawable.bg_vlog_back_dlg_bn);
        okButton.setTextColor(0xffffffff);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        okButton.setText(R.string.preview_edit_back_dlg_ok);
        okButton.setGravity(Gravity.CENTER);
        okButton.setOnTouchListener(clickListener);
        // The confirm button has a fixed 468 by 88 size, and the quit button below it is just as
        // wide with wrapping height.
        buttonParams = new LinearLayout.LayoutParams(ScreenUtils.getRealPixel(468), ScreenUtils.getRealPixel(88));
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.topMargin = ScreenUtils.getRealPixel(59);
        dialogPanel.addView(okButton, buttonParams);

        quitButton = new TextView(getContext());
        quitButton.setGravity(Gravity.CENTER);
        quitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        quitButton.setText(R.string.preview_edit_back_dlg_quit);
        quitButton.setOnTouchListener(clickListener);
        buttonParams = new LinearLayout.LayoutParams(ScreenUtils.getRealPixel(468), LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = ScreenUtils.getRealPixel(40);
        buttonParams.bottomMargin = ScreenUtils.getRealPixel(40);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        dialogPanel.addView(quitButton, buttonParams);
    }

    /**
     * The overlay is always hidden, but the listener is called only when the user confirmed and a
     * listener has been set.
     */
    public void dismiss(boolean isConfirmed) {
        setVisibility(GONE);
        if (closeListener != null && isConfirmed) closeListener.onClose();
    }

    public boolean isShowing() {
        // The dialog counts as showing only while it is VISIBLE, so after dismiss this returns
        // false.
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void setPreviewBackDlgListen(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface CloseListener {
        void onClose();
    }
}
