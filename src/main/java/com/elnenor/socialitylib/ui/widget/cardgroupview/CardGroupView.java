/*
 * Shows a stack of user cards that the user drags or taps to pass (left) or like (right), plus
 * loading, empty-state and first-run guide overlays. Two structures move together: cardList holds
 * the user data with index 0 on top, and cardContainer holds the CardItemView children with the
 * last child on top, so child count-1-i shows cardList[i]. A drag reaches gestureListener through
 * the top card's ControlTouchView, moves a bitmap snapshot in place of the card, and on release
 * either springs it back (animateSwipeOut) or throws it off screen (animateCardFlyOut). After a
 * throw, the host is told, the data shifts by one, a fresh view is added at the bottom, and
 * layoutCardStack re-scales the stack. setData must run before any drag, because it creates the
 * card views that the gesture and animation code index into.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stat.StatHelper;

import core.social.lib.DimenIds;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;

import app.dialog.ViewUtils;
import app.dialog.UserPrefs;
import app.dialog.LoginChecker;
import app.dialog.AppCache;
import app.dialog.SvgaHelper;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.router.ActivityRoutes;

import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchCacheInfo;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.mine.TaOpusActivity;
import com.elnenor.socialitylib.ui.widget.CardMaskLayout;
import com.elnenor.socialitylib.ui.widget.CustomImageView;
import com.elnenor.socialitylib.ui.widget.LocationProgressBar;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.elnenor.socialitylib.ui.widget.UserAvatarView;
import com.elnenor.socialitylib.ui.widget.VoicePlayView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;

/**
 * Handles clicks from the retry, like and guide buttons and from the guide mask; onClick tells
 * them apart by comparing view identity.
 */
public class CardGroupView extends RelativeLayout implements View.OnClickListener {

    // 滑动距离阈值（相对顶部卡片宽度的比例）
    final float swipeThresholdRatio = 0.35f;
    /**
     * Always the last child of cardContainer; layoutCardStack reassigns it and replaceTopCard
     * nulls it briefly while swapping views.
     */
    CardItemView topCard;
    /**
     * Shared scratch field that each addView site overwrites, so it never describes more than the
     * most recently added view.
     */
    RelativeLayout.LayoutParams layoutParams;
    LayoutInflater inflater;
    RelativeLayout cardContainer;
    /**
     * Displays a bitmap copy of the top card during a drag while the real card is hidden; every
     * drag and fly animation moves this view, not the card.
     */
    RoundedImageView snapshotView;
    Context context;
    private CardMaskLayout maskLayout;
    TextView hintText;
    TextView likeHint;
    View guideView;
    ImageView guideButton;
    RelativeLayout bottomPanel;
    SVGAImageView loadingAnim;
    RelativeLayout matchLoadingLayout;
    LinearLayout loadingContent;
    ImageView backgroundImage;
    ImageView retryButton;
    TextView likeButton;
    RelativeLayout tipsPanel;
    TextView messageText;
    CustomImageView leftBackground;
    CustomImageView rightBackground;
    /**
     * Number of real users delivered by setData and not yet swiped; consumeTopCard decrements it
     * to decide when to ask for more data.
     */
    int remainingCount;
    CardGroupCallback callBackListener;
    CardDataUpdateListener dataUpdateListener;
    int sayHiCount;
    boolean showSayHi;
    /**
     * When false, a completed swipe springs back and the host receives onSwipeRequested instead of
     * onCardSwiped.
     */
    boolean allowMatch = true;
    boolean isFriend = true;
    private boolean isFlingFast;
    // 剩余卡片数不大于该值时请求更多数据
    private int loadThreshold = 3;
    /**
     * Public so that the guide animations can call onDown, onOffset and onTouchUp directly and
     * replay a drag without a finger.
     */
    public OnCardTouchListener gestureListener;
    final int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
    final int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    // 最多展示卡片数
    final int maxVisibleCards = 3;
    // 旋转角度
    final int rotationDegrees = 35;
    /**
     * Float copy of rotationDegrees, used where the drag rotation is computed in float math.
     */
    final float rotationDegreesF = 35f;

    /**
     * Zero dp; the third card slides to this translationY when it moves up during a fly-out.
     */
    final int bottomOffset = ViewUtils.dpToPx(0);
    // 后续卡片缩放比例
    final float scaleStep = 0.08f;

    // 飞出动画的水平距离
    final float flyOutDistance = ViewUtils.getScreenWidth() * 1.5f;
    // 延时执行工具类
    Handler handler = new Handler();
    boolean isDragging = false;
    /**
     * Resting horizontal shift of the side background images: left at -cardOffset, right at
     * +cardOffset.
     */
    int cardOffset = ViewUtils.scaleToScreenWidth(206);
    float maxOffset;
    /**
     * Sign of dragRatio: +1 for a drag to the right and -1 for a drag to the left. The
     * button-driven swipes set it directly.
     */
    float swipeDirection = 1f;
    /**
     * Padded with empty MatchUserInfo placeholders (empty userId), so its size stays at least the
     * number of card views; callers tell real users from padding by the userId.
     */
    ArrayList<MatchOppSexInfo.MatchUserInfo> cardList = new ArrayList<>();
    /**
     * False while a spring-back or fly-out animation runs; onInterceptTouchEvent uses it to keep
     * touches away from the cards in the meantime.
     */
    boolean isSettled = true;
    /**
     * Ensures the top card is captured once per drag and not on every onOffset call.
     */
    boolean isSnapshotShown;
    float dragOffset;
    /**
     * dragOffset divided by the top card width; for example, 140 px on a 400 px card gives 0.35,
     * exactly the swipe threshold.
     */
    float dragRatio;
    long downTime;
    long dragDuration;
    /**
     * Remembers the tips panel's positive (hidden) translationY, so a later call still slides it
     * in from there after it has reached 0.
     */
    float savedTranslationY = 0;
    /**
     * Chooses which callback the retry button fires: onRetryClick for the empty-result state,
     * onPassClick otherwise.
     */
    boolean isNoMoreData;
    /**
     * Static, so it is shared by every instance; playCardMedia sets it true and consumeTopCard
     * sets it false when the data runs out.
     */
    public static boolean cardVisible;
    /**
     * While true, each simulated or real drag offset also moves and fades the guide hint text.
     */
    boolean isGuideShowing;

    public CardGroupView(Context context) {
        this(context, null);
    }

