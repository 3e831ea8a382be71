/*
 * Shows a horizontal strip of liker avatars followed by a count label. initViews creates seven
 * hidden avatar slots and one hidden count TextView, and bindListeners then wires clicks onto
 * those same views, so it must run after initViews. setData shows up to maxCount avatars loaded by
 * Glide, hides and clears the remaining slots, and shows the count only when the list has at least
 * three entries. Tapping an avatar opens that liker's profile by user_id. Tapping the count first
 * passes permission and login checks, then opens the like list for the stored position.
 */
package com.elnenor.socialitylib.discovery.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.StringRes2;
import app.dialog.LoginChecker;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.OpusLikeListActivity;
import com.elnenor.socialitylib.mine.TaInfoActivity;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class LikeCountView extends LinearLayout {
    /**
     * The 48x64 scaled slot size matches the Glide override in setData, so images are decoded at
     * the size they are shown.
     */
    private final int avatarWidth = ViewUtils.scaleToScreenWidth(48);
    private final int avatarHeight = ViewUtils.scaleToScreenWidth(64);
    private Context context;
    private int position;
    private ArrayList<RoundedImageView> avatarList;
    /**
     * The soft reference wraps avatarList, which is also held strongly by its field, so get()
     * keeps returning the list while this view exists.
     */
    private SoftReference<ArrayList<RoundedImageView>> avatarViews;
    private TextView countView;
    private List<OpusDetailInfo.LikeInfo> likeList;
    /**
     * Defaults to 5 and can be changed through setMax. It must stay at most 7 for long lists,
     * because setData indexes slots up to min(size, maxCount) - 1 and only seven slots exist.
     */
    private int maxCount = 5;

    public LikeCountView(Context context) {
        this(context, null);
    }

    private void bindListeners(final Context context) {
        countView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission check runs before the login check; if either fails, the click is
                // silently dropped.
                if (!PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions()))
                    return;
                if (!LoginChecker.checkLogin(LikeCountView.this.context)) {
                    return;
                }
                // position is whatever the last setData call stored, and stays 0 if setData was
                // never called.
                OpusLikeListActivity.start(context, position);
            }
        });
        for (int i = 0; i < avatarViews.get().size(); i++) {
            // The index is captured per slot, so slot i opens likeList.get(i); slots left GONE by
            // setData receive no clicks.
            final int index = i;
            avatarViews.get().get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaInfoActivity.start(context, likeList.get(index).user_id);
                }
            });
        }
    }

    private void initViews(Context context) {
        this.setClickable(true);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        avatarList = new ArrayList<>();
        avatarViews = new SoftReference<>(avatarList);
        // Seven slots are created once and reused on every setData call rather than rebuilt.
        for (int i = 0; i < 7; i++) {
            RoundedImageView avatar = new RoundedImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setVisibility(GONE);
            avatar.setCornerRadius(ViewUtils.scaleToScreenWidth(6));    //圆角大小
            avatar.setBackgroundColor(Color.parseColor("#f0f0f0"));
            avatar.setOnTouchListener(ViewUtils.getPressTouchListener());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarWidth, avatarHeight);
            layoutParams.rightMargin = ViewUtils.scaleToScreenWidth(14);
            this.addView(avatar, layoutParams);
            // Because the list already holds i elements at this point, add(i, ...) simply appends
            // in slot order.
            avatarViews.get().add(i, avatar);
        }

        countView = new TextView(context);
        countView.setVisibility(GONE);
        countView.setTextColor(0xff98a1aa);
        countView.setBackgroundResource(DrawableIds.likeCountBackground);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        countView.setPadding(ViewUtils.scaleToScreenWidth(16), ViewUtils.scaleToScreenWidth(16), ViewUtils.scaleToScreenWidth(16), ViewUtils.scaleToScreenWidth(16));
        countView.setGravity(Gravity.CENTER_VERTICAL);
        countView.setOnTouchListener(ViewUtils.getPressTouchListener());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, avatarHeight);
        this.addView(countView, layoutParams);
    }

    public void setData(int position, OpusDetailInfo.OpusLikeInfo opusLikeInfo) {
        this.position = position;
        // position is stored before this early return. With a null or empty list, the avatars and
        // count keep whatever the previous call showed.
        if (opusLikeInfo == null || opusLikeInfo.list == null || opusLikeInfo.list.size() <= 0)
            return;
        likeList = opusLikeInfo.list;

        // Example with 4 likers and maxCount 5: slots 0 to 3 become visible and load, the loop
        // below hides slots 4 to 6, and the count shows because 4 is at least 3. With 2 likers,
        // slots 0 and 1 show, slots 2 to 6 hide and the count stays hidden.
        for (int i = 0; i < Math.min(opusLikeInfo.list.size(), maxCount); i++) {
            RoundedImageView avatar = avatarViews.get().get(i);
            avatar.setVisibility(VISIBLE);
            Glide.with(context).asBitmap().load(opusLikeInfo.list.get(i).user_icon)
                    .transition(BitmapTransitionOptions.withCrossFade(500))
                    .override(ViewUtils.scaleToScreenWidth(48), ViewUtils.scaleToScreenWidth(64))
                    .centerCrop()
                    .into(avatar);
        }
        if (opusLikeInfo.list.size() < avatarViews.get().size()) {
            for (int i = opusLikeInfo.list.size(); i < avatarViews.get().size(); i++) {
                RoundedImageView avatar = avatarViews.get().get(i);
                avatar.setVisibility(GONE);
                // Clearing through Glide cancels any pending load into the hidden slot, so a
                // reused slot cannot later show a stale image.
                Glide.with(getContext()).clear(avatar);
            }
        }
        // The show/hide threshold looks at the list size, but the text shows the total
        // opusLikeInfo.count, formatted by ViewUtils.formatCount into likeCountFormat.
        if (opusLikeInfo.list.size() < 3) {
            countView.setVisibility(GONE);
        } else {
            countView.setVisibility(VISIBLE);
            countView.setText(String.format(context.getString(StringRes2.likeCountFormat), ViewUtils.formatCount(opusLikeInfo.count)));
        }
    }

    public void setMax(int max) {
        this.maxCount = max;
    }

    public LikeCountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the container is disabled; the child avatars and the count keep their own click
        // listeners.
        this.setEnabled(false);
        this.context = context;
        initViews(context);
        bindListeners(context);
    }

}
