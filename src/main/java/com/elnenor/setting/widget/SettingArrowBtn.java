/*
 * Builds a settings-row widget in code: an arrow image pinned to the right edge and vertically
 * centred, with a tips image and a single-line, right-aligned grey label both laid out to the
 * arrow's left. Every constructor runs init, which creates and adds the three child views. After
 * that, the public setters pass values straight to the label and the tips image. setClickAble only
 * fades the arrow; it does not enable or disable the view itself.
 */
package com.elnenor.setting.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.DimenUtils;

public class SettingArrowBtn extends RelativeLayout {
    private boolean clickable = true;
    private Context mContext;
    TextView textView;
    ImageView arrowIcon;
    private ImageView tipsImage;

    public SettingArrowBtn(Context context) {
        super(context);
        init(context);
    }

    public SettingArrowBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingArrowBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * The context is cast to Activity for ShareData.InitData, so inflating or constructing this
     * view with a non-Activity context throws ClassCastException.
     */
    protected void init(Context context) {
        ShareData.InitData((Activity) context);
        mContext = context;
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowIcon = new ImageView(context);
        ThemeColors.applyTheme(getContext(), arrowIcon);
        arrowIcon.setImageResource(R.drawable.setting_arrow);
        addView(arrowIcon, arrowParams);
        // Both the tips and the label use this id in LEFT_OF rules. RelativeLayout looks up anchor
        // ids when it measures, so setting the id after addView still works.
        arrowIcon.setId(R.id.setting_arrowbtn_arrowicon);

        // tips
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipsParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The tips image has no drawable until setmTipsImageResource is called, so with
        // wrap_content it takes no space by default.
        tipsImage = new ImageView(mContext);
        ThemeColors.applyTheme(getContext(), tipsImage);
        tipsParams.addRule(RelativeLayout.LEFT_OF, R.id.setting_arrowbtn_arrowicon);
        // The right margin keeps the tips image 40 xxhdpi-based px clear of the arrow. ShareData
        // converts that value to the device's pixels.
        tipsParams.rightMargin = ShareData.PxToDpi_xxhdpi(40);
        addView(tipsImage, tipsParams);

        // text
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(DimenUtils.scaleSize(510),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label has a fixed width from DimenUtils.scaleSize(510) rather than wrap_content, so
        // right gravity is what pushes short text against the arrow.
        textParams.addRule(RelativeLayout.LEFT_OF, R.id.setting_arrowbtn_arrowicon);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textView = new TextView(context);
        textView.setGravity(Gravity.RIGHT);
        addView(textView, textParams);
        // Together with END ellipsizing, text wider than the fixed width is cut to one line ending
        // in an ellipsis.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setPadding(0, 0, ShareData.PxToDpi_xxhdpi(26), 0);
        // Starts in the clickable look, with the arrow at full alpha.
        setClickAble(true);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int unit, int size) {
        textView.setTextSize(unit, size);
    }

    public void setmTipsImageResource(int resId) {
        tipsImage.setImageResource(resId);
    }

    /**
     * Only records the flag and sets the arrow's alpha: 1 when clickable, 0.2 when not. The view's
     * own enabled and clickable state is left unchanged.
     */
    public void setClickAble(boolean clickAble) {
        clickable = clickAble;
        if (clickAble) {
            arrowIcon.setAlpha(1f);
        } else {
            arrowIcon.setAlpha(0.2f);
        }
    }
}
