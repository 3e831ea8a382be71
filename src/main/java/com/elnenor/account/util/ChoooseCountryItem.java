/*
 * Builds a list row in code with two stacked parts. The first is a header strip, 42 scaled units
 * high, holding top and bottom divider views and a title indented from the left. The second is a
 * country row, 112 units high, holding a top divider, the country name on the left and the
 * dialling code on the right, which starts as +86. Both parts and their views are public fields
 * that callers fill in directly.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.DisplayUtils;

public class ChoooseCountryItem extends LinearLayout {

    private final int index = -1;
    private Context context;

    public RelativeLayout contentLayout;//第一部分的主布局
    public View dividerTop;//顶部分割线
    public TextView titleText;//当前分组标题
    private View bottomLine;//最下面的线

    public FrameLayout rightLayout;//第二部分布局
    public View rightDivider;//第二部分顶部的分割线
    public TextView countryName;//国家名称
    public TextView codeText;//国家对应的区号

    public ChoooseCountryItem(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(Color.WHITE);

        // Both parts carry weight 1 on top of a fixed height, so they share any height the parent
        // gives beyond the two fixed heights.
        LinearLayout.LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(42));
        contentParams.weight = 1.0f;
        contentLayout = new RelativeLayout(context);
        addView(contentLayout, contentParams);
        // Divider views are 1 pixel high and get no background here, so they show nothing until a
        // caller sets a colour.
        RelativeLayout.LayoutParams dividerTopParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dividerTop = new View(context);
        contentLayout.addView(dividerTop, dividerTopParams);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleParams.leftMargin = DisplayUtils.getRealPixel(44);
        titleText = new TextView(context);
        contentLayout.addView(titleText, titleParams);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setTextColor(0xFF333333);
        titleText.setTextSize(13.5f);
        RelativeLayout.LayoutParams bottomLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        bottomLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLine = new View(context);
        contentLayout.addView(bottomLine, bottomLineParams);

        LayoutParams rightLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.getRealPixel(112));
        rightLayoutParams.weight = 1.0f;
        rightLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        rightLayout = new FrameLayout(context);
        addView(rightLayout, rightLayoutParams);
        // The 90-unit left padding indents the divider and both texts alike; the code text is
        // additionally kept 58 units from the right edge.
        rightLayout.setPadding(DisplayUtils.getRealPixel(90), 0, 0, 0);
        FrameLayout.LayoutParams rightDividerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        rightDividerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        rightDivider = new View(context);
        rightLayout.addView(rightDivider, rightDividerParams);
        FrameLayout.LayoutParams countryNameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countryNameParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        countryName = new TextView(context);
        rightLayout.addView(countryName, countryNameParams);
        countryName.setTextColor(0xFF707070);
        countryName.setTextSize(15.5f);
        FrameLayout.LayoutParams codeTextParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeTextParams.rightMargin = DisplayUtils.getRealPixel(58);
        codeTextParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        codeText = new TextView(context);
        rightLayout.addView(codeText, codeTextParams);
        codeText.setTextColor(0xFF535F56);
        codeText.setTextSize(13.5f);
        codeText.setText("+86");
    }
}
