/*
 * Builds the header cell of an expandable shape group: a title, a round style icon, an alternate
 * background image, a tips dot and, while the group is open, a thin divider line placed left of
 * the cell. bind fills the cell from element 0 of a ShapeAdapter.ItemInfo and clears its flags
 * first. onOpen and onClose set the highlighted flag, swap which icon view shows, and add or
 * remove the line. select and deselect track the selected flag. Colours come from the shared
 * ShapeConfig selected flag, so a change to that flag shows only when one of these callbacks runs
 * again.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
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
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.recycleview.LayoutConfig;
import cn.garmevio.tianutils.ScreenUtils;

import com.elnenor.camera.beautyShape.recycler.StyleCircleView;
import com.elnenor.camera21.R;
import com.elnenor.utils.ScaleUtils;
import com.elnenor.utils.TintUtils;
import com.bumptech.glide.Glide;

/**
 * 形状标题内容
 */
public class ShapeGroup extends BaseGroup {
    public TextView titleText;
    private ImageView styleView, selectedStyleView;
    private RelativeLayout itemLayout;
    private RelativeLayout contentLayout;
    private View lineView;
    private ImageView pointView;

    /**
     * Set by select and cleared by deselect and resetState; onClose reads it to decide whether to
     * apply the closed-and-selected colours.
     */
    private boolean selected = false;
    /**
     * True between onOpen and onClose. Decides whether selectedStyleView or styleView is the
     * visible icon.
     */
    private boolean highlighted = false;

    /**
     * The info from the last accepted bind; only bind writes it.
     */
    private ShapeAdapter.ItemInfo itemInfo;

    public ShapeGroup(@NonNull Context context, LayoutConfig config) {
        super(context, config);
        initViews();
    }

    /**
     * Picks the icon tint. Pass true for the closed-while-selected look: the theme muted colour on
     * a selected config, otherwise the hint colour. Pass false for plain white or black. A config
     * that is not a ShapeConfig always gives white.
     */
    @ColorInt
    private int resolveIconColor(boolean lineVisible) {
        if (!(config instanceof ShapeConfig)) {
            return Color.WHITE;
        }

        boolean isSelectedStyle = isConfigSelected();
        if (lineVisible) {
            return isSelectedStyle ? ThemeColors.getMutedColor() : ThemeColors.getHintColor();
        }
        return isSelectedStyle ? Color.WHITE : Color.BLACK;
    }

    /**
     * Pass true to get the theme muted colour whatever the selected flag is. Pass false to get
     * white on a selected config and black otherwise.
     */
    @ColorInt
    private int resolveTextColor(boolean lineVisible) {
        if (!(config instanceof ShapeConfig)) {
            return Color.WHITE;
        }

        boolean isSelectedStyle = isConfigSelected();
        if (lineVisible) {
            return ThemeColors.getMutedColor();
        }
        return isSelectedStyle ? Color.WHITE : Color.BLACK;
    }

    /**
     * Builds contentLayout, which holds itemLayout. itemLayout holds the dot, the title and
     * styleLayout, and styleLayout holds the two icon views stacked so that one can stand in for
     * the other.
     */
    private void initViews() {
        contentLayout = new RelativeLayout(getContext());
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, contentLayoutParams);

        itemLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dp(108), RelativeLayout.LayoutParams.MATCH_PARENT);
        itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemLayout.setId(View.generateViewId());
        // addLine later detaches itemLayout and re-adds it with the 108dp right-aligned
        // parameters.
        contentLayout.addView(itemLayout, contentLayoutParams);

        pointView = new ImageView(getContext());
        pointView.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        pointView.setVisibility(VISIBLE);
        // A 15 by 15 scaled dot, centred, 12 scaled units above the bottom.
        RelativeLayout.LayoutParams pointLayoutParams = new RelativeLayout.LayoutParams(ScaleUtils.scaleWidth(15),
                ScaleUtils.scaleHeight(15));
        pointLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pointLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointLayoutParams.bottomMargin = ScaleUtils.scaleHeight(12);
        itemLayout.addView(pointView, pointLayoutParams);

        titleText = new TextView(getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, 204));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        titleText.setSingleLine();
        // The title spans the full width at the bottom, 37 scaled units up, which leaves room for
        // the dot below it.
        RelativeLayout.LayoutParams ynLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ynLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ynLayoutParams.bottomMargin = ScaleUtils.scaleHeight(37);
        itemLayout.addView(titleText, ynLayoutParams);

        RelativeLayout styleLayout = new RelativeLayout(getContext());
        styleLayout.setId(View.generateViewId());
        // A 108 by 108 scaled box that sits above the title with a gap of 7.
        RelativeLayout.LayoutParams styleLayoutParams = new RelativeLayout.LayoutParams(ScaleUtils.scaleWidth(108), ScaleUtils.scaleHeight(108));
        styleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        styleLayoutParams.addRule(RelativeLayout.ABOVE, titleText.getId());
        styleLayoutParams.bottomMargin = ScaleUtils.scaleWidth(7);
        itemLayout.addView(styleLayout, styleLayoutParams);

        styleView = new StyleCircleView(getContext());
        styleView.setId(View.generateViewId());
        styleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(ScaleUtils.scaleWidth(108), ScaleUtils.scaleHeight(108));
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        styleLayout.addView(styleView, logoLayoutParams);

        selectedStyleView = new ImageView(getContext());
        selectedStyleView.setImageResource(R.drawable.tailor_made_grounpback);
        RelativeLayout.LayoutParams selectedLayoutParams = new RelativeLayout.LayoutParams(ScaleUtils.scaleWidth(108), ScaleUtils.scaleHeight(108));
        selectedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        selectedLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Starts hidden and fills styleLayout. It is shown only while highlighted is true.
        styleLayout.addView(selectedStyleView, contentLayoutParams);
        selectedStyleView.setVisibility(View.GONE);
    }

    /**
     * False when config is not a ShapeConfig.
     */
    private boolean isConfigSelected() {
        return (config instanceof ShapeConfig) && ((ShapeConfig) config).isSelected();
    }

    private void setTitleFakeBoldText(boolean fakeBoldText) {
        titleText.getPaint().setFakeBoldText(fakeBoldText);
    }

    @Override
    public void onPressStart() {

    }

    /**
     * Keeps the icon that matches the highlighted state, then applies the plain colours to both
     * icon views and sets the title to regular weight.
     */
    @Override
    public void deselect() {
        selected = false;
        if (highlighted) {
            selectedStyleView.setVisibility(VISIBLE);
            styleView.setVisibility(GONE);
        } else {
            selectedStyleView.setVisibility(GONE);
            styleView.setVisibility(VISIBLE);
        }
        TintUtils.setTintColor(getContext(), styleView, resolveIconColor(false));
        TintUtils.setTintColor(getContext(), selectedStyleView, resolveIconColor(false));
        titleText.setTextColor(resolveTextColor(false));
        setTitleFakeBoldText(false);
    }

    /**
     * Shows the alternate background in place of the icon and rebuilds the divider through
     * addLine, so the line's colour follows the current selected flag.
     */
    @Override
    public void onOpen() {
        highlighted = true;
        selectedStyleView.setVisibility(VISIBLE);
        styleView.setVisibility(GONE);
        addLine();
        TintUtils.setTintColor(getContext(), styleView, resolveIconColor(false));
        TintUtils.setTintColor(getContext(), selectedStyleView, resolveIconColor(false));
        titleText.setTextColor(resolveTextColor(false));
        setTitleFakeBoldText(false);
    }

    /**
     * Leaves colours alone. The title turns bold only when the group is not highlighted.
     */
    @Override
    public void select() {
        selected = true;
        if (highlighted) {
            setTitleFakeBoldText(false);
            selectedStyleView.setVisibility(VISIBLE);
            styleView.setVisibility(GONE);
        } else {
            selectedStyleView.setVisibility(GONE);
            styleView.setVisibility(VISIBLE);
            setTitleFakeBoldText(true);
        }
    }

    /**
     * Other info types leave the view untouched. resetState runs first because the view is reused
     * for other groups and may still be in an open state. Element 0 of m_names and m_logos is
     * read, so both arrays need at least one entry.
     */
    @Override
    public void bind(AbsAdapter.ItemInfo info, int position) {
        if(info instanceof ShapeAdapter.ItemInfo) {
            resetState();
            itemInfo = (ShapeAdapter.ItemInfo) info;
            titleText.setText(itemInfo.m_names[0]);
            setPointVisible(itemInfo.isShowTips);
            Object logo = itemInfo.m_logos[0];
            if (logo instanceof String) {
                String path = (String) logo;
                if (!TextUtils.isEmpty(path)) {
                    if (path.startsWith("file:///android_asset")) {
                        logo = Uri.parse(path);
                    }
                }
            }
            Glide.with(getContext()).load(logo).into(styleView);
        }
    }

    /**
     * Precondition: config must be a ShapeConfig, or the cast throws. All views are removed first
     * because itemLayout is already a child of contentLayout and could not be added a second time.
     * The line is 4 by 50 dp with a left margin of about 156 - 100 = 56 scaled units. It is white
     * on a selected config and black at alpha 51 (about 20%) otherwise. itemLayout goes back on
     * the right at 108dp after the line.
     */
    public void addLine(){
        contentLayout.removeAllViews();
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dp(4), ScreenUtils.dp(50));
        lineLayoutParams.leftMargin = ScaleUtils.scaleWidth(156) - config.itemOffset;
        lineLayoutParams.rightMargin = ScaleUtils.scaleWidth(156);
        lineLayoutParams.topMargin = ScaleUtils.scaleWidth(49);
        lineView = new View(getContext());
        lineView.setId(View.generateViewId());
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(((ShapeConfig) config).isSelected() ?
                Color.WHITE : ColorUtils.setAlphaComponent(Color.BLACK, 51));
        bg.setCornerRadius(ScreenUtils.dp(2));
        lineView.setBackground(bg);
        contentLayout.addView(lineView, lineLayoutParams);
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dp(108), RelativeLayout.LayoutParams.MATCH_PARENT);
        itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout.addView(itemLayout, itemLayoutParams);
    }

    /**
     * Clears both flags and shows the plain icon. Colours and the divider line are left as they
     * are.
     */
    public void resetState(){
        selected = false;
        highlighted = false;
        selectedStyleView.setVisibility(View.GONE);
        styleView.setVisibility(VISIBLE);
    }

    /**
     * Removes only the line; itemLayout keeps the right-aligned parameters set by addLine.
     */
    public void removeLine(){
        contentLayout.removeView(lineView);
    }

    /**
     * Restores the plain icon and drops the line. Only a selected group switches to the
     * closed-while-selected colours and a bold title; otherwise the colours stay as they were.
     */
    @Override
    public void onClose(){
        highlighted = false;
        selectedStyleView.setVisibility(View.GONE);
        styleView.setVisibility(VISIBLE);
        removeLine();
        if(selected) {
            TintUtils.setTintColor(getContext(), styleView, resolveIconColor(true));
            TintUtils.setTintColor(getContext(), selectedStyleView, resolveIconColor(true));
            titleText.setTextColor(resolveTextColor(true));
            setTitleFakeBoldText(true);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden dot takes no space.
     */
    public void setPointVisible(boolean b){
        pointView.setVisibility(b ? VISIBLE :GONE);
    }

}
