/*
 * Shows a small tip or confirm dialog whose layout, texts, buttons and cancelability are chosen by
 * an integer type. obtain creates the dialog and calls setType, which stores the type and runs
 * inflateContent to build the content view and bind tipText, cancelButton and confirmButton.
 * Because of this, the text and size setters must be called after obtain, and only for a type
 * whose layout binds the view they touch. Clicks go through onClick, which forwards to the
 * optional TipDialogListener and then dismisses. onWindowFocusChanged reads the same type to
 * decide when to apply full screen.
 */
package com.elnenor.album.ui;

import android.content.Context;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.SafeDialog;

/**
 * 相册使用对话框
 */
public class AlbumTipDialog extends SafeDialog implements View.OnClickListener {
    /**
     * Selects the branch in inflateContent, onClick and onWindowFocusChanged. The default 1 has no
     * effect until setType runs, because the constructor inflates nothing.
     */
    public int type = 1;
    /**
     * Optional; onClick checks it for null, so a dialog without a listener still dismisses.
     */
    private TipDialogListener listener;

    /**
     * Set only by type 5, where it is the image inside the patch picture block; it stays null for
     * every other type.
     */
    public ImageView patchImage;
    protected Context context;
    protected TextView tipText;
    protected TextView cancelButton;
    protected TextView confirmButton;

    /**
     * Private, so instances come from obtain, which supplies the type and with it the content. The
     * theme depends on whether DisplayUtils reports a notch.
     */
    private AlbumTipDialog(@NonNull Context context) {
        super(context, DisplayUtils.hasNotch ? R.style.Dialog_NoTitle_Notch : R.style.Dialog_NoTitle);
        this.context = context;
    }

    public static AlbumTipDialog obtain(Context context, int type) {
        AlbumTipDialog dialog = new AlbumTipDialog(context);
        dialog.setType(type);
        return dialog;
    }

