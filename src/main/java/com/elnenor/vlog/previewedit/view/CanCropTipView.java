/*
 * Clickable overlay holding one tip bubble, a FrameLayout with a drawable background, pinned to
 * the bottom and wrapping a 14 dp text. A click anywhere on the overlay, not only on the bubble,
 * goes to the listener set through setCanCropTipViewListen, if one is set.
 */
package com.elnenor.vlog.previewedit.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnenor.camera21.R;

import cn.garmevio.tianutils.DisplayUtils;

public class CanCropTipView extends FrameLayout {

    private CropTipListener listener;

    public CanCropTipView(@NonNull Context context) {
        super(context);
        FrameLayout tipLayout = new FrameLayout(getContext());
        tipLayout.setBackgroundResource(R.drawable.ic_21_preview_edit_tip_can_crop);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); // as high as its words, clear of the panel's title above
        layoutParams.gravity = Gravity.BOTTOM;
        // Left edge of the bubble: half the screen width plus scaleValue(80) minus
        // scaleValue(164), so on a 1080-pixel-wide screen it is 540 + scaleValue(80) -
        // scaleValue(164).
        layoutParams.leftMargin = (int) (DisplayUtils.screenWidth / 2f + DisplayUtils.scaleValue(80) - DisplayUtils.scaleValue(164));
        layoutParams.bottomMargin = DisplayUtils.scaleValue(264);
        addView(tipLayout, layoutParams);

        TextView textView = new TextView(getContext());
        textView.setTextColor(0xf5FFFFFF);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // These margins act as padding inside the bubble's background, so the wrap-content bubble
        // is the text plus 20 above and below and 25 on each side, in scaled units.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.scaleValue(20);
        layoutParams.leftMargin = DisplayUtils.scaleValue(25);
        layoutParams.rightMargin = DisplayUtils.scaleValue(25);
        layoutParams.bottomMargin = DisplayUtils.scaleValue(20);
        textView.setText(R.string.preview_edit_tip_can_crop);
        tipLayout.addView(textView, layoutParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTipClick();
                }
            }
        });
    }

    public void setCanCropTipViewListen(CropTipListener listener) {
        this.listener = listener;
    }

    public interface CropTipListener {
        void onTipClick();
    }

}