    public CardGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: initViews creates retryButton, likeButton, guideButton and loadingAnim
     * before setupButtons and initSvgaLoading use them, and cardOffset is set by its field
     * initializer before computeMaxOffset reads it.
     */
    public CardGroupView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
        setupButtons();
        computeMaxOffset();
        initSvgaLoading();
        gestureListener = new OnCardTouchListener() {
            @Override
            public void onDown(MotionEvent ev) {
                dragRatio = 0.0f;
                isDragging = false;
                dragOffset = 0;
                downTime = System.currentTimeMillis();
            }

            @Override
            public void onOffset(float offset) {
                dragOffset = offset;
                if (dragOffset != 0) {
                    isDragging = true;
                } else {
                    isDragging = false;
                }
                dragRatio = offset / topCard.getWidth();
                // For example, a ratio of -0.2 gives -0.2 / 0.2 = -1 (left), and a ratio of 0.3
                // gives +1 (right).
                swipeDirection = dragRatio / Math.abs(dragRatio);
                // The first call of a drag swaps the real card for its snapshot; later calls only
                // move and rotate the snapshot.
                setSwipeState(2);
                updateSwipeAlpha();
                updateStackScale(Math.abs(dragRatio));
                // 引导页滑动处理
                if (isGuideShowing) {
                    updateHintText(offset);
                }
            }

            @Override
            public void onTouchUp(MotionEvent ev) {
                if (ev == null) {
                    setSwipeState(1);
                    startAvatarAnim();
                    isSettled = true;
                } else {
                    dragDuration = System.currentTimeMillis() - downTime;
                    // 按下后 150ms 内滑动超过一定距离视为快速滑动
                    if (dragDuration < 150 && Math.abs(dragOffset) > ViewUtils.scaleToScreenWidth(70)) {
                        isFlingFast = true;
                    } else {
                        isFlingFast = false;
                    }
                    if (isDragging) {
                        // 未超过滑动阈值且不是快速滑动时，回弹快照到默认位置
                        if (Math.abs(dragRatio) <= swipeThresholdRatio && !isFlingFast) {
                            animateSwipeOut(snapshotView);
                        } else {
                            // 超过阈值或快速滑动：检查权限后飞出顶部卡片
                            if (dragRatio > 0) {
                                if (!PermissionChecker2.checkPermissions(CardGroupView.this.context, PermissionChecker2.identifyAvatarPermissions())) {
                                    animateSwipeOut(snapshotView);
                                    return;
                                }
                                if (!PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
                                    animateSwipeOut(snapshotView);
                                    return;
                                }
                            } else if (dragRatio < 0) {
                                if (!LoginChecker.checkLogin(CardGroupView.this.context)) {
                                    animateSwipeOut(snapshotView);
                                    return;
                                }
                            }

                            // With matching disabled, the card springs back and the host gets the
                            // attempted direction and ratio for the top user, but only when that
                            // entry is a real user.
                            if (!isMatchAllowed()) {
                                animateSwipeOut(snapshotView);
                                if (callBackListener != null && cardList != null && cardList.size() > 0) {
                                    if (!TextUtils.isEmpty(cardList.get(0).userId)) {
                                        callBackListener.onSwipeRequested(dragOffset < 0, dragRatio, cardList.get(0));
                                    }
                                }
                            } else {
                                // A throw started by a finger lasts 200 ms, while onSwipeLeft and
                                // onSwipeRight use 300 ms.
                                animateCardFlyOut(200, snapshotView);
                            }
                        }
                    } else {
                        // 没有拖动，直接复位
                        setSwipeState(1);
                        isSettled = true;
                    }
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while an animation runs sends the touches to this view instead of to the
        // cards, so no new drag can start mid-animation.
        return !isSettled;
    }

    /**
     * Builds the fixed child views. Their add order sets the drawing order: card stack, then
     * snapshot, guide mask, bottom panel, and finally the two side backgrounds on top.
     */
    private void initViews(Context context) {
        // 容器：卡片栈
        inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout's root parameters are not applied; the
        // explicit LayoutParams below set its size and margin.
        cardContainer = (RelativeLayout) inflater.inflate(ResourceIds.layout_card_container, null);
        layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        layoutParams.bottomMargin = ViewUtils.dpToPx(8);
        addView(cardContainer, layoutParams);

        // 卡片栈顶部快照（用于动画）
        snapshotView = new RoundedImageView(context);
        snapshotView.setCornerRadius(ViewUtils.dpToPx(24));
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = ViewUtils.dpToPx(96);
        addView(snapshotView, layoutParams);

        //引导遮罩
        maskLayout = new CardMaskLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        maskLayout.setVisibility(View.GONE);
        maskLayout.setBackgroundColor(0x666666);
        addView(maskLayout, layoutParams);
        //文字区域
        hintText = new TextView(context);
        hintText.setTextColor(Color.WHITE);
        hintText.setText("右滑想认识");
        hintText.getPaint().setFakeBoldText(true);
        // Starts invisible; updateHintText raises its alpha as the guide drag approaches the
        // threshold.
        hintText.setAlpha(0);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        maskLayout.addView(hintText, layoutParams);
        //爱心区域
        likeHint = new TextView(context);
        // Starts invisible; buildHeartAnimator fades it in and out while lifting it.
        likeHint.setBackgroundResource(DrawableIds.ic_like_hint);
        likeHint.setAlpha(0);
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        maskLayout.addView(likeHint, layoutParams);
        //引导氛围
        guideView = inflater.inflate(ResourceIds.layout_match_guide, null);
        guideView.setAlpha(0);
        layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        maskLayout.addView(guideView, layoutParams);
        guideButton = guideView.findViewById(IdRes2.iv_guide_button);
        guideView.setVisibility(GONE);

        // 底部面板
        bottomPanel = (RelativeLayout) inflater.inflate(ResourceIds.layout_match_bottom, null);
        layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        layoutParams.bottomMargin = ViewUtils.dpToPx(8);
        addView(bottomPanel, layoutParams);
        loadingAnim = (SVGAImageView) bottomPanel.findViewById(IdRes2.svga_loading);
        matchLoadingLayout = (RelativeLayout) bottomPanel.findViewById(IdRes2.rl_match_loading);
        loadingContent = (LinearLayout) bottomPanel.findViewById(IdRes2.ll_loading_content);
        backgroundImage = (ImageView) bottomPanel.findViewById(IdRes2.iv_background);
        retryButton = (ImageView) bottomPanel.findViewById(IdRes2.iv_retry);
        likeButton = (TextView) bottomPanel.findViewById(IdRes2.tv_like);
        tipsPanel = (RelativeLayout) bottomPanel.findViewById(IdRes2.rl_tips_panel);
        messageText = (TextView) bottomPanel.findViewById(IdRes2.tv_message);
        //卡片背景图片
        leftBackground = new CustomImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftBackground.setBackgroundRes(DrawableIds.bg_card_left);
        leftBackground.setTranslationX(-cardOffset);
        leftBackground.setPivotX(0.5f);
        leftBackground.setPivotY(0.5f);
        addView(leftBackground, layoutParams);
        rightBackground = new CustomImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightBackground.setBackgroundRes(DrawableIds.bg_card_right);
        rightBackground.setTranslationX(cardOffset);
        rightBackground.setPivotX(0.5f);
        rightBackground.setPivotY(0.5f);
        addView(rightBackground, layoutParams);
    }

    /**
     * All three buttons send their clicks to this view's onClick and share the same ViewUtils
     * press listener with the value 0.8f.
     */
    private void setupButtons() {
        retryButton.setOnClickListener(this);
        retryButton.setOnTouchListener(ViewUtils.getPressTouchListener(0.8f));

        likeButton.setOnClickListener(this);
        likeButton.setOnTouchListener(ViewUtils.getPressTouchListener(0.8f));
        guideButton.setOnClickListener(this);
        guideButton.setOnTouchListener(ViewUtils.getPressTouchListener(0.8f));
    }

    /**
     * Starts an SVGA animation chosen by SvgaHelper on the loading view; showLoading and the
     * dismiss paths later restart or pause it.
     */
    private void initSvgaLoading() {
        SvgaHelper
                .getInstance()
                .playRandomSvga(context, loadingAnim);
    }

    /**
     * 初始化卡片栈
     */
    private void addInitialCards() {
        for (int i = 0; i < maxVisibleCards; i++) {
            layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
            layoutParams.leftMargin = getResources().getDimensionPixelSize(DimenIds.card_horizontal_margin);
            layoutParams.rightMargin = getResources().getDimensionPixelSize(DimenIds.card_horizontal_margin);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cardContainer.addView(new CardItemView(context), 0, layoutParams);
        }
        layoutCardStack();
    }

    /**
     * 绑定数据到卡片，并设置点击监听
     */
    private CardItemView bindCardItem(CardItemView itemView, int position) {
        itemView.setIsShowSayHi(showSayHi);
        itemView.setIsFriend(isFriend);
        itemView.bindUser(cardList.get(position), position);
        itemView.setOnMatchClickListener(new CardItemView.MatchClickListener() {
            @Override
            public void onSayHiClick() {
                // Say-hi requires the full permission set, and the host hears about it only for a
                // real top user.
                if (!PermissionChecker2.checkPermissions(context, PermissionChecker2.fullPermissions())) {
                    return;
                }
                if (callBackListener != null && cardList.size() > 0) {
                    if (!TextUtils.isEmpty(cardList.get(0).userId)) {
                        callBackListener.onMatchClick(cardList.get(0));
                    }
                }
            }

            @Override
            public void onAvatarClick() {
                if (cardList.size() > 0) {
                    if (!TextUtils.isEmpty(cardList.get(0).userId)) {
                        if (!LoginChecker.checkLogin(context)) {
                            return;
                        }
                        TaOpusActivity.start(context, cardList.get(0).userId, 0);
                        if (!isFriend) {
                            StatHelper.onEventRes(context, StringRes2.event_match_avatar_click);
                        } else {
                            StatHelper.onEventRes(context, StringRes2.event_friend_avatar_click);
                        }
                    }
                }
            }

            @Override
            public void onLikeClick() {
                // Plays only the local heart animation; no callback reaches the host.
                showHintAnimation();
            }

            @Override
            public void onCommentClick() {
                if (!PermissionChecker2.checkPermissions(context, PermissionChecker2.loginPermissions())) {
                    return;
                }
                if (isFriend) {
                    StatHelper.onEventRes(context, StringRes2.event_friend_comment_click);
                } else {
                    StatHelper.onEventRes(context, StringRes2.event_match_comment_click);
                }
                ActivityRouter.open(context, ActivityRoutes.COMMENT_PAGE, null);
            }

            @Override
            public void onShareClick() {
                onSwipeLeft();
            }

            @Override
            public void onFollowClick() {
                //头像审核状态为3时，弹出头像审核弹窗
                if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.identifyPermissions())
                        && UserPrefs.getIdentifyState(context) == 3) {
                    StatHelper.onEventRes(context, StringRes2.event_identify_dialog_show);
                    DialogUtils.showIdentifyDialog(context, cardContainer, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PermissionChecker2.startReloadAvatar(context);
                        }
                    }, null);
                    return;
                }
            }

            @Override
            public void onReportClick() {
                onSwipeRight();
            }

            // The close icon closes this card's certification row; bindUser shows it again for a certified member.
            @Override
            public void onCertClick() {
                itemView.findViewById(common.app.lib.R.id.match_cert_layout).setVisibility(GONE);
                itemView.findViewById(common.app.lib.R.id.match_cert_close_icon).setVisibility(GONE);
            }
        });
        return itemView;
    }

    /**
     * 更新卡片栈的缩放与位置
     */
    private void layoutCardStack() {
        for (int i = 0; i < cardContainer.getChildCount(); i++) {
            int idx = cardContainer.getChildCount() - i - 1;
            View card = cardContainer.getChildAt(i);
            float scale = 1f - Math.min(idx, 1) * scaleStep;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setRotation(0);
            card.setRotationX(0);
            card.setTranslationX(0);
            card.setAlpha(1);
        }
        // Undoes the fade and slide that updateSwipeAlpha and the fly-out left on both
        // backgrounds.
        rightBackground.setTranslationX(cardOffset);
        rightBackground.clearAnimation();
        rightBackground.setAlpha(1.0f);
        rightBackground.setScaleX(1);
        rightBackground.setScaleY(1);
        leftBackground.setTranslationX(-cardOffset);
        leftBackground.clearAnimation();
        leftBackground.setAlpha(1.0f);
        leftBackground.setScaleX(1);
        leftBackground.setScaleY(1);

        topCard = (CardItemView) cardContainer.getChildAt(cardContainer.getChildCount() - 1);
        topCard.setVisibility(View.VISIBLE);

        // Only the new top card takes touches; the card below it is told to intercept, so taps on
        // it while it peeks out do not reach its content.
        topCard.setIsInterceptTouch(false);
        topCard.loadFirstPage();

        CardItemView secondCard = (CardItemView) cardContainer.getChildAt(cardContainer.getChildCount() - 2);
        secondCard.setIsInterceptTouch(true);

         /*
          处理滑动逻辑
          */
        ControlTouchView controlTouchView = topCard.findViewById(IdRes2.control_touch_view);
        controlTouchView.setOnBaseTouchListener(gestureListener);
    }

    /**
     * For example, a 1080 px screen with a 400 px cardOffset gives 540 + 200 = 740, the distance a
     * background moves when the drag reaches the threshold.
     */
    private void computeMaxOffset() {
        maxOffset = ViewUtils.screenWidth / 2 + cardOffset / 2;
    }

    private boolean isMatchAllowed() {
        return allowMatch;
    }

    public void setAllowMatch(boolean allowMatch) {
        this.allowMatch = allowMatch;
    }

    /**
     * 切换顶部卡片与其快照：1 复位，2 用快照跟随手指移动
     */
    private void setSwipeState(int state) {
        switch (state) {
            case 1:
                isSnapshotShown = false;
                topCard.setVisibility(View.VISIBLE);
                snapshotView.setImageBitmap(null);
                snapshotView.clearAnimation();
                snapshotView.setAlpha(1f);
                snapshotView.setRotation(0);
                snapshotView.setTranslationX(0);
                snapshotView.setTranslationY(0);
                dragRatio = 0.0f;
                isDragging = false;
                dragOffset = 0;
                break;
            case 2:
                if (!isSnapshotShown) {
                    isSnapshotShown = true;
                    snapshotView.setImageBitmap(captureTopCard());
                    topCard.setVisibility(View.GONE);
                }
                snapshotView.setTranslationX(dragOffset);
                snapshotView.setRotation(dragRatio * rotationDegreesF * 0.5f);
                break;
        }
    }

    /**
     * When the first media entry has type 2, the avatar is paused and captured on its own, and
     * that frame is set on the avatar through setAniBitmap while the whole card is captured. The
     * setting is then cleared, and the intermediate bitmap is recycled once the final capture
     * exists.
     */
    private Bitmap captureTopCard() {
        if (cardList != null && cardList.size() > 0 && cardList.get(0).media_images != null
                && cardList.get(0).media_images.size() > 0 && cardList.get(0).media_images.get(0).type == 2) {
            UserAvatarView userAvatarView = topCard.cardTop.findViewById(common.app.lib.R.id.match_avatar_media_view);
            userAvatarView.pausePlayback();
            Bitmap bitmap = ViewUtils.captureView(userAvatarView);
            userAvatarView.setAniBitmap(bitmap);
            Bitmap res = ViewUtils.captureView(topCard);
            userAvatarView.setAniBitmap(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
            return res;
        } else {
            return ViewUtils.captureView(topCard);
        }
    }

    /**
     * Springs the snapshot back with a small overshoot opposite to the drag. The duration is
     * |ratio| * 2400 ms clamped to 300 to 600: a ratio of 0.2 gives 480 ms, and 0.05 gives 120,
     * which is raised to 300. The overshoot distance for 0.2 is 0.2 * 35 * 4 = 28 px.
     */
    private void animateSwipeOut(final View swipeView) {
        isSettled = false;
        // 水平与旋转
        float translateX = Math.abs(dragRatio * rotationDegreesF * 4);
        // 动画时长：根据拖拽比例决定，最小300ms，最大600ms
        long duration = (long) (Math.abs(dragRatio) * 2400);
        AnimatorSet set = new AnimatorSet();
        if (duration < 300L) {
            duration = 300L;
        } else if (duration > 600) {
            duration = 600L;
        }
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        // Three keyframes: from the current position, past the start by translateX against the
        // drag direction, then back to 0.
        ObjectAnimator translation = ObjectAnimator.ofFloat(swipeView, "translationX", new float[]{swipeView.getTranslationX(), -translateX * swipeDirection, 0.0f});
        ObjectAnimator alpha = ObjectAnimator.ofFloat(swipeView, "alpha", new float[]{swipeView.getAlpha(), 1.0f, 1.0f});
        // For a 28 px overshoot the extra tilt is 28 / 2500 * 35, about 0.39 degrees, so the
        // rotation is barely visible.
        float maxAngle = (translateX / 2500) * rotationDegrees * swipeDirection;
        ObjectAnimator rotation = ObjectAnimator.ofFloat(swipeView, "rotation", new float[]{swipeView.getRotation(), -maxAngle, 0.0f});

        // 背后第二张卡片的缩放
        final View secondCard = cardContainer.getChildAt(cardContainer.getChildCount() - 2);
        // Returns the second card to the resting 0.92 scale that updateStackScale enlarged during
        // the drag.
        ObjectAnimator backScaleX = ObjectAnimator.ofFloat(secondCard, "scaleX", new float[]{secondCard.getScaleX(), 0.92f, 0.92f});
        ObjectAnimator backScaleY = ObjectAnimator.ofFloat(secondCard, "scaleY", new float[]{secondCard.getScaleY(), 0.92f, 0.92f});

        // 背后背景的移动规则（若向右滑动）
        ObjectAnimator backgroundTranslate = null;
        ObjectAnimator oppositeAlpha = null;
        ObjectAnimator bgScaleX = null;
        ObjectAnimator bgScaleY = null;
        // Only the background that slid toward the centre is moved and rescaled back; the other
        // one only has its alpha restored to 1.
        if (swipeDirection > 0) {
            // 右侧背景复位，左侧恢复不透明
            backgroundTranslate = ObjectAnimator.ofFloat(rightBackground, "translationX", new float[]{rightBackground.getTranslationX(), cardOffset, cardOffset});
            oppositeAlpha = ObjectAnimator.ofFloat(leftBackground, "alpha", new float[]{leftBackground.getAlpha(), 1.0f, 1.0f});
            bgScaleX = ObjectAnimator.ofFloat(rightBackground, "scaleX", new float[]{rightBackground.getScaleX(), 1.0f, 1.0f});
            bgScaleY = ObjectAnimator.ofFloat(rightBackground, "scaleY", new float[]{rightBackground.getScaleY(), 1.0f, 1.0f});
        } else {
            // 向左同理
            backgroundTranslate = ObjectAnimator.ofFloat(leftBackground, "translationX", new float[]{leftBackground.getTranslationX(), -cardOffset, -cardOffset});
            oppositeAlpha = ObjectAnimator.ofFloat(rightBackground, "alpha", new float[]{rightBackground.getAlpha(), 1.0f, 1.0f});
            bgScaleX = ObjectAnimator.ofFloat(leftBackground, "scaleX", new float[]{leftBackground.getScaleX(), 1.0f, 1.0f});
            bgScaleY = ObjectAnimator.ofFloat(leftBackground, "scaleY", new float[]{leftBackground.getScaleY(), 1.0f, 1.0f});
        }
        set.playTogether(translation, alpha, rotation, backScaleX, backScaleY, backgroundTranslate, oppositeAlpha, bgScaleX, bgScaleY);
        set.start();
        // The listener is attached after start(), but a 300 ms or longer set ends on a later
        // frame, so the end callback still runs and settles the stack.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSwipeState(1);
                startAvatarAnim();
                isSettled = true;
            }
        });
    }

    /**
     * Throws the snapshot to 1.5 screen widths in the swipe direction with a 21-degree tilt, and
     * fades the background on that side. The second card grows to full size, and the third takes
     * the second's 0.92 scale, so it needs three children.
     */
    private void animateCardFlyOut(int duration, final View swipeView) {
        isSettled = false;
        AnimatorSet flySet = new AnimatorSet();
        flySet.setDuration(duration);
        flySet.setInterpolator(new LinearInterpolator());
        // 顶部卡片向外飞
        ObjectAnimator homeTranslateX = ObjectAnimator.ofFloat(swipeView, "translationX", new float[]{swipeView.getTranslationX(), flyOutDistance * swipeDirection});
        ObjectAnimator homeRotation = ObjectAnimator.ofFloat(swipeView, "rotation", new float[]{swipeView.getRotation(), swipeDirection * 21f});

        // 顶部背景位置
        View bgView = swipeDirection > 0 ? rightBackground : leftBackground;
        ObjectAnimator bgScaleX = ObjectAnimator.ofFloat(bgView, "scaleX", new float[]{bgView.getScaleX(), 1.0f});
        ObjectAnimator bgScaleY = ObjectAnimator.ofFloat(bgView, "scaleY", new float[]{bgView.getScaleY(), 1.0f});
        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(bgView, "alpha", new float[]{bgView.getAlpha(), 0.0f});
        final View secondCard = cardContainer.getChildAt(cardContainer.getChildCount() - 2);
        final View thirdCard = cardContainer.getChildAt(cardContainer.getChildCount() - 3);

        ObjectAnimator secondScaleX = ObjectAnimator.ofFloat(secondCard, "scaleX", new float[]{secondCard.getScaleX(), 1.0f});
        ObjectAnimator secondScaleY = ObjectAnimator.ofFloat(secondCard, "scaleY", new float[]{secondCard.getScaleY(), 1.0f});
        ObjectAnimator secondTranslate = ObjectAnimator.ofFloat(secondCard, "translationY", new float[]{secondCard.getTranslationY(), 0.0f});

        ObjectAnimator thirdScaleX = ObjectAnimator.ofFloat(thirdCard, "scaleX", new float[]{thirdCard.getScaleX(), 0.92f});
        ObjectAnimator thirdScaleY = ObjectAnimator.ofFloat(thirdCard, "scaleY", new float[]{thirdCard.getScaleY(), 0.92f});
        ObjectAnimator thirdTranslate = ObjectAnimator.ofFloat(thirdCard, "translationY", new float[]{thirdCard.getTranslationY(), bottomOffset});
        flySet.playTogether(homeTranslateX, homeRotation, bgScaleX, bgScaleY, bgAlpha,
                secondScaleX, secondScaleY, secondTranslate,
                thirdScaleX, thirdScaleY, thirdTranslate
        );
        flySet.start();
        flySet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callBackListener != null && !isCardStackEmpty()) {
                    callBackListener.onCardSwiped(swipeDirection < 0, dragRatio, cardList.get(0));
                    setSwipeState(1);
                    consumeTopCard();
                    replaceTopCard();
                    refreshCards(1);
                } else {
                    setSwipeState(1);
                }
                // Runs on both branches, making the former second card the new top and restoring
                // the background that faded during the throw.
                layoutCardStack();
                isSettled = true;
            }
        });
    }

    /**
     * Removing the head and appending a placeholder keeps the list length fixed, so rebinding by
     * depth stays in range. For example, remainingCount 4 becomes 3 and requests more with
     * exhausted=false; 1 becomes 0 and requests with exhausted=true.
     */
    private void consumeTopCard() {
        // 消费顶部卡片数据，末尾追加空卡
        cardList.remove(0);
        cardList.add(new MatchOppSexInfo.MatchUserInfo());
        remainingCount--;
        if (remainingCount <= loadThreshold && remainingCount > 0) {
            if (dataUpdateListener != null) {
                dataUpdateListener.onDataRequest(false);
            }
        } else if (remainingCount <= 0) {
            if (dataUpdateListener != null) {
                // Cleared only when a data listener is set, alongside the exhausted request.
                cardVisible = false;
                dataUpdateListener.onDataRequest(true);
            }
        }
    }

    /**
     * 移除顶部卡片，并在底部补一张新卡片
     */
    private void replaceTopCard() {
        pauseMedia();
        cardContainer.removeView(topCard);
        topCard.release();
        topCard.removeAllViews();
        topCard = null;
        layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(DimenIds.card_horizontal_margin);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(DimenIds.card_horizontal_margin);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 设置最底层卡片
        cardContainer.addView(bindCardItem(new CardItemView(context), cardContainer.getChildCount()), 0, layoutParams);
    }

    /**
     * Normalizes the drag so that ±1 is the threshold. For a ratio of -0.5 (left), the right
     * background fades to alpha 0.5 and the left one moves from -cardOffset to -cardOffset + 0.5 *
     * maxOffset. A zero or NaN ratio takes the first branch because the test is written as !(ratio
     * > 0).
     */
    private void updateSwipeAlpha() {
        float ratio = dragRatio / swipeThresholdRatio;
        if (!(ratio > 0)) {
            rightBackground.setAlpha(1 - Math.abs(ratio));
            rightBackground.setTranslationX(cardOffset);
            leftBackground.setAlpha(1f);
            // Beyond the threshold the background is left where the last in-range move placed it.
            if (ratio >= -1) {
                leftBackground.setTranslationX(-cardOffset - ratio * maxOffset);
            }
        } else {
            leftBackground.setAlpha(1 - ratio);
            leftBackground.setTranslationX(-cardOffset);
            rightBackground.setAlpha(1f);
            if (ratio <= 1) {
                rightBackground.setTranslationX(cardOffset - ratio * maxOffset);
            }
        }
    }

    /**
     * Grows the second card from 0.92 toward 1 as the drag progresses; for example, 0.35 gives
     * 0.92 + 0.028 = 0.948. A NaN input, produced when the card width is 0, is treated as 0, and
     * anything above 1 is capped at 1.
     */
    private void updateStackScale(float offset) {
        if (Float.isNaN(offset)) {
            offset = 0f;
        }
        if (offset > 1f) {
            offset = 1f;
        }
        View secondCard = cardContainer.getChildAt(cardContainer.getChildCount() - 2);
        float scale = offset * scaleStep;
        scale += 0.92f;
        secondCard.setScaleX(scale);
        secondCard.setScaleY(scale);
    }

    /**
     * Button-driven pass with no permission or login check. With matching disabled it only reports
     * a left request with ratio 1 for a real top user.
     */
    public void onSwipeLeft() {
        if (isMatchAllowed()) {
            swipeDirection = -1f;
            setSwipeState(2);
            animateCardFlyOut(300, snapshotView);
        } else {
            isSettled = true;
            if (callBackListener != null && cardList.size() > 0) {
                if (!TextUtils.isEmpty(cardList.get(0).userId)) {
                    callBackListener.onSwipeRequested(true, 1, cardList.get(0));
                }
            }
        }
    }

    /**
     * Button-driven like. It needs the identify-avatar permission first and otherwise mirrors
     * onSwipeLeft with direction +1.
     */
    public void onSwipeRight() {
        if (!PermissionChecker2.checkPermissions(context, PermissionChecker2.identifyAvatarPermissions())) {
            isSettled = true;
            return;
        }
        if (isMatchAllowed()) {
            swipeDirection = 1f;
            setSwipeState(2);
            animateCardFlyOut(300, snapshotView);
        } else {
            isSettled = true;
            if (callBackListener != null && cardList.size() > 0) {
                if (!TextUtils.isEmpty(cardList.get(0).userId)) {
                    callBackListener.onSwipeRequested(false, 1, cardList.get(0));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == retryButton) {
            if (callBackListener != null) {
                if (isNoMoreData) {
                    callBackListener.onRetryClick();
                } else {
                    callBackListener.onPassClick();
                }
            }
        } else if (v == likeButton) {
            if (callBackListener != null) {
                callBackListener.onLikeClick();
            }
        } else if (v == guideButton) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(guideView, "alpha", new float[]{1, 0});
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            endHintAnimation();
            playCardMedia();
        }
    }

    /**
     * Returns early if the overlay is already visible, so repeated calls neither restart the SVGA
     * animation nor re-hide the content.
     */
    public void showLoading() {
        if (matchLoadingLayout.getVisibility() == View.VISIBLE) return;
        matchLoadingLayout.setVisibility(View.VISIBLE);
        loadingContent.setVisibility(View.INVISIBLE);
        if (!loadingAnim.isAnimating()) {
            loadingAnim.startAnimation();
        }
    }

    /**
     * First-run tutorial. The screen dims while a simulated drag to the right nearly reaches the
     * threshold; then, with pauses of 800, 300, 800, 200 and 100 ms, it slides back to centre, to
     * the left, back to centre, shows the heart twice, and fades in the guide. The context must be
     * an AppointmentActivity, because input is locked through it.
     */
    private void startMatchTipsSequence() {
        isGuideShowing = true;
        ((AppointmentActivity) context).setInputLocked(true);
        maskLayout.setVisibility(View.VISIBLE);
        maskLayout.setOnClickListener(this);
        // Resets the drag fields before the simulated offsets start, because those offsets go
        // through the same gesture listener as real drags.
        gestureListener.onDown(null);
        // This set starts inside buildBackgroundFade, so its listener is attached while it is
        // already running; the other sets are only built here and started from the chained
        // listeners.
        final AnimatorSet guideShowSet = buildBackgroundFade(false);
        final AnimatorSet moveInSet = buildSlideInAnimator();
        final AnimatorSet moveLeftSet = buildSlideLeftAnimator();
        final AnimatorSet moveRightSet = buildSlideRightAnimator();
        final AnimatorSet likeShowSet = buildHeartAnimator(1);
        final AnimatorSet guideFadeSet = buildGuideFadeAnimator();

        guideShowSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveInSet.start();
                    }
                }, 800);
            }
        });

        moveInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveLeftSet.start();
                    }
                }, 300);
            }
        });

        moveLeftSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveRightSet.start();
                    }
                }, 800);
            }
        });

        moveRightSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeShowSet.start();
                    }
                }, 200);
            }
        });

        likeShowSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guideFadeSet.start();
                    }
                }, 100);
            }
        });
    }

    /**
     * Lifts likeHint through 0, -50 dp and -120 dp (then holds) while its alpha rises to 1 and
     * falls to 0, over 700 ms. A repeatCount of 1 plays the motion twice; 0 plays it once. The
     * caller starts the set.
     */
    private AnimatorSet buildHeartAnimator(int repeatCount) {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(700);
        set.setInterpolator(new LinearInterpolator());
        ObjectAnimator likeTrans = ObjectAnimator.ofFloat(likeHint, "translationY", new float[]{0, -ViewUtils.dpToPx(50), -ViewUtils.dpToPx(120), -ViewUtils.dpToPx(120)});
        if (repeatCount > 0) {
            likeTrans.setRepeatCount(repeatCount);
            likeTrans.setRepeatMode(ValueAnimator.RESTART);
        }
        ObjectAnimator likeAlpha = ObjectAnimator.ofFloat(likeHint, "alpha", new float[]{0, 1f, 1f, 0f});
        if (repeatCount > 0) {
            likeAlpha.setRepeatCount(repeatCount);
            likeAlpha.setRepeatMode(ValueAnimator.RESTART);
        }
        set.playTogether(likeAlpha, likeTrans);
        return set;
    }

    /**
     * Fades the mask and the status bar from the dimmed color back to transparent over 300 ms,
     * with ArgbEvaluator blending each channel. The end calls onTouchUp(null) to restore the real
     * card, then hides the mask and unlocks input.
     */
    private void endHintAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        ValueAnimator animator = ValueAnimator.ofInt(0x99000000, 0x000000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                maskLayout.setBackgroundColor(value);
                StatusBarUtil.setStatusBarColor2((Activity) context, value);
            }
        });
        animator.setEvaluator(new ArgbEvaluator());
        animatorSet.playTogether(animator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                gestureListener.onTouchUp(null);
                maskLayout.setOnClickListener(null);
                maskLayout.setVisibility(View.GONE);
                StatusBarUtil.setStatusBarColor2((Activity) context, 0);
                ((AppointmentActivity) context).setInputLocked(false);
            }
        });
    }

    /**
     * Starts itself and returns the running set so callers can chain on its end. With fadeOut
     * false it also simulates a drag to this view's width * 0.35 - 10; for example, a 1080 px
     * width gives 368 px, just short of the threshold.
     */
    private AnimatorSet buildBackgroundFade(boolean fadeOut) {
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        ValueAnimator trans = null;
        if (!fadeOut) {
            trans = ValueAnimator.ofFloat(0, getWidth() * swipeThresholdRatio - 10);
            trans.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float off = (float) animation.getAnimatedValue();
                    gestureListener.onOffset(off);
                }
            });
        }
        ValueAnimator animator = ValueAnimator.ofInt(0x00000000, 0x99000000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                maskLayout.setBackgroundColor(value);
                StatusBarUtil.setStatusBarColor2((Activity) context, value);
            }
        });
        animator.setEvaluator(new ArgbEvaluator());
        if (trans != null) {
            animatorSet.playTogether(trans, animator);
        }else {
            animatorSet.playTogether(animator);
        }
        animatorSet.start();
        return animatorSet;
    }

    /**
     * 更新提示文字位置和透明度
     */
    private void updateHintText(float offset) {
        float ratio = offset / (getWidth() * swipeThresholdRatio - 10);
        if (ratio > 0) {
            hintText.setText("右滑想认识");
        }else {
            hintText.setText("左滑不想认识");
        }
        hintText.setTranslationX(ViewUtils.dpToPx(240) * ratio);
        hintText.setAlpha((float) Math.pow(Math.abs(ratio), 4));
    }

    private AnimatorSet buildGuideFadeAnimator() {
        // The help flag is written when the set is built, before it plays; animateFirstCardIn
        // checks this flag to decide whether to start the short guide.
        UserPrefs.addHelpFlag(getContext(), "first_entry_match_tips");
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(700);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator alpha = ObjectAnimator.ofFloat(guideView, "alpha", new float[]{0, 1f});
        animatorSet.playTogether(alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                guideView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 开启 滑动
                ((AppointmentActivity) context).setInputLocked(false);
                // When the fade-in ends it runs the guide-button path, which fades the guide out
                // again, removes the mask and starts the card's media.
                onClick(guideButton);
            }
        });
        return animatorSet;
    }

    /**
     * Simulated drag from the left end point, -(width * 0.35 - 10), back to 0 over 500 ms, through
     * the same onOffset path as a finger.
     */
    private AnimatorSet buildSlideRightAnimator() {
        final AnimatorSet set = new AnimatorSet();

        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());

        ValueAnimator trans = ValueAnimator.ofFloat(10 - (getWidth() * swipeThresholdRatio), 0);
        trans.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float off = (float) animation.getAnimatedValue();
                gestureListener.onOffset(off);
            }
        });
        set.playTogether(trans);
        return set;
    }

    /**
     * Simulated drag from centre to the left end point over 500 ms; updateHintText shows the
     * left-swipe text on the way.
     */
    private AnimatorSet buildSlideLeftAnimator() {
        final AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());

        ValueAnimator trans = ValueAnimator.ofFloat(0, 10 - (getWidth() * swipeThresholdRatio));
        trans.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float off = (float) animation.getAnimatedValue();
                gestureListener.onOffset(off);
            }
        });
        set.playTogether(trans);
        return set;
    }

    /**
     * Simulated return from the right end point, width * 0.35 - 10, to centre over 500 ms.
     */
    private AnimatorSet buildSlideInAnimator() {
        final AnimatorSet set = new AnimatorSet();

        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());

        ValueAnimator trans = ValueAnimator.ofFloat(getWidth() * swipeThresholdRatio - 10, 0);
        trans.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float off = (float) animation.getAnimatedValue();
                gestureListener.onOffset(off);
            }
        });
        set.playTogether(trans);
        return set;
    }

    /**
     * Lets the host spring the snapshot back using the current drag ratio and direction.
     */
    public void replaySnapshotSwipe() {
        animateSwipeOut(snapshotView);
    }

    /**
     * Acts only while the loading overlay is shown, and needs a top card from setData. It hides
     * the card's parts, fades the overlay out over 200 ms, then hands the hidden views to
     * animateFirstCardIn.
     */
    public void dismissLoadingAnim() {
        if (matchLoadingLayout.getVisibility() != View.VISIBLE) return;
        final LinearLayout contentBox = topCard.cardTop.findViewById(IdRes2.ll_content_box);
        final LinearLayout bottomPanel = topCard.findViewById(IdRes2.ll_bottom_panel);
        final UserAvatarView avatarView = topCard.cardTop.findViewById(common.app.lib.R.id.match_avatar_media_view);
        final ImageView sayHiView = topCard.findViewById(IdRes2.iv_say_hi);
        final LocationProgressBar distanceBar = topCard.findViewById(IdRes2.location_progress_bar);
        contentBox.setAlpha(0f);
        bottomPanel.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.INVISIBLE);
        sayHiView.setVisibility(View.INVISIBLE);
        distanceBar.setVisibility(View.INVISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(matchLoadingLayout, "alpha", 1f, 0f);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                matchLoadingLayout.setVisibility(View.GONE);
                if (loadingAnim.isAnimating()) {
                    loadingAnim.pauseAnimation();
                }
                // Restores the overlay's alpha after hiding it, so the next showLoading displays
                // it opaque.
                matchLoadingLayout.setAlpha(1f);
                animateFirstCardIn(contentBox, bottomPanel, avatarView, sayHiView, distanceBar);
            }
        });
    }

    /**
     * Entrance of the first card: the bottom panel's height shrinks by 100 dp in two steps (its
     * LayoutParams must be FrameLayout's), and the avatar, say-hi and distance views rise from 90
     * dp through 45 dp to 0 over 400 ms. When it ends, at most one of the two first-run guides
     * runs; otherwise media starts.
     */
    private void animateFirstCardIn(
            final LinearLayout contentBox,
            final LinearLayout bottomPanel,
            final UserAvatarView avatarView,
            final ImageView sayHiView,
            final LocationProgressBar distanceBar) {
        final int originHeight = bottomPanel.getHeight();
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)bottomPanel.getLayoutParams();
        avatarView.setTranslationY(ViewUtils.dpToPx(90));
        sayHiView.setTranslationY(ViewUtils.dpToPx(90));
        distanceBar.setTranslationY(ViewUtils.dpToPx(90));

        ValueAnimator valueAnimator = ValueAnimator.ofInt(originHeight, originHeight - ViewUtils.dpToPx(50), originHeight - ViewUtils.dpToPx(100));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (int) animation.getAnimatedValue();
                lp.height = currentValue;
                bottomPanel.setLayoutParams(lp);
            }
        });
        ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(contentBox, "alpha", new float[]{0f, 0.5f, 1f});
        ObjectAnimator avatarTranslateY = ObjectAnimator.ofFloat(avatarView, "translationY", new float[]{avatarView.getTranslationY(), ViewUtils.dpToPx(45), 0f});
        ObjectAnimator avatarAlpha = ObjectAnimator.ofFloat(avatarView, "alpha", new float[]{0f, 1f, 1f});
        ObjectAnimator sayHiTranslateY = ObjectAnimator.ofFloat(sayHiView, "translationY", new float[]{sayHiView.getTranslationY(), ViewUtils.dpToPx(45), 0f});
        ObjectAnimator distanceTransY = ObjectAnimator.ofFloat(distanceBar, "translationY", new float[]{distanceBar.getTranslationY(), ViewUtils.dpToPx(45), 0f});

        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(valueAnimator, contentAlpha, avatarTranslateY, avatarAlpha, sayHiTranslateY, distanceTransY);
        set.start();

        // The views are made visible only after their start offsets are set and the set has
        // started; the avatar also fades in from alpha 0.
        avatarView.setVisibility(View.VISIBLE);
        if (showSayHi){
            sayHiView.setVisibility(View.VISIBLE);
        }
        distanceBar.setVisibility(View.VISIBLE);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The full tutorial runs at most once per stored flag, and through
                // buildGuideFadeAnimator it also sets the shorter guide's flag, so the shorter
                // guide does not follow it.
                if (UserPrefs.isHelpNotShown(context, "MatchCardGuideTips")) {
                    UserPrefs.addHelpFlag(context, "MatchCardGuideTips");
                    startMatchTipsSequence();
                    return;
                }
                if (UserPrefs.isHelpNotShown(context, "first_entry_match_tips")) {
                    startFirstEntryGuide();
                    return;
                }
                playCardMedia();
            }
        });
    }

    /**
     * Shorter first-entry guide: the screen dims without a simulated drag, then the guide fades in
     * and closes itself through the guide-button path.
     */
    private void startFirstEntryGuide() {
        isGuideShowing = true;
        ((AppointmentActivity) context).setInputLocked(true);
        maskLayout.setVisibility(View.VISIBLE);
        maskLayout.setOnClickListener(this);
        gestureListener.onDown(null);
        AnimatorSet backgroundSet = buildBackgroundFade(true);
        AnimatorSet guideSet = buildGuideFadeAnimator();
        backgroundSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                guideSet.start();
            }
        });
    }

    /**
     * Binds the child at count-1-i (top first) to cardList[i], so the list must hold at least as
     * many entries as there are card views; setData pads it to 3 for that reason.
     */
    public void rebindCards() {
        for (int i = 0; i < cardContainer.getChildCount(); i++) {
            CardItemView cardItem = (CardItemView) cardContainer.getChildAt(cardContainer.getChildCount() - 1 - i);
            bindCardItem(cardItem, i);
        }
    }

    /**
     * Marks the cards visible even when there is no top card yet. Otherwise it resumes the avatar
     * and, when the first media entry has type 1 and the stored preference allows it, starts voice
     * playback.
     */
    public void playCardMedia() {
        cardVisible = true;
        if ((this.topCard == null) || (this.topCard.cardTop == null)) {
            return;
        }
        if (cardList != null && cardList.size() > 0) {
            UserAvatarView userAvatarView = this.topCard.cardTop.findViewById(common.app.lib.R.id.match_avatar_media_view);
            userAvatarView.resumePlayback();
            if (cardList.get(0).media_images != null && cardList.get(0).media_images.size() > 0
                    && cardList.get(0).media_images.get(0).type == 1) {
                // 判断是否要自动播放音频
                if (UserPrefs.isVoiceAutoPlay(context)) {
                    VoicePlayView voicePlayView = topCard.cardTop.findViewById(common.app.lib.R.id.match_voice_play_view);
                    voicePlayView.getMwPlayView().startPlayback();
                }
            }
        }
    }

    /**
     * Walks the cards from the top; type 0 refreshes say-hi visibility, type 1 updates the scroll
     * state from sayHiCount, and any other value does nothing.
     */
    public void refreshCards(int type) {
        for (int i = 0; i < cardContainer.getChildCount(); i++) {
            int temp = cardContainer.getChildCount() - 1 - i;
            CardItemView cardItem = (CardItemView) cardContainer.getChildAt(temp);
            if (type == 0) {
                cardItem.refreshSayHi(showSayHi, i);
            } else if (type == 1) {
                cardItem.updateScroll(sayHiCount, i);
            }
        }
    }

    /**
     * Clears a static flag, so the change applies to every instance.
     */
    public void disableTouch() {
        touchEnabled = false;
    }

    /**
     * No real user is queued: the list is empty or starts with a placeholder card.
     */
    public boolean isCardEmpty() {
        return cardList.isEmpty() || TextUtils.isEmpty(cardList.get(0).userId);
    }

    /**
     * Keeps the leading real users already queued (stopping at the first placeholder), appends the
     * new data, and pads the list to 3. For example, [A,B,placeholder] plus [C,D] gives [A,B,C,D].
     * Duplicates are not filtered, and remainingCount grows by the new data size only.
     */
    public void setData(ArrayList<MatchOppSexInfo.MatchUserInfo> data) {
        if (data == null || data.isEmpty()) {
            // An empty or null result clears the data, releases and rebuilds three blank cards,
            // and resets the count to 0.
            cardList.clear();
            if (cardContainer != null) {
                for (int i = 0; i < cardContainer.getChildCount(); i++) {
                    CardItemView cardItem = (CardItemView) cardContainer.getChildAt(i);
                    cardItem.release();
                }
                cardContainer.removeAllViews();
                addInitialCards();
            }
            remainingCount = 0;
            return;
        }
        if (cardContainer != null && cardContainer.getChildCount() <= 0) {
            addInitialCards();
        }
        ArrayList<MatchOppSexInfo.MatchUserInfo> history = new ArrayList<>();
        for (int i = 0; i < cardList.size(); i++) {
            if (TextUtils.isEmpty(cardList.get(i).userId)) break;
            history.add(cardList.get(i));
        }
        cardList.clear();
        cardList.addAll(history);
        cardList.addAll(data);
        // Negative when the list already holds three or more entries, in which case no padding is
        // added.
        int flag = 3 - cardList.size();
        for (int i = 0; i < flag; i++) {
            cardList.add(new MatchOppSexInfo.MatchUserInfo());
        }
        rebindCards();
        remainingCount += data.size();
    }

    /**
     * Static and true by default; enableTouch and disableTouch set it for every instance at once.
     */
    public static boolean touchEnabled = true;

    public void enableTouch() {
        touchEnabled = true;
    }

    public void setBackgroundResources(int backId, int fellowId) {
        leftBackground.setBackgroundRes(backId);
        rightBackground.setBackgroundRes(fellowId);
    }

    public void startAvatarAnim() {
        if (topCard != null) {
            if (topCard.cardTop != null) {
                UserAvatarView userAvatarView = topCard.cardTop.findViewById(common.app.lib.R.id.match_avatar_media_view);
                userAvatarView.resumePlayback();
            }
        }
    }

    /**
     * An empty path leaves the current image in place. Glide loads the image center-cropped with a
     * cross-fade and caches it on disk.
     */
    public void loadBackgroundImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(context).load(imagePath).
                    centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(backgroundImage);
        }
    }

    /**
     * Clears any pending tips run, picks the empty-result or network-error message according to
     * current connectivity, and after 301 ms slides the tips panel in while the buttons and
     * message fade from 0 and the content background color animates.
     */
    public void showNetworkOrEmpty() {
        handler.removeCallbacksAndMessages(null);
        if (ViewUtils.isNetworkAvailable(context)) {
            isNoMoreData = true;
            retryButton.setImageResource(DrawableIds.ic_no_more_people);
            messageText.setText("附近无更多人了，扩大筛选条件再试试");
        } else {
            isNoMoreData = false;
            retryButton.setImageResource(DrawableIds.ic_network_error);
            messageText.setText("网络不好，请检查后再试");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.setDuration(300);
                animationSet.setInterpolator(new LinearInterpolator());
                // A panel that has already slid to 0 keeps the earlier saved offset; for example,
                // a first call from 200 stores 200, and a second call from 0 still animates from
                // 200.
                if (tipsPanel.getTranslationY() > 0) {
                    savedTranslationY = tipsPanel.getTranslationY();
                }
                ObjectAnimator transAnimation = ObjectAnimator.ofFloat(tipsPanel, "translationY", new float[]{savedTranslationY, 0f});
                ObjectAnimator buttonFade1 = ObjectAnimator.ofFloat(retryButton, "alpha", new float[]{0f, 1f});
                ObjectAnimator buttonFade2 = ObjectAnimator.ofFloat(messageText, "alpha", new float[]{0f, 1f});
                ObjectAnimator buttonFade3 = ObjectAnimator.ofFloat(likeButton, "alpha", new float[]{0f, 1f});
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0xFFFFFF, 0xFFFFFFFF);

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int currentValue = (int) valueAnimator.getAnimatedValue();
                        // The content background must be a GradientDrawable, because its color is
                        // set directly on each frame.
                        GradientDrawable loadingLayoutBackground = (GradientDrawable) loadingContent.getBackground();
                        loadingLayoutBackground.setColor(currentValue);
                    }
                });
                valueAnimator.setEvaluator(new ArgbEvaluator());
                animationSet.playTogether(transAnimation, buttonFade1, buttonFade2, buttonFade3, valueAnimator);
                animationSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        matchLoadingLayout.setVisibility(View.GONE);
                        if (loadingAnim.isAnimating()) {
                            loadingAnim.pauseAnimation();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        loadingContent.setVisibility(View.VISIBLE);
                        matchLoadingLayout.setVisibility(View.VISIBLE);
                    }
                });
                animationSet.start();
            }
        }, 301);
    }

    /**
     * Null-guarded on both the top card and its top section; it pauses the avatar and stops voice
     * playback before the card leaves or the screen goes away.
     */
    public void pauseMedia() {
        if (topCard != null) {
            if (topCard.cardTop != null) {
                UserAvatarView userAvatarView = topCard.cardTop.findViewById(common.app.lib.R.id.match_avatar_media_view);
                userAvatarView.pausePlayback();
                VoicePlayView voicePlayView = topCard.cardTop.findViewById(common.app.lib.R.id.match_voice_play_view);
                voicePlayView.getMwPlayView().stopPlayback();
            }
        }
    }

    public void setSayHiCount(int sayHiCount) {
        this.sayHiCount = sayHiCount;
        refreshCards(1);
    }

    /**
     * Turning say-hi on refreshes the cards at once when a real user is on top; turning it off
     * only stores the flag for the next bind.
     */
    public void setShowSayhi(boolean showSayhi) {
        this.showSayHi = showSayhi;
        if (showSayhi && !isCardStackEmpty()) {
            refreshCards(0);
        }
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * left is true for passes; ratio is the drag ratio, or 1 for button requests; data is the top
     * user at the time of the call.
     */
    public interface CardGroupCallback {
        void onSwipeRequested(boolean left, float ratio, MatchOppSexInfo.MatchUserInfo data);

        void onMatchClick(MatchOppSexInfo.MatchUserInfo data);

        void onCardSwiped(boolean left, float ratio, MatchOppSexInfo.MatchUserInfo data);

        void onRetryClick();

        void onPassClick();

        void onLikeClick();
    }

    /**
     * exhausted is true when no real users remain, and false when the count has dropped to the
     * load threshold or below.
     */
    public interface CardDataUpdateListener {
        void onDataRequest(boolean exhausted);
    }

    public void setOnCardDataUpdateListener(final CardDataUpdateListener listener) {
        this.dataUpdateListener = listener;
    }

    public void setOnCardCallBackListener(final CardGroupCallback listener) {
        this.callBackListener = listener;
    }


    /**
     * Matches only the top user, comparing the numeric id as a string. It shifts the stack like a
     * fly-out, but with no animation and no onCardSwiped, and refreshes say-hi state instead of
     * the scroll state.
     */
    public void onUserRemoved(int targetUserId) {
        if (cardList != null && cardList.size() > 0) {
            if (String.valueOf(targetUserId).equals(cardList.get(0).userId)) {
                consumeTopCard();
                replaceTopCard();
                layoutCardStack();
                refreshCards(0);
            }
        }
    }

    /**
     * Same test as isCardEmpty, but it also treats a null list as empty.
     */
    public boolean isCardStackEmpty() {
        if (cardList != null && cardList.size() > 0) {
            if (!TextUtils.isEmpty(cardList.get(0).userId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * One-shot heart hint for the like button: it dims the screen without a simulated drag, shows
     * the heart once, and 100 ms later removes the mask. Unlike the guides, it does not lock
     * input.
     */
    private void showHintAnimation() {
        maskLayout.setVisibility(View.VISIBLE);
        maskLayout.setOnClickListener(this);
        hintText.setAlpha(0f);

        gestureListener.onDown(null);
        final AnimatorSet backgroundSet = buildBackgroundFade(true);

        final AnimatorSet likeSet = buildHeartAnimator(0);
        backgroundSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                likeSet.start();
            }
        });

        likeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endHintAnimation();
                    }
                }, 100);
            }
        });

    }

    /**
     * Caches at most the first three entries, skipping placeholders, with a timestamp in seconds.
     * Type 1 saves to the match cache and type 2 to the friend cache; other types, or a list with
     * no real user, save nothing.
     */
    public void saveCache(int type) {
        if (cardList != null && cardList.size() > 0) {
            ArrayList<MatchOppSexInfo.MatchUserInfo> datas = new ArrayList<>();
            for (int i = 0; i < cardList.size(); i++) {
                if (i != 3) {
                    if (!TextUtils.isEmpty(cardList.get(i).userId)) {
                        datas.add(cardList.get(i));
                    }
                } else {
                    break;
                }
            }
            if (datas.size() > 0) {
                MatchCacheInfo cacheInfo = new MatchCacheInfo();
                cacheInfo.saveTimeStamp = System.currentTimeMillis() / 1000;
                cacheInfo.cacheData = datas;
                if (type == 1) {
                    AppCache.saveMatchCardInfo(context, cacheInfo);
                } else if (type == 2) {
                    AppCache.saveFriendCardInfo(context, cacheInfo);
                }
            }
        }
    }

}
