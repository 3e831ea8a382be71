/*
 * Draws a single makeup entry as a round logo with a title under it and a tips dot at the bottom.
 * The data comes either from a MakeupAdapter.MakeupItemInfo in bind or from an ItemData.Item in
 * setData. select applies the pressed tint, pressed text colour and a bold title, and deselect
 * restores the normal colours and weight. Both pick their colours from the selected mode of the
 * shared MakeupParams.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.beauty.shape.ItemData;
import app.theme.ThemeColors;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseItem;

import com.elnenor.camera.beautyShape.recycler.StyleCircleView;
import com.elnenor.camera21.R;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.DimensionScaler;
import com.bumptech.glide.Glide;

public class MakeupItemView extends BaseItem {
    public TextView title;
    public ImageView circleView;
    private ImageView tipsDot;
    private boolean checked = false;
    private MakeupAdapter.MakeupItemInfo itemInfo;

    public MakeupItemView(@NonNull Context context, MakeupParams lc) {
        super(context, lc);

        // One RelativeLayout fills the item so that the dot, title and logo can be positioned
        // relative to each other.
        RelativeLayout root = new RelativeLayout(getContext());
        addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // tips dot
        tipsDot = new ImageView(getContext());
        tipsDot.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        tipsDot.setVisibility(View.VISIBLE);
        // The dot's width is scaled by fitHeight1080 and its height by fitHeight1920Ratio; it is
        // centred 16 px above the bottom.
        final RelativeLayout.LayoutParams dotParam = new RelativeLayout.LayoutParams(
                DimensionScaler.fitHeight1080(15),
                DimensionScaler.fitHeight1920Ratio(15));
        dotParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dotParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotParam.bottomMargin = DimensionScaler.fitHeight1920Ratio(16);
        root.addView(tipsDot, dotParam);

        // title
        title = new TextView(getContext());
        title.setId(View.generateViewId());
        // Starts as 80% opaque white (alpha 204); select and deselect replace it.
        title.setTextColor(ColorUtils.setAlphaComponent(0xFFFFFFFF, 204));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        title.setSingleLine();
        // Unlike the group cell, the title wraps its text and is centred by layout rules rather
        // than by gravity.
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleParam.bottomMargin = DimensionScaler.fitHeight1920Ratio(40);
        root.addView(title, titleParam);

        // circleView
        circleView = new StyleCircleView(getContext());
        circleView.setId(View.generateViewId());
        circleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The logo is 108 scaled units on each side, centred and 15 px above the title.
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
                DimensionScaler.fitHeight1080(108),
                DimensionScaler.fitHeight1920Ratio(108));
        imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgParam.addRule(RelativeLayout.ABOVE, title.getId());
        imgParam.bottomMargin = DimensionScaler.fitHeight1920Ratio(15);
        root.addView(circleView, imgParam);
    }

    /**
     * Returns white when config is not a MakeupParams. Pressed styling picks the muted colour in
     * selected mode and the hint colour otherwise; normal styling picks opaque white or opaque
     * black.
     */
    @ColorInt
    private int getTintColor(boolean isClick) {
        int color = 0xFFFFFFFF;
        if (config instanceof MakeupParams) {
            MakeupParams params = (MakeupParams) config;
            if (isClick) {
                color = params.getSelected() ? ThemeColors.getMutedColor() : ThemeColors.getHintColor();
            } else {
                color = params.getSelected() ? 0xFFFFFFFF : 0xFF000000;
            }
        }
        return color;
    }

    /**
     * Pressed text is always the muted colour; normal text follows the same white or black choice
     * as the tint.
     */
    @ColorInt
    private int getTextColor(boolean isClick) {
        int color = 0xFFFFFFFF;
        if (config instanceof MakeupParams) {
            MakeupParams params = (MakeupParams) config;
            if (isClick) {
                color = ThemeColors.getMutedColor();
            } else {
                color = params.getSelected() ? 0xFFFFFFFF : 0xFF000000;
            }
        }
        return color;
    }

    @Override
    public void onPressStart() {

    }

    @Override
    public void deselect() {
        BitmapUtils.setTintColor(getContext(), circleView, getTintColor(false));

        title.setTextColor(getTextColor(false));
        title.getPaint().setFakeBoldText(false);
    }

    @Override
    public void select() {
        BitmapUtils.setTintColor(getContext(), circleView, getTintColor(true));
        title.setTextColor(getTextColor(true));
        title.getPaint().setFakeBoldText(true);
    }

    @Override
    public void bind(AbsAdapter.ItemInfo info, int position) {
        if (info instanceof MakeupAdapter.MakeupItemInfo) {
            reset();
            itemInfo = (MakeupAdapter.MakeupItemInfo) info;

            // set title
            title.setText(itemInfo.m_names[0]);
            setTipsVisible(itemInfo.isShowTips);
            // set logo
            Glide.with(getContext()).load(itemInfo.m_logos[0]).into(circleView);
        }
    }

    public void reset() {
        checked = false;
    }

    public void setTipsVisible(boolean state) {
        tipsDot.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * Second way to fill the view: a null item leaves the view unchanged, and the tips dot is not
     * touched.
     */
    public void setData(ItemData.Item data) {
        if (data != null) {
            Glide.with(getContext()).load(data.logo).into(circleView);
            title.setText(data.name);
        }
    }

}
