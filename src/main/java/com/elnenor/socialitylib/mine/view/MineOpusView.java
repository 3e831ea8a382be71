/*
 * Renders one post entry in a personal timeline as a RelativeLayout. It shows split date labels,
 * collapsible text with smiley spans, an image or video grid, a voice bar, location, and like,
 * comment and visit counts. setData caches the OpusDetailInfo and fills every widget from it, and
 * the click handlers read that cached object, so setData must run before the user can tap
 * anything. Like toggles go through LikePresenter. Its onLiked/onUnliked callbacks re-enable the
 * like button, adjust the local count, write the new state back into the cached data, and
 * broadcast it to AudioFloatManager and EventBus. release() detaches the presenter and cancels the
 * audio animation.
 */
package com.elnenor.socialitylib.mine.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.LoginChecker;
import app.dialog.ToastUtils;
import app.dialog.UrlRouter;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.recommandvoice.RecommandVoiceInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.commentviewpage.CommentActivity;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.OpusDetailActivity;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.floatview.AudioFloatManager;
import com.elnenor.socialitylib.mine.opus.LikePresenter;
import com.elnenor.socialitylib.mine.opus.LikeView;
import com.elnenor.socialitylib.opusbrowser.OpusBrowserActivity;
import com.elnenor.socialitylib.toolspage.MediaBrowserActivity;
import com.elnenor.socialitylib.topic.TopicActivity;
import com.elnenor.socialitylib.ui.widget.FriendCircleImageContainer;
import com.elnenor.socialitylib.ui.widget.SpreadTextView;
import com.elnenor.socialitylib.ui.widget.emoji.SmileyRepository;
import com.elnenor.socialitylib.ui.widget.listener.StringItemListener;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class MineOpusView extends RelativeLayout implements View.OnClickListener, LikeView {
    private Context context;
    public TextView yearText, monthText, dayText;
    public SpreadTextView contentText;
    public TextView likeCountText, commentCountText, audioPlayText, timeText, locationText, visitCountText;
    RelativeLayout likeLayout, commentLayout;
    ImageView likeIcon, moodImage, verifyIcon;
    FriendCircleImageContainer imageContainer;
    private OpusDetailInfo opusData;
    /**
     * Source mode: 2 marks use inside the post detail page, where like and comment counts stay
     * hidden and image taps open OpusBrowserActivity instead of MediaBrowserActivity; any other
     * value, including the default 1, is the list mode.
     */
    private int pageIn = 1;
    private LottieAnimationView audioAnimation;
    private View voiceLayout;
    private LikePresenter presenter;
    /**
     * Seeded from data.stats in setData and then stepped by the like callbacks, so the shown count
     * follows local toggles without reloading the post.
     */
    private int likeCount, commentCount;//点赞号码和评论号码
    /**
     * Passed through unchanged to CommentActivity when the comment area is tapped; only
     * setRelation changes it.
     */
    private int relation;
    private ImageView topIcon;
    /**
     * Refreshed from the device calendar on every setDateInfo call, so it is only used to decide
     * whether the year label is hidden.
     */
    private String currentYear;//当前年份

    public MineOpusView(Context context) {
        this(context, null);
    }

    public MineOpusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated with attachToRoot false and then added by hand, making its root a
     * child of this view. initViews must run before initListeners because the listeners attach to
     * the views it finds.
     */
    public MineOpusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(ResourceIds.mineOpusLayout, this, false);
        addView(view);
        initViews(view);
        initListeners();
        initPresenter(context);

    }

    private void initListeners() {
        setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        locationText.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        // A tapped span's text is handed to the URL router as is.
        contentText.setonClickListener(new StringItemListener() {
            @Override
            public void onItemClick(View view, String content) {
                UrlRouter.getInstance().handleUrl(getContext(), content);
            }

            @Override
            public void onItemLongClick(View view, String content) {
                String topic;//话题
                // Strips bracketed single digits before opening the topic page, e.g. "trip[2] "
                // becomes "trip"; "[12]" is not matched because only one digit is allowed.
                Pattern p = Pattern.compile("\\[\\d]", Pattern.DOTALL);
                Matcher m = p.matcher(content);
                topic = m.replaceAll("").trim();
                TopicActivity.launch(getContext(), topic);
            }
        });

        imageContainer.setOnItemClickListener(new FriendCircleImageContainer.ItemClickListener() {
            @Override
            public void onItemDoubleTap(int position) {
                // Double tap can only like, never unlike. The like button is disabled until a
                // presenter callback re-enables it, which blocks a second request in flight.
                if (LoginChecker.checkLogin(context)) {
                    if (opusData.action.is_like == 0) {
                        likeLayout.setEnabled(false);
                        presenter.toggleLike(opusData.art_id, 1);
                    }
                }

            }

            @Override
            public void onItemSingleTap(int position, int type, OpusDetailInfo.ImgUrlsBean data) {
                // Type 1 is an image grid and type 2 a video; the raw ArrayList casts succeed only
                // if img_urls holds an ArrayList instance.
                if (type == 1) {
                    if (pageIn == 2) {//来自于作品详情
                        OpusBrowserActivity.startImageBrowser(context, (ArrayList) opusData.img_urls, position, opusData.art_id, opusData.user_id, 1);
                    } else {
                        MediaBrowserActivity.openMedia(context, (ArrayList) opusData.img_urls, position);
                    }

                } else if (type == 2) {
                    //如果正在通话，提示不可播放
                    if (VoiceCallManager.getInstance(getContext()).isInCall()) {
                        ToastUtils.show(getContext(), getResources().getString(StringRes2.inCallMessage), Toast.LENGTH_SHORT);
                        return;
                    }
                    // The video path comes from the post and the preview frame from the tapped
                    // item. The player also gets the first cell's size and screen position so it
                    // can start from where the thumbnail sits.
                    VideoPlayInfo info = new VideoPlayInfo();
                    info.mVideoPath = opusData.video_url;
                    info.mFirstFramePath = data.image_url_fuzzy;
                    info.mVideoWidth = data.width;
                    info.mVideoHeight = data.height;
                    info.mViewWidth = imageContainer.getChildAt(0).getWidth();
                    info.mViewHeight = imageContainer.getChildAt(0).getHeight();
                    int[] location = new int[2];
                    imageContainer.getChildAt(0).getLocationOnScreen(location);
                    info.mViewLocation = location;
                    ViewUtils.playVideo(context, info);
                }
            }
        });

        // Hiding on both end and cancel means release()'s cancelAnimation also removes the
        // animation from view.
        audioAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                audioAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                audioAnimation.setVisibility(View.GONE);
            }
        });
    }

    /**
     * add_time is a decimal string of seconds since the epoch; an empty value returns early and
     * leaves the previous date texts in place, and a non-numeric one makes Long.valueOf throw.
     */
    private void setDateInfo(String addTime) {
        if (TextUtils.isEmpty(addTime)) {
            return;
        }
        // Patterns are formatted with the device's default locale and time zone, so the labels
        // follow local time.
        SimpleDateFormat sdf = new SimpleDateFormat();
        // 格式化时间
        sdf.applyPattern("yyyy");
        //Date对象
        long lt = Long.valueOf(addTime);
        // Seconds to milliseconds for Date, e.g. "1500000000" becomes 1500000000000.
        long ltt = lt * 1000;
        Date date = new Date(ltt);
        //format方法
        String time = sdf.format(date);
        yearText.setText(time);
        currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The year label is hidden for posts from the current calendar year. Otherwise it gets a
        // scaled top margin, and its bottom margin is zeroed when the pinned icon is showing;
        // setData sets topIcon first so this check sees the current state.
        if (time.equals(currentYear)) {
            yearText.setVisibility(GONE);
        } else {
            // The cast holds only while yearText's parent is a LinearLayout; any other parent
            // throws ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) yearText.getLayoutParams();
            params.topMargin = ViewUtils.scaleToScreenWidth(26);
            if (topIcon.getVisibility() == VISIBLE) {
                params.bottomMargin = ViewUtils.scaleToScreenWidth(0);
            }
            yearText.setLayoutParams(params);
        }


        sdf.applyPattern("MM");
        String month = sdf.format(date);
        // Month is always two digits, e.g. "03月".
        monthText.setText(month + "月");
        sdf.applyPattern("dd");
        String day = sdf.format(date);
        dayText.setText(day);
        sdf.applyPattern("HH:mm");
        String timeB = sdf.format(date);
        // Produces e.g. "09:05 · " as a prefix in front of the location text.
        timeText.setText(timeB + " · ");
    }


    private void initPresenter(Context context) {
        presenter = new LikePresenter(context);
        // Attaching makes the presenter deliver its like callbacks to this view; release() undoes
        // this with detachView.
        presenter.attachView(this);
    }

    /**
     * Sizes are design-width units scaled to the screen by scaleToScreenWidth: a 489 by 88 voice
     * bar and 176-unit square image cells with 8-unit gaps.
     */
    private void initViews(View view) {
        yearText = view.findViewById(IdRes2.yearText);
        monthText = view.findViewById(IdRes2.monthText);
        dayText = view.findViewById(IdRes2.dayText);
        moodImage = view.findViewById(IdRes2.moodImage);
        contentText = view.findViewById(IdRes2.contentText);
        // Content is collapsed to two lines with no expand button shown.
        contentText.setShowButton(false);
        contentText.setMaxLinesOnShrink(2);
        voiceLayout = view.findViewById(IdRes2.voiceLayout);
        ViewGroup.LayoutParams lp = voiceLayout.getLayoutParams();

        lp.width = ViewUtils.scaleToScreenWidth(489);
        lp.height = ViewUtils.scaleToScreenWidth(88);
        voiceLayout.setLayoutParams(lp);

        audioAnimation = view.findViewById(IdRes2.audioAnimation);
        audioPlayText = view.findViewById(IdRes2.audioPlayText);
        imageContainer = view.findViewById(IdRes2.imageContainer);
        imageContainer.setItemWidth(ViewUtils.scaleToScreenWidth(176));
        imageContainer.setItemHeight(ViewUtils.scaleToScreenWidth(176));
        imageContainer.setItemSpacing(ViewUtils.scaleToScreenWidth(8));
        imageContainer.setLineSpacing(ViewUtils.scaleToScreenWidth(8));


        locationText = view.findViewById(IdRes2.locationText);
        timeText = view.findViewById(IdRes2.timeText);
        likeLayout = view.findViewById(IdRes2.likeLayout);
        likeIcon = view.findViewById(IdRes2.likeIcon);
        likeCountText = view.findViewById(IdRes2.likeCountText);
        commentLayout = view.findViewById(IdRes2.commentLayout);
        verifyIcon = view.findViewById(IdRes2.verifyIcon);
        commentCountText = view.findViewById(IdRes2.commentCountText);
        topIcon = view.findViewById(IdRes2.topIcon);
        visitCountText = view.findViewById(IdRes2.visitCountText);

    }

    /**
     * Call before setData, because setData reads this value to decide whether the counts are
     * shown.
     */
    public void setPageIn(int pageIn) {
        this.pageIn = pageIn;
    }

    @Override
    public void onClick(View view) {
        if (view == this) {
            // Tapping anywhere else on the entry opens the post detail, passing source code 3.
            OpusDetailActivity.start(context, opusData.art_id, 3);
        } else if (view == likeLayout) {
            // Liking from the button is gated by the location permission check. The request sends
            // 1 to like when is_like is 0 and 2 to unlike otherwise.
            if (PermissionChecker2.checkPermissions(context, PermissionChecker2.locationPermissions())) {
                likeLayout.setEnabled(false);
                presenter.toggleLike(opusData.art_id, opusData.action.is_like == 0 ? 1 : 2);
            }
        } else if (view == commentLayout) {
            if (opusData == null) return;
            CommentActivity.open(context, opusData.art_id, relation, opusData.user_id);
        } else if (view == locationText) {
            // Location taps do nothing when the post has no location_info.
            if (opusData.location_info == null) return;
            ViewUtils.openMap(context, opusData.location_info);
        } else if (view == voiceLayout) {
            //如果正在通话，提示不可播放
            if (VoiceCallManager.getInstance(getContext()).isInCall()) {
                ToastUtils.show(getContext(), getResources().getString(StringRes2.inCallMessage), Toast.LENGTH_SHORT);
                return;
            }
            // Builds the floating player's input from the cached post; user_id must be a numeric
            // string or Integer.parseInt throws NumberFormatException.
            RecommandVoiceInfo info = new RecommandVoiceInfo();
            info.art_id = opusData.art_id;
            info.is_like = opusData.action.is_like == 1;
            info.voice_url = opusData.voice_url;
            info.user_info = new RecommandVoiceInfo.UserInfo();
            info.user_info.user_id = Integer.parseInt(opusData.user_id);
            info.user_info.user_icon = opusData.user_icon;
            info.voice_time = opusData.voice_time;
            AudioFloatManager.getInstance().play(context, info);
        }
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * Each optional section is shown or hidden from the data. Sections whose data is absent, such
     * as mood or stats, leave their widgets as they were.
     */
    public void setData(OpusDetailInfo data) {
        this.opusData = data;

        if (opusData.is_top == 1) {
            topIcon.setVisibility(VISIBLE);
        } else {
            topIcon.setVisibility(GONE);
        }

        // The voice bar appears only when voice_url is non-empty, but its duration text is set
        // either way, e.g. voice_time 12 gives "12s".
        voiceLayout.setVisibility(!TextUtils.isEmpty(data.voice_url) ? VISIBLE : GONE);
        audioPlayText.setText(data.voice_time + "s");
        if (TextUtils.isEmpty(data.content)) {
            contentText.setVisibility(GONE);
        } else {
            contentText.setVisibility(VISIBLE);
            SmileyRepository repository = new SmileyRepository(context);
            contentText.setTextWithState(repository.replaceWithSpans(data.content, 34), 0);
        }

        if (data.mood != null) {
            Glide.with(context).load(data.mood.mood_url).fitCenter().into(moodImage);
        }
        // Runs after topIcon's visibility is set, because setDateInfo reads it to choose the year
        // label margin.
        setDateInfo(data.add_time);
        List<OpusDetailInfo.ImgUrlsBean> imgs = data.img_urls;
        if (imgs != null && imgs.size() > 0) {
            imageContainer.setVisibility(VISIBLE);
            imageContainer.setImageList(data.img_urls, data.type);
        } else {
            imageContainer.setVisibility(GONE);
        }
        if (data.stats != null) {
            likeCount = data.stats.like_count;
            commentCount = data.stats.cmt_count;
            // INVISIBLE rather than GONE keeps the label's space, so icons don't shift; the count
            // is shown only outside detail mode and when non-zero.
            if (pageIn != 2 && likeCount != 0) {
                likeCountText.setVisibility(VISIBLE);
                likeCountText.setText(ViewUtils.formatCount(data.stats.like_count));
            } else {
                likeCountText.setVisibility(INVISIBLE);
            }

            if (pageIn != 2 && data.stats.cmt_count != 0) {
                commentCountText.setVisibility(VISIBLE);
                commentCountText.setText(ViewUtils.formatCount(data.stats.cmt_count));
            } else {
                commentCountText.setVisibility(INVISIBLE);
            }

        }
        // data.action is read without a null check here and in the click handlers, so the post
        // must always carry it.
        if (data.action.is_like == 1) {
            likeIcon.setImageResource(DrawableIds.likedIcon);
        } else {
            likeIcon.setImageResource(DrawableIds.unlikedIcon);
        }

        if (data.location_info != null && !TextUtils.isEmpty(data.location_info.loca_summary)) {
            locationText.setVisibility(VISIBLE);
            locationText.setText(data.location_info.loca_summary);
        } else {
            locationText.setVisibility(GONE);
        }

        if (data.stats != null) {
            // Shows e.g. 57 visits as "57阅读".
            visitCountText.setText(data.stats.visit_count + "阅读");
        }

    }

    @Override
    public void onLiked(int position, int type) {
        // The button is re-enabled first so the next tap can unlike. Writing is_like and
        // like_count back into opusData makes later taps send the opposite request and keeps
        // getData() current.
        likeLayout.setEnabled(true);

        ViewUtils.vibrate2(context, 200);
        likeCount++;
        if (pageIn == 2) {
            likeCountText.setVisibility(INVISIBLE);
        } else {
            likeCountText.setVisibility(VISIBLE);
            likeCountText.setText(ViewUtils.formatCount(likeCount));
        }

        likeIcon.setImageResource(DrawableIds.likedIcon);
        opusData.action.is_like = 1;
        opusData.stats.like_count = likeCount;
        AudioFloatManager.getInstance().updateLikeState(position, true);
        // Other screens learn of the change through a LIKE_STATE event carrying the post id, the
        // new count and 1 for liked.
        EventBus.getDefault().post(new EventMessage(EventId.LIKE_STATE, opusData.art_id, likeCount, 1));
    }

    @Override
    public void onUnliked(int position, int type) {
        likeLayout.setEnabled(true);
        likeCount--;
        // Matches setData's rule: the count hides when it reaches zero, e.g. unliking at 1 leaves
        // 0 and an invisible label.
        if (pageIn == 2 || likeCount == 0) {
            likeCountText.setVisibility(INVISIBLE);
        } else {
            likeCountText.setVisibility(VISIBLE);
            likeCountText.setText(ViewUtils.formatCount(likeCount));
        }
        likeIcon.setImageResource(DrawableIds.unlikedIcon);
        opusData.action.is_like = 0;
        opusData.stats.like_count = likeCount;
        AudioFloatManager.getInstance().updateLikeState(position, false);
        // Same broadcast as onLiked, with 0 marking the post as unliked.
        EventBus.getDefault().post(new EventMessage(EventId.LIKE_STATE, opusData.art_id, likeCount, 0));
    }

    @Override
    public void onLikeMessage(String message) {
        // Failure paths only show the message and re-enable the button; icon, count and cached
        // state stay unchanged.
        ToastUtils.show(context, message, Toast.LENGTH_SHORT);
        likeLayout.setEnabled(true);
    }

    @Override
    public void onUnlikeMessage(String message) {
        ToastUtils.show(context, message, Toast.LENGTH_SHORT);
        likeLayout.setEnabled(true);
    }

    public OpusDetailInfo getData() {
        return opusData;
    }

    /**
     * Lets outside code drive the audio animation; the listener set in initListeners hides it
     * whenever it ends or is cancelled.
     */
    public LottieAnimationView getLottieAudioPlay() {
        return audioAnimation;
    }

    public TextView getAudioPlayText() {
        return audioPlayText;
    }

    /**
     * Changes only the icon; opusData.action.is_like and the count are untouched, so the next tap
     * still toggles from the cached state.
     */
    public void setLikeIcon(boolean is_like) {
        if (is_like) {
            likeIcon.setImageResource(DrawableIds.likedIcon);
        } else {
            likeIcon.setImageResource(DrawableIds.unlikedIcon);

        }
    }

    /**
     * Pairs with initPresenter's attachView and should be called when the entry is discarded; the
     * null check guards the animation view.
     */
    public void release() {
        presenter.detachView();
        if (audioAnimation != null) {
            audioAnimation.cancelAnimation();
        }
    }
}
