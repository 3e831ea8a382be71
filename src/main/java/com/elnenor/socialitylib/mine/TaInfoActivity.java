/*
 * Shows another user's profile as a card over a dimmed background, and lets the viewer swipe the
 * card away, drag it down to close, or act on it through two bottom buttons. onCreate builds the
 * views, attaches the listeners and asks ProfilePresenter for the profile. When showUserProfile
 * receives it, the first opus page is requested and bindData runs 350ms later. bindData sets up
 * the header, the buttons and the progress bar, and can start a one-time guide animation.
 * Horizontal drags reach swipeListener, which writes swipeOffset, swipeRatio and swipeDirection.
 * setSwipeState, updateCardAlpha and the spring-back and fly-out animations all read those fields.
 * A right fly-out or a meet tap posts EventBus messages, and EventBus and manager callbacks update
 * the buttons and the like state of the opus list.
 */
package com.elnenor.socialitylib.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AnimRes2;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;
import app.stat.StatHelper;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.MeetTaManager;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.adapter.MineOpusAdapter;
import com.elnenor.socialitylib.mine.opus.OpusListPresenter;
import com.elnenor.socialitylib.mine.opus.OpusListView;
import com.elnenor.socialitylib.mine.opus.ProfilePresenter;
import com.elnenor.socialitylib.mine.opus.UserProfileView;
import com.elnenor.socialitylib.mine.view.MineOpusView;
import com.elnenor.socialitylib.mine.view.TaInfoTopView;
import com.elnenor.socialitylib.sayhi.SayHiListener;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.CardMaskLayout;
import com.elnenor.socialitylib.ui.widget.CustomImageView;
import com.elnenor.socialitylib.ui.widget.DefaultLoadingView;
import com.elnenor.socialitylib.ui.widget.HeaderAndFooterWrapper;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;
import com.elnenor.socialitylib.ui.widget.LocationProgressBar;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.elnenor.socialitylib.ui.widget.UserAvatarView;
import com.elnenor.socialitylib.ui.widget.cardgroupview.CardItemView;
import com.elnenor.socialitylib.ui.widget.cardgroupview.CardUserInfoView;
import com.elnenor.socialitylib.ui.widget.cardgroupview.ControlTouchView;
import com.elnenor.socialitylib.ui.widget.cardgroupview.OffsetLinearLayoutManager;
import com.elnenor.socialitylib.ui.widget.cardgroupview.OnCardTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the view for both presenters: showUserProfile and onProfileError come from
 * ProfilePresenter, and showOpusList and showMessage come from OpusListPresenter. onClick handles
 * the root layout, the say-hi button and the meet button.
 */
public class TaInfoActivity extends BaseActivityV2 implements View.OnClickListener, UserProfileView, OpusListView {

    /**
     * the side card's translation distance at a full swipe
     */
    float centerOffset;

    /**
     * the layout translationY for the vertical slide
     */
    final private int slideDistance = ViewUtils.scaleDensity(40);

    /**
     * factor for the dragged card's rotation
     */
    final private int cardWidth = 35;
    /**
     * factor for the swipe-back distance
     */
    final private float swipeFactor = cardWidth;
    /**
     * the threshold when make the final decision
     */
    final private float swipeThreshold = 0.35f;
    /**
     * sign of the current swipe
     */
    private float swipeDirection = 1.0f;
    /**
     * the maximum swipe distance
     */
    final private float maxSwipeDistance = ViewUtils.getScreenLongSide() * 1.5f;

    /**
     * Read from the "isFromChat" extra. When true, bindData hides both bottom buttons and
     * onSayHiClick returns at once, so neither action can start from this page.
     */
    boolean fromChat = false;
    /**
     * Read from the "isFromMeetMe" extra. It changes the right-swipe hint and right card image,
     * and it makes a right fly-out or meet tap post REQUEST_PASS_MEET_TA instead of
     * REQUEST_MEET_TA. It also changes which stat is recorded.
     */
    private boolean fromMeetMe;
    private Context context;
    private String userId;
    /**
     * Runs the delayed bindData call. onDestroy clears its queue and sets it to null, and
     * showUserProfile checks for that null before posting, so a late profile answer binds nothing.
     */
    Handler handler = new Handler();

    private CustomImageView leftCard;
    private CustomImageView rightCard;
    private RelativeLayout rootLayout;
    private ControlTouchView touchView;
    private ImageView floatImage;
    private TextView actionText, knowText;
    private ImageView actionIcon, knowIcon;
    private LinearLayout sayHiLayout, meetLayout;
    private LoadMoreRecyclerView recyclerView;

    private TaInfoTopView topView;
    private View footerView;
    private HeaderAndFooterWrapper wrapperAdapter;

    LayoutInflater inflater;
    /**
     * Backing list shared with MineOpusAdapter. A list index i sits at adapter position i + 1,
     * because the wrapper puts topView first as a header.
     */
    private ArrayList<OpusDetailInfo> opusList;
    /**
     * art_id of the last loaded opus. It is sent as the paging cursor when the list asks for more.
     */
    private int lastArtId;
    /**
     * While true, the next non-empty page replaces the whole list instead of being appended, and
     * onLoadMore refuses to request another page.
     */
    private boolean isRefreshing;

    private TextView swipeHint;
    private TextView guideText;
    /**
     * Text the hint shows for rightward offsets during the guide. bindData picks it by entry path
     * and relation before writing it to swipeHint.
     */
    private String swipeHintText = "右滑收起";
    private CardMaskLayout maskLayout;

    private LocationProgressBar progressBar;
    private OffsetLinearLayoutManager layoutManager;
    /**
     * True while the list is scrolled less than a third of the avatar height, which is when the
     * avatar plays. onResume resumes playback only in that case.
     */
    boolean topCollapsed = false;
    /**
     * Makes the next scroll event recompute the progress bar's ratio. It is set when a page
     * arrives and when the header expands or collapses, since both change the content height.
     */
    private boolean needScrollUpdate = true;
    /**
     * Horizontal resting offset of each side card from the centre, scaled to the screen width. The
     * left card rests at -cardShift and the right card at +cardShift.
     */
    int cardShift = ViewUtils.scaleToScreenWidth(206);
    /**
     * Latch for exitActivity. Back presses, root taps and drag releases that arrive during the
     * exit animation do not start a second one.
     */
    private boolean exiting = false;

    ProfilePresenter userPresenter;
    private OpusListPresenter opusPresenter;

