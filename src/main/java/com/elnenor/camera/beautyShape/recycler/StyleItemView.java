/*
 * One strip item: a StyleCircleView icon with a single-line title centred below it. setData loads
 * the image through Glide, circle-cropped when the adapter has supplied a transformation, and
 * records the item's filterType. select and deselect then restyle the ring, icon tint, title
 * colour and weight.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import app.beauty.shape.ItemData;
import app.theme.ThemeColors;

import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.DimensionScaler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class StyleItemView extends FrameLayout {

    /**
     * Replaced on each setData. Only the value 1 makes select and deselect tint the icon.
     */
    public int filterType = 3;
    public boolean showRing;
    private StyleCircleView circleView;
    private StyleItemState styleInfo;
    private TextView titleView;
    private CircleCrop transformation;

    public StyleItemView(@NonNull Context context, StyleItemState styleInfo) {
        super(context);

        this.styleInfo = styleInfo;

        circleView = new StyleCircleView(getContext());
        circleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        circleView.setDrawInnerMask(false);

        LayoutParams circleParams = new LayoutParams(DimensionScaler.fitHeight1080(108),
                DimensionScaler.fitHeight1920Ratio(108));
        circleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addView(circleView, circleParams);

        titleView = new TextView(getContext());
        titleView.setId(View.generateViewId());
        titleView.setTextColor(resolveTextColor(false));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        titleView.setSingleLine();
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The 128 top margin, in the same units as the 108 icon height, leaves a 20-unit gap under
        // the icon.
        titleParams.topMargin = DimensionScaler.fitHeight1920Ratio(128);
        addView(titleView, titleParams);
    }

    @ColorInt
    private int resolveColor(boolean isSelected){
        int defColor = Color.WHITE;

        if(styleInfo != null){
            if(isSelected){
                defColor = ThemeColors.getHintColor();
            }else if(!styleInfo.isFlagged()){
                defColor = Color.BLACK;
            }
        }

        return defColor;
    }

    @ColorInt
    private int resolveTextColor(boolean isSelected){
        int defColor = Color.WHITE;

        if(styleInfo != null){
            if(isSelected){
                defColor = ThemeColors.getMutedColor();
            }else if(!styleInfo.isFlagged()){
                defColor = Color.BLACK;
            }
        }

        return defColor;
    }

    public void clearTransformation() {
        transformation = null;
    }

    public void select() {
        if (filterType == 1) {
            BitmapUtils.setTintColor(getContext(), circleView, resolveColor(true));
        } else {
            // Clearing the filter matters because a recycled view may still carry a tint from an
            // earlier item with filterType 1.
            circleView.clearColorFilter();
        }
        circleView.select();
        circleView.setDrawInnerMask(false);
        // circleView.select only sets a flag, so this invalidate is what makes the ring appear.
        circleView.invalidate();
        titleView.setTextColor(resolveTextColor(true));
        titleView.getPaint().setFakeBoldText(true);
    }

    public void deselect() {
        if (filterType == 1) {
            BitmapUtils.setTintColor(getContext(), circleView, resolveColor(false));
        } else {
            circleView.clearColorFilter();
        }

        circleView.deselect();
        circleView.setDrawInnerMask(false);
        circleView.invalidate();
        titleView.setTextColor(resolveTextColor(false));
        titleView.getPaint().setFakeBoldText(false);
    }

    public void setData(ItemData.Info data) {
        // A null item leaves the previous image, title and filterType in place.
        if (data != null) {
            filterType = data.filterType;

            // The result is true exactly when the id is 9.
            showRing = data.id != 16 && data.id == 9;

            if (transformation != null) {
                // The CircleCrop path loads as a Bitmap. Without it, Glide loads the image as-is.
                Glide.with(getContext()).asBitmap().load(data.imageSource).transform(transformation).into(circleView);
            } else {
                Glide.with(getContext()).load(data.imageSource).into(circleView);
            }
            titleView.setText(data.title);
        }

    }

    public void performTap() {

    }

    public void setTransformation(CircleCrop transformation) {
        this.transformation = transformation;
    }
}
