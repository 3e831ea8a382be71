/*
 * Builds a child cell inside an expanded ShapeItem: a tips dot, a title, and a round icon over a
 * faint circular backdrop. bind reads the entry at the given position from the parent
 * ShapeAdapter.ItemInfo arrays, while ShapeGroup reads element 0. It then repaints the backdrop
 * from the ShapeConfig selected flag. select and deselect recolour the icon and title from the
 * same flag.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.tianutils.ScreenUtils;

import com.elnenor.camera.beautyShape.recycler.StyleCircleView;
import com.elnenor.camera21.R;
import com.elnenor.utils.ScaleUtils;
import com.elnenor.utils.TintUtils;
import com.bumptech.glide.Glide;

public class ShapeSubItemView extends BaseItem {
    public TextView titleText;
    public ImageView styleView;
    private ImageView pointView;
    /**
     * A circle drawn by a GradientDrawable. Its colour is set in bind, not here.
     */
    private View backgroundView;

    /**
     * Takes a ShapeConfig directly, so the colour helpers' fallback to white only matters if
     * config is replaced after construction.
     */
    public ShapeSubItemView(@NonNull Context context, ShapeConfig config) {
        super(context, config);
        initViews(context);
    }

    private boolean isConfigSelected() {
        return (config instanceof ShapeConfig) && ((ShapeConfig) config).isSelected();
    }

    /**
     * true gives the theme muted tint on a selected config and the hint tint otherwise. false
     * gives white or black.
     */
    @ColorInt
    private int resolveIconColor(boolean lineVisible) {
        if (!(config instanceof ShapeConfig)) {
            return Color.WHITE;
        }
        boolean selected = isConfigSelected();
        if (lineVisible) {
            return selected ? ThemeColors.getMutedColor() : ThemeColors.getHintColor();
        }
        return selected ? Color.WHITE : Color.BLACK;
    }

    /**
     * The cast follows the instanceof check above. With true the result is always the theme muted
     * colour.
     */
    @ColorInt
    private int resolveTextColor(boolean lineVisible) {
        if (!(config instanceof ShapeConfig)) {
            return Color.WHITE;
        }
        ShapeConfig shapeConfig = (ShapeConfig) config;
        if (lineVisible) {
            return ThemeColors.getMutedColor();
        }
        return shapeConfig.isSelected() ? Color.WHITE : Color.BLACK;
    }

    /**
     * Builds contentLayout, which holds the dot, the title and themeLayout. themeLayout stacks the
     * backdrop and the icon.
     */
    private void initViews(@NonNull Context context) {
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, contentLayoutParams);

        pointView = new ImageView(getContext());
        pointView.setVisibility(VISIBLE);
        pointView.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        RelativeLayout.LayoutParams pointLayoutParams = new RelativeLayout.LayoutParams(ScaleUtils.scaleWidth(15),
                ScaleUtils.scaleHeight(15));
        pointLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pointLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointLayoutParams.bottomMargin = ScaleUtils.scaleHeight(12);
        contentLayout.addView(pointView, pointLayoutParams);

        titleText = new TextView(getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, 204));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        titleText.setSingleLine();
        RelativeLayout.LayoutParams ynLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ynLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ynLayoutParams.bottomMargin = ScaleUtils.scaleHeight(37);
        contentLayout.addView(titleText, ynLayoutParams);

        // A 108 by 108 scaled box above the title with a gap of 7. The backdrop is added first, so
        // the icon draws over it.
        RelativeLayout themeLayout = new RelativeLayout(getContext());
        themeLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams themeLayoutParams = new RelativeLayout.LayoutParams(ScaleUtils.scaleWidth(108), ScaleUtils.scaleHeight(108));
        themeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        themeLayoutParams.addRule(RelativeLayout.ABOVE, titleText.getId());
        themeLayoutParams.bottomMargin = ScaleUtils.scaleWidth(7);
        contentLayout.addView(themeLayout, themeLayoutParams);

        backgroundView = new View(getContext());
        GradientDrawable bg = new GradientDrawable();
        // A corner radius of 108dp is larger than half the box, which rounds the rectangle into a
        // circle. Alpha 25 of 255 is about 10%.
        bg.setCornerRadius(ScreenUtils.dp(108));
        bg.setAlpha(25);
        backgroundView.setBackground(bg);
        RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(ScaleUtils.scaleWidth(108), ScaleUtils.scaleHeight(108));
        backgroundLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        themeLayout.addView(backgroundView, backgroundLayoutParams);

        styleView = new StyleCircleView(getContext());
        styleView.setId(View.generateViewId());
        styleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(ScaleUtils.scaleWidth(108), ScaleUtils.scaleHeight(108));
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        themeLayout.addView(styleView, logoLayoutParams);
    }

    /**
     * Plain colours and regular weight.
     */
    @Override
    public void deselect() {
        TintUtils.setTintColor(getContext(), styleView, resolveIconColor(false));
        titleText.setTextColor(resolveTextColor(false));
        titleText.getPaint().setFakeBoldText(false);
    }

    /**
     * Theme colours and a bold title.
     */
    @Override
    public void select() {
        TintUtils.setTintColor(getContext(), styleView, resolveIconColor(true));
        titleText.setTextColor(resolveTextColor(true));
        titleText.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onPressStart() {

    }

    /**
     * position indexes m_names, m_isShowTips and m_logos, so each array needs more than position
     * entries. For example, position 2 takes the third name, tip flag and logo.
     */
    @Override
    public void bind(AbsAdapter.ItemInfo info, int position) {
        if(info instanceof ShapeAdapter.ItemInfo) {
            ShapeAdapter.ItemInfo itemInfo = (ShapeAdapter.ItemInfo) info;
            titleText.setText(itemInfo.m_names[position]);
            setPointVisible(itemInfo.m_isShowTips[position]);
            Object logo = itemInfo.m_logos[position];

            Glide.with(getContext()).load(logo).into(styleView);
        }
        // The backdrop is repainted even when info is not an ItemInfo. On a selected config it is
        // white at alpha 25 (about 10%); otherwise it is black at alpha 15 (about 6%).
        Drawable bgDrawable = backgroundView.getBackground();
        if (bgDrawable instanceof GradientDrawable && config instanceof ShapeConfig) {
            if (((ShapeConfig) config).isSelected()) {
                ((GradientDrawable) bgDrawable).setColor(Color.WHITE);
                ((GradientDrawable) bgDrawable).setAlpha(25);
            } else {
                ((GradientDrawable) bgDrawable).setColor(Color.BLACK);
                ((GradientDrawable) bgDrawable).setAlpha(15);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden dot takes no space.
     */
    public void setPointVisible(boolean b){
        pointView.setVisibility(b ? VISIBLE :GONE);
    }
}
