/*
 * Pill-shaped reset button: a FrameLayout with a centred 11dp white label over a rounded,
 * translucent black background, whose label fades when the button is made unclickable.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.elnenor.camera.widget.RoundRectDrawable;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class ResetBtn extends FrameLayout {
    TextView label;

    public ResetBtn(@NonNull Context context) {
        super(context);
        label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setTextColor(Color.WHITE);
        label.setText(getResources().getString(R.string.reset));
        label.setGravity(Gravity.CENTER);

        LayoutParams labelParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParam.gravity = Gravity.CENTER;
        addView(label, labelParam);

        RoundRectDrawable background = new RoundRectDrawable();
        // Both corner radii are half of 72 design units, scaled to the screen by fitHeight1080.
        background.setRadius(DimensionScaler.fitHeight1080(72 / 2), DimensionScaler.fitHeight1080(72 / 2));
        // Alpha 153 of 255 gives a background about 60% opaque.
        background.setColor(ColorUtils.setAlphaComponent(Color.BLACK, 153));
        setBackground(background);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Only the label colour shows the state: unclickable fades it to alpha 25 (about 10%), and
        // clickable restores solid white.
        if(clickable){
            label.setTextColor(Color.WHITE);
        }else{
            label.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE,25));
        }
    }
}
