/*
 * Shows a row of up to three round liker avatars next to an icon, then after six seconds collapses
 * them into a small count badge. setData drives everything. With a non-empty list it shows the
 * avatars and the dot, fills the badge text and calls updateAvatars. updateAvatars rebuilds the
 * avatar slots and restarts the delayed handleTask, which swaps the avatars for the badge. With
 * null or empty data every part is hidden and the pending swap is cancelled.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.StyleableAttrs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.redpoint.BeLikeInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class BeLikeEntryView extends RelativeLayout {
    ImageView avatarIcon;
    RelativeLayout avatarLayout;
    TextView countText;
    ImageView dotImage;
    /**
     * Posted by updateAvatars and cancelled by setData; it is the only runnable this class posts
     * on mHandler.
     */
    private Runnable handleTask;
    Handler mHandler;
    RelativeLayout.LayoutParams params;
    final int maxAvatars = 3;
    final int maxCount = 9;

    public BeLikeEntryView(Context context) {
        this(context, null);
    }

    public BeLikeEntryView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BeLikeEntryView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // The no-argument Handler binds to the constructing thread's looper, so handleTask later
        // runs on that thread.
        this.mHandler = new Handler();
        // After a delay the avatars collapse into the count badge.
        this.handleTask = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                BeLikeEntryView.this.avatarLayout.setVisibility(View.GONE);
                BeLikeEntryView.this.countText.setVisibility(View.VISIBLE);
                BeLikeEntryView.this.dotImage.setVisibility(View.GONE);
            }
        };
        // initViews must run first, because the iconBackground attribute is applied to avatarIcon,
        // which initViews creates.
        initViews(context);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, StyleableAttrs.BeLikeEntryView, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        for (int j = 0; j < indexCount; j++) {
            int index = typedArray.getIndex(j);
            if (index == StyleableAttrs.BeLikeEntryView_iconBackground) {
                this.avatarIcon.setBackground(typedArray.getDrawable(index));
            }
        }
        typedArray.recycle();
    }

    private void initViews(Context context) {
        this.avatarIcon = new ImageView(context);
        this.avatarIcon.setId(IdRes2.be_like_entry_icon);
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(this.avatarIcon, this.params);
        this.avatarLayout = new RelativeLayout(context);
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The avatar strip starts 84dp from the left, while the dot and the count badge both sit
        // at 68dp, so the badge takes the dot's place when handleTask swaps them.
        this.params.leftMargin = ViewUtils.dpToPx(84);
        this.params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(this.avatarLayout, this.params);
        this.dotImage = new ImageView(context);
        this.dotImage.setVisibility(View.GONE);
        this.dotImage.setImageResource(DrawableIds.be_like_dot);
        this.params = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(16), ViewUtils.dpToPx(16));
        this.params.leftMargin = ViewUtils.dpToPx(68);
        this.params.topMargin = ViewUtils.dpToPx(6);
        addView(this.dotImage, this.params);
        this.countText = new TextView(context);
        this.countText.setGravity(Gravity.CENTER);
        this.countText.setPadding(ViewUtils.dpToPx(8), 0, ViewUtils.dpToPx(8), 0);
        // -1 is opaque white.
        this.countText.setTextColor(-1);
        this.countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        this.countText.setVisibility(View.GONE);
        this.countText.setBackgroundResource(DrawableIds.be_like_count_bg);
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.params.leftMargin = ViewUtils.dpToPx(68);
        addView(this.countText, this.params);
    }

    private void updateAvatars(ArrayList<BeLikeInfo.LikeUserInfo> arrayList) {
        // Clearing every pending callback first leaves only this call's timer, so each refresh
        // gives the avatars a full 6000 ms before they collapse.
        this.mHandler.removeCallbacksAndMessages(null);
        this.mHandler.postDelayed(this.handleTask, 6000L);
        this.avatarLayout.removeAllViews();
        // At most three slots: five likers give 3, one liker gives 1.
        int size = arrayList.size() > 3 ? 3 : arrayList.size();
        for (int i = 0; i < size; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            RoundedImageView roundedImageView = new RoundedImageView(getContext());
            roundedImageView.setOval(true);
            // Slot i loads entry size-1-i, so with size 3 the loop loads entries 2, 1 and 0 in
            // that order.
            Glide.with(getContext()).load(arrayList.get((size - i) - 1).user_icon).centerCrop().into(roundedImageView);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(42), ViewUtils.dpToPx(42));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.rightMargin = ViewUtils.dpToPx(4);
            relativeLayout.addView(roundedImageView, layoutParams);
            // Only slot 0 gets this overlay, and only with more than three likers; it covers that
            // avatar with the list size, so five likers show "5" and twelve show "9+".
            if (i == 0 && arrayList.size() > 3) {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(-1);
                textView.setBackgroundResource(DrawableIds.be_like_more_bg);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                if (arrayList.size() > 9) {
                    textView.setText("9+");
                } else {
                    textView.setText(arrayList.size() + "");
                }
                RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(42), ViewUtils.dpToPx(42));
                badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                badgeParams.rightMargin = ViewUtils.dpToPx(4);
                badgeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                relativeLayout.addView(textView, badgeParams);
            }
            relativeLayout.setBackgroundResource(DrawableIds.be_like_avatar_bg);
            RelativeLayout.LayoutParams slotParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(52), ViewUtils.dpToPx(48));
            // Slots shift 12dp right per index (0, 12 and 24dp), so the 52dp-wide slots overlap.
            slotParams.leftMargin = ViewUtils.dpToPx(12) * i;
            // Inserting at index 0 reverses the drawing order, so slot 0, at margin 0 and carrying
            // the overflow badge, is drawn last and sits on top.
            this.avatarLayout.addView(relativeLayout, 0, slotParams);
        }
    }

    public void setData(BeLikeInfo beLikeInfo) {
        // The visible state needs a non-null info with a non-empty list; a total_num alone shows
        // nothing.
        if (beLikeInfo != null && beLikeInfo.list != null && beLikeInfo.list.size() > 0) {
            this.avatarLayout.setVisibility(View.VISIBLE);
            this.dotImage.setVisibility(View.VISIBLE);
            this.countText.setVisibility(View.GONE);
            // The badge text uses total_num, not the list size: 7 gives "7", 10 gives "9+"; it
            // stays hidden until handleTask runs.
            if (beLikeInfo.total_num > 9) {
                this.countText.setText("9+");
            } else {
                this.countText.setText(beLikeInfo.total_num + "");
            }
            updateAvatars(beLikeInfo.list);
            return;
        }
        this.mHandler.removeCallbacks(this.handleTask);
        this.avatarLayout.setVisibility(View.GONE);
        this.dotImage.setVisibility(View.GONE);
        this.countText.setVisibility(View.GONE);
    }
}
