/*
 * Builds one card of an activity entry list entirely in code, inside a FrameLayout. The inner
 * RelativeLayout stacks three rows: a header with avatar, name and time, a square picture half the
 * screen wide, and a bottom row. The bottom row holds the like animation, icon and count, a share
 * icon, a SquareLoadingView button, and a spinner beside a delete label. The rows are chained by
 * view ids: the picture is BELOW item_head and the bottom row is BELOW item_pic, so those ids must
 * stay unique within the card. Two hint bubbles are added to the outer FrameLayout, so they float
 * over the bottom row instead of taking space. Callers bind content and listeners through the
 * getters and setters. The only behaviour here is setLoading's spinning icon.
 */
package com.elnenor.specialActivity.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.SquareLoadingView;
import com.elnenor.camera21.R;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.DimenUtils;

public class ActivityItemView extends FrameLayout {
    private final Context context;
    private TextView timeText, nameText, goodCountText, deleteText, likeText, shareText;
    private ImageView avatarImage, picImage, goodIcon, shareIcon;
    private RelativeLayout headLayout, bottomLayout, tipGoodLayout, goodAndShareLayout, tipShareLayout;
    private AnimationView goodAnimView;
    private LinearLayout pkAndDeleteLayout, avatarAndNameLayout;
    private SquareLoadingView pkLoadingView;
    private ImageView loadingIcon;
    /**
     * Created lazily by setLoading(true) and set back to null by setLoading(false).
     */
    private ValueAnimator rotateAnimator;
    private RelativeLayout.LayoutParams likeTextParams;

    public ActivityItemView(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        /******************************** head  start  *********************************************************************************/
        RelativeLayout containerLayout = new RelativeLayout(context);
        LayoutParams parentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(containerLayout, parentLayoutParams);

        RelativeLayout.LayoutParams headLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(168));
        headLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headLayout = new RelativeLayout(context);
        // The id is required because the picture positions itself BELOW this header.
        headLayout.setId(R.id.item_head);
        containerLayout.addView(headLayout, headLayoutParams);

        RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        avatarAndNameLayout = new LinearLayout(context);
        avatarAndNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        avatarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        avatarLayoutParams.leftMargin = DimenUtils.scaleWidth(40);
        headLayout.addView(avatarAndNameLayout, avatarLayoutParams);
        // The avatar is 105 by 105 scaled units. FIT_XY stretches any image to that box.
        LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(105), DimenUtils.scaleHeight(105));
        avatarImage = new ImageView(context);
        avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarAndNameLayout.addView(avatarImage, avatarLp);
        // The name has a fixed width of 640 scaled units on a single line, so longer names are cut
        // with an ellipsis at the end.
        LinearLayout.LayoutParams nameTextLp = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(640), LayoutParams.WRAP_CONTENT);
        nameTextLp.leftMargin = DimenUtils.scaleWidth(26);
        nameTextLp.gravity = Gravity.CENTER_VERTICAL;
        nameText = new TextView(context);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameText.setTextColor(ThemeColors.getMainColor());
        avatarAndNameLayout.addView(nameText, nameTextLp);

        RelativeLayout.LayoutParams timeTextLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeTextLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
        timeTextLp.rightMargin = DimenUtils.scaleWidth(40);
        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        timeText.setTextColor(Color.parseColor("#808080"));
        // Index 1 places the time after the avatar-and-name group in drawing order. Its position
        // comes only from the right and centre rules.
        headLayout.addView(timeText, 1, timeTextLp);
        /********************************* head end ************************************************************************************/
        /********************************* pic start *********************************************************************************/
        RelativeLayout.LayoutParams picLayoutParams = new RelativeLayout.LayoutParams(ShareData.getScreenW() / 2, ShareData.getScreenW() / 2);
        picLayoutParams.addRule(RelativeLayout.BELOW, R.id.item_head);
        picImage = new ImageView(context);
        picImage.setId(R.id.item_pic);
        picImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Index 0 makes the picture the first child drawn in the container. Its place below the
        // header still comes from the BELOW rule.
        containerLayout.addView(picImage, 0, picLayoutParams);
        /********************************* pic end *********************************************************************************/
        /********************************* bottom start *********************************************************************************/
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(168));
        bottomLayoutParams.addRule(RelativeLayout.BELOW, R.id.item_pic);
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setId(R.id.item_bottom);
        containerLayout.addView(bottomLayout, bottomLayoutParams);

        RelativeLayout.LayoutParams goodAndShareLayoutParams = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(328), LayoutParams.WRAP_CONTENT);
        goodAndShareLayout = new RelativeLayout(context);
        // The pk-and-delete group aligns its top to this id.
        goodAndShareLayout.setId(R.id.rl_goodAndshare);
        goodAndShareLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        goodAndShareLayoutParams.leftMargin = DimenUtils.scaleWidth(20);
        bottomLayout.addView(goodAndShareLayout, goodAndShareLayoutParams);

        LinearLayout.LayoutParams goodLayoutParams = new LinearLayout.LayoutParams(DimenUtils.scaleWidth(200), DimenUtils.scaleHeight(135));
        RelativeLayout goodLayout = new RelativeLayout(context);
        goodAndShareLayout.addView(goodLayout, goodLayoutParams);

        RelativeLayout.LayoutParams animViewParams = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(135), DimenUtils.scaleHeight(135));
        goodAnimView = new AnimationView(context);
        // The animation view starts hidden. Like goodIcon, it has no position rules, so both sit
        // in goodLayout's top-left corner. Because it is added first, it draws beneath the icon.
        goodAnimView.setVisibility(View.GONE);
        goodLayout.addView(goodAnimView, animViewParams);

        RelativeLayout.LayoutParams goodIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        goodIcon = new ImageView(context);
        goodIcon.setImageResource(R.drawable.ic_no_good);
        goodLayout.addView(goodIcon, goodIconParams);

        RelativeLayout.LayoutParams goodCountTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        goodCountTextParams.addRule(RelativeLayout.ALIGN_TOP, goodIcon.getId());
        goodCountTextParams.topMargin = DimenUtils.scaleWidth(12);
        // The like count is offset from goodLayout's top-left corner by fixed margins.
        goodCountTextParams.leftMargin = DimenUtils.scaleWidth(110);
        goodCountText = new TextView(context);
        goodCountText.setTextColor(Color.parseColor("#808080"));
        goodCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        goodLayout.addView(goodCountText, goodCountTextParams);


        RelativeLayout.LayoutParams shareIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shareIconParams.leftMargin = DimenUtils.scaleWidth(114);
        // The share icon is pinned to the right edge of the 328-unit-wide like-and-share group.
        shareIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shareIcon = new ImageView(context);
        ThemeColors.applyTint(getContext(), shareIcon);
        shareIcon.setImageResource(R.drawable.ic_goodshare);
        goodAndShareLayout.addView(shareIcon, shareIconParams);
        // The loading button is 200 by 98 scaled units, right-aligned with a 40-unit margin and
        // centred vertically. The pk-and-delete group below uses the same right margin, so both
        // occupy the right end of the bottom row.
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(200), DimenUtils.scaleHeight(98));
        loadingParams.rightMargin = DimenUtils.scaleWidth(40);
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loadingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        pkLoadingView = new SquareLoadingView(context);
        pkLoadingView.setSquareRect(true);
        pkLoadingView.setIsNeedDrawText(true);
        pkLoadingView.setCenterTxtSize(14);
        pkLoadingView.setCenterTxtColor(ThemeColors.getMainColor());
        pkLoadingView.setCenterTxtStr("挑战TA");
        pkLoadingView.setLoadingBorderWith(DimenUtils.scaleWidth(4));
        pkLoadingView.setBackground(getResources().getDrawable(R.drawable.pk_textview_solid));
        bottomLayout.addView(pkLoadingView, loadingParams);

        RelativeLayout.LayoutParams pkAndDeleteParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pkAndDeleteParams.rightMargin = DimenUtils.scaleWidth(40);
        pkAndDeleteParams.topMargin = DimenUtils.scaleHeight(23);
        pkAndDeleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The group is aligned to the top of the like-and-share group, then pushed down a further
        // 23 scaled units.
        pkAndDeleteParams.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_goodAndshare);
        pkAndDeleteLayout = new LinearLayout(context);
        bottomLayout.addView(pkAndDeleteLayout, pkAndDeleteParams);
        LinearLayout.LayoutParams loadingIconlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingIconlp.gravity = Gravity.CENTER_VERTICAL;
        loadingIconlp.rightMargin = DimenUtils.scaleHeight(10);
        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.ic_activitydetail_loadcircle);
        // The spinner icon stays hidden until setLoading(true) shows it.
        loadingIcon.setVisibility(GONE);
        pkAndDeleteLayout.addView(loadingIcon, loadingIconlp);

        LinearLayout.LayoutParams deleteTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        deleteText = new TextView(context);
        deleteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        deleteText.setTextColor(Color.parseColor("#ff3c00"));
        deleteText.setText(getResources().getString(R.string.delete));
        pkAndDeleteLayout.addView(deleteText, deleteTextParams);
        //点赞按钮提示布局
        tipGoodLayout = new RelativeLayout(context);
        tipGoodLayout.setBackgroundResource(R.drawable.ic_tips_togood);
        likeText = new TextView(context);
        likeText.setText(getResources().getString(R.string.like_like));
        likeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        likeText.setTextColor(0xffffffff);
        likeText.setGravity(Gravity.CENTER);
        likeTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        likeTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top padding moves the label down inside the bubble's background drawable.
        tipGoodLayout.setPadding(0, DimenUtils.scaleHeight(25), 0, 0);
        tipGoodLayout.addView(likeText, likeTextParams);
        tipGoodLayout.setVisibility(GONE);
        FrameLayout.LayoutParams tipGoodParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipGoodParams.gravity = Gravity.BOTTOM;
        tipGoodParams.leftMargin = DimenUtils.scaleWidth(22);
        tipGoodParams.bottomMargin = DimenUtils.scaleHeight(125);
        addView(tipGoodLayout, tipGoodParams);
        //分享按钮提示布局
        tipShareLayout = new RelativeLayout(context);
        tipShareLayout.setBackgroundResource(R.drawable.ic_tips_sharegood);
        shareText = new TextView(context);
        shareText.setText(getResources().getString(R.string.tell_your_friends));
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        shareText.setTextColor(0xffffffff);
        shareText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        likeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipShareLayout.setPadding(0, DimenUtils.scaleHeight(25), 0, 0);
        tipShareLayout.addView(shareText, likeParams);
        tipShareLayout.setVisibility(GONE);
        FrameLayout.LayoutParams tipShareParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipShareParams.gravity = Gravity.BOTTOM;
        // The share hint sits at the same height as the like hint, but 172 scaled units from the
        // left instead of 22.
        tipShareParams.leftMargin = DimenUtils.scaleWidth(172);
        tipShareParams.bottomMargin = DimenUtils.scaleHeight(125);
        addView(tipShareLayout, tipShareParams);
        /********************************bottom  end *********************************************************************************/
    }

    /**
     * The Boolean is unboxed, so passing null throws. True builds the animator on first use, shows
     * the icon and restarts a 0–360° turn lasting one second. With a repeat count of 20 that turn
     * runs 21 times, about 21 seconds. False cancels the animator, resets the angle, hides the
     * icon and drops the animator. False without an earlier true does nothing.
     */
    public void setLoading(Boolean isLoading) {
        if (isLoading) {
            //顺时针旋转
            if (rotateAnimator == null) {
                rotateAnimator = ValueAnimator.ofFloat(0, 360f);
                rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame copies the animated angle into the icon's rotation.
                        loadingIcon.setRotation((Float) animation.getAnimatedValue());
                    }
                });
            }
            loadingIcon.setVisibility(VISIBLE);
            // RESTART jumps back to 0° after each turn, which looks the same as 360°, so the spin
            // appears continuous.
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(20);
            rotateAnimator.setDuration(1000).start();
        } else if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // The rotation is cleared after cancel so the icon is upright the next time it is
            // shown.
            loadingIcon.setRotation(0);
            loadingIcon.setVisibility(GONE);
            // Dropping the animator makes the next setLoading(true) build a new one.
            rotateAnimator = null;
        }
    }

    /**
     * These getters expose the child views so an adapter can bind images and text and attach click
     * listeners.
     */
    public TextView getTv_Time() {
        return timeText;
    }

    public ImageView getIv_Avatar() {
        return avatarImage;
    }

    public TextView getTv_Name() {
        return nameText;
    }

    public ImageView getIv_pic() {
        return picImage;
    }

    public TextView getTv_good_count() {
        return goodCountText;
    }

    public SquareLoadingView getTv_Pk() {
        return pkLoadingView;
    }

    /**
     * These setters write the given string straight into the matching TextView.
     */
    public void setTv_NameText(String name) {
        nameText.setText(name);
    }

    public void setTv_Time(String time) {
        timeText.setText(time);
    }

    public void setTv_good_count(String count) {
        goodCountText.setText(count);
    }

    public ImageView getIv_good() {
        return goodIcon;
    }

    public ImageView getIv_share() {
        return shareIcon;
    }

    public TextView getTv_delete() {
        return deleteText;
    }

    /**
     * The hint bubbles start hidden, so callers toggle them through these two getters.
     */
    public RelativeLayout getTipGood_Rl() {
        return tipGoodLayout;
    }

    public RelativeLayout getTipShare_Rl() {
        return tipShareLayout;
    }

    /**
     * The like animation view starts GONE, so callers must show it before it plays.
     */
    public AnimationView getAv_good() {
        return goodAnimView;
    }

    public RelativeLayout getRl_Head() {
        return headLayout;
    }

    public LinearLayout getLl_PkAndDelete() {
        return pkAndDeleteLayout;
    }

    public LinearLayout getLl_avatarAndName() {
        return avatarAndNameLayout;
    }

    public RelativeLayout getRl_goodAndshare() {
        return goodAndShareLayout;
    }

    public RelativeLayout getRl_bottom() {
        return bottomLayout;
    }
}
