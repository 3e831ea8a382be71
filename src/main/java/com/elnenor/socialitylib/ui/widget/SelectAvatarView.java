/*
 * Shows a full-screen overlay holding a panel with two avatars, a name label and a loading icon.
 * The panel can be dragged downward by touch. On release it either animates back or, past a
 * threshold, reports dismissal through the DismissListener. Clicks on the root or the right panel
 * also dismiss. showLoading spins the icon, and then hideLoading shows a done icon and fades out
 * after a second, or stopLoading shows a fail icon. The avatar setters return this so calls can be
 * chained.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;
import app.dialog.ViewUtils;

import com.bumptech.glide.Glide;

public class SelectAvatarView extends RelativeLayout implements View.OnClickListener, DismissableView
{
    LayoutInflater inflater;
    View rootView;
    RelativeLayout panel, leftPanel, rightPanel;
    RoundedImageView leftAvatar, rightAvatar;
    ImageView leftBadge, rightBadge, loadingView;
    TextView nameView;
    DismissListener dismissListener;
    /**
     * hideRunnable is the pending fade-out posted by hideLoading. showLoading removes it, so an
     * earlier completion cannot hide a newly started spin.
     */
    private Runnable hideRunnable;

    /**
     * touchStartY is the raw screen Y where the current drag began. It is not set on ACTION_DOWN
     * and is reset to 0 on release.
     */
    float touchStartY;
    boolean dragging = false;

    public SelectAvatarView(Context context)
    {
        super(context);
        initViews();
        bindListeners();
    }

    private void animatePanelBack()
    {
        // The panel slides from its current offset back to 0 over 200 ms, slowing as it arrives.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panel, "translationY", panel.getTranslationY(), 0f);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    private void bindListeners()
    {
        rootView.setOnClickListener(this);
        leftPanel.setOnClickListener(this);
        rightPanel.setOnClickListener(this);
        nameView.setOnClickListener(this);

        // As a clickable view, the panel absorbs taps, so they do not fall through to rootView,
        // whose click dismisses.
        panel.setOnClickListener(this);
        panel.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // With touchStartY at 0, the first move starts the drag and rebases the
                        // start to that point, giving offset 0. For example, starting at 800, a
                        // move to 805 is ignored, and a move to 900 translates the panel by 100.
                        // Only moves more than 10 px below the start translate the panel.
                        if(event.getRawY() - touchStartY > 10)
                        {
                            if(!dragging)
                            {
                                dragging = true;
                                touchStartY = event.getRawY();
                            }
                            Log.i("onTouch", "ACTION_MOVE:" + (event.getRawY() - touchStartY));
                            float offset = event.getRawY() - touchStartY;
                            panel.setTranslationY(offset);
                            // Consuming drag moves keeps the panel's own touch handling from
                            // seeing them. Other events return false and still reach it.
                            return true;
                        }
                        return false;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        touchStartY = 0;
                        // A release below the scaled 200 threshold springs back, and a plain tap
                        // animates from 0 to 0. At or beyond the threshold the panel is dismissed
                        // and stays where it was released.
                        if(panel.getTranslationY() < ViewUtils.scaleToScreenWidth(200))
                        {
                            animatePanelBack();
                        }
                        else
                        {
                            dismiss();
                        }
                        break;
                }

                return false;
            }
        });
    }

    private void initViews()
    {
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceIds.selectAvatarLayout, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, lp);

        panel = rootView.findViewById(IdRes2.avatarPanel);
        leftPanel = rootView.findViewById(IdRes2.avatarLeftPanel);
        rightPanel = rootView.findViewById(IdRes2.avatarRightPanel);
        leftBadge = rootView.findViewById(IdRes2.avatarLeftBadge);
        rightBadge = rootView.findViewById(IdRes2.avatarRightBadge);
        leftAvatar = rootView.findViewById(IdRes2.avatarLeftImage);
        rightAvatar = rootView.findViewById(IdRes2.avatarRightImage);
        nameView = rootView.findViewById(IdRes2.avatarName);
        loadingView = rootView.findViewById(IdRes2.avatarLoading);

        // The name label gets a light grey background with corners of 5 scaled units.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ViewUtils.scaleToScreenWidth(5));
        drawable.setColor(0xFFF1F1F1);
        nameView.setBackground(drawable);
    }

    private void dismiss()
    {
        if(dismissListener != null)
        {
            dismissListener.onDismiss();
        }
    }

    public SelectAvatarView setLeftAvatar(String path)
    {
        // A null or empty path shows the default avatar drawable. Otherwise Glide loads the path
        // into the view.
        if(!TextUtils.isEmpty(path))
        {
            Glide.with(getContext())
                    .load(path)
                    .into(leftAvatar);
        }
        else
        {
            leftAvatar.setImageResource(DrawableIds.defaultAvatar);
        }
        return this;
    }

    public SelectAvatarView setRightAvatar(String path)
    {
        if(!TextUtils.isEmpty(path))
        {
            Glide.with(getContext())
                    .load(path)
                    .into(rightAvatar);
        }
        else
        {
            rightAvatar.setImageResource(DrawableIds.defaultAvatar);
        }
        return this;
    }

    public void showLoading()
    {
        // Cancels a fade still pending from an earlier hideLoading before the spinner is
        // restarted.
        loadingView.removeCallbacks(hideRunnable);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setImageResource(DrawableIds.loadingIcon);
        RotateAnimation rotateAnimation = ViewUtils.createDefaultSpinAnimation();
        loadingView.startAnimation(rotateAnimation);
    }

    public void hideLoading()
    {
        // The guard passes only while an animation is attached, for example the spin set by
        // showLoading. After clearAnimation below, a repeated call returns early until a new
        // animation starts.
        if(loadingView.getAnimation() == null)
        {
            return;
        }
        loadingView.setImageResource(DrawableIds.loadDoneIcon);
        loadingView.getAnimation().cancel();
        loadingView.getAnimation().reset();
        loadingView.clearAnimation();

        // After a 1000 ms delay the done icon fades over 300 ms. fillAfter holds it transparent
        // until the end callback sets it GONE.
        hideRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                loadingView.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
            }
        };
        loadingView.postDelayed(hideRunnable, 1000);
    }

    public void stopLoading()
    {
        // Like hideLoading, this acts only while an animation is attached, but it leaves the fail
        // icon visible with no fade.
        if(loadingView.getAnimation() == null)
        {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setImageResource(DrawableIds.loadFailIcon);
        loadingView.getAnimation().cancel();
        loadingView.getAnimation().reset();
        loadingView.clearAnimation();
    }

    @Override
    public void onClick(View v)
    {
        // Clicks on leftPanel, panel and nameView reach this method but match no dismissing
        // branch, so they are absorbed with no effect.
        if(v == leftPanel)
        {
            //左侧区域点击不做处理
        }
        else if(v == rightPanel)
        {
            if(dismissListener != null)
            {
                dismissListener.onDismiss();
            }
        }
        else if(v == rootView)
        {
            if(dismissListener != null)
            {
                dismissListener.onDismiss();
            }
        }
    }

    @Override
    public void setOnViewActionCallBack(DismissListener callBack)
    {
        dismissListener = callBack;
    }
}
