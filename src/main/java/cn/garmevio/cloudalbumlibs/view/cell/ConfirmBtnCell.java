/*
 * Draws a rounded-rectangle button in code: a centered ImageView whose background is a
 * GradientDrawable, with a centered white label stacked over it. The drawable's size and corner
 * radius come from the constructor arguments, which are stored before initView runs because
 * initView reads them. setUpBtnText changes the label, and addSkin sets the fill colour of the
 * same drawable.
 */
package cn.garmevio.cloudalbumlibs.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ConfirmBtnCell extends FrameLayout {

    private ImageView bg;
    private GradientDrawable normalDrawable;
    private TextView  tv;
    private int       mWidth;
    private int       mHeight;
    private int       mRadius;

    public ConfirmBtnCell(Context context, int width, int height, int radius) {
        super(context);
        this.mWidth = width;
        this.mHeight = height;
        this.mRadius = radius;
        initView(context);
    }

    private void initView(Context context) {
        bg = new ImageView(context);
        // WRAP_CONTENT lets the ImageView take the drawable's intrinsic size set below, so the
        // button's size comes from mWidth and mHeight rather than from the parent.
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        bg.setLayoutParams(bgParams);
        addView(bg);
        normalDrawable = new GradientDrawable();
        normalDrawable.setSize(mWidth, mHeight);
        normalDrawable.setCornerRadius(mRadius);
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        bg.setBackgroundDrawable(normalDrawable);
        tv = new TextView(context);
        tv = new TextView(context);
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setLayoutParams(labelParams);
        addView(tv);
    }

    public void setUpBtnText(CharSequence text) {
        tv.setText(text);
    }

    /**
     * The drawable has no fill colour until this is called, so before then only the white label is
     * drawn; the colour is applied to the drawable already set as the background.
     */
    public void addSkin(int color) {
        normalDrawable.setColor(color);
    }
}
