/*
 * Builds an icon button: a centered vertical column of an icon with an optional label below it,
 * and a small tip badge pinned to the column's upper-right corner. The label appears once setLabel
 * is called, and the badge once setTipVisible(true) is called. buildLayout is protected, so a
 * subclass can build another layout; setTipVisible and setTextMargin still expect tipIcon and
 * label to be set.
 */
package com.elnenor.content.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class MyButtons extends RelativeLayout {
    protected TextView label;
    protected ImageView icon;
    protected ImageView tipIcon;
    /**
     * Drawable shown in the tip badge; setTipVisible loads it again each time it shows the badge.
     */
    protected int tipIconRes = R.drawable.beauty_new_tip_icon;

    /**
     * Starts true, but the badge is created GONE and only appears after setTipVisible(true).
     */
    protected boolean tipVisible = true;

    protected int iconRes;
    protected int mode;


    public MyButtons(Context context, int iconRes, int mode) {
        super(context);
        this.iconRes = iconRes;
        this.mode = mode;
        buildLayout(iconRes);
    }

    public void setTipVisible(boolean visible) {
        tipVisible = visible;
        if (visible && tipIcon != null) {
            tipIcon.setVisibility(VISIBLE);
            tipIcon.setImageResource(tipIconRes);

        } else if (tipIcon != null) {
            tipIcon.setVisibility(GONE);
        }
    }


    public void setLabel(String text) {
        label.setVisibility(View.VISIBLE);
        label.setText(text);
    }


    /**
     * The column gets the id R.id.beautify_img so that the badge's ABOVE and RIGHT_OF rules can
     * refer to it.
     */
    protected void buildLayout(int iconRes) {

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setId(R.id.beautify_img);
        RelativeLayout.LayoutParams linearLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(linearLp);
        this.addView(linearLayout);

        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setImageResource(iconRes);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        icon.setLayoutParams(iconLp);
        linearLayout.addView(icon);

        label = new TextView(getContext());
        label.setVisibility(View.GONE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setTextColor(ThemeColors.getBorderColor());
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLp.topMargin = DimensionScaler.fitHeight1080(20);
        label.setLayoutParams(labelLp);
        linearLayout.addView(label);

        tipIcon = new ImageView(getContext());
        tipIcon.setVisibility(View.GONE);
        tipIcon.setImageResource(tipIconRes);
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ABOVE, R.id.beautify_img);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.beautify_img);
        // The negative bottom margin pulls the badge down to overlap the column's top edge;
        // topMargin of fresh params is 0, so leftMargin becomes 0 too.
        lp.bottomMargin = -DisplayUtils.scaleByXxhdpi(6);
        lp.leftMargin = lp.topMargin;
        tipIcon.setLayoutParams(lp);
        addView(tipIcon);

    }

    /**
     * The label sits in the LinearLayout column, so its params cast to LinearLayout params;
     * requestLayout makes the new gap take effect.
     */
    public void setTextMargin(int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) label.getLayoutParams();
        layoutParams.topMargin = margin;
        label.setLayoutParams(layoutParams);
        requestLayout();
    }
}