    /**
     * Each branch inflates a layout, binds the views it needs, registers this dialog as click
     * listener and sets cancelability. For an unlisted type nothing is inflated and the view
     * fields keep their earlier values, which are null on a fresh dialog. Running it again through
     * setType replaces the content view and rebinds the fields.
     */
    private void inflateContent() {
        if (type == 1 || type == 3 || type == 16 || type == 19) {
            View view = LayoutInflater.from(context).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            tipText = view.findViewById(R.id.tv_delete_tip);
            cancelButton = view.findViewById(R.id.tv_cancel_delete);
            cancelButton.setOnClickListener(this);
            confirmButton = view.findViewById(R.id.tv_confirm_delete);
            confirmButton.setOnClickListener(this);
            setContentView(view);
            // Types 1 and 16 cannot be dismissed by back or outside touch, so only a button closes
            // them.
            if (type == 1 || type == 16) {
                setCancelable(false);
            } else if (type == 3) {
                setCancelable(true);
            } else if (type == 19) {
                // Type 19 shows a fixed message and hides the cancel button while keeping its
                // space (INVISIBLE, not GONE). With its click listener removed, only confirm can
                // close the dialog.
                setCancelable(true);
                tipText.setText("视频不存在");
                cancelButton.setVisibility(View.INVISIBLE);
                cancelButton.setOnClickListener(null);
            }
        } else if (type == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.album_content_net_error, null, false);
            tipText = view.findViewById(R.id.tv_error_tip);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tipText.getLayoutParams();
            confirmButton = view.findViewById(R.id.tv_confirm);
            confirmButton.setOnClickListener(this);
            setContentView(view);
            setCancelable(true);
        } else if (type == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            tipText = view.findViewById(R.id.tv_delete_tip);
            // Types 4 and 5 hide the tip line of the shared delete layout, show their own block
            // instead, and relabel both buttons.
            tipText.setVisibility(View.GONE);
            LinearLayout llPre = view.findViewById(R.id.ll_camera_patch_pre);
            llPre.setVisibility(View.VISIBLE);

            cancelButton = view.findViewById(R.id.tv_cancel_delete);
            cancelButton.setText(getContext().getString(R.string.man_dialog_patch_ok));
            cancelButton.setOnClickListener(this);
            confirmButton = view.findViewById(R.id.tv_confirm_delete);
            confirmButton.setText(getContext().getString(R.string.man_dialog_patch_start));
            confirmButton.setOnClickListener(this);
            setContentView(view);
            setCancelable(false);
        } else if (type == 5) {
            View view = LayoutInflater.from(context).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            tipText = view.findViewById(R.id.tv_delete_tip);
            tipText.setVisibility(View.GONE);
            LinearLayout llLayout = view.findViewById(R.id.ll_camera_patch_pic);
            llLayout.setVisibility(View.VISIBLE);
            // Exposed so a caller can set the picture after obtain(context, 5).
            patchImage = view.findViewById(R.id.iv_patch_pic);

            cancelButton = view.findViewById(R.id.tv_cancel_delete);
            cancelButton.setText(getContext().getString(R.string.man_dialog_patch_rotate));
            cancelButton.setOnClickListener(this);

            confirmButton = view.findViewById(R.id.tv_confirm_delete);
            confirmButton.setText(getContext().getString(R.string.man_dialog_patch_direction));
            confirmButton.setOnClickListener(this);
            setContentView(view);
            setCancelable(false);
        } else if (type == 6) {
            View view = LayoutInflater.from(context).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            tipText = view.findViewById(R.id.tv_delete_tip);
            tipText.setText(getContext().getString(R.string.camera_patch_tip_front));
            cancelButton = view.findViewById(R.id.tv_cancel_delete);
            cancelButton.setOnClickListener(this);
            cancelButton.setText(getContext().getString(R.string.man_dialog_patch_complete));
            confirmButton = view.findViewById(R.id.tv_confirm_delete);
            confirmButton.setOnClickListener(this);
            confirmButton.setText(getContext().getString(R.string.man_dialog_patch_continue));
            setContentView(view);
            setCancelable(false);
        } else if (type == 7) {
            // Single-button layout with no cancel button bound, so setCancelText and
            // setCancelTextSize need another type; types 2, 9 and 18 are the same in this respect.
            View view = LayoutInflater.from(context).inflate(R.layout.album_save_error_tip, null, false);
            tipText = view.findViewById(R.id.tv_error_tip);
            tipText.setText(getContext().getString(R.string.man_dialog_patch_tip_adjust_ok));
            confirmButton = view.findViewById(R.id.tv_confirm);
            confirmButton.setText(getContext().getString(R.string.man_dialog_patch_close));
            confirmButton.setOnClickListener(this);
            setContentView(view);
            setCancelable(true);
        } else if (type == 8) {
            View view = LayoutInflater.from(context).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            tipText = view.findViewById(R.id.tv_delete_tip);
            cancelButton = view.findViewById(R.id.tv_cancel_delete);
            cancelButton.setOnClickListener(this);
            confirmButton = view.findViewById(R.id.tv_confirm_delete);
            // Same layout and wiring as types 1 and 3, but with a different confirm background and
            // back-press cancel allowed.
            confirmButton.setBackgroundResource(R.drawable.dialog_btn_ok);// 确定按钮
            confirmButton.setOnClickListener(this);
            setContentView(view);
            setCancelable(true);
        } else if (type == 15) {
            View view = LayoutInflater.from(context).inflate(R.layout.album_dialog_phtoto_delete, null, false);
            tipText = view.findViewById(R.id.tv_delete_tip);
            tipText.setText(getContext().getString(R.string.man_dialog_activity_delete));
            cancelButton = view.findViewById(R.id.tv_cancel_delete);
            cancelButton.setOnClickListener(this);
            confirmButton = view.findViewById(R.id.tv_confirm_delete);
            confirmButton.setText(getContext().getString(R.string.delete));// 删除按钮
            confirmButton.setBackgroundResource(R.drawable.dialog_btn_ok);
            confirmButton.setOnClickListener(this);
            setContentView(view);
            setCancelable(true);
        } else if (type == 9) {
            // Same layout as type 2, but not cancelable, so only the confirm button closes it.
            View view = LayoutInflater.from(context).inflate(R.layout.album_content_net_error, null, false);
            tipText = view.findViewById(R.id.tv_error_tip);
            confirmButton = view.findViewById(R.id.tv_confirm);
            confirmButton.setOnClickListener(this);
            setContentView(view);
            setCancelable(false);
        } else if (type == 17) {
            final View view = LayoutInflater.from(context).inflate(R.layout.dialog_take_vlog, null, false);
            // Rounds the corners with a 30-pixel radius only when the layout does not already clip
            // to its outline. The outline is computed from the view's current width and height, so
            // it follows later size changes. No tipText is bound for this type, so setTipText and
            // setTipTextSize do not apply to it.
            if (!view.getClipToOutline()) {
                ViewOutlineProvider vop = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        //四个角的弧度
                        float radius = 30;
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                };
                view.setOutlineProvider(vop);
                view.setClipToOutline(true);
            }
            confirmButton = view.findViewById(R.id.tv_confirm);
            confirmButton.setOnClickListener(this);
            setContentView(view);
            setCancelable(true);
        } else if (type == 18) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_music, null, false);
            tipText = view.findViewById(R.id.tv_error_tip);
            confirmButton = view.findViewById(R.id.tv_confirm);
            confirmButton.setOnClickListener(this);
            setContentView(view);
            setCancelable(false);
        }
    }

    public void setListener(TipDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The size is in dp; cancelButton must have been bound by the current type.
     */
    public void setCancelTextSize(int size) {
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Null or empty text is ignored, which keeps the label set by the layout or by the type's
     * branch.
     */
    public void setCancelText(String text) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
    }

    public void setConfirmTextColor(@ColorInt int color) {
        confirmButton.setTextColor(color);
    }

    public void setConfirmTextSize(int size) {
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setConfirmText(String text) {
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }
    }

    public void setTipTextSize(int size) {
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Unlike the button setters, this applies null or empty text too, which clears the tip.
     */
    public void setTipText(String text) {
        tipText.setText(text);
    }

    /**
     * Builds the content, so it must run before show; obtain calls it once.
     */
    public void setType(int type) {
        this.type = type;
        inflateContent();
    }

    @Override
    public void onClick(View v) {
        // Cancel calls onCancel and then dismisses, except for type 5, where the dialog stays open
        // and closing is left to the listener or the confirm button. Both confirm ids call
        // onConfirm before dismiss, so the listener sees the dialog still showing.
        switch (v.getId()) {
            case R.id.tv_cancel_delete:
                if (listener != null) {
                    listener.onCancel(this);
                }
                if (type != 5) {
                    dismiss();
                }
                break;
            case R.id.tv_confirm_delete:
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm(this);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Types 4 to 7 reapply full screen only when focus is gained. Type 16 falls to the else
        // branch and applies it on both focus gain and focus loss. No other type applies it.
        if (hasFocus && (type == 4 || type == 5 || type == 6 || type == 7)) {
            DisplayUtils.applyFullScreen(this);
        } else {
            switch (type) {
                case 16:
                    DisplayUtils.applyFullScreen(this);
                    break;
            }
        }
    }

    /**
     * Abstract with empty defaults, so a caller overrides only the callback it needs; both
     * callbacks receive the dialog that was clicked.
     */
    public static abstract class TipDialogListener {
        public void onConfirm(AlbumTipDialog dialog) {
        }

        public void onCancel(AlbumTipDialog dialog) {
        }
    }

}
