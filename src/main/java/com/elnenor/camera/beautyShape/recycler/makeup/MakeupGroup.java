/*
 * Draws the group cell of the makeup list and switches it between a closed look and an opened
 * look. initViews builds a right-aligned content layout that holds the title, a tips dot and two
 * stacked images: the bound logo in circleView and a fixed background image, only one of which is
 * shown at a time. bind resets the flags and loads entry 0 of the item info. onOpen and onClose
 * track the highlighted flag, and select and deselect track the checked flag. Together they decide
 * which image shows, whether the divider line is attached, and the tint, text colour and title
 * weight, whose colours depend on the shared MakeupParams' selected mode.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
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
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.beautyShape.recycler.StyleCircleView;
import com.elnenor.camera21.R;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.DimensionScaler;
import com.bumptech.glide.Glide;

public class MakeupGroup extends BaseGroup {
    public TextView title;
    private ImageView background, circleView;
    private RelativeLayout container;
    private RelativeLayout contentLayout;
    private View lineView;
    /**
     * Set by select and cleared by deselect and reset; onClose reads it to decide whether to apply
     * the pressed colours and bold title.
     */
    private boolean checked = false;
    /**
     * True from onOpen until onClose or reset; while it is true, select and deselect keep the
     * background image in place of the logo.
     */
    private boolean highlighted = false;
    private ImageView tipsDot;
    private MakeupAdapter.ItemInfo itemInfo;
    /**
     * Kept as a field so that initViews, which runs inside the constructor, and the colour helpers
     * can read the sizes and the selected mode of the config.
     */
    private LayoutConfig config2;

    public MakeupGroup(@NonNull Context context, LayoutConfig config) {
        super(context, config);
        config2 = config;
        initViews();
    }

    /**
     * Returns white unless the config is a MakeupParams. For pressed styling (isClick) it picks
     * the theme muted colour in selected mode and the hint colour otherwise. For normal styling it
     * picks opaque white in selected mode and opaque black otherwise.
     */
    @ColorInt
    private int getTintColor(boolean isClick) {
        int color = 0xFFFFFFFF;
        if (config2 instanceof MakeupParams) {
            MakeupParams params = (MakeupParams) config2;
            if (isClick) {
                color = params.getSelected() ? ThemeColors.getMutedColor() : ThemeColors.getHintColor();
            } else {
                color = params.getSelected() ? 0xFFFFFFFF : 0xFF000000;
            }
        }
        return color;
    }

    /**
     * Works like getTintColor, except that pressed text always takes the muted colour whatever the
     * selected mode.
     */
    @ColorInt
    private int getTextColor(boolean isClick) {
        int color = 0xFFFFFFFF;
        if (config2 instanceof MakeupParams) {
            MakeupParams params = (MakeupParams) config2;
            if (isClick) {
                color = ThemeColors.getMutedColor();
            } else {
                color = params.getSelected() ? 0xFFFFFFFF : 0xFF000000;
            }
        }
        return color;
    }

    private void initViews() {
        // container
        container = new RelativeLayout(getContext());
        // The outer container fills the cell; showDivider later rebuilds its children so that the
        // divider sits to the left of the content layout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(container, lp);

        // content layout
        contentLayout = new RelativeLayout(getContext());
        // The content is groupWidth wide and full height (-1 is MATCH_PARENT), pinned to the right
        // edge so that a divider and its margins can take the space to its left when the cell is
        // widened.
        RelativeLayout.LayoutParams contentLayoutParam = new RelativeLayout.LayoutParams(config2
                .groupWidth, -1);
        contentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout.setId(View.generateViewId());
        container.addView(contentLayout, contentLayoutParam);

        // The dot is centred 16 scaled px above the bottom; bind toggles it from isShowTips.
        tipsDot = new ImageView(getContext());
        tipsDot.setImageResource(R.drawable.ic_beauty_shape_circle_point);
        tipsDot.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams tipsDotParams = new RelativeLayout.LayoutParams(
                DimensionScaler.fitHeight1080(15),
                DimensionScaler.fitHeight1920Ratio(15));
        tipsDotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipsDotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tipsDotParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(16);
        contentLayout.addView(tipsDot, tipsDotParams);

        // title
        title = new TextView(getContext());
        title.setId(View.generateViewId());
        // Starts as 80% opaque white (alpha 204 of 255); select, deselect, onOpen and onClose
        // later overwrite it.
        title.setTextColor(ColorUtils.setAlphaComponent(0xFFFFFFFF, 204));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        title.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        title.setSingleLine();
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The 40 scaled px bottom margin leaves room for the tips dot below the title.
        titleParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(40);
        contentLayout.addView(title, titleParams);

        // content
        RelativeLayout contentView = new RelativeLayout(getContext());
        contentView.setId(View.generateViewId());
        // contentView is 108 scaled px tall and sits 13 scaled px above the title; circleView and
        // background are stacked at its top.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(config2.groupWidth, DimensionScaler.fitHeight1080(108));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ABOVE, title.getId());
        layoutParams.bottomMargin = DimensionScaler.fitHeight1080(13);
        contentLayout.addView(contentView, layoutParams);

        // item image view
        circleView = new StyleCircleView(getContext());
        circleView.setId(View.generateViewId());
        circleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(config2
                .groupWidth, DimensionScaler.fitHeight1080(108));
        imgParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentView.addView(circleView, imgParam);

        // item background view
        background = new ImageView(getContext());
        background.setImageResource(R.drawable.tailor_made_grounpback);
        RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams(config2
                .groupWidth, DimensionScaler.fitHeight1080(108));
        bgParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentView.addView(background, lp);
    }

    private void setTitleFakeBoldText(boolean isFake) {
        title.getPaint().setFakeBoldText(isFake);
    }

    @Override
    public void deselect() {
        checked = false;
        if (highlighted) {
            background.setVisibility(View.VISIBLE);
            circleView.setVisibility(View.GONE);
            setTitleFakeBoldText(false);
        } else {
            background.setVisibility(View.GONE);
            circleView.setVisibility(View.VISIBLE);
            setTitleFakeBoldText(false);
            hideDivider();
        }
        // -- 设置样式
        BitmapUtils.setTintColor(getContext(), circleView, getTintColor(false));
        BitmapUtils.setTintColor(getContext(), background, getTintColor(false));
        title.setTextColor(getTextColor(false));
    }

    @Override
    public void onOpen() {
        highlighted = true;
        background.setVisibility(View.VISIBLE);
        circleView.setVisibility(View.GONE);
        showDivider();

        // -- 设置样式
        BitmapUtils.setTintColor(getContext(), circleView, getTintColor(false));
        BitmapUtils.setTintColor(getContext(), background, getTintColor(false));
        title.setTextColor(getTextColor(false));
        setTitleFakeBoldText(false);
    }

    @Override
    public void select() {
        checked = true;
        if (highlighted) {
            background.setVisibility(View.VISIBLE);
            circleView.setVisibility(View.GONE);
            setTitleFakeBoldText(false);
            showDivider();
        } else {
            background.setVisibility(View.GONE);
            circleView.setVisibility(View.VISIBLE);
            setTitleFakeBoldText(true);
        }
    }

    @Override
    public void bind(AbsAdapter.ItemInfo info, int position) {
        if (info instanceof MakeupAdapter.ItemInfo) {
            reset();
            itemInfo = (MakeupAdapter.ItemInfo) info;

            // set title
            title.setText(itemInfo.m_names[0]);
            setTipsVisible(itemInfo.isShowTips);
            // set logo
            Object logo = itemInfo.m_logos[0];
            if (logo != null && logo instanceof String && !TextUtils.isEmpty((String) logo)) {
                String url = (String) logo;
                if (url.startsWith("file:///android_asset")) {
                    logo = Uri.parse(url);
                }
            }
            Glide.with(getContext()).load(logo).into(circleView);
        }
    }

    /**
     * Removing every child and re-adding the line and then contentLayout keeps the child order
     * fixed, and a repeated call drops the previous line. The colour line casts config2 without a
     * check, so the config must be a MakeupParams here.
     */
    public void showDivider() {
        container.removeAllViews();
        RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(DisplayUtils
                .toPixels(4), DisplayUtils.toPixels(50));
        // The left margin is 160 scaled px minus rightSpacing, floored at 0; at a scale where
        // fitHeight1080 returns its argument this is 160 - 122 = 38. The margins plus the line
        // width correspond to the 160 + 4 + 160 - rightSpacing that MakeupItem.expand adds to the
        // group.
        int leftMargin = DimensionScaler.fitHeight1080(160) - config2.rightSpacing;
        lineParam.leftMargin = leftMargin <= 0 ? 0 : leftMargin;
        lineParam.rightMargin = DimensionScaler.fitHeight1080(160);
        lineParam.topMargin = DimensionScaler.fitHeight1080(43);
        lineView = new View(getContext());
        lineView.setId(View.generateViewId());
        GradientDrawable gd = new GradientDrawable();
        // The line is white in selected mode and otherwise black at alpha 51, about 20%.
        gd.setColor(((MakeupParams) config2).getSelected() ? 0xFFFFFFFF : ColorUtils.setAlphaComponent(0XFF000000, 51));
        gd.setCornerRadius(DisplayUtils.toPixels(2));
        lineView.setBackground(gd);
        container.addView(lineView, lineParam);

        // Fresh params re-pin contentLayout to the right, because removeAllViews detached it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(config2.groupWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(contentLayout, lp);
    }

    /**
     * Clears both flags and shows the logo; it does not touch colours, the divider or the title
     * weight.
     */
    public void reset() {
        checked = false;
        highlighted = false;
        background.setVisibility(View.GONE);
        circleView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the line created by the latest showDivider call.
     */
    public void hideDivider() {
        container.removeView(lineView);
    }

    @Override
    public void onPressStart() {

    }

    public void setTipsVisible(boolean state) {
        tipsDot.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClose() {
        highlighted = false;
        background.setVisibility(View.GONE);
        circleView.setVisibility(View.VISIBLE);
        hideDivider();
        if (checked) {
            BitmapUtils.setTintColor(getContext(), circleView, getTintColor(true));
            BitmapUtils.setTintColor(getContext(), background, getTintColor(true));
            title.setTextColor(getTextColor(true));
            setTitleFakeBoldText(true);
        }
    }

}
