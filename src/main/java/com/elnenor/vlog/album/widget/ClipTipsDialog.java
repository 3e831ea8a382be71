/*
 * Shows a full-screen tips dialog over a dark backdrop. A tap outside the card, a tap on the
 * card's button or the back key dismisses it. The constructor picks the notch or non-notch
 * transparent theme and builds all views at once, so the dialog is ready before show().
 */
package com.elnenor.vlog.album.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.SafeDialog;

public class ClipTipsDialog extends SafeDialog {
    public ClipTipsDialog(@NonNull Context context) {
        // The theme is fixed from DisplayUtils.hasNotch at construction; a later change of that
        // flag does not affect an existing dialog.
        super(context, DisplayUtils.hasNotch ? R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
        initView(context);
    }

    private void initView(Context context) {
        final Window window = getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.dlg_clip_anim);
        }
        final View root = LayoutInflater.from(context).inflate(R.layout.layout_21_vlog_media_clip_tips_dialog, null, false);
        // An alpha of 0xb2 is 178 of 255, so the black behind the card is about 70 percent opaque.
        root.setBackgroundColor(0xb2000000);
        setContentView(root);
        root.setOnClickListener(v -> onCloseClick(v));
        final View clipTips = root.findViewById(R.id.rl_clip_container);
        // A clickable card consumes its own taps, so a tap on the card never reaches the root's
        // dismiss listener.
        clipTips.setClickable(true);
        // The 12 dp rounded outline, converted with the display density, is added only when the
        // card is not already clipping to an outline.
        if (!clipTips.getClipToOutline()) {
            clipTips.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0F, context.getResources().getDisplayMetrics()));
                }
            });
            clipTips.setClipToOutline(true);
        }
        root.findViewById(R.id.bt_clip_tips).setOnClickListener(v -> onConfirmClick(v));
        setCancelable(true);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        dismiss();
    }
}
