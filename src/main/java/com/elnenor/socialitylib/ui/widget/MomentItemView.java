/*
 * Draws one grid cell as three layers in a RelativeLayout: a rounded, centre-cropped photo filling
 * the cell, a video badge pinned top-right, and a full-size "more" overlay with icon and label
 * that starts hidden. setData loads media_url_fuzzy into the photo with Glide and shows or hides
 * the badge by media type. showMoreOverlay reveals the overlay and hides the badge.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class MomentItemView extends RelativeLayout {
    private RoundedImageView photoView;
    private ImageView videoIcon;
    private LinearLayout moreOverlay;
    /**
     * Reused in initViews for each child's params in turn. After construction it holds the
     * overlay's params.
     */
    private RelativeLayout.LayoutParams overlayParams;
    /**
     * MomentDynamicLayout calls this after setData, so the badge state set here is the cell's
     * final state.
     */
    public void showMoreOverlay(){
        moreOverlay.setVisibility(View.VISIBLE);
        videoIcon.setVisibility(View.GONE);
    }

    public MomentItemView(Context context) {
        this(context ,null);
    }
    private void initViews(Context context){
        photoView = new RoundedImageView(context);
        photoView.setCornerRadius(ViewUtils.dpToPx(6));
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        overlayParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // Added first so that it draws beneath the badge and overlay, because children draw in the
        // order they were added.
        this.addView(photoView,overlayParams);

        videoIcon = new ImageView(context);
        videoIcon.setImageResource(DrawableIds.videoIcon);
        overlayParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        overlayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(videoIcon,overlayParams);

        moreOverlay = new LinearLayout(context);
        // Hidden until showMoreOverlay. The badge, by contrast, starts visible until setData or
        // showMoreOverlay hides it.
        moreOverlay.setVisibility(GONE);
        moreOverlay.setOrientation(LinearLayout.VERTICAL);
        moreOverlay.setGravity(Gravity.CENTER_HORIZONTAL);
        moreOverlay.setGravity(Gravity.CENTER);
        moreOverlay.setBackgroundResource(DrawableIds.moreOverlayBackground);
        overlayParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        overlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(moreOverlay,overlayParams);

        ImageView moreIcon = new ImageView(context);
        LinearLayout.LayoutParams moreIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        moreIcon.setImageResource(DrawableIds.moreIcon);
        moreOverlay.addView(moreIcon,moreIconParams);

        TextView moreText = new TextView(context);
        moreText.setText("更多动态");
        moreText.setTextColor(Color.WHITE);
        moreText.getPaint().setFakeBoldText(true);
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        LinearLayout.LayoutParams moreTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        moreOverlay.addView(moreText,moreTextParams);
    }
    public void setData(MatchOppSexInfo.DynamicMedia media){
        // A null or empty URL returns before the badge is touched. An empty padding cell therefore
        // keeps its badge visible until showMoreOverlay hides it.
        if (media==null||TextUtils.isEmpty(media.media_url_fuzzy))return;
        // If ViewUtils.isActivityAlive returns false, the image load is skipped, but the badge is
        // still updated below.
        if (ViewUtils.isActivityAlive(getContext())){
            // Non-GIF paths cache the transformed resource on disk. GIF paths use Glide's default
            // disk cache strategy.
            if (!ViewUtils.isGifPath(media.media_url_fuzzy)) {
                Glide.with(getContext())
                        .load(media.media_url_fuzzy)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(photoView);
            } else {
                Glide.with(getContext())
                        .load(media.media_url_fuzzy)
                        .centerCrop()
                        .into(photoView);
            }
        }
        // Type 2 shows the video badge; every other type hides it.
        if (media.type==2){
            videoIcon.setVisibility(VISIBLE);
        }else {
            videoIcon.setVisibility(GONE);
        }
    }

    public MomentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor reaches this one through chaining, so the layers always exist before
        // setData or showMoreOverlay can run.
        initViews(context);
    }
}
