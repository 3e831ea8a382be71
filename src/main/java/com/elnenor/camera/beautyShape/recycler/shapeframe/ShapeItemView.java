/*
 * A standalone list cell with a tips dot, a single-line title and a round style icon that Glide
 * loads. Its content comes either from bind with a ShapeAdapter.ShapeItemInfo, using element 0, or
 * from setData with an ItemData.Item. select and deselect recolour the icon and title from the
 * ShapeConfig selected flag. Unlike ShapeGroup, this cell has no open state and no divider line.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.content.Context;
import android.graphics.Color;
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

import app.beauty.shape.ItemData;
import app.theme.ThemeColors;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.LayoutConfig;

import com.elnenor.camera.beautyShape.recycler.StyleCircleView;
import com.elnenor.camera21.R;
import com.elnenor.utils.ScaleUtils;
import com.elnenor.utils.TintUtils;
import com.bumptech.glide.Glide;

public class ShapeItemView extends BaseItem {
    public TextView titleText;
    public ImageView styleView;

    /**
     * The info from the last accepted bind.
     */
    private ShapeAdapter.ShapeItemInfo itemInfo;
    private ImageView pointView;
    /**
     * Cleared by resetState.
     */
    private boolean bound = false;

    private boolean isConfigSelected() {
        return (config instanceof ShapeConfig) && ((ShapeConfig) config).isSelected();
    }

    /**
     * select passes true, which gives the theme muted tint on a selected config and the hint tint
     * otherwise. deselect passes false, which gives white or black. A config that is not a
     * ShapeConfig always gives white.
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
     * With true, the selected flag is not consulted and the theme muted colour is returned.
     */
    @ColorInt
    private int resolveTextColor(boolean lineVisible) {
        if (!(config instanceof ShapeConfig)) {
            return Color.WHITE;
        }
        if (lineVisible) {
            return ThemeColors.getMutedColor();
        }
        return isConfigSelected() ? Color.WHITE : Color.BLACK;
    }

    /**
     * The icon sits directly in contentLayout, 15 scaled units above the title. There is no
     * wrapper box and no alternate background image.
     */
    public ShapeItemView(@NonNull Context context, LayoutConfig config) {
        super(context, config);
        RelativeLayout contentLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, contentLayoutParams);

        pointView = new ImageView(getContext());
        pointView.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        pointView.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams pointLayoutParams = new RelativeLayout.LayoutParams(ScaleUtils.scaleWidth(15),
                ScaleUtils.scaleHeight(15));
        pointLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pointLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointLayoutParams.bottomMargin = ScaleUtils.scaleHeight(12);
        contentLayout.addView(pointView, pointLayoutParams);

        titleText = new TextView(getContext());
        titleText.setId(View.generateViewId());
        // White at alpha 204 (80%) until the first select or deselect replaces it.
        titleText.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, 204));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        titleText.setSingleLine();
        RelativeLayout.LayoutParams ynLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ynLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ynLayoutParams.bottomMargin = ScaleUtils.scaleHeight(37);
        contentLayout.addView(titleText, ynLayoutParams);

        styleView = new StyleCircleView(getContext());
        styleView.setId(View.generateViewId());
        styleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(ScaleUtils.scaleWidth(108), ScaleUtils.scaleHeight(108));
        logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoLayoutParams.addRule(RelativeLayout.ABOVE, titleText.getId());
        logoLayoutParams.bottomMargin = ScaleUtils.scaleHeight(15);
        contentLayout.addView(styleView, logoLayoutParams);
    }

    /**
     * Plain colours and regular weight: white on a selected config, black otherwise.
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
     * Other info types leave the view unchanged. Element 0 of m_names and m_logos is read, so both
     * arrays need at least one entry. The logo goes to Glide as it is, with no asset-path
     * conversion.
     */
    @Override
    public void bind(AbsAdapter.ItemInfo info, int position) {
        if(info instanceof ShapeAdapter.ShapeItemInfo) {
            resetState();
            itemInfo = (ShapeAdapter.ShapeItemInfo) info;
            titleText.setText(itemInfo.m_names[0]);
            setPointVisible(itemInfo.isShowTips);
            Object logo = itemInfo.m_logos[0];

            Glide.with(getContext()).load(logo).into(styleView);
        }
    }

    /**
     * Touches only the bound flag; icon, text and colours keep their values.
     */
    public void resetState(){
        bound = false;
    }

    public void setPointVisible(boolean b){
        pointView.setVisibility(b ? VISIBLE :GONE);
    }

    /**
     * A null entry leaves the view unchanged. Neither the dot nor itemInfo is touched.
     */
    public void setData(ItemData.Item entry) {
        if (entry != null) {
            Glide.with(getContext()).load(entry.logo).into(styleView);
            titleText.setText(entry.name);
        }
    }
}
