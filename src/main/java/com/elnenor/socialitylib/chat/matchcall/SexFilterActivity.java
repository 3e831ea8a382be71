/*
 * Shows a bottom panel for choosing the match gender filter (0 all, 1 male, 2 female), starting
 * from the "sex_type" intent extra. The panel slides up while the background fades in. Tapping the
 * background or pressing back cancels, and the confirm button applies the choice. Both paths run
 * the slide-down exit animation. When the exit animation ends, a confirmed choice that differs
 * from the starting one is saved with UserPrefs.setMatchCallSex and returned as RESULT_OK with
 * "sex_type". Any other exit returns RESULT_CANCELED. isExiting keeps a second exit from starting
 * while one is running.
 */
package com.elnenor.socialitylib.chat.matchcall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.social.core.LayoutIds;
import app.dialog.StatusBarUtil;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivity;

public class SexFilterActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private LinearLayout panelLayout;
    private TextView confirmButton;

    private TextView allButton;
    private TextView maleButton;
    private TextView femaleButton;

    private Context context;

    private int sexType = 0; // 0 全部，1 男生，2 女生
    /**
     * The value the screen opened with; at exit it decides whether a confirmed choice counts as a
     * change.
     */
    private int initialSexType = 0;
    /**
     * Set once the first exit starts and never reset, so later taps and back presses do nothing.
     */
    private boolean isExiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_sex_filter);

        context = this;
        StatusBarUtil.initStatusBar(this);
        findViews();
        setListeners();
        // Must run after findViews and setListeners, because it calls onClick, which reads the
        // button fields.
        restoreSexType();

        // 延迟启动进入动画,确保布局已完成
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                playEnterAnimation();
            }
        });
    }

    private void findViews() {
        rootLayout = (RelativeLayout) findViewById(IdRes2.id_rl_root_layout);
        confirmButton = (TextView) findViewById(IdRes2.id_tv_comfirm_button);

        panelLayout = (LinearLayout) findViewById(IdRes2.id_ll_panel_layout);

        femaleButton = (TextView) findViewById(IdRes2.id_tv_woman_button);
        maleButton = (TextView) findViewById(IdRes2.id_tv_man_button);
        allButton = (TextView) findViewById(IdRes2.id_tv_all_button);
    }

    private void setListeners() {
        rootLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);

        confirmButton.setOnTouchListener(ViewUtils.createPressEffectListener(0.8f));
        allButton.setOnTouchListener(ViewUtils.createPressEffectListener(0.8f));
        maleButton.setOnTouchListener(ViewUtils.createPressEffectListener(0.8f));
        femaleButton.setOnTouchListener(ViewUtils.createPressEffectListener(0.8f));
    }

    private void restoreSexType() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0. A value outside 0–2 matches no case, so no button is
            // highlighted, but sexType keeps that value and it becomes initialSexType.
            sexType = intent.getIntExtra("sex_type", 0);
            switch (sexType) {
                case 0:
                    // Calls the click handler so that the highlight and sexType are set by the
                    // same code that user taps run.
                    onClick(allButton);
                    break;
                case 1:
                    onClick(maleButton);
                    break;
                case 2:
                    onClick(femaleButton);
                    break;
            }
        }
        initialSexType = sexType;
    }

    @Override
    public void onClick(View v) {
        // Taps on the background cancel. The confirm button applies. The three option buttons only
        // change the selection.
        if (v == rootLayout) {
            exitWithResult(false);
            return;
        }
        if (v == confirmButton) {
            exitWithResult(true);
            return;
        }
        // Each option branch turns its own button white with a selected background and resets the
        // other two to gray with normal backgrounds, so exactly one option is highlighted.
        if (v == allButton) {
            sexType = 0;
            allButton.setTextColor(0xFFFFFFFF);
            allButton.setBackgroundResource(DrawableIds.bg_sex_all_selected);
            maleButton.setTextColor(0xFF4F4F4F);
            maleButton.setBackgroundResource(DrawableIds.bg_sex_male_normal);
            femaleButton.setTextColor(0xFF4F4F4F);
            femaleButton.setBackgroundResource(DrawableIds.bg_sex_female_normal);
            return;
        }
        if (v == maleButton) {
            sexType = 1;
            maleButton.setTextColor(0xFFFFFFFF);
            maleButton.setBackgroundResource(DrawableIds.bg_sex_male_selected);
            allButton.setTextColor(0xFF4F4F4F);
            allButton.setBackgroundResource(DrawableIds.bg_sex_all_normal);
            femaleButton.setTextColor(0xFF4F4F4F);
            femaleButton.setBackgroundResource(DrawableIds.bg_sex_female_normal);
            return;
        }
        if (v == femaleButton) {
            sexType = 2;
            femaleButton.setTextColor(0xFFFFFFFF);
            femaleButton.setBackgroundResource(DrawableIds.bg_sex_female_selected);
            maleButton.setTextColor(0xFF4F4F4F);
            maleButton.setBackgroundResource(DrawableIds.bg_sex_male_normal);
            allButton.setTextColor(0xFF4F4F4F);
            allButton.setBackgroundResource(DrawableIds.bg_sex_all_normal);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is treated like a cancel tap, so it runs the exit animation instead of closing at
        // once.
        exitWithResult(false);
    }

    /**
     * 入场动画:从下往上滑动 + 背景淡入
     */
    private void playEnterAnimation() {
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // 背景淡入
        ValueAnimator bgAnimator = ValueAnimator.ofInt(0x00000000, this.getResources().getColor(ColorRes2.sex_filter_mask));
        bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (Integer) animator.getAnimatedValue();
                rootLayout.setBackgroundColor(color);
            }
        });
        bgAnimator.setEvaluator(new ArgbEvaluator());

        // Panel 从下往上滑入
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panelLayout, "translationY", panelLayout.getHeight(), 0);

        animSet.playTogether(bgAnimator, panelAnimator);
        animSet.start();
    }

    /**
     * 出场动画:从上往下滑出 + 背景淡出, 并返回结果
     * @param applySelection true=确认筛选(返回RESULT_OK), false=取消(返回RESULT_CANCELED)
     */
    private void exitWithResult(final boolean applySelection) {
        // Without this guard, repeated taps during the 200 ms animation would start more
        // animations and finish calls.
        if (isExiting) {
            return;
        }
        isExiting = true;

        // 立即设置返回结果
        Intent intent = new Intent();
        if (applySelection) {
            intent.putExtra("sex_type", sexType);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        // 播放退出动画
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(200);
        animSet.setInterpolator(new AccelerateInterpolator());

        // 背景淡出
        ValueAnimator bgAnimator = ValueAnimator.ofInt(0x80000000, 0x00000000);
        bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (Integer) animator.getAnimatedValue();
                rootLayout.setBackgroundColor(color);
            }
        });
        bgAnimator.setEvaluator(new ArgbEvaluator());

        // Panel 从上往下滑出
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panelLayout, "translationY", 0, panelLayout.getHeight());

        animSet.playTogether(bgAnimator, panelAnimator);
        animSet.start();

        // 动画结束后才真正关闭
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Example: opened with 0, picked 2 and confirmed, so 2 is saved and RESULT_OK
                // carries sex_type 2. Opened with 1, left at 1 and confirmed, so nothing is saved
                // and RESULT_CANCELED is returned.
                if (sexType != initialSexType && applySelection) {
                    UserPrefs.setMatchCallSex(context, sexType);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("sex_type", sexType);
                    setResult(RESULT_OK, resultIntent);
                } else {
                    setResult(RESULT_CANCELED);
                }

                finish();
                // Turns off the window transition so that only the custom slide and fade are seen.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
