/*
 * Shows a level detail panel that slides up over a fading-in background: grade level and remaining
 * like, liked and intimacy counts, plus a help button for the grade explanation page. onCreate
 * records each count view's layout text and colours, binds listeners, requests fresh info through
 * UserLevelPresenter and renders any cached LevelInfo at once; showLevelInfo runs again when the
 * request succeeds. The enter animation is posted so it runs after layout, when contentLayout has
 * a height to slide up from. Back, the close text and taps on the root all run the exit animation,
 * which finishes the activity with no window transition.
 */
package com.elnenor.socialitylib.level;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.R;
import app.dialog.ActivityRouter;
import app.dialog.AppCache;
import app.dialog.StatusBarUtil;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.levelinfo.LevelInfo;

import java.util.HashMap;

public class UserLevelActivityV2 extends BaseActivityV2 implements View.OnClickListener, LevelView {

    private Context context;

    private UserLevelPresenter presenter;

    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private TextView levelView;
    private TextView likeCountView;
    private TextView intimacyCountView;
    private TextView likedCountView;
    /**
     * Layout text and colours captured in findViews before any info is shown; showLevelInfo
     * restores them when a count is not above zero.
     */
    private CharSequence likeCountDefaultText;
    private CharSequence intimacyCountDefaultText;
    private CharSequence likedCountDefaultText;
    private ColorStateList likeCountDefaultColors;
    private ColorStateList intimacyCountDefaultColors;
    private ColorStateList likedCountDefaultColors;
    private ImageView helpButton;
    private TextView closeView;
    /**
     * Set when the exit starts so repeated back presses or taps neither start a second animation
     * nor finish twice.
     */
    private boolean exiting;
    private LevelInfo levelInfo;

    /**
     * Over 300 ms the background goes from transparent to mask_background while the panel slides
     * from its own height down to 0.
     */
    private void playEnterAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        // The ArgbEvaluator set below makes ofInt interpolate each colour channel instead of the
        // raw int value.
        ValueAnimator bgColorAnim = ValueAnimator.ofInt(0, getResources().getColor(R.color.mask_background));
        bgColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                rootLayout.setBackgroundColor(color);
            }
        });
        bgColorAnim.setEvaluator(new ArgbEvaluator());
        // getHeight() is 0 before layout, which is why onCreate posts this call.
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", contentLayout.getHeight(), 0);
        set.playTogether(bgColorAnim, transYAnim);
        set.start();
    }

    private void playExitAnimation() {
        if (exiting) {
            return;
        }
        exiting = true;
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.setInterpolator(new AccelerateInterpolator());
        // Starts from the fixed colour 0x80000000 rather than mask_background and fades to
        // transparent over 200 ms while the panel slides down by its height.
        ValueAnimator bgColorAnim = ValueAnimator.ofInt(0x80000000, 0);
        bgColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (Integer) animation.getAnimatedValue();
                rootLayout.setBackgroundColor(color);
            }
        });
        bgColorAnim.setEvaluator(new ArgbEvaluator());
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, contentLayout.getHeight());
        set.playTogether(bgColorAnim, transYAnim);
        set.start();
        // Added after start(), which still works because the end callback fires only when the 200
        // ms run completes.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finish();
                // Suppresses the window transition so the slide-out is the only visible exit.
                overridePendingTransition(0, 0);
            }
        });
    }

    private void loadCachedLevelInfo() {
        LevelInfo cachedInfo = (LevelInfo) AppCache.getMineLevelInfo(context);
        if (cachedInfo != null) {
            showLevelInfo(cachedInfo);
        }
    }

    private void showGradeExplain() {
        if (levelInfo == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("loadUrl", levelInfo.gradeInfo.grade_explain_url);
        params.put("loadtitle", true);
        ActivityRouter.open(context, ActivityRoutes.WEB_PAGE, params);
    }

    public void findViews() {
        contentLayout = findViewById(R.id.content_layout);
        rootLayout = findViewById(R.id.level_root);
        helpButton = findViewById(R.id.grade_detail);
        levelView = findViewById(R.id.level_text);
        likeCountView = findViewById(R.id.like_count);
        intimacyCountView = findViewById(R.id.intimacy_count);
        likedCountView = findViewById(R.id.liked_count);
        closeView = findViewById(R.id.close_text);
        likeCountDefaultText = likeCountView.getText();
        intimacyCountDefaultText = intimacyCountView.getText();
        likedCountDefaultText = likedCountView.getText();
        likeCountDefaultColors = likeCountView.getTextColors();
        intimacyCountDefaultColors = intimacyCountView.getTextColors();
        likedCountDefaultColors = likedCountView.getTextColors();
    }

    /**
     * contentLayout is clickable with no branch in onClick, so taps on the panel are consumed
     * there and do not reach rootLayout, whose click closes the screen.
     */
    public void bindListeners() {
        helpButton.setOnClickListener(this);
        helpButton.setOnTouchListener(ViewUtils.pressTouchListener(0.8f));
        closeView.setOnClickListener(this);
        closeView.setOnTouchListener(ViewUtils.createDefaultPressListener());
        contentLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
    }

    public void loadLevelInfo() {
        presenter = new UserLevelPresenter(context);
        presenter.attachView(this);
        presenter.requestLevelInfo();
    }

    /**
     * Replaces the default finish with the animated exit; playExitAnimation calls finish when it
     * ends.
     */
    @Override
    public void onBackPressed() {
        playExitAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v == helpButton) {
            showGradeExplain();
        } else if (v == closeView) {
            onBackPressed();
        } else if (v == rootLayout) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_layout_level_detail_v2);
        // Assigned before findViews and loadLevelInfo, which both use it.
        context = this;

        StatusBarUtil.applyOverlayStatusBar(this);

        findViews();
        bindListeners();
        loadLevelInfo();
        loadCachedLevelInfo();

        // Posting defers the enter animation until after the first layout pass.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                playEnterAnimation();
            }
        });
    }

    /**
     * Same count rule as UserLevelActivity but using the fields captured in findViews instead of
     * view tags: each still_* value is parsed with Integer.valueOf, shown highlighted when above
     * zero, otherwise the captured text and colours come back.
     */
    @Override
    public void showLevelInfo(LevelInfo info) {
        levelInfo = info;
        levelView.setText("LV." + info.gradeInfo.grade);
        if (Integer.valueOf(info.gradeInfo.still_like) > 0) {
            likeCountView.setText(info.gradeInfo.still_like + "");
            likeCountView.setTextColor(getResources().getColor(R.color.level_highlight));
        } else {
            likeCountView.setText(likeCountDefaultText);
            likeCountView.setTextColor(likeCountDefaultColors);
        }
        if (Integer.valueOf(info.gradeInfo.still_liked) > 0) {
            likedCountView.setText(info.gradeInfo.still_liked + "");
            likedCountView.setTextColor(getResources().getColor(R.color.level_highlight));
        } else {
            likedCountView.setText(likedCountDefaultText);
            likedCountView.setTextColor(likedCountDefaultColors);
        }
        if (Integer.valueOf(info.gradeInfo.still_intimacy) > 0) {
            intimacyCountView.setText(info.gradeInfo.still_intimacy + "");
            intimacyCountView.setTextColor(getResources().getColor(R.color.level_highlight));
        } else {
            intimacyCountView.setText(intimacyCountDefaultText);
            intimacyCountView.setTextColor(intimacyCountDefaultColors);
        }
    }
}
