/*
 * Full-size loading overlay: one spinning icon centred on a solid background, with colour and icon
 * chosen by a numeric style. show makes the view visible and starts the spin on the icon. dismiss
 * stops the spin and fades the whole view out; when the fade ends it hides the view and only then
 * calls the optional finish listener. The constructor builds the icon before applying the style,
 * because applyStyle writes into that image.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

public class DefaultLoadingView extends RelativeLayout
{
    private ImageView loadingImage;
    /**
     * Style code read by applyStyle; only 0 and 1 change anything, and any other value leaves the
     * current background and icon in place.
     */
    private int loadingStyle=0;
    public DefaultLoadingView(Context context) {this(context, null);}
    public DefaultLoadingView(Context context, AttributeSet attrs) {this(context, attrs, 0);}
    public DefaultLoadingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initImage(context);
        applyStyle();

    }
    private void initImage(Context context)
    {
        loadingImage= new ImageView(context);
        loadingImage.setImageResource(DrawableIds.loadingIcon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingImage, params);
    }
    // style 0: white background, style 1: light gray background
    private void applyStyle()
    {
        // Style 0 also resets the icon, so switching back from style 1 restores the default icon
        // as well as the colour.
        if (loadingStyle==0)
        {
            setBackgroundColor(Color.WHITE);
            loadingImage.setImageResource(DrawableIds.loadingIcon);
        }
        else if (loadingStyle==1)
        {
            setBackgroundColor(0xFFD7D7D7);
            loadingImage.setImageResource(DrawableIds.loadingIconAlt);
        }
    }
    public void dismiss()
    {
        loadingImage.clearAnimation();
        // Cancels any animation already on the container before the fade starts.
        this.clearAnimation();
        AlphaAnimation alpha=ViewUtils.createAlphaAnimation(1, 0, 300);
        startAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // GONE, not INVISIBLE, so the hidden overlay takes no space; the listener runs
                // after hiding, so it already sees the view gone.
                setVisibility(GONE);
                if (finishListener!=null)
                    finishListener.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    public void show()
    {
        this.setVisibility(VISIBLE);
        // Clears any spin left from an earlier show so each call starts a fresh rotation.
        loadingImage.clearAnimation();
        RotateAnimation ra= ViewUtils.createDefaultSpinAnimation();
        loadingImage.startAnimation(ra);

    }
    public interface OnFinishListener
    {
        void onFinish();
    }
    public void setLoadingStyle(int loadingStyle)
    {
        this.loadingStyle=loadingStyle;
        applyStyle();
    }

    OnFinishListener finishListener;
    public void setOnFinishListener(OnFinishListener finishListener)
    {
        this.finishListener=finishListener;
    }

}
