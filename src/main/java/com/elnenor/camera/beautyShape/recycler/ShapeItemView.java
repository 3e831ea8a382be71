/*
 * Builds one beauty-shape cell in code as a RelativeLayout: a logo at the top, a single-line title
 * below it, and a small tip dot below the title. The adapter calls setData to load the logo with
 * Glide and set the title text. It then calls onSelected or onUnSelected to switch between a
 * tinted logo with main-colour text and an untinted logo with 80%-white text.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beauty.config.ShapeConfig;
import com.elnenor.camera.beautyShape.CircleGradientView;
import com.elnenor.camera21.R;
import com.elnenor.utils.ScreenUtils;
import com.elnenor.utils.SkinColorUtils;
import com.bumptech.glide.Glide;

/**
 * desc   : 美颜项视图
 */

public class ShapeItemView extends RelativeLayout {
    public ImageView mLogo;
    public TextView mTitle;
    /**
     * This field is set before the constructor body runs, so getResources() is used during field
     * initialisation.
     */
    public int iconSelColor = this.getResources().getColor(R.color.camera_21_main_color);
    public int[] titleColors = new int[2];
    private CircleGradientView circleTip;

    public ShapeItemView(@NonNull Context context) {
        super(context);

        // Index 0 holds the unselected colour, white with alpha 204 (255 × 0.8 truncated to an
        // int). Index 1 holds the selected colour, the main colour. This is the same white the
        // title starts with below.
        titleColors[0] = ColorUtils.setAlphaComponent(0xFFFFFFFF, (int) (255f * 0.8f));
        titleColors[1] = getResources().getColor(R.color.camera_21_main_color);

        mLogo = new StyleCircleView(getContext());
        // Generated ids are required because the title and the tip dot are positioned with BELOW
        // rules that refer to the view above them.
        mLogo.setId(generateViewId());
        mLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams logoParams = new LayoutParams(ScreenUtils.WidthPxxToPercent(96), ScreenUtils.HeightPxxToPercent(96));
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mLogo, logoParams);

        mTitle = new TextView(getContext());
        mTitle.setId(generateViewId());
        mTitle.setTextColor(ColorUtils.setAlphaComponent(0xFFFFFFFF, (int) (255f * 0.8f)));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        mTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        mTitle.setSingleLine();
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.BELOW, mLogo.getId());
        titleParams.topMargin = ScreenUtils.HeightPxxToPercent(10);
        addView(mTitle, titleParams);

        //小圆点提示
        circleTip = new CircleGradientView(getContext());
        // The dot starts visible, so whatever calls showCircleTip decides its final state.
        circleTip.setVisibility(VISIBLE);
        LayoutParams tipParams = new LayoutParams(ScreenUtils.WidthPxxToPercent(15), ScreenUtils.HeightPxxToPercent(15));
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipParams.addRule(RelativeLayout.BELOW, mTitle.getId());
        tipParams.topMargin = ScreenUtils.HeightPxxToPercent(16);
        addView(circleTip, tipParams);
    }

    public void showCircleTip(boolean show) {
        circleTip.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A null item leaves the previous logo and title in place, which on a recycled view means the
     * old row's content.
     */
    public void setData(ShapeConfig.BeautyItemInfo data) {
        if (data != null) {
            Glide.with(getContext()).load(data.logo).into(mLogo);
            mTitle.setText(data.title);
        }
    }

    public void onSelected() {
        // The selected look applies a colour through the skin-colour helper. onUnSelected undoes
        // it by clearing the colour filter, which keeps the two methods paired.
        SkinColorUtils.AddSkinColor(getContext(), mLogo, iconSelColor);
        mTitle.setTextColor(titleColors[1]);
    }

    public void onUnSelected() {
        mLogo.clearColorFilter();
        mTitle.setTextColor(titleColors[0]);
    }

    public void onClick() {

    }
}