    MineInfo mineInfo;
    /**
     * Chosen in showUserProfile: true for any matchType other than 1. onSayHiClick sends type 2
     * when true and type 1 otherwise.
     */
    private boolean isSayHiType = false;
    /**
     * Keeps capture to one snapshot per gesture. It is set when state 2 first captures and cleared
     * when state 1 restores the live card.
     */
    private boolean isSnapshotShown;
    /**
     * Image view that stands in for the live card during a horizontal swipe. It holds a bitmap
     * copy of touchView and is the view the spring-back and fly-out animations move.
     */
    private RoundedImageView snapShotView;
    /**
     * Added to SayHiManager in bindListeners and removed in onDestroy. On a match it switches the
     * say-hi button to the "聊天" label and icon, shows the chat background on the right card and
     * hides the meet button. When opened from the meet flow it also posts the pass event for this
     * user.
     */
    private SayHiListener sayHiListener = new SayHiListener() {
        @Override
        public void onMatchResult(SayHiInfo info) {
            sayHiLayout.setVisibility(View.VISIBLE);
            actionText.setText("聊天");
            actionIcon.setImageResource(DrawableIds.ic_bottom_chat_normal);
            rightCard.setBackgroundRes(DrawableIds.ic_avatar_chat_bg);
            meetLayout.setVisibility(View.GONE);
            if (fromMeetMe) {
                EventBus.getDefault().post(new EventMessage(EventId.REQUEST_PASS_MEET_TA, userId));
            }
        }

        @Override
        public void onRemainderChanged(int code) {
        }
    };
    /**
     * Created in bindListeners. It refreshes the bottom buttons through updateRelation when a meet
     * request succeeds for the user shown here.
     */
    private MeetTaManager.MeetTaListener meetListener;
    DefaultLoadingView loadingView;
    /**
     * True while the last reported offset is nonzero. onTouchUp uses it to tell a real swipe from
     * a touch that never moved.
     */
    private boolean isSwiping;
    /**
     * Signed offset divided by touchView's width, positive to the right. On release it is compared
     * with swipeThreshold, and it is zeroed on each down and up.
     */
    private float swipeRatio;
    /**
     * Raw screen Y at the float image's ACTION_DOWN. dragDistance is each later move measured from
     * this point.
     */
    float touchStartY;
    private float swipeOffset;
    float dragDistance;

    /**
     * Plain entry point, the same as startFromMeetMe with the meet-flow flag off.
     */
    public static void start(Context context, String userId) {
        startFromMeetMe(context, userId, false);
    }

