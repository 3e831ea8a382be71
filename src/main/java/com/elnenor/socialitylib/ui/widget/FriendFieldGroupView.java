/*
 * Shows up to three field entries side by side, each an inflated item with a picture, a name and a
 * marker for entries flagged is_common. setData rebuilds the children from a list and loads
 * pictures with Glide. updateFieldStates reapplies the flag styling to the existing children by
 * index, so it needs a prior setData. The marker pulses through startBlinkAnimation, which setData
 * runs only when animateCommon is set and updateFieldStates runs for every flagged entry.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class FriendFieldGroupView extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FriendFieldInfo> fieldList;
    /**
     * Read only by setData, so it must be set before that call to affect the items built there.
     */
    private boolean animateCommon = false;

    public FriendFieldGroupView(Context context) {
        this(context, null);
    }

    public FriendFieldGroupView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendFieldGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Pulses a view without end: every 700 ms it fades from opaque to clear while growing to 1.18
     * times its size around its center, then restarts. Clearing first replaces a running pulse
     * instead of stacking a second one.
     */
    private void startBlinkAnimation(View view) {
        view.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(700);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());

        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setRepeatCount(Animation.INFINITE);


        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.18f, 1f, 1.18f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(700);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());

        scaleAnimation.setRepeatMode(Animation.RESTART);
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        view.startAnimation(animationSet);
    }

    public void setAnimateCommon(boolean animateCommon) {
        this.animateCommon = animateCommon;
    }

    /**
     * Relies on the item layout order, child 0 being the picture and child 1 the marker. Child i
     * is paired with list entry i, which holds because setData adds items in list order and never
     * more than the list has.
     */
    public void updateFieldStates() {
        for (int i = 0; i < getChildCount(); i++) {
            RoundedImageView roundedImageView = (RoundedImageView) (((RelativeLayout) getChildAt(i)).getChildAt(0));
            ImageView imageView = (ImageView) (((RelativeLayout) getChildAt(i)).getChildAt(1));

            if (fieldList.get(i).is_common) {
                imageView.setVisibility(VISIBLE);
                roundedImageView.setBackgroundResource(DrawableIds.commonBgRes);
                startBlinkAnimation(imageView);
            } else {
                roundedImageView.setBackgroundResource(DrawableIds.normalBgRes);
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows at most the first three entries, each given equal width by weight 1 and width 0.
     * Children from an earlier call are removed first. If the context becomes invalid the loop
     * stops, keeping the items already added.
     */
    public void setData(ArrayList<FriendFieldInfo> list) {
        this.fieldList = list;
        removeAllViews();
        final int size = list.size() > 3 ? 3 : list.size();
        for (int i = 0; i < size; i++) {
            // Inflated without a parent, so the item root's own layout params are dropped and
            // replaced by the weighted params below.
            final RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(ResourceIds.friendFieldItemLayout, null);
            final RoundedImageView roundedImageView = (RoundedImageView) relativeLayout.getChildAt(0);
            final ImageView imageView = (ImageView) relativeLayout.getChildAt(1);
            TextView textView = (TextView) relativeLayout.getChildAt(2);
            if(!ViewUtils.isActivityAlive(context)){
                return;
            }

            Glide.with(context).asBitmap()
                    .centerCrop()
                    .load(list.get(i).dating_field_img)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            roundedImageView.setImageBitmap(resource);
                        }
                    });
            textView.setText(list.get(i).dating_field_name);
            // Width 0 with weight 1 splits the row equally; two items each take half.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            addView(relativeLayout, layoutParams);

            // Flagged entries get the marker and the highlighted background; others hide the
            // marker, which matters when updateFieldStates restyles these same children.
            if (list.get(i).is_common) {
                imageView.setVisibility(VISIBLE);
                roundedImageView.setBackgroundResource(DrawableIds.commonBgRes);
                if (animateCommon)
                    startBlinkAnimation(imageView);
            } else {
                roundedImageView.setBackgroundResource(DrawableIds.normalBgRes);
                imageView.setVisibility(View.GONE);
            }

        }

    }

}
