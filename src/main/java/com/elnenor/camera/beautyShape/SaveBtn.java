/*
 * Pill-shaped save button that lays out an icon and a label in a row over a rounded, translucent
 * black background. setSaved switches the label between the saved and unsaved strings and requests
 * layout. onMeasure then gives the button a wider default width when it is saved, unless the
 * parent fixes the width exactly.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.elnenor.camera.widget.RoundRectDrawable;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class SaveBtn extends LinearLayout {

    public TextView label;
    public ImageView icon;
    /**
     * Created once by ensureBackground and reused on later setSaved calls.
     */
    public Drawable background;

    public SaveBtn(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void ensureBackground() {
        if (this.background == null) {
            RoundRectDrawable background = new RoundRectDrawable();
            background.setRadius(DimensionScaler.fitHeight1080(72 / 2), DimensionScaler.fitHeight1080(72 / 2));
            background.setColor(ColorUtils.setAlphaComponent(Color.BLACK, 153));
            this.background = background;
            setBackground(background);
        }
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        //图标
        icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.ic_shape_unsaved_icon);
        LayoutParams iconParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParam.gravity = Gravity.CENTER;
        iconParam.rightMargin = DimensionScaler.fitHeight1080(2);
        addView(icon, iconParam);
        //文字
        label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        label.setTextColor(Color.WHITE);
        label.setText(getResources().getString(R.string.save));
        label.setGravity(Gravity.CENTER);
        LayoutParams labelParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParam.gravity = Gravity.CENTER;
        labelParam.leftMargin = DimensionScaler.fitHeight1080(1);
        addView(label, labelParam);
        // Runs last, once icon and label exist, because setSaved touches both; it also creates the
        // background the first time.
        setSaved(false);
    }

    /**
     * Although declared after initViews, this initializer runs before the constructor body, so it
     * does not overwrite the value that setSaved(false) sets.
     */
    public boolean saved = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        // When the parent gives no exact width, the width is 194 design units when saved and 164
        // otherwise, scaled by fitHeight1080; an exact spec keeps its size. The height is always
        // the spec size, whatever the mode.
        int width = MeasureSpec.UNSPECIFIED == widthSpecMode || MeasureSpec.AT_MOST == widthSpecMode ? DimensionScaler.fitHeight1080(saved ? 194 : 164) : widthSpecSize;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 设置按钮是否已保存
     *
     * @param saved 是否已保存
     */
    public void setSaved(boolean saved) {
        this.saved = saved;
        label.setText(getResources().getString(saved ? R.string.saved : R.string.save));
        label.setTextColor(Color.WHITE);
        icon.setImageResource(saved ? R.drawable.ic_shape_unsaved_icon : R.drawable.ic_shape_unsaved_icon);
        ensureBackground();
        // A new layout pass is needed for onMeasure to pick up the width that goes with the new
        // state.
        requestLayout();
    }
}
