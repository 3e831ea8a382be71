/*
 * Builds a bar in code. It has a title at the left, a hidden hint below the title, a generate
 * button at the end and a tips icon just before the button. The button starts neither selected nor
 * clickable, and setChooseState switches both together. setTipState shows the hint for any
 * positive value. Tapping the icon shows a ClipTipsDialog, and the button's press handling comes
 * from the PressScaleBase passed to setOnNextClickListener.
 */
package com.elnenor.vlog.album.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ids.touch.PressScaleBase;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.view.IconWord;

public class VLogEditView extends RelativeLayout {

    private TextView nextButton;
    private TextView titleView;
    private TextView tipView;

    private ClipTipsDialog tipDialog;

    public VLogEditView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        titleView = new TextView(getContext());
        // A generated id is needed because the hint's BELOW and ALIGN_START rules refer to the
        // title by id.
        titleView.setId(VLogEditView.generateViewId());
        titleView.setVisibility(VISIBLE);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setText("选择多段视频/图片效果最佳");
        titleView.setTextSize(13);
        titleView.setGravity(Gravity.CENTER);

        LayoutParams layoutParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.leftMargin = DisplayUtils.toPx(24);
        addView(titleView, layoutParams);

        tipView = new TextView(getContext());
        tipView.setVisibility(GONE);
        tipView.setTextColor(Color.parseColor("#99000000")); // #66 read 1.8 on the bar's #F5F5F5
        tipView.setText("长按拖动可删除或调整排序");
        tipView.setTextSize(10);
        tipView.setGravity(Gravity.CENTER);

        LayoutParams tipLayoutParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipLayoutParams.addRule(ALIGN_PARENT_LEFT);
        tipLayoutParams.addRule(BELOW, titleView.getId());
        tipLayoutParams.addRule(ALIGN_START, titleView.getId());
        tipLayoutParams.leftMargin = DisplayUtils.toPx(24);
        addView(tipView, tipLayoutParams);

        nextButton = new TextView(getContext());
        nextButton.setGravity(Gravity.CENTER);
        // The tips icon is placed with START_OF relative to this id.
        nextButton.setId(generateViewId());
        nextButton.setBackground(getResources().getDrawable(R.drawable.drawable_21_vlog_media_album_next_vlog_bg));
        // The button starts unchosen; only setChooseState(true) makes it selected and clickable.
        nextButton.setSelected(false);
        nextButton.setClickable(false);
        nextButton.setTextSize(12);
        nextButton.setTextColor(Color.WHITE);
        nextButton.getPaint().setFakeBoldText(true);
        nextButton.setEllipsize(TextUtils.TruncateAt.END);
        nextButton.setText("生成Vlog");
        nextButton.setMinWidth(DisplayUtils.toPx(160));
        nextButton.setMinHeight(DisplayUtils.toPx(64));

        LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(ALIGN_PARENT_END);
        lp.rightMargin = DisplayUtils.toPx(24);
        addView(nextButton, lp);


        ImageView tipsImgView = new ImageView(getContext());
        tipsImgView.setImageResource(R.drawable.ic_vlog_media_clip_tips);
        tipsImgView.setOnClickListener(v -> showTipDialog(v));
        LayoutParams tipsImgViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsImgViewLayoutParams.addRule(CENTER_VERTICAL);
        tipsImgViewLayoutParams.addRule(START_OF, nextButton.getId());
        tipsImgViewLayoutParams.rightMargin = DisplayUtils.toPx(10);
        addView(tipsImgView, tipsImgViewLayoutParams);
        addView(IconWord.on(tipsImgView, R.string.tips));
    }

    private void showTipDialog(View v) {
        // An existing dialog is reused only when it is not showing. When there is none yet, or the
        // current one is on screen, a new one is built and shown.
        if (null == tipDialog || tipDialog.isShowing()) {
            tipDialog = new ClipTipsDialog(getContext());
        }
        tipDialog.show();
    }

    public void setChooseState(boolean choose) {
        // selected and clickable always take the same value, so the button's drawable state and
        // its clickability stay in step.
        if (choose) {
            nextButton.setSelected(true);
            nextButton.setClickable(true);
        } else {
            nextButton.setSelected(false);
            nextButton.setClickable(false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setOnNextClickListener(PressScaleBase l) {
        // This is installed as a touch listener, not a click listener, so the PressScaleBase
        // receives the button's raw touch events.
        nextButton.setOnTouchListener(l);
    }

    @SuppressLint("SetTextI18n")
    public void setTipState(int tipState) {
        // Any positive value shows the hint. Zero or a negative value hides it and takes it out of
        // layout (GONE).
        if (tipState > 0) {
            tipView.setVisibility(VISIBLE);
        } else {
            tipView.setVisibility(GONE);
        }
    }
}
