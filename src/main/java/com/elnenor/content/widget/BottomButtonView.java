/*
 * Builds a button with a horizontal progress bar stretched across its whole area and a centered
 * row of an optional icon and a bold title on top. The bar starts hidden and full (100 of 100);
 * callers show it through getProgressBar and move it with setProgress. The title starts as the
 * use_this_plan string, and setText, setTextColor and setTextSize change it afterwards.
 */
package com.elnenor.content.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

/**
 * 以进度条为背景的按钮，居中显示图标和文字
 */

public class BottomButtonView extends RelativeLayout {
    private Context context;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView titleText;

    public BottomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context field must be set before initViews, which uses it to create the child views.
        this.context = context;
        initViews();
    }
    public BottomButtonView(Context context){
        super(context);
        this.context = context;
        initViews();
    }
    private void initViews() {
        // Because the bar is added first and fills the parent, it draws behind the icon and title
        // row added after it.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);

        progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.themeintro_progress));
        progressBar.setProgress(100);
        progressBar.setMax(100);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setVisibility(GONE);
        addView(progressBar);

        RelativeLayout.LayoutParams relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(CENTER_IN_PARENT);
        // The 10 px scaled top and bottom margins give the row space inside the button when the
        // button wraps its content.
        relativeParams.setMargins(0, DisplayUtils.scaleByXhdpi(10),0 ,DisplayUtils.scaleByXhdpi(10));
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container,relativeParams);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        iconView = new ImageView(context);
        // Tinted with the theme's muted color and hidden until setIcon is called.
        ThemeColors.applyMutedColor(getContext(), iconView);
        iconView.setVisibility(GONE);
        container.addView(iconView,linearLayoutParams);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleText = new TextView(context);
        titleText.getPaint().setFakeBoldText(true);
        refreshText();
        container.addView(titleText, linearLayoutParams);
    }

    /**
     * Resets the title to the resource string, replacing any text given through setText.
     */
    public void refreshText() {
        titleText.setText(getResources().getString(R.string.use_this_plan));
    }

    public ImageView getIcon () {
        return iconView;
    }

    public ProgressBar getProgressBar () {
        return progressBar;
    }

    /**
     * 设置icon
     */
    public void setIcon(int resId) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(resId);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        params.leftMargin = DimensionScaler.fitHeight1080(22);
        titleText.setLayoutParams(params);
    }
    /**
     * 设置进度条进度
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * 设置文字
     *
     * @param text 第次显示的文字
     */
    public void setText(String text) {
        titleText.setText(text);
    }

    /**
     * 设置文字颜色
     *
     * @param color 文字颜色
     */
    public void setTextColor(int color) {
        titleText.setTextColor(color);
    }

    /**
     * 设置文字大小
     *
     * @param textSize 文字大小
     */
    public void setTextSize(int textSize) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }
}