    /**
     * The parameter named mineInfo carries the user id. It is stored under "user_id", which
     * onCreate reads back together with "isFromMeetMe", and the page is started for a result with
     * request code 1002.
     */
    public static void startFromMeetMe(Context context, String mineInfo, boolean fromMeetMe) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", mineInfo);
        params.put("isFromMeetMe", fromMeetMe);
        ActivityRouter.startForResultWithFlag(context, ActivityRoutes.routeKeyTaInfo, params, 1002, -1);
    }

    /**
     * Estimates how tall a single-image opus row is, for computeContentHeight. contentWidth is two
     * 88dp cells plus an 8dp gap. For landscape or square images, the height is contentWidth /
     * 1.77 when w/h is above 1.77 (16/9 truncated to two places), and contentWidth * h / w
     * otherwise. For example, 1200x1000 has a ratio of 1.2 and gives contentWidth * 0.833, while
     * 1920x1080 has a ratio of about 1.78 and gives contentWidth / 1.77. A portrait image gets a
     * height equal to contentWidth.
     */
    private int computeImageHeight(int w, int h) {
        int imageHeight;
        float sizeRatio = ViewUtils.truncateDecimal(16 * 1.0f / 9, 2);
        float horizontalRatio = ViewUtils.truncateDecimal(9 * 1.0f / 16, 2);
        if (w >= h) {
            float ratioDesign = w * 1.0f / h;
            float contentWidth = (ViewUtils.dipToPx(context, 88) * 2) + ViewUtils.dipToPx(context, 8);
            imageHeight = (int) (ratioDesign > sizeRatio ? contentWidth / sizeRatio : contentWidth * (h * 1.0f / w));
        } else {
            float contentWidth = (ViewUtils.dipToPx(context, 88) * 2) + ViewUtils.dipToPx(context, 8);
            imageHeight = (int) contentWidth;
        }
        return imageHeight;
    }

    // 捕获当前页面快照（用于飞走）
    private Bitmap captureSnapshot() {
        // When the first media item has type 2, playback is paused and the avatar's current frame
        // is copied and set as its still bitmap. That makes the drawing-cache copy of the whole
        // touchView include the frame. The still is then cleared and the temporary copy recycled.
        // In every other case touchView is copied directly.
        if (mineInfo != null && mineInfo.media_images != null && mineInfo.media_images.size() > 0
                && mineInfo.media_images.get(0).type == 2) {
            UserAvatarView avatarView = touchView.findViewById(IdRes2.user_avatar_view);
            avatarView.pausePlayback();
            Bitmap tmpBitmap = ViewUtils.copyViewDrawingCache(avatarView);
            avatarView.setAniBitmap(tmpBitmap);
            Bitmap bitmap = ViewUtils.copyViewDrawingCache(touchView);
            avatarView.setAniBitmap(null);
            tmpBitmap.recycle();
            return bitmap;
        } else {
            return ViewUtils.copyViewDrawingCache(touchView);
        }
    }

    /**
     * Slides touchView and the float image from their current translationY to slideDistance over
     * 300ms. With isOpened true, the root background also fades from 0 to colour c_10, and
     * ArgbEvaluator interpolates each channel so the fade is smooth. With false, as after a short
     * drag down, only the slide runs, returning the card to rest.
     */
    private void showPanel(final boolean isOpened) {
        touchView.setVisibility(View.VISIBLE);
        floatImage.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // 背景颜色渐变
        ValueAnimator alphaAnim = ValueAnimator.ofInt(0, getResources().getColor(ColorRes2.c_10));
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (int) animator.getAnimatedValue();
                if (isOpened) {
                    rootLayout.setBackgroundColor(currentValue);
                }
            }
        });
        // 按颜色值插值
        alphaAnim.setEvaluator(new ArgbEvaluator());
        // 平移动画
        ObjectAnimator voiceAnimator = ObjectAnimator.ofFloat(floatImage, "translationY",
                floatImage.getTranslationY(),
                slideDistance);
        ObjectAnimator avatarAnimator = ObjectAnimator.ofFloat(touchView, "translationY",
                touchView.getTranslationY(), slideDistance);
        animatorSet.playTogether(alphaAnim, avatarAnimator, voiceAnimator);
        animatorSet.start();
    }

    /**
     * Fades the guide mask in over 500ms and returns the set, so playGuideAnimation can chain on
     * its end. When isOpened is false, it also feeds swipeListener offsets from 0 up to
     * touchView's width * 0.35 - 10. That peak is just inside the release threshold, so the card
     * drifts right without ever counting as a completed swipe. For example, a 1000px card peaks at
     * 340px.
     */
    private AnimatorSet startMaskFade(final boolean isOpened) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        ValueAnimator maskAnim = null;
        if (!isOpened) {
            maskAnim = ValueAnimator.ofFloat(0, touchView.getWidth() * swipeThreshold - 10);
            maskAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float currentValue = (float) animator.getAnimatedValue();
                    swipeListener.onOffset(currentValue);
                }
            });
        }
        // 透明度渐变
        ValueAnimator alphaAnim = ValueAnimator.ofInt(0, 0x99000000);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (int) animator.getAnimatedValue();
                maskLayout.setBackgroundColor(currentValue);
            }
        });
        // The status bar is tinted while the mask is up. hideMask sets it back to fully
        // transparent when the guide ends.
        StatusBarUtil.setStatusBarColor2(TaInfoActivity.this, 0x05000000);
        // 按颜色值插值
        alphaAnim.setEvaluator(new ArgbEvaluator());
        if (maskAnim != null) {
            animatorSet.playTogether(maskAnim, alphaAnim);
        } else {
            animatorSet.playTogether(alphaAnim);
        }
        animatorSet.start();
        return animatorSet;
    }

    private boolean guideRunning;

    /**
     * 进入图页面引导动画
     */
    private void playGuideAnimation() {
        /**
         * 动画流程
         * 1.遮罩渐显，引导图往右滑动
         * 2.引导图复位
         * 3.引导图往左滑动
         * 4.引导图复位
         * 5.文字上移提示
         * 6.遮罩渐隐
         */
        guideRunning = true;
        // The mask is shown and set to intercept before any scripted offsets are fed. hideMask
        // undoes both at the end.
        maskLayout.setVisibility(View.VISIBLE);
        maskLayout.setIntercept(true);
        AnimatorSet startMaskAnimatorSet = startMaskFade(false);
        // Offsets run in a chain. The mask fade moves right to the peak, set 1 goes from the peak
        // back to 0, set 2 goes from 0 to the negative peak, and set 3 returns to 0. Set 4 lifts
        // and fades the guide text, then hideMask runs. Each step is posted on touchView from its
        // predecessor's end listener, after 800, 300, 800, 200 and 100ms. All four sets are built
        // here, so their ranges use touchView's width at this moment.
        final AnimatorSet animatorSet1 = createLeftSwipeSet();
        final AnimatorSet animatorSet2 = createRightSwipeSet();
        final AnimatorSet animatorSet3 = createReturnSwipeSet();
        // An argument of 1 repeats the text animation once, so the guide text rises and fades
        // twice.
        final AnimatorSet animatorSet4 = createGuideSet(1);
        startMaskAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                touchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet1.start();
                    }
                }, 800);
            }
        });
        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                touchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet2.start();
                    }
                }, 300);
            }
        });
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                touchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet3.start();
                    }
                }, 800);
            }
        });
        animatorSet3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                touchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatorSet4.start();
                    }
                }, 200);
            }
        });
        animatorSet4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                touchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideMask();
                    }
                }, 100);
            }
        });
    }

    /**
     * 创建动画集合:往上移动消失引导
     */
    private AnimatorSet createGuideSet(int reStart) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(700);
        animatorSet.setInterpolator(new LinearInterpolator());
        // 平移动画
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(guideText, "translationY",
                0, -ViewUtils.scaleDensity(50), -ViewUtils.scaleDensity(120), -ViewUtils.scaleDensity(120));
        // A repeat count of n plays each child n + 1 times, restarting from the first keyframe
        // each time. With 0 or less, each child plays once. The text rises 50dp, then 120dp, then
        // holds at 120dp, while alpha goes 0, 1, 1, 0, so it fades in as it rises and fades out at
        // the top. The set's 700ms duration applies to each child.
        if (reStart > 0) {
            translationAnimator.setRepeatCount(reStart);
            translationAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
        // 透明度动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(guideText, "alpha", 0f, 1f, 1f, 0f);
        if (reStart > 0) {
            alphaAnimator.setRepeatCount(reStart);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
        animatorSet.playTogether(alphaAnimator, translationAnimator);
        return animatorSet;
    }

    /**
     * 关闭遮罩层
     */
    private void hideMask() {
        // Reverse of the colour fade in startMaskFade, run over 300ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        // 透明度渐变
        ValueAnimator alphaAnim = ValueAnimator.ofInt(0x99000000, 0);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (int) animator.getAnimatedValue();
                maskLayout.setBackgroundColor(currentValue);
            }
        });
        // 按颜色值插值
        alphaAnim.setEvaluator(new ArgbEvaluator());
        animatorSet.playTogether(alphaAnim);
        animatorSet.start();
        // The listener is added after start(), but the set advances only on later frames, so its
        // end callback still fires. On end, onTouchUp(null) zeroes the ratio and switches to swipe
        // state 1, restoring the live card. After that the mask stops intercepting and is hidden,
        // guideRunning clears and the status bar returns to transparent.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                swipeListener.onTouchUp(null);
                maskLayout.setIntercept(false);
                maskLayout.setVisibility(View.GONE);
                guideRunning = false;
                StatusBarUtil.setStatusBarColor2(TaInfoActivity.this, 0x00000000);
            }
        });
    }

    /**
     * Shared dismiss path for back presses, root taps and a long drag down. Over 200ms the
     * background fades out while the card and float image slide down by touchView's height. The
     * activity then finishes with no window transition.
     */
    private void exitActivity() {
        if (exiting) {
            return;
        }
        exiting = true;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        // 透明度渐变
        ValueAnimator alphaAnim = ValueAnimator.ofInt(0x80000000, 0);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int currentValue = (int) animator.getAnimatedValue();
                rootLayout.setBackgroundColor(currentValue);
            }
        });
        // 按颜色值插值
        alphaAnim.setEvaluator(new ArgbEvaluator());
        // 平移动画
        ObjectAnimator voiceAnimator = ObjectAnimator.ofFloat(floatImage, "translationY",
                floatImage.getTranslationY(),
                touchView.getHeight());
        ObjectAnimator avatarAnimator = ObjectAnimator.ofFloat(touchView, "translationY",
                touchView.getTranslationY(),
                touchView.getHeight());

        animatorSet.playTogether(alphaAnim, avatarAnimator, voiceAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Does nothing until the profile with user_info has loaded, or when opened from chat. The
     * action is chosen by the current label. "聊天" opens the chat route for the user, adding
     * "official" = 1 when official_text is non-empty. "打招呼" records a stat and sends a say-hi only
     * when both permission checks pass.
     */
    private void onSayHiClick() {
        if (mineInfo == null || mineInfo.user_info == null) {
            return;
        }
        if (fromChat) {
            return;
        }
        if (actionText.getText().equals("聊天")) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", mineInfo.user_info.user_id);
            if (!TextUtils.isEmpty(mineInfo.user_info.official_text)) { // 官方
                bundle.putInt("official", 1);
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("key", bundle);
            ActivityRouter.startForResult(context, ActivityRoutes.routeKeyChat, map, 1);
        } else if (actionText.getText().equals("打招呼")) {
            if (PermissionChecker2.checkPermissions(context, PermissionChecker2.fullPermissions())) {
                if (PermissionChecker2.checkPermissions(context, PermissionChecker2.cartoonPermissions())) {
                    StatHelper.onEventRes(context, StringRes2.stat_ta_say_hi);
                    SayHiManager.getInstance().sayHi(context, userId, isSayHiType ? 2 : 1);
                }
            }
        }
    }

    /**
     * Receives horizontal drag offsets from touchView, as well as scripted offsets from the guide
     * animators. The values it writes drive the snapshot position, the side cards and the release
     * decision.
     */
    OnCardTouchListener swipeListener = new OnCardTouchListener() {
        @Override
        public void onOffset(float offset) {
            swipeOffset = offset;
            if (offset != 0) {
                isSwiping = true;
            } else {
                isSwiping = false;
            }
            // For example, an offset of 200 on a 1000px card gives a ratio of 0.2. For a nonzero
            // offset the direction is +1 or -1, matching the ratio's sign.
            swipeRatio = swipeOffset / touchView.getWidth();
            swipeDirection = swipeRatio / Math.abs(swipeRatio);
            // Every offset goes through swipe state 2. The first one captures the snapshot and
            // hides the live card, and each later one only moves and rotates the snapshot.
            setSwipeState(2);
            updateCardAlpha();
            //更新滑动提示框
            if (guideRunning) {
                // While the guide runs, the hint text and its position follow the scripted offset.
                updateHintByOffset(offset);
            }
        }

        @Override
        public void onTouchUp(MotionEvent event) {
            // A null event is the reset sent by hideMask. It clears the ratio and restores the
            // live card with no animation.
            if (event == null) {
                swipeRatio = 0;
                setSwipeState(1);
                return;
            }
            if (isSwiping) {
                // At or below 0.35 of the width the card springs back. Past it, a right swipe on
                // another user whose relation is neither 2 nor 1 still springs back unless both
                // the location and cartoon permission checks pass. Any other case flies out in
                // 200ms. For example, a right swipe at ratio 0.4 with relation 0 and both checks
                // passing flies out.
                if (Math.abs(swipeRatio) <= swipeThreshold) {
                    animateSwipeBack(snapShotView);
                } else {
                    if (swipeRatio > 0 && mineInfo != null && !isSelf()) {
                        int relation = mineInfo.relation;
                        if (relation != 2) {
                            if (relation != 1) {
                                if (!PermissionChecker2.checkPermissions(context, PermissionChecker2.locationPermissions())
                                        || !PermissionChecker2.checkPermissions(context, PermissionChecker2.cartoonPermissions())) {
                                    animateSwipeBack(snapShotView);
                                    return;
                                }
                            }
                        }
                    }
                    animateSwipeOut(200, snapShotView);
                }
            } else {
                // A touch that never moved restores the live card and skips both animations.
                setSwipeState(1);
            }
            swipeRatio = 0;
            isSwiping = false;
        }

        @Override
        public void onDown(MotionEvent event) {
            // Reset on each new touch so values from the previous gesture do not carry into this
            // one.
            swipeRatio = 0;
            isSwiping = false;
            swipeOffset = 0;
        }
    };

    /**
     * 创建动画集合:向左滑动,回到初始位置
     */
    private AnimatorSet createLeftSwipeSet() {
        // Feeds offsets from the right peak (width * 0.35 - 10) down to 0 over 500ms. The guide
        // plays it right after the mask fade has moved the card to that peak.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(touchView.getWidth() * swipeThreshold - 10, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float currentValue = (float) animator.getAnimatedValue();
                swipeListener.onOffset(currentValue);
            }
        });
        animatorSet.playTogether(valueAnimator);
        return animatorSet;
    }

    /**
     * 创建动画集合:从初始位置向左滑动
     */
    private AnimatorSet createRightSwipeSet() {
        // Feeds offsets from 0 down to the negative peak over 500ms, moving the card left by the
        // same distance the mask fade moved it right.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 10 - touchView.getWidth() * swipeThreshold);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float currentValue = (float) animator.getAnimatedValue();
                swipeListener.onOffset(currentValue);
            }
        });
        animatorSet.playTogether(valueAnimator);
        return animatorSet;
    }

    /**
     * 创建动画集合:返回最初位置
     */
    private AnimatorSet createReturnSwipeSet() {
        // Feeds offsets from the negative peak back to 0, ending the guide's swipe demonstration
        // at centre.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(10 - touchView.getWidth() * swipeThreshold, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float currentValue = (float) animator.getAnimatedValue();
                swipeListener.onOffset(currentValue);
            }
        });
        animatorSet.playTogether(valueAnimator);
        return animatorSet;
    }

    private void initCardPositions() {
        // Half the screen's short side plus half of cardShift, the halving of cardShift using
        // integer division. updateCardAlpha scales this distance by the swipe speed to pull the
        // swipe-side card toward the centre.
        centerOffset = ViewUtils.screenShortSide / 2 + cardShift / 2;
        leftCard.setTranslationX(-cardShift);
        leftCard.setPivotX(0.5f);
        leftCard.setPivotY(0.5f);
        rightCard.setTranslationX(cardShift);
        rightCard.setPivotX(0.5f);
        rightCard.setPivotY(0.5f);
        // The snapshot starts at the same vertical offset as the risen card, so swapping it in
        // during a swipe causes no jump.
        snapShotView.setTranslationY(slideDistance);
    }

    private boolean isSelf() {
        // userId comes from the intent and is compared with the stored id of the signed-in user.
        return userId.equals(UserPrefs.getUserId(context));
    }

    /**
     * 抽离出来动画代码，方便复用
     */
    private void animateSwipeBack(View targetView) {
        // The root stops taking clicks during the spring-back, so a tap cannot start the exit
        // animation halfway. It is made clickable again on end.
        rootLayout.setClickable(false);
        // Overshoot distance is |ratio * 35 * 4| and rotation is that distance / 2500 * 35, in the
        // swipe direction. For example, ratio 0.2 gives 28px and about 0.39 degrees, with a
        // duration of 0.2 * 2400 = 480ms, inside the 300 to 600ms clamp. Ratio 0.1 would give
        // 240ms, raised to 300.
        float translationX = Math.abs(swipeRatio * swipeFactor * 4);
        float rotationZ = translationX / 2500 * 35 * swipeDirection;
        long duration = (long) (Math.abs(swipeRatio) * 1200 * 2);
        AnimatorSet animatorSet = new AnimatorSet();
        if (duration < 300) {
            duration = 300;
        } else if (duration > 600) {
            duration = 600;
        }
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator oa1, oa2, oa3, oa4;
        // The card on the swipe side returns to its resting offset at scale 1, and the card on the
        // other side regains full alpha. Together these undo what updateCardAlpha did during the
        // drag.
        if (swipeDirection > 0) {
            oa1 = ObjectAnimator.ofFloat(rightCard, "translationX",
                    rightCard.getTranslationX(),
                    cardShift, cardShift);
            oa2 = ObjectAnimator.ofFloat(leftCard, "alpha", leftCard.getAlpha(), 1, 1);
            oa3 = ObjectAnimator.ofFloat(rightCard, "scaleX", rightCard.getScaleX(), 1f, 1f);
            oa4 = ObjectAnimator.ofFloat(rightCard, "scaleY", rightCard.getScaleY(), 1f, 1f);
        } else {
            oa1 = ObjectAnimator.ofFloat(leftCard, "translationX",
                    leftCard.getTranslationX(),
                    -cardShift, -cardShift);
            oa2 = ObjectAnimator.ofFloat(rightCard, "alpha", rightCard.getAlpha(), 1, 1);
            oa3 = ObjectAnimator.ofFloat(leftCard, "scaleX", leftCard.getScaleX(), 1f, 1f);
            oa4 = ObjectAnimator.ofFloat(leftCard, "scaleY", leftCard.getScaleY(), 1f, 1f);
        }
        // The snapshot and float image first swing a little past centre on the opposite side, then
        // settle at 0 offset and 0 rotation.
        ObjectAnimator translationX1 = ObjectAnimator.ofFloat(targetView, "translationX",
                targetView.getTranslationX(), -translationX * swipeDirection, 0);
        ObjectAnimator rotation1 = ObjectAnimator.ofFloat(targetView, "rotation",
                targetView.getRotation(), -rotationZ, 0);
        ObjectAnimator translationX2 = ObjectAnimator.ofFloat(floatImage, "translationX",
                floatImage.getTranslationX(), -translationX * swipeDirection, 0);
        ObjectAnimator rotation2 = ObjectAnimator.ofFloat(floatImage, "rotation",
                floatImage.getRotation(), -rotationZ, 0);

        animatorSet.playTogether(oa1, oa2, oa3, oa4, translationX1, rotation1, translationX2, rotation2);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only after the motion ends does state 1 drop the snapshot and show the live card
                // again.
                setSwipeState(1);
                rootLayout.setClickable(true);
            }
        });
    }

    /**
     * 抽离出来动画代码,方便复用,此动画只做退出来用
     */
    private void animateSwipeOut(int duration, View targetView) {
        // Moves the snapshot and float image to 1.5 times the screen's long side in the swipe
        // direction, rotating them 21 degrees, at linear speed. On end the page finishes with the
        // card_exit animation. After a right swipe with a loaded profile, the pass event is posted
        // in the meet flow; otherwise the meet event is posted for another user whose relation is
        // 0 or 3. The stat recorded is pass or meet for a right swipe, and close for a left swipe
        // outside the meet flow.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        ObjectAnimator translationX1 = ObjectAnimator.ofFloat(targetView, "translationX",
                targetView.getTranslationX(), maxSwipeDistance * swipeDirection);
        ObjectAnimator rotation1 = ObjectAnimator.ofFloat(targetView, "rotation",
                targetView.getRotation(), 21 * swipeDirection);
        ObjectAnimator translationX2 = ObjectAnimator.ofFloat(floatImage, "translationX",
                floatImage.getTranslationX(), maxSwipeDistance * swipeDirection);
        ObjectAnimator rotation2 = ObjectAnimator.ofFloat(floatImage, "rotation",
                floatImage.getRotation(), 21 * swipeDirection);

        animatorSet.playTogether(translationX1, rotation1, translationX2, rotation2);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finish();
                overridePendingTransition(0, AnimRes2.card_exit);
                if (swipeDirection > 0 && mineInfo != null) {
                    if (fromMeetMe) {
                        EventBus.getDefault().post(new EventMessage(EventId.REQUEST_PASS_MEET_TA, userId));
                    } else if (!isSelf()) {
                        int relation = mineInfo.relation;
                        if (relation == 0 || relation == 3) {
                            EventBus.getDefault().post(new EventMessage(EventId.REQUEST_MEET_TA, userId));
                        }
                    }
                }
                if (swipeDirection > 0) {
                    if (fromMeetMe) {
                        StatHelper.onEventRes(context, StringRes2.stat_ta_pass);
                    } else {
                        StatHelper.onEventRes(context, StringRes2.stat_ta_meet);
                    }
                } else {
                    if (!fromMeetMe) {
                        StatHelper.onEventRes(context, StringRes2.stat_ta_close);
                    }
                }
            }
        });
    }

    private void bindData(final MineInfo mineInfo) {
        // bindData runs 350ms after the profile arrives. onDestroy nulls context, so a call that
        // was already queued returns here.
        if (context == null) { // 页面已销毁
            return;
        }
        // 更新进度条
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 20ms the list has been laid out. The bar ratio is visible height over
                // estimated content height, for example 1600 / 6400 = 0.25.
                int viewHeight = layoutManager.getHeight();
                int contentHeight = computeContentHeight();
                progressBar.setBarRatio(viewHeight * 1.0f / contentHeight, 0);
            }
        }, 20);
        // 设置底部的滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Progress is the scroll offset over the estimated content height. For example,
                // scrollY 1200 of 6400 gives 0.1875.
                int scrollY = layoutManager.computeVerticalScrollOffset(null);
                int contentHeight = computeContentHeight();

                // 更新进度条
                if (needScrollUpdate) {
                    needScrollUpdate = false;
                    int viewHeight = layoutManager.getHeight();
                    progressBar.setBarRatio(viewHeight * 1.0f / contentHeight, 0);
                }
                progressBar.setProgress(1.0f * scrollY / contentHeight);

                // 头像播放控制
                if (scrollY >= topView.avatarView.getHeight() / 3f) {
                    // Past a third of the avatar height the avatar pauses; above it playback
                    // resumes. The flag records this for onResume.
                    topCollapsed = false;
                    topView.avatarView.pausePlayback();
                } else {
                    topCollapsed = true;
                    topView.avatarView.resumePlayback();
                }
            }
        });
        // 顶部信息
        topView.setData(mineInfo);
        // Button setup. From chat, both buttons are hidden. In the meet flow, the hint and right
        // card switch to the pass style and the meet button shows. Otherwise, relation 2 shows the
        // chat button and hides the meet button. Any other relation shows the meet button for
        // another user: in its "想认识" state unless relation is 1, when it gets the completed look.
        // Outside chat and relation 2, say-hi shows only when match.autoMatch is set and the
        // profile is not the viewer's own.
        if (fromChat) {
            sayHiLayout.setVisibility(View.GONE);
            meetLayout.setVisibility(View.GONE);
        } else {
            if (fromMeetMe) {
                swipeHintText = "右滑通过";
                rightCard.setBackgroundRes(DrawableIds.ic_avatar_match_bg);
                // this.mineInfo is set by showUserProfile before the delayed call, so it is the
                // same object passed in as the parameter.
                if (this.mineInfo.match != null && this.mineInfo.match.autoMatch && !isSelf()) {
                    sayHiLayout.setVisibility(View.VISIBLE);
                } else {
                    sayHiLayout.setVisibility(View.GONE);
                }
                meetLayout.setVisibility(View.VISIBLE);
            } else {
                if (this.mineInfo.relation == 2) {
                    sayHiLayout.setVisibility(View.VISIBLE);
                    actionText.setText("聊天");
                    actionIcon.setImageResource(DrawableIds.ic_bottom_chat_normal);
                    meetLayout.setVisibility(View.GONE);
                } else {
                    if (this.mineInfo.match != null && this.mineInfo.match.autoMatch && !isSelf()) {
                        sayHiLayout.setVisibility(View.VISIBLE);
                    } else {
                        sayHiLayout.setVisibility(View.GONE);
                    }
                    if (this.mineInfo.relation != 1 && !isSelf()) {
                        swipeHintText = "右滑想认识";
                        rightCard.setBackgroundRes(DrawableIds.ic_avatar_know_bg);
                        meetLayout.setVisibility(View.VISIBLE);
                    } else if (this.mineInfo.relation == 1 && !isSelf()) {
                        knowIcon.setImageResource(DrawableIds.ic_bottom_know_completed);
                        knowText.setText("已想认识");
                        knowText.setTextColor(0xFF666666);
                        meetLayout.setBackgroundResource(DrawableIds.confirm_know_bottom_view_bg_shape);
                        meetLayout.setVisibility(View.VISIBLE);
                    } else {
                        meetLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Written only after the branches above, so the hint chosen for this entry path and
        // relation is the one shown.
        swipeHint.setText(swipeHintText);
        loadingView.dismiss();
        // Once the loading view reports it has finished, the guide plays. It runs only for
        // relation other than 2, only on another user's profile, and only while "ta_guide_flag" is
        // unrecorded. The flag is recorded before playing, so the guide shows once.
        loadingView.setOnFinishListener(new DefaultLoadingView.OnFinishListener() {
            @Override
            public void onFinish() {
                if (TaInfoActivity.this.mineInfo.relation != 2) {
                    // 新手引导动画
                    if (!isSelf() && UserPrefs.isHelpNotShown(context, "ta_guide_flag")) {
                        UserPrefs.addHelpFlag(context, "ta_guide_flag");
                        playGuideAnimation();
                    }
                }
            }
        });
    }

    private void updateRelation(int relation) {
        // Applies a relation returned by a successful meet request. Relation 2 switches to the
        // chat button. Another user with any relation other than 1 keeps the meet button visible
        // with its current label, and relation 1 gets the completed look. On the viewer's own
        // profile only the stored value changes.
        mineInfo.relation = relation;
        if (relation == 2) {
            sayHiLayout.setVisibility(View.VISIBLE);
            actionText.setText("聊天");
            actionIcon.setImageResource(DrawableIds.ic_bottom_chat_normal);
            meetLayout.setVisibility(View.GONE);
        } else {
            if (relation != 1 && !isSelf()) {
                meetLayout.setVisibility(View.VISIBLE);
            } else if (relation == 1 && !isSelf()) {
                knowIcon.setImageResource(DrawableIds.ic_bottom_know_completed);
                knowText.setText("已想认识");
                knowText.setTextColor(0xFF666666);
                meetLayout.setBackgroundResource(DrawableIds.confirm_know_bottom_view_bg_shape);
                meetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateCardAlpha() {
        // speed is the ratio over the 0.35 threshold. At ratio 0.175, speed is 0.5: the left card
        // fades to alpha 0.5 and the right card moves to cardShift - 0.5 * centerOffset. Past the
        // threshold, the moving card keeps its last position. Left swipes mirror this. Ratio 0
        // takes the left branch and leaves both cards opaque at their resting offsets.
        float speed = swipeRatio / swipeThreshold;
        if (speed > 0) { // 右滑
            leftCard.setAlpha(1 - speed);
            leftCard.setTranslationX(-cardShift);

            rightCard.setAlpha(1f);
            if (speed <= 1) {
                rightCard.setTranslationX(cardShift - speed * centerOffset);
            }
        } else { // 左滑
            rightCard.setAlpha(1 - Math.abs(speed));//  透明度变化 (1→0)
            rightCard.setTranslationX(cardShift);
            leftCard.setAlpha(1f);
            if (speed >= -1) {
                leftCard.setTranslationX(-cardShift - speed * centerOffset);
            }
        }
    }

    private void updateHintByOffset(float offsetX) {
        // 计算进度
        float maxDistance = touchView.getWidth() * swipeThreshold - 10;
        float progress = offsetX / maxDistance;
        if (progress > 0) {
            swipeHint.setText(swipeHintText);
        } else {
            // 向左滑动
            swipeHint.setText("左滑收起");
        }
        float jumpLength = ViewUtils.scaleDensity(240);
        swipeHint.setTranslationX(progress * jumpLength);
        swipeHint.setAlpha((float) Math.pow(Math.abs(progress), 4));
    }

    /**
     * 设置滑动状态
     */
    private void setSwipeState(int state) {
        // State 1 drops the snapshot and shows the live card. State 2 captures once, then moves
        // and rotates both the snapshot and the float image. Any other value does nothing.
        switch (state) {
            case 1:
                isSnapshotShown = false;
                touchView.setVisibility(View.VISIBLE);
                snapShotView.setImageBitmap(null);
                break;
            case 2:
                // 显示图层，捕获一次快照
                if (!isSnapshotShown) {
                    isSnapshotShown = true;
                    Bitmap bitmap = captureSnapshot();
                    // The snapshot is captured before touchView is hidden, so the copy still has
                    // the card's content.
                    snapShotView.setImageBitmap(bitmap);
                    touchView.setVisibility(View.GONE);
                }
                // 设置平移
                snapShotView.setTranslationX(swipeOffset);
                floatImage.setTranslationX(swipeOffset);
                // 设置旋转
                snapShotView.setRotation(swipeRatio * cardWidth * 0.5f);
                floatImage.setRotation(swipeRatio * cardWidth * 0.5f);
                break;
        }
    }

    /**
     * Runs on the main thread; the subscription is registered in bindListeners and removed in
     * onDestroy. RELIEVE_MATCH for this user returns both buttons to their say-hi and "想认识" look.
     * LIKE_STATE carries three ints: art id, like count and is_like.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        EventId eventId = eventMessage.getEventId();
        Object[] args = eventMessage.getArgs();
        if (eventId == EventId.RELIEVE_MATCH) {
            String tgtUserId = (String) args[0];
            if (tgtUserId.equals(userId)) {
                sayHiLayout.setVisibility(View.VISIBLE);
                actionText.setText("打招呼");
                actionIcon.setBackgroundResource(DrawableIds.ic_bottom_chat_normal);
                knowIcon.setImageResource(DrawableIds.ic_bottom_spell_normal);
                knowText.setText("想认识");
                knowText.setTextColor(0xFFFFFFFF);
                meetLayout.setBackgroundResource(DrawableIds.one_spell_info_circle_shape);
                meetLayout.setVisibility(View.VISIBLE);
            }
        } else if (eventId == EventId.LIKE_STATE) {
            int artId = (int) args[0];
            int likeCount = (int) args[1];
            int likeUserCount = (int) args[2];
            // Only the first opus with the given art id is updated, and any missing stats, action
            // or like holder is created. A like of 1 puts the current user first in the liker
            // list, using the cartoon icon when cartoon state is on. Any other value removes the
            // first entry with the current user's id. Only the like icon of a row currently on
            // screen is redrawn, at adapter position i + 1 because of the header.
            for (int i = 0; i < opusList.size(); i++) {
                OpusDetailInfo infoBean = opusList.get(i);
                if (infoBean != null && infoBean.art_id == artId) {
                    if (opusList.get(i).stats == null) {
                        opusList.get(i).stats = new OpusDetailInfo.StatsBean();
                    }
                    infoBean.stats.like_count = likeCount;
                    if (infoBean.action == null) {
                        infoBean.action = new OpusDetailInfo.ActionBean();
                    }
                    infoBean.action.is_like = likeUserCount;
                    // 更新头像
                    if (likeUserCount == 1) { // 喜欢
                        if (infoBean.like == null) {
                            infoBean.like = new OpusDetailInfo.OpusLikeInfo();
                        }
                        if (infoBean.like.list == null) {
                            infoBean.like.list = new ArrayList<>();
                        }
                        OpusDetailInfo.LikeInfo likeInfo = new OpusDetailInfo.LikeInfo();
                        if (UserPrefs.isShowCartoonState(context)) {
                            likeInfo.user_icon = UserPrefs.getCartoonIcon(context);
                        } else {
                            likeInfo.user_icon = UserPrefs.getUserIcon(context);
                        }
                        likeInfo.user_id = UserPrefs.getUserId(context);
                        infoBean.like.list.add(0, likeInfo);
                    } else if (infoBean.like != null && infoBean.like.list != null) {
                        for (int j = 0; j < infoBean.like.list.size(); j++) {
                            OpusDetailInfo.LikeInfo likeInfo = infoBean.like.list.get(j);
                            if (UserPrefs.getUserId(context).equals(likeInfo.user_id)) {
                                infoBean.like.list.remove(j);
                                break;
                            }
                        }
                    }
                    opusList.set(i, infoBean);
                    MineOpusView opusView = (MineOpusView) layoutManager.findViewByPosition(i + 1);
                    // 列表项不在屏幕上时没有对应的View
                    if (opusView != null) {
                        opusView.setLikeIcon(likeUserCount == 1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Estimate of the full list height used by the progress bar. It adds the layout manager's size
     * for laid-out items to a per-opus estimate for each index from getMaxPosition to the end.
     * Each estimate covers text of up to two lines at 252dp width, 76dp for a video, the image
     * height, 25dp for a location line, and a fixed 90dp.
     */
    public int computeContentHeight() {
        int totalHeight = 0;
        if (layoutManager != null) {
            totalHeight += layoutManager.getTotalSize();
            // 计算未显示的列表部分
            int count = opusList.size();
            int position = layoutManager.getMaxPosition();
            for (int i = position; i < count; i++) {
                OpusDetailInfo opusInfo = opusList.get(i);
                totalHeight += measureTextHeight(opusInfo.content, ViewUtils.dipToPx(this, 252), 2);
                if (!TextUtils.isEmpty(opusInfo.video_url)) {
                    totalHeight += ViewUtils.dipToPx(this, 10) + ViewUtils.dipToPx(this, 66);
                }
                if (opusInfo.img_urls != null && opusInfo.img_urls.size() > 0) {
                    if (opusInfo.img_urls.size() == 1) { // 单个时
                        int width = opusInfo.img_urls.get(0).width;
                        int height = opusInfo.img_urls.get(0).height;
                        // Single images use computeImageHeight. Multiple images form rows of three
                        // at 92dp each.
                        totalHeight += computeImageHeight(width, height);
                    } else { // 九宫格
                        // Ceiling division by three. For example, five images give 1 + 1 = 2 rows,
                        // or 184dp.
                        int lineNum = opusInfo.img_urls.size() / 3 + (opusInfo.img_urls.size() % 3 > 0 ? 1 : 0);
                        totalHeight += ViewUtils.dipToPx(context, 92) * lineNum;
                    }
                }
                if (opusInfo.location_info != null && !TextUtils.isEmpty(opusInfo.location_info.loca_summary)) {
                    totalHeight += ViewUtils.dipToPx(context, 25);
                }
                totalHeight += ViewUtils.dipToPx(context, 90);
            }
        }
        return totalHeight;
    }

    @Override
    public void showMessage(String message) {
        // Ends any load-more spinner before the message shows, so a failed page does not leave the
        // list stuck loading.
        recyclerView.loadComplete();
        ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void showUserProfile(final MineInfo mineInfo, boolean toJoin) {
        // Stores the profile, passes the match's say-hi total to SayHiManager and chooses the
        // say-hi type. It then asks for the first opus page with cursor 0, so the list and the
        // header load side by side.
        this.mineInfo = mineInfo;
        if (mineInfo.match != null) {
            SayHiManager.getInstance().setSayHiCount(mineInfo.match.sayhi_total_num);
        }
        if (mineInfo.matchType != 1) {
            isSayHiType = true;
        } else {
            isSayHiType = false;
        }
        opusPresenter.loadUserOpusPage(userId, true, 0);
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindData(mineInfo);
            }
        }, 350);
    }

    @Override
    public void onProfileError(int errorCode, String message) {

    }


    public int measureTextHeight(String text, int containerWidth, int maxLines) {
        // Text is laid out at 14dip in a fresh TextView's paint. When it runs past maxLines, it is
        // cut one character before the start of line maxLines and measured again. For example,
        // five lines with maxLines 2 are cut just before the third line starts, giving the height
        // of two lines.
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        TextPaint paint = textView.getPaint();
        StaticLayout staticLayout = new StaticLayout(text, paint, containerWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // 检查文本行数是否超过限制
        if (staticLayout.getLineCount() > maxLines) {
            // 计算截断点
            int cutPosition = staticLayout.getLineStart(maxLines) - 1;
            return new StaticLayout(text.substring(0, cutPosition), paint, containerWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getHeight();
        } else {
            // 行数未超过限制，返回完整测量高度
            return staticLayout.getHeight();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 8007 forwards event 8015 to SocialCenterManager. A
        // successful result for 21 reads "CERTIFY_SUCCESS": 1 shows the normal tips dialog, 2
        // shows the content hint, and anything else shows nothing.
        if (requestCode == 8007 && resultCode == RESULT_OK) {
            SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(null, 8015));
        } else if (requestCode == 21 && resultCode == RESULT_OK) {
            int authen = data.getIntExtra("CERTIFY_SUCCESS", 0);
            if (authen == 1) {
                DialogUtils.showNormalTipsDialog(this, getWindow().getDecorView());
            } else if (authen == 2) {
                DialogUtils.showContentHint(this, getWindow().getDecorView());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back runs the animated exit instead of finishing at once.
        exitActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == rootLayout) {
            // A root tap exits. The root is unclickable during a spring-back, so taps then do
            // nothing.
            exitActivity();
        } else if (v == sayHiLayout) {
            onSayHiClick();
        } else if (v == meetLayout) {
            // Acts only on another user's profile with relation 0 or 3, and only after both the
            // location and cartoon permission checks pass. It posts the pass event in the meet
            // flow and the meet event otherwise.
            if (!isSelf()) {
                int relation = mineInfo.relation;
                if (relation != 0 && relation != 3) {
                } else {
                    if (PermissionChecker2.checkPermissions(context, PermissionChecker2.locationPermissions())) {
                        if (PermissionChecker2.checkPermissions(context, PermissionChecker2.cartoonPermissions())) {
                            if (fromMeetMe) {
                                EventBus.getDefault().post(new EventMessage(EventId.REQUEST_PASS_MEET_TA, userId));
                            } else {
                                EventBus.getDefault().post(new EventMessage(EventId.REQUEST_MEET_TA, userId));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_ta_info);
        // context is kept as a field so callbacks can detect, through its null, that the page was
        // destroyed.
        context = this;
        inflater = LayoutInflater.from(this);
        StatusBarUtil.setTransparentFlags(this);
        // 获取参数
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("user_id");
            fromChat = intent.getBooleanExtra("isFromChat", fromChat);
            fromMeetMe = intent.getBooleanExtra("isFromMeetMe", fromMeetMe);
        }
        // Views must exist before listeners attach and before the presenters call back. The
        // profile fetch starts in initPresenters.
        initViews();
        bindListeners();
        initPresenters();
        initCardPositions();
        // The delay lets touchView be measured. The card and float image are placed a full card
        // height down, then showPanel slides them up to slideDistance while the background
        // darkens.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                touchView.setTranslationY(touchView.getHeight());
                floatImage.setTranslationY(touchView.getHeight());
                showPanel(true);
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks are cleared and the handler is nulled, so a queued bindData never
        // runs. The manager listeners are removed so later events cannot reach this page.
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (topView.voicePlayView != null) {
            topView.voicePlayView.getMwPlayView().stopPlayback();
        }
        if (meetListener != null) {
            MeetTaManager.getInstance().removeListener(meetListener);
            meetListener = null;
        }
        if (sayHiListener != null) {
            SayHiManager.getInstance();
            SayHiManager.removeListener(sayHiListener);
            sayHiListener = null;
        }
        context = null;
    }

    @Override
    protected void onPause() {
        // Leaving the page pauses the avatar and stops voice playback. onResume restarts only the
        // avatar, and only while topCollapsed is set.
        if (topView.avatarView != null) {
            topView.avatarView.pausePlayback();
        }
        if (topView.voicePlayView != null) {
            topView.voicePlayView.getMwPlayView().stopPlayback();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (topView.avatarView != null && topCollapsed) {
            topView.avatarView.resumePlayback();
        }
    }

    @Override
    public void showOpusList(List<OpusDetailInfo> opuses) {
        // Ends the load-more state and marks the bar ratio for recompute. A refresh replaces the
        // list. Otherwise the page is appended and reported from size + 1, for example 10 items
        // plus 5 new inserted at positions 11 to 15. lastArtId moves to the new last item.
        recyclerView.loadComplete();
        needScrollUpdate = true;
        // 更新动态数量和列表
        if (opuses != null && opuses.size() > 0) {
            topView.setDynamicTitleVisible(true);
            if (isRefreshing) {
                isRefreshing = false;
                opusList.clear();
                opusList.addAll(opuses);
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                int fromPos = opusList.size() + 1; // 插入起始位置：current size + header(1)
                opusList.addAll(opuses);
                recyclerView.getAdapter().notifyItemRangeInserted(fromPos, opuses.size());
            }
            lastArtId = opusList.get(opusList.size() - 1).art_id;
        } else {
            // An empty page ends paging: it appends the 80dp footer spacer, hides the loading
            // footer and redraws the whole list.
            recyclerView.setHasMore(false);
            wrapperAdapter.addFooterView(footerView);
            recyclerView.setFooterVisible(false);
            recyclerView.getAdapter().notifyDataSetChanged(); // 刷新列表，以便及时更新footer
        }
    }

    public void initViews() {
        // 滑动提示
        swipeHint = findViewById(IdRes2.tv_swipe_tips);
        // These views come from the layout. topView and the footer are created in code and added
        // through the wrapper adapter.
        guideText = (TextView) findViewById(IdRes2.guide_text_view);
        maskLayout = (CardMaskLayout) findViewById(IdRes2.masking_layout);

        rootLayout = (RelativeLayout) findViewById(IdRes2.activity_ta_info_root);
        floatImage = (ImageView) findViewById(IdRes2.iv_float_image);
        touchView = findViewById(IdRes2.continer_view);
        recyclerView = (LoadMoreRecyclerView) findViewById(IdRes2.ta_info_list);
        progressBar = findViewById(IdRes2.ta_info_progress);
        sayHiLayout = (LinearLayout) findViewById(IdRes2.say_hi);
        meetLayout = (LinearLayout) findViewById(IdRes2.meet_layout);
        actionText = (TextView) findViewById(IdRes2.action_text);
        knowText = (TextView) findViewById(IdRes2.know_text);
        actionIcon = (ImageView) findViewById(IdRes2.action_icon);
        knowIcon = (ImageView) findViewById(IdRes2.know_icon);
        loadingView = (DefaultLoadingView) findViewById(IdRes2.loading_view);
        leftCard = findViewById(IdRes2.iv_card_left);
        rightCard = findViewById(IdRes2.iv_card_right);
        snapShotView = findViewById(IdRes2.guideline_bottom);
        topView = new TaInfoTopView(context);
        topView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView = new View(context);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dipToPx(context, 80)));
        opusList = new ArrayList<>();
        // After every layout pass the bar ratio is recomputed, since laid-out sizes replace
        // estimates in computeContentHeight.
        layoutManager = new OffsetLinearLayoutManager(context) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                int contentHeight = computeContentHeight();
                int viewHeight = layoutManager.getHeight();
                progressBar.setBarRatio(viewHeight * 1.0f / contentHeight, 0); // 进度条
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        MineOpusAdapter opusAdapter = new MineOpusAdapter(context, opusList);
        opusAdapter.setShowEmptyView(false);
        opusAdapter.setPageIn(2);
        wrapperAdapter = new HeaderAndFooterWrapper(opusAdapter);
        wrapperAdapter.addHeaderView(topView);
        recyclerView.setAdapter(wrapperAdapter);
    }

    /**
     * 页面按钮点击
     **/
    public void bindListeners() {
        // Registers for EventBus, gives both buttons a press-scale touch effect and makes the
        // float image the handle for dragging the card down.
        EventBus.getDefault().register(this);
        sayHiLayout.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        sayHiLayout.setOnClickListener(this);
        meetLayout.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        meetLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        floatImage.setClickable(true);
        floatImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 计算拖拽距离，页面跟随手指移动
                        dragDistance = event.getRawY() - touchStartY;
                        // Only downward drags move the card, which follows the finger from its
                        // resting offset slideDistance.
                        if (dragDistance >= 0) { // 只允许向下拖拽
                            touchView.setTranslationY(slideDistance + dragDistance);
                            floatImage.setTranslationY(slideDistance + dragDistance);
                        }
                        break;
                    // On release, a card moved less than a third of its height returns to rest;
                    // otherwise the page exits.
                    case MotionEvent.ACTION_UP:
                        // 判断拖拽距离，决定是复原还是退出
                        if (touchView.getTranslationY() < touchView.getHeight() / 3f) {
                            // 拖拽距离未超过阈值，复原
                            showPanel(false);
                        } else {
                            // 拖拽距离超过阈值，退出
                            onBackPressed();
                        }
                        break;
                }
                // Every event is consumed so the drag keeps receiving moves.
                return true;
            }
        });
        touchView.setOnBaseTouchListener(swipeListener);
        SayHiManager.getInstance().addListener(sayHiListener);
        recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads the next page using lastArtId as the cursor. The request is refused, and
                // the spinner ended, during a refresh or while the list is empty.
                if (!isRefreshing && opusList != null && opusList.size() > 0) {
                    opusPresenter.loadUserOpusPage(userId, false, lastArtId);
                } else {
                    recyclerView.loadComplete();
                }
            }
        });
        topView.setExpandListener(new CardUserInfoView.ExpandListener() {
            @Override
            public void onExpand(int height) {
                // Expanding or collapsing the header changes the content height, so the bar ratio
                // must be recomputed.
                needScrollUpdate = true; // 更新进度条
            }

            @Override
            public void onCollapse(int height) {
                needScrollUpdate = true; // 更新进度条
            }
        });
        topView.setOnMatchClickListener(new CardItemView.MatchClickListener() {
            @Override
            public void onFollowClick() {
                // When the identify permission check passes and identify state is 3, a dialog is
                // shown whose button calls startReloadAvatar.
                if (PermissionChecker2.checkPermissions(context, PermissionChecker2.identifyPermissions())) {
                    if (UserPrefs.getIdentifyState(context) == 3) {
                        DialogUtils.showIdentifyDialog(context, recyclerView, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PermissionChecker2.startReloadAvatar(context);
                            }
                        }, null);
                    }
                }
            }

            @Override
            public void onSayHiClick() {

            }

            @Override
            public void onAvatarClick() {
                // Opens TaOpusActivity with this user's id and relation, after the cartoon
                // permission and login checks pass.
                if (PermissionChecker2.checkPermissions(context, PermissionChecker2.cartoonPermissions())) {
                    if (mineInfo != null && mineInfo.user_info != null) {
                        if (LoginChecker.checkLogin(context)) {
                            TaOpusActivity.start(context, mineInfo.user_info.user_id, mineInfo.relation);
                        }
                    }
                }
            }

            @Override
            public void onShareClick() {

            }

            @Override
            public void onCommentClick() {
                if (PermissionChecker2.checkPermissions(context, PermissionChecker2.cartoonPermissions())) {
                    ActivityRouter.start(context, ActivityRoutes.routeKeyComment, null);
                }
            }

            @Override
            public void onLikeClick() {

            }

            @Override
            public void onReportClick() {

            }
        });
        meetListener = new MeetTaManager.MeetTaListener() {
            @Override
            public void onSuccess(View view, MeetTaInfo meetTaInfo) {
                // choice_id is turned into a string. Only a success for the user shown here, who
                // is not the viewer, updates the buttons.
                String tgtUserId = String.valueOf(meetTaInfo.choice_id);
                if (TextUtils.isEmpty(tgtUserId)) {
                    return;
                }
                if (tgtUserId.equals(userId) && !tgtUserId.equals(UserPrefs.getUserId(context))) {
                    updateRelation(meetTaInfo.relation);
                }
            }

            @Override
            public void onError(View view, String message, MeetTaInfo meetTaInfo) {

            }
        };
        MeetTaManager.getInstance().addListener(meetListener);
    }

    public void initPresenters() {
        // Both presenters are attached before any fetch so their callbacks reach this activity.
        // The loading view stays until bindData dismisses it.
        userPresenter = new ProfilePresenter(context);
        userPresenter.attachView(this);
        userPresenter.fetchUserProfile(userId);
        opusPresenter = new OpusListPresenter(context);
        opusPresenter.attachView(this);
        loadingView.setLoadingStyle(0);
        loadingView.show();
    }
}
