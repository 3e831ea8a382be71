/*
 * Shows a short toast whose text and look come from a TextStyle held in a public field. The
 * constructor fills in a default style: centred horizontally, shifted down by a scaled 74, with 22
 * dip white text and a soft dark shadow. show builds the toast on the application context and
 * applies the style's gravity and offsets. When the toast has a view with a message TextView, it
 * also restyles that view's background and text from the style; otherwise only the plain text is
 * set. setText returns this so it can be chained before show.
 */
package com.elnenor.edit.preview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import com.elnenor.camera.widget.TextStyle;
import com.elnenor.utils.DimensionScaler;

public class StyledToast
{

    public TextStyle style;
    public String text;

    public StyledToast()
    {
        style = new TextStyle(32);
        style.setGravity(Gravity.CENTER_HORIZONTAL, 0, DimensionScaler.fitWidth1280(74));
        style.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        style.setTextColor(Color.WHITE);
        // The shadow colour is black with alpha 76 out of 255, about 30% opacity.
        style.setShadow(10f, 3f, 3f, ColorUtils.setAlphaComponent(Color.BLACK, 76));
    }

    /**
     * 支持alpha，image,color的drawable
     */
    private void setBackgroundAlpha(View v, float alpha)
    {
        // alpha is a fraction from 0 to 1 that is mapped to 0..255 and truncated, so 0.5 gives
        // (int) 127.5 = 127. A view with no background is left unchanged.
        if (v != null)
        {
            Drawable d = v.getBackground();
            if (d != null)
            {
                int _alpha = (int) (alpha * 255);
                d.setAlpha(_alpha);
            }
        }
    }

    private void applyBackgroundDrawable(View v, Drawable d)
    {
        // A null view is ignored, and a null drawable removes the background.
        if (v != null)
        {
            v.setBackgroundDrawable(d);
        }
    }

    public StyledToast setText(String text)
    {
        this.text = text;
        return this;
    }

    public void show(Context context)
    {
        // The toast is built on the application context, so the caller may pass any Context.
        Context app = context.getApplicationContext();
        Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);

        if (style != null)
        {
            int x;
            if ((style.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) != Gravity.END)
            {
                x = style.getOffsetX();
            } else
            {
                x = style.getOffsetX();
            }

            int y;
            if ((style.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM)
            {
                y = style.getOffsetY();
            } else
            {
                y = style.getOffsetY();
            }

            // Gravity and offsets come straight from the style. With the defaults this is
            // CENTER_HORIZONTAL with y equal to the scaled 74.
            toast.setGravity(style.getGravity(), x, y);
            View root = toast.getView();
            // newer systems may give text toasts no view
            TextView tv = root != null ? (TextView) root.findViewById(android.R.id.message) : null;
            if (tv != null)
            {
                // The background is chosen in this order: the style's drawable, then a non-zero
                // background colour, else no background at all. The style's alpha is applied after
                // each choice, and it has no effect when no background remains.
                if (style.getBackground() != null)
                {
                    applyBackgroundDrawable(root, style.getBackground());
                    setBackgroundAlpha(root, style.getAlpha());
                } else if (style.getBackgroundColor() != 0)
                {
                    root.setBackgroundColor(style.getBackgroundColor());
                    setBackgroundAlpha(root, style.getAlpha());
                } else
                {
                    applyBackgroundDrawable(root, null);
                    setBackgroundAlpha(root, style.getAlpha());
                }
                tv.setTypeface(style.getTypeface());
                tv.setText(text);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(style.getTextColor());
                tv.setShadowLayer(style.getShadowRadius(), style.getShadowDx(), style.getShadowDy(), style.getShadowColor());
                tv.setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom());
                // The text size uses the style's own unit, which is 22 dip by default.
                tv.setTextSize(style.getTextSizeUnit(), style.getTextSize());
            } else
            {
                // Without a message TextView the style is skipped and only the text is set.
                toast.setText(text);
            }
        } else
        {
            toast.setText(text);
        }

        toast.setDuration(Toast.LENGTH_SHORT);

        toast.show();
    }
}
