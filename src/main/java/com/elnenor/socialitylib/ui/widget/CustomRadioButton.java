/*
 * A RadioButton that centres its left compound drawable, or its right one if there is no left,
 * horizontally together with its text, instead of leaving the drawable at the edge. Without either
 * drawable, the button draws as usual.
 */
package com.elnenor.socialitylib.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class CustomRadioButton extends RadioButton
{
    public CustomRadioButton(Context context)
    {
        super(context);
    }

    public CustomRadioButton(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomRadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables == null)
        {
            return;
        }
        // Index 0 is the left drawable and index 2 the right one; top and bottom drawables are not
        // considered.
        Drawable drawable = drawables[0];
        if (drawable == null)
        {
            drawable = drawables[2];
        }
        if (drawable == null)
        {
            super.onDraw(canvas);
            return;
        }

        // Example: a width of 300, text of 100, and a drawable of 24 plus padding of 8 give a
        // content width of 132. The right padding becomes 168, so the content packs left, and the
        // canvas is shifted by 84, so the content ends up centred. The padding call also sets the
        // left, top and bottom padding to zero.
        float textWidth = getPaint().measureText(getText().toString());
        float drawableWidth = drawable.getIntrinsicWidth() + getCompoundDrawablePadding();
        //View整体的有效宽度
        float totalActualWidth = textWidth + drawableWidth;
        //右侧padding占去多余宽度，内容靠左
        setPadding(0, 0, (int) (getWidth() - totalActualWidth), 0);
        //内容整体居中
        float moveX = (getWidth() - totalActualWidth) / 2;
        //平移
        canvas.translate(moveX, 0);

        super.onDraw(canvas);
    }
}
