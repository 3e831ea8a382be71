/*
 * Renders one opus item as a RelativeLayout that inflates its own layout: the author header, the
 * text body, a media grid, a voice clip, the like, comment and visit counters, the relation button
 * and optional like and comment lists. The constructor inflates and binds the child views, wires
 * the listeners, then creates a LikePresenter that reports back through the LikeView callbacks.
 * Hosts call setType, setPosition, setIsSpread and setOnOpusViewClickListener first, then
 * setOpusInfo or updateOpus, which store the OpusDetailInfo and redraw every part from it.
 * opusType and pageIn are read both at bind time and on click, so they change which permission
 * checks, time formats and counters apply. Like requests disable the like button until a presenter
 * callback re-enables it, and keep likeCount, the model and an EventBus LIKE_STATE event in step.
 */
package com.elnenor.socialitylib.discovery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.stat.StatHelper;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.PrefsHelper;
import app.dialog.ToastUtils;
import app.dialog.UrlRouter;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.bean.discovery.DateFieldInfo;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.recommandvoice.RecommandVoiceInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.commentviewpage.CommentActivity;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.MeetTaManager;
import com.elnenor.socialitylib.discovery.MeetTipHelper;
import com.elnenor.socialitylib.discovery.OpusDetailActivity;
import com.elnenor.socialitylib.discovery.OpusPageIn;
import com.elnenor.socialitylib.discovery.presenter.LikePresenter;
import com.elnenor.socialitylib.discovery.presenter.LikeView;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.floatview.AudioFloatManager;
import com.elnenor.socialitylib.listmediacontrol.DynamicMediaLayout;
import com.elnenor.socialitylib.mine.TaInfoActivity;
import com.elnenor.socialitylib.opusbrowser.OpusBrowserActivity;
import com.elnenor.socialitylib.sayhi.SayHiManager;
import com.elnenor.socialitylib.topic.TopicActivity;
import com.elnenor.socialitylib.ui.widget.FriendCircleImageContainer;
import com.elnenor.socialitylib.ui.widget.PopupHelper;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.elnenor.socialitylib.ui.widget.commentlistview.CommentListView;
import com.elnenor.socialitylib.ui.widget.listener.OpusDetailListener;
import com.elnenor.socialitylib.ui.widget.listener.StringItemListener;
import com.elnenor.socialitylib.ui.widget.spreadview.SpreadLayout;
import com.elnenor.socialitylib.ui.widget.spreadview.SpreadTextView;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 一般性作品视图
 */
public class OpusView extends RelativeLayout implements View.OnClickListener, LikeView {
    /**
     * Starts as an empty model so getOpusInfo and the click handlers have an object before the
     * first bind; updateOpus only ever replaces it with a non-null value.
     */
    private OpusDetailInfo opusInfo = new OpusDetailInfo();
    private Context context;
    private RoundedImageView avatarView;
    private ImageView videoIcon, voiceIcon, sexIcon, vouchIcon, vipIcon, authIcon, moreIcon;
    private ImageView moodIcon, likeIcon;
    private TextView nicknameText, ageText, datingFieldText, distanceText, locationText, audioPlayText;
    public TextView timeText;
    private TextView visitText, likeCountText, commentCountText;
    private TextView commentsTitleText, intimacyText;
    private TextView officialText;
    public TextView selfTipText;
    private DynamicMediaLayout mediaLayout;
    private View avatarLayout, nameLayout, voiceLayout;
    private LottieAnimationView audioAnim;
    private LottieAnimationView likeAnim;
    private LinearLayout likeLayout;
    private LinearLayout commentLayout;
    private LinearLayout commentsContainer;
    private LinearLayout sayHiLayout;
    public FrameLayout followLayout; // 关注布局
    public View topTag; // 置顶标签
    private ImageView sideIcon;
    public ImageView relationIcon;
    public ImageView relationExtraIcon;
    public TextView relationTipText;
    private SpreadLayout spreadLayout; // 内容展开view
    /**
     * Set by updateOpus on every bind, even when the passed info is null. Read again in onClick
     * and the presenter callbacks, so it must match the screen the view currently sits on.
     */
    private OpusPageIn pageIn; // 页面来源
    /**
     * Chooses the initial text state passed to setSpreadText (1 when true, 0 when false) outside
     * the detail page. Only read inside updateOpus, so a change through setIsSpread shows on the
     * next bind.
     */
    private boolean isSpread;
    /**
     * Overwritten from UserPrefs.isShowTips in both updateOpus and refreshSelfTip, so a value set
     * through setIsShowTips lasts only until the next of those calls.
     */
    private boolean isShowTips;
    /**
     * The value 3 switches several paths: the time text, the intimacy counter in place of the
     * visit count, and looser permission checks for like and comment. setType must run before
     * setOpusInfo for the bind to use it.
     */
    private int opusType = 1; // 作品类型

    private OpusDetailListener detailListener;

    private LikeCountView likeCountView;

    private CommentListView commentList;// 作品评论列表

    /**
     * Attached to this view in initPresenter; its toggleLike results come back through onLiked,
     * onUnliked, showLikeError and showUnlikeError.
     */
    public LikePresenter presenter;
    /**
     * Only passed on to MeetTaManager.requestMeetTa in the follow branch of onClick, so the host
     * must keep it current with setPosition.
     */
    private int position;
    /**
     * Local copy of stats.like_count, loaded in updateOpus and then moved by the like callbacks.
     * Example: 5 before a like becomes 6 in finishLike and goes back to 5 on an unlike, and each
     * step is written back into opusInfo.stats.like_count.
     */
    private int likeCount;// 点赞数

    public OpusView(Context context) {
        this(context, null);
    }

    public OpusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here, and the order matters. initViews must fill the view fields
     * before bindListeners dereferences them, and the presenter is created last, before any click
     * can reach toggleLike.
     */
    public OpusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
        bindListeners();
        initPresenter(context);
    }

    private void initPresenter(Context context) {
        // attachView hands this view to the presenter; release calls detachView on the same
        // presenter.
        presenter = new LikePresenter(context);
        presenter.attachView(this);
    }

    private void bindViews(View view) {
        // Called from initViews on the inflated root; these are the header views that setUserinfo
        // fills.
        avatarView = view.findViewById(IdRes2.recommand_avatar);
        videoIcon = view.findViewById(IdRes2.recommand_video_icon);
        voiceIcon = view.findViewById(IdRes2.recommand_voice_icon);
        nicknameText = view.findViewById(IdRes2.recommand_nickname);
        sexIcon = view.findViewById(IdRes2.recommand_sex);
        ageText = view.findViewById(IdRes2.recommand_age);
        authIcon = view.findViewById(IdRes2.recommand_auth_icon);
        vipIcon = view.findViewById(IdRes2.recommand_vip_icon);
        vouchIcon = view.findViewById(IdRes2.recommand_vouch);
        datingFieldText = view.findViewById(IdRes2.recommand_label);
        moreIcon = view.findViewById(IdRes2.recommand_more_icon);
        officialText = view.findViewById(IdRes2.hotrefreshtext);
        topTag = view.findViewById(IdRes2.opus_top_tag);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void initViews(Context context) {
        // Inflated with attachToRoot false and then added by hand, so the child gets MATCH_PARENT
        // width and WRAP_CONTENT height no matter what the layout file's root declares.
        View view = LayoutInflater.from(context)
                .inflate(ResourceIds.layout_opus_view, this, false);
        this.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        bindViews(view);

        moodIcon = view.findViewById(IdRes2.recommand_mood);
        voiceLayout = view.findViewById(IdRes2.audio_ly);
        // The voice bar size is fixed here from ViewUtils.scaleToScreenWidth, so it scales with
        // the screen width and not with the layout file.
        ViewGroup.LayoutParams voiceLayoutParams = voiceLayout.getLayoutParams();
        voiceLayoutParams.width = ViewUtils.scaleToScreenWidth(489);
        voiceLayoutParams.height = ViewUtils.scaleToScreenWidth(88);
        voiceLayout.setLayoutParams(voiceLayoutParams);

        audioAnim = view.findViewById(IdRes2.iv_animation);
        audioPlayText = view.findViewById(IdRes2.tv_audio_time1);

        spreadLayout = view.findViewById(IdRes2.msg_content_text);
        // Text styling is applied in code: the color, a line spacing scaled from 8, a 14 dp size,
        // and shrinking to 4 lines when collapsed.
        spreadLayout.setTextColor(0xFF3F4557);
        spreadLayout.setTextLineSpacing(ViewUtils.scaleToScreenWidth(8), 1.0f);
        // The text is 14 dp.
        spreadLayout.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, 14);
        spreadLayout.setMaxLinesOnShrink(4);
        ConstraintLayout.LayoutParams layoutContentParams = (ConstraintLayout.LayoutParams)
                spreadLayout.getLayoutParams();
        // The bottom margin starts at 0 here, and updateOpus resets it the same way before it may
        // raise it to 24.
        layoutContentParams.bottomMargin = ViewUtils.scaleToScreenWidth(0);
        spreadLayout.setLayoutParams(layoutContentParams);

        avatarLayout = view.findViewById(IdRes2.ll_avatar_socialityid_heightlevel);
        nameLayout = view.findViewById(IdRes2.name_ly);
        mediaLayout = view.findViewById(IdRes2.dynamic_media_layout);
        // Each media cell is a square of scaleToScreenWidth(176), with the same scaled spacing of
        // 8 between items and between rows.
        mediaLayout.setItemHeight(ViewUtils.scaleToScreenWidth(176));
        mediaLayout.setItemWidth(ViewUtils.scaleToScreenWidth(176));
        mediaLayout.setItemSpacing(ViewUtils.scaleToScreenWidth(8));
        mediaLayout.setLineSpacing(ViewUtils.scaleToScreenWidth(8));

        distanceText = view.findViewById(IdRes2.tv_distance);
        locationText = view.findViewById(IdRes2.location);
        timeText = view.findViewById(IdRes2.time);
        visitText = view.findViewById(IdRes2.visitor);
        intimacyText = view.findViewById(IdRes2.tv_intimacy_value);

        likeCountView = view.findViewById(IdRes2.opus_like_count_view);
        likeIcon = view.findViewById(IdRes2.icon_like);
        likeCountText = view.findViewById(IdRes2.tv_like_count);
        likeLayout = view.findViewById(IdRes2.like_layout);
        // Both action layouts start enabled. likeLayout is then switched off while a like request
        // runs and on again by the presenter callbacks.
        likeLayout.setEnabled(true);
        commentCountText = view.findViewById(IdRes2.tv_comment_count);
        commentLayout = view.findViewById(IdRes2.answer_layout);
        commentLayout.setEnabled(true);
        sayHiLayout = view.findViewById(IdRes2.say_hi_ll);
        sideIcon = view.findViewById(IdRes2.icon_side);
        likeAnim = view.findViewById(IdRes2.lav_like_anim);

        commentsContainer = view.findViewById(IdRes2.ll_cmt_area);
        commentList = view.findViewById(IdRes2.opus_cmt_list);
        commentsTitleText = view.findViewById(IdRes2.tv_all_comment);
        followLayout = view.findViewById(IdRes2.fl_opus_follow);
        relationTipText = view.findViewById(IdRes2.relationAreaText);
        relationIcon = view.findViewById(IdRes2.relationAreaIcon);
        relationExtraIcon = view.findViewById(IdRes2.relation_extra_icon);
        selfTipText = view.findViewById(IdRes2.selfTipsText);
    }

    /**
     * 显示亲密度提示
     *
     * @param intimacyText
     */
    private void showIntimacyTip(View intimacyText) {
        // Builds the tip view in code, not from a layout, with a fixed text, a 12 dp white font
        // and a background drawable.
        final TextView textView = new TextView(context);
        textView.setText("亲密度代表你们的关系程度\n互相聊天越多亲密度越高呦");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(0xFFFFFFFF);
        textView.setBackgroundResource(DrawableIds.bg_intimacy_tip);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // context is cast to Activity here and in showPopup, so this view must be created with an
        // Activity context, or the tap on the intimacy counter throws ClassCastException.
        final PopupWindow menuPop = PopupHelper.createPopup((Activity) context,
                textView, true, android.R.style.Animation_Dialog, null);
        // A measure with 0 specs is UNSPECIFIED in both directions, which gives the tip its
        // natural size before it is shown; without it the measured width and height read below
        // would be 0.
        menuPop.getContentView().measure(0, 0);

        int likeWidth = intimacyText.getWidth();
        int likeHeight = intimacyText.getHeight();
        int tipWidth = menuPop.getContentView().getMeasuredWidth();
        int tipHeight = menuPop.getContentView().getMeasuredHeight();

        // Tapping the tip itself closes the popup.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPop.dismiss();
            }
        });

        // The x offset shifts the tip left by half its width and then right by a scaled 8. The y
        // offset lifts it by the anchor's height plus the tip's height, so it is placed above the
        // intimacy text.
        PopupHelper.showPopup((Activity) context,
                menuPop, intimacyText, 1.0f,
                -tipWidth / 2 + ViewUtils.scaleToScreenWidth(8), -likeHeight - tipHeight);
    }

    /**
     * 设置用户信息
     *
     * @param info
     */
    private void setUserinfo(OpusDetailInfo info) {
        // Fills only the header from info.user_info. updateOpus has already replaced a null
        // user_info with an empty object, so the field reads here do not hit a null user_info.
        final OpusDetailInfo.OpusUserinfo userinfo = info.user_info;

        nicknameText.setText(userinfo.nickname);
        // 年龄相关
        if (userinfo.age != 0) {
            ageText.setVisibility(View.VISIBLE);
            List<DateFieldInfo> dateFields = userinfo.dating_field;
            if (dateFields != null && dateFields.size() > 0) {
                ageText.setText(String.valueOf(userinfo.age) + " · ");
            } else {
                ageText.setText(String.valueOf(userinfo.age));
            }
        } else {
            ageText.setVisibility(View.GONE);
        }
        videoIcon.setVisibility(userinfo.has_video ? View.VISIBLE : View.GONE);
        voiceIcon.setVisibility(userinfo.has_voice ? View.VISIBLE : View.GONE);
        // The voice bar depends only on info.voice_url being non-empty. It is not tied to the
        // has_voice flag the content block below reads.
        voiceLayout.setVisibility(!TextUtils.isEmpty(info.voice_url) ? View.VISIBLE : View.GONE);
        vouchIcon.setVisibility(info.is_vouch == 1 ? View.VISIBLE : View.GONE);
        // 标签
        List<DateFieldInfo> dateFields = userinfo.dating_field;
        // Joins the dating-field names with " · " and no separator after the last one. Entries
        // with is_common are colored through ViewUtils.colorText, the others are added as plain
        // text. Example: three fields give "A · B · C".
        if (dateFields != null && dateFields.size() > 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            for (int i = 0; i < userinfo.dating_field.size(); i++) {
                String itemLabel = userinfo.dating_field.get(i).dating_field_name;
                if (userinfo.dating_field.get(i).is_common) {
                    ssb.append(ViewUtils.colorText(itemLabel, 0xFF3F4557));
                } else {
                    ssb.append(userinfo.dating_field.get(i).dating_field_name);
                }
                if (i != userinfo.dating_field.size() - 1) {
                    ssb.append(" · ");
                }
            }
            datingFieldText.setVisibility(VISIBLE);
            datingFieldText.setText(ssb);
        } else {
            datingFieldText.setVisibility(GONE);
        }

        // 是否认证
        if (userinfo.authenticate_status == 1) {
            authIcon.setVisibility(View.VISIBLE);
            authIcon.setOnClickListener(this);
        } else {
            authIcon.setVisibility(View.GONE);
        }
        // 是否vip
        if (userinfo.is_vip == 1) {
            vipIcon.setVisibility(View.VISIBLE);
            nicknameText.setTextColor(context.getResources().getColor(ColorRes2.nickname_vip));
        } else {
            vipIcon.setVisibility(View.GONE);
            nicknameText.setTextColor(context.getResources().getColor(ColorRes2.nickname_normal));
        }
        // Attached on every bind whatever the icon's visibility. It opens the VIP route only after
        // the login permission check passes, and records a stat first.
        vipIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (PermissionChecker2.checkPermissions(context,
                        PermissionChecker2.loginPermissions())) {
                    StatHelper.onEventRes(getContext(), StringRes2.stat_opus_vip_click);
                    ActivityRouter.open(getContext(),
                            ActivityRoutes.routeVipPage, null);
                }
            }
        });

        // The default avatar background is set before Glide loads, so it shows while the image
        // loads or if it fails.
        avatarView.setBackgroundResource(DrawableIds.bg_avatar_default);
        Glide.with(getContext())
                .load(userinfo.user_icon)
                .fitCenter().into(avatarView);

        // sexual 1 and 2 pick the male and female icons; any other value hides the icon.
        int sex = userinfo.sexual;
        if (sex == 1) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(DrawableIds.ic_sex_male);
        } else if (sex == 2) {
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(DrawableIds.ic_sex_female);
        } else {
            sexIcon.setVisibility(View.GONE);
        }
        officialText.setText(userinfo.official_text);
        // Runs last, so for an official account it overrides the visibilities set above and hides
        // the sex, age and dating-field views even when data exists.
        if (!TextUtils.isEmpty(userinfo.official_text)) {
            sexIcon.setVisibility(View.GONE);
            ageText.setVisibility(View.GONE);
            datingFieldText.setVisibility(View.GONE);
        }

    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        // Touch listeners only give press feedback through ViewUtils. The actions come from the
        // click listeners set below, all of which go to onClick.
        moreIcon.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));

        commentLayout.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        followLayout.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        sayHiLayout.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));

        locationText.setOnTouchListener(ViewUtils.pressTouchListener());
        authIcon.setOnTouchListener(ViewUtils.pressTouchListener());
        vouchIcon.setOnTouchListener(ViewUtils.pressTouchListener());
        vipIcon.setOnTouchListener(ViewUtils.pressTouchListener());
        locationText.setOnTouchListener(ViewUtils.pressTouchListener());
        intimacyText.setOnTouchListener(ViewUtils.pressTouchListener());

        avatarLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        sayHiLayout.setOnClickListener(this);
        locationText.setOnClickListener(this);
        spreadLayout.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        vouchIcon.setOnClickListener(this);
        intimacyText.setOnClickListener(this);

        // The root itself is clickable, so a tap on any area that does not consume it reaches
        // onClick with view == this and opens the detail page.
        setOnClickListener(this);

        // SpreadLayout reports taps on links and long presses on topics inside the text. A tapped
        // string goes to UrlRouter; a long-pressed one is cleaned and opens the topic screen.
        spreadLayout.setonClickListener(new StringItemListener() {
            @Override
            public void onItemClick(View view, String string) {
                UrlRouter.getInstance().handleUrl(getContext(), string);
            }

            @Override
            public void onItemLongClick(View view, String string) {
                // Removes every bracketed single digit such as "[2]" from the topic string, then
                // trims. Example: "travel[2] " becomes "travel" before TopicActivity.launch.
                String transactString = "\\[\\d]";
                Pattern pattern2 = Pattern.compile(transactString, Pattern.DOTALL);
                Matcher m = pattern2.matcher(string);
                string = m.replaceAll("").trim();

                TopicActivity.launch(getContext(), string);
                StatHelper.onEventRes(getContext(), StringRes2.stat_opus_topic_click);
            }
        });

        mediaLayout.setOnItemClickListener(new FriendCircleImageContainer.ItemClickListener() {
            @Override
            public void onItemDoubleTap(int position) {
                // 双击点赞
                if (PermissionChecker2.checkPermissions(context, PermissionChecker2.locationPermissions())) {
                    if (opusInfo.action.is_like == 0) {
                        likeLayout.setEnabled(false);
                        presenter.toggleLike(opusInfo.art_id, 1);
                    }
                }
            }

            @Override
            public void onItemSingleTap(int position, int mediaType, OpusDetailInfo.ImgUrlsBean itemBean) {
                if (detailListener != null) {
                    detailListener.onOpusLongClick(mediaLayout);
                }
                if (mediaType == 1) {
                    if (pageIn == OpusPageIn.OPUS_DETAIL) {
                        StatHelper.onEventRes(context, StringRes2.stat_detail_image_click);
                    }
                    // The image list is cast to ArrayList for the browser, so img_urls must hold
                    // an ArrayList or this cast throws.
                    OpusBrowserActivity.startImageBrowser(context,
                            (ArrayList<OpusDetailInfo.ImgUrlsBean>) opusInfo.img_urls, position, opusInfo.art_id,
                            opusInfo.user_info.user_id, opusType);
                } else if (mediaType == 2) {
                    // Video playback is refused with a toast while a voice call is active, the
                    // same rule the voice bar uses in onClick.
                    if (VoiceCallManager.getInstance(getContext()).isInCall()) {
                        ToastUtils.show(getContext(), getResources().getString(StringRes2.tip_in_voice_call),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    VideoPlayInfo videoInfo = new VideoPlayInfo();
                    videoInfo.mVideoPath = opusInfo.video_url;
                    videoInfo.mFirstFramePath = itemBean.image_url_fuzzy;

                    videoInfo.mVideoWidth = itemBean.width;
                    videoInfo.mVideoHeight = itemBean.height;

                    // The video's size and on-screen position are taken from the first child of
                    // the media layout, so a video opus is expected to show its video as child 0.
                    videoInfo.mViewWidth = mediaLayout.getChildAt(0).getWidth();
                    videoInfo.mViewHeight = mediaLayout.getChildAt(0).getHeight();

                    int[] videoPosition = new int[2];
                    mediaLayout.getChildAt(0).getLocationOnScreen(videoPosition);
                    videoInfo.mViewLocation = videoPosition;

                    // 作品浏览
                    OpusBrowserActivity.startVideoBrowser(context,
                            videoInfo, opusInfo.art_id, opusInfo.user_info.user_id, opusType);
                }
            }
        });
        // 评论列表二级交互
        commentList.setOnItemClickListener(new CommentListView.CommentItemClickListener() {
            @Override
            public void onItemClick(CommentInfo commentInfo) {
                if (PermissionChecker2.checkPermissions(getContext(),
                        PermissionChecker2.cartoonPermissions())) {
                    CommentActivity.openWithComment(context, opusInfo.art_id,
                            opusInfo.user_info.relation, opusInfo.user_info.user_id, commentInfo);
                }
            }
        });

        // The audio animation hides itself when it ends or is cancelled, so stopAudio's
        // cancelAnimation also removes it from view.
        audioAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        audioAnim.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        audioAnim.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Both error callbacks show the message and re-enable likeLayout, which onClick and the double
     * tap disabled before calling toggleLike.
     */
    @Override
    public void showUnlikeError(String errorMsg) {
        ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
        likeLayout.setEnabled(true);
    }

    @Override
    public void showLikeError(String errorMsg) {
        ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
        likeLayout.setEnabled(true);
    }

    /**
     * Counterpart of the follow branch in onClick, which disables followLayout before
     * requestMeetTa; this toast path enables it again.
     */
    public void showRelationError(String string) {
        ToastUtils.show(context, string, Toast.LENGTH_SHORT);
        followLayout.setEnabled(true);
    }

    @Override
    public void onLiked(int position, int count) {
        if (pageIn == OpusPageIn.DISCOVERY) {
            StatHelper.onEventRes(context, StringRes2.stat_opus_like);
        } else if (pageIn == OpusPageIn.OPUS_DETAIL) {
            StatHelper.onEventRes(context, StringRes2.stat_detail_like);
        }
        likeIcon.setVisibility(GONE);
        likeAnim.setVisibility(VISIBLE);
        likeAnim.setAnimation("lottie/shejiaodianzan.json");
        likeAnim.setRepeatCount(0);
        likeAnim.playAnimation();
        // A new listener is added on each like and removes itself in finishLike, so listeners do
        // not pile up across likes.
        likeAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            private void finishLike() {
                likeLayout.setEnabled(true);
                likeAnim.setVisibility(GONE);
                likeIcon.setVisibility(View.VISIBLE);
                likeIcon.setImageResource(DrawableIds.ic_like_selected);
                // Marks the model liked and raises likeCount, then tells AudioFloatManager and
                // posts LIKE_STATE with the new count and state 1, so other views showing this
                // opus can follow.
                opusInfo.action.is_like = 1;
                opusInfo.stats.like_count = ++likeCount;
                likeCountText.setVisibility(VISIBLE);
                likeCountText.setText(ViewUtils.formatCount(likeCount));
                likeAnim.removeAnimatorListener(this);

                AudioFloatManager.getInstance().updateLikeState(opusInfo.art_id, true);
                EventBus.getDefault().post(new EventMessage(EventId.LIKE_STATE, opusInfo.art_id, likeCount, 1));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                finishLike();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finishLike();
            }
        });
    }

    @Override
    public void onUnliked(int position, int count) {
        likeLayout.setEnabled(true);
        likeCount--;
        likeCountText.setText(ViewUtils.formatCount(likeCount));
        if (likeCount == 0) {
            likeCountText.setVisibility(INVISIBLE);
        }
        likeIcon.setImageResource(DrawableIds.ic_like_normal);
        opusInfo.action.is_like = 0;
        opusInfo.stats.like_count = likeCount;
        AudioFloatManager.getInstance().updateLikeState(opusInfo.art_id, false);
        EventBus.getDefault().post(new EventMessage(EventId.LIKE_STATE, opusInfo.art_id, likeCount, 0));
    }

    /**
     * relation 3 hides both the icon and the text. 1 shows the followed icon and disables the
     * button. 2 shows the chat text and also hides the say-hi button. Any other value shows the
     * follow text with its own text and background tints.
     */
    public void setRelationState(int relation) {
        if (relation == 3) {
            relationIcon.setVisibility(View.GONE);
            relationTipText.setVisibility(View.GONE);
        } else if (relation == 1) {
            followLayout.setEnabled(false);
            relationTipText.setVisibility(View.GONE);
            relationIcon.setVisibility(View.VISIBLE);
            relationIcon.setImageResource(DrawableIds.ic_relation_followed);
        } else if (relation == 2) {
            sayHiLayout.setVisibility(GONE);
            followLayout.setEnabled(true);
            relationIcon.setVisibility(View.GONE);
            relationTipText.setVisibility(View.VISIBLE);
            relationTipText.setText(StringRes2.opus_relation_chat);
            relationTipText.setTextColor(0xFFEE9452);
            ViewUtils.tintBackground(relationTipText, 0xFFFFF1E6);
        } else {
            followLayout.setEnabled(true);
            relationTipText.setVisibility(View.VISIBLE);
            relationIcon.setVisibility(View.GONE);
            relationTipText.setText(StringRes2.opus_relation_follow);
            relationTipText.setTextColor(0xFFA68AFD);
            ViewUtils.tintBackground(relationTipText, 0xFFF4F0FF);
        }
    }

    public void updateTimeText() {
        // Redraws the time with ViewUtils.formatRecommendTime instead of the offline or publish
        // time that updateOpus picks.
        if (opusInfo != null) {
            timeText.setText(ViewUtils.formatRecommendTime(opusInfo) + " · ");
        }
    }

    /**
     * 更新自己的作品tips
     */
    public void refreshSelfTip() {
        // Same check as the one in updateOpus, but not limited to the discovery page. Once shown,
        // setShowTips(false) stops the tip from showing on later calls.
        isShowTips = UserPrefs.isShowTips(context);
        if (UserPrefs.getUserId(context).equals(opusInfo.user_info.user_id) && isShowTips) {
            selfTipText.setVisibility(View.VISIBLE);
            UserPrefs.setShowTips(context, false);
        } else {
            selfTipText.setVisibility(View.GONE);
        }
    }

    /**
     * 取消订阅
     */
    public void release() {
        // Detaches the presenter and destroys the media layout; the view should not be bound again
        // after this.
        presenter.detachView();
        mediaLayout.destroy();
    }

    public void stopAudio() {
        if (audioAnim != null) {
            audioAnim.cancelAnimation();
        }
    }

    /**
     * pause and resume only forward to the media layout's playback stop and loop restart.
     */
    public void pause() {
        mediaLayout.stopPlayback();
    }

    public void resume() {
        mediaLayout.restartLoop();
    }

    //解绑显示相关
    public void unbindListeners() {
        // Clears only the media, text-link and host listeners; the click listeners set in
        // bindListeners stay attached.
        mediaLayout.setOnItemClickListener(null);
        spreadLayout.setonClickListener(null);
        detailListener = null;
    }

    /**
     * Binds without the like list and comment list (updateAll false), which hides both sections.
     */
    public void setOpusInfo(OpusDetailInfo opusInfo, OpusPageIn pageIn) {
        updateOpus(opusInfo, pageIn, false);
    }

    /**
     * 更新作品
     *
     * @param info
     */
    public void updateOpus(OpusDetailInfo info, OpusPageIn pageIn, boolean updateAll) {
        // pageIn is stored before the null check, so a null info leaves the old content on screen
        // but changes the page used by later clicks.
        this.pageIn = pageIn;
        if (info == null) return;
        opusInfo = info;
        // An empty user object stands in for a missing one, so the many user_info reads below and
        // in onClick do not throw NullPointerException.
        if (opusInfo.user_info == null) {
            opusInfo.user_info = new OpusDetailInfo.OpusUserinfo();
        }
        setUserinfo(info);

        // The content margin is reset to 0 on each bind, because the content block below may set
        // 24, and a reused view would otherwise keep that margin.
        ConstraintLayout.LayoutParams layoutContentParams = (ConstraintLayout.LayoutParams)
                spreadLayout.getLayoutParams();
        layoutContentParams.bottomMargin = ViewUtils.scaleToScreenWidth(0);
        spreadLayout.setLayoutParams(layoutContentParams);

        // The discovery page shows the offline time unless opusType is 3; every other case shows
        // the publish time. add_time must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        if (this.pageIn == OpusPageIn.DISCOVERY) {
            if (opusType != 3) {
                timeText.setText(ViewUtils.formatOfflineTime(info.offline_time) + " · ");
            } else {
                timeText.setText(ViewUtils.formatPublishTime(Integer.parseInt(info.add_time)) + " · ");
            }
        } else {
            timeText.setText(ViewUtils.formatPublishTime(Integer.parseInt(info.add_time)) + " · ");
        }
        boolean hideSayHi = (boolean) PrefsHelper.getPref(context, "HIDE_SAY_HI", false);
        //判断是否可以打招呼
        if ((pageIn == OpusPageIn.OPUS_DETAIL ? info.can_auto_match : !hideSayHi)
                && !UserPrefs.getUserId(context).equals(opusInfo.user_info.user_id)
                && info.user_info.relation != 2) {
            sayHiLayout.setVisibility(View.VISIBLE);
        } else {
            sayHiLayout.setVisibility(View.GONE);
        }

        isShowTips = UserPrefs.isShowTips(context);
        // On the discovery page the self tip appears only for the user's own opus while the
        // preference is still set, and is then cleared, so it shows on one bind. Other pages leave
        // selfTipText untouched.
        if (pageIn == OpusPageIn.DISCOVERY) {
            if (UserPrefs.getUserId(context).equals(info.user_info.user_id) && isShowTips) {
                selfTipText.setVisibility(View.VISIBLE);
                UserPrefs.setShowTips(context, false);
            } else {
                selfTipText.setVisibility(View.GONE);
            }
        }
        if (info.mood != null) {
            moodIcon.setVisibility(VISIBLE);
            Glide.with(context).load(info.mood.mood_url)
                    .fitCenter()
                    .into(moodIcon);
        } else {
            // INVISIBLE rather than GONE, so the header keeps the mood icon's space when there is
            // no mood.
            moodIcon.setVisibility(INVISIBLE);
        }
        if (info.user_info != null && !TextUtils.isEmpty(info.user_info.distance)) {
            distanceText.setVisibility(VISIBLE);
            distanceText.setText(info.user_info.distance + " · ");
        } else {
            distanceText.setVisibility(GONE);
        }

        //图片
        if (info.img_urls != null && info.img_urls.size() > 0) {
            mediaLayout.setVisibility(VISIBLE);
            mediaLayout.setMediaData(info.img_urls, info.type);
        } else {
            mediaLayout.setVisibility(GONE);
        }

        //语音
        audioPlayText.setText(info.voice_time + "s");

        //点赞
        if (info.action != null) {
            // When info.action is null the like icon keeps whatever image it had before.
            if (info.action.is_like == 0) {
                likeIcon.setImageResource(DrawableIds.ic_like_normal);
            } else {
                likeIcon.setImageResource(DrawableIds.ic_like_selected);
            }
        }

        // 位置
        if (info.location_info != null && !TextUtils.isEmpty(info.location_info.loca_summary)) {
            locationText.setVisibility(VISIBLE);
            locationText.setText(info.location_info.loca_summary);
        } else {
            locationText.setVisibility(GONE);
        }
        // 统计信息
        if (info.stats != null) {
            // 点赞数
            likeCount = info.stats.like_count;
            if (likeCount == 0) {
                likeCountText.setVisibility(INVISIBLE);
            } else {
                likeCountText.setVisibility(VISIBLE);
                likeCountText.setText(ViewUtils.formatCount(info.stats.like_count));
            }
            // 评论数
            if (info.stats.cmt_count == 0) {
                commentCountText.setVisibility(INVISIBLE);
            } else {
                commentCountText.setVisibility(VISIBLE);
                commentCountText.setText(ViewUtils.formatCount(info.stats.cmt_count));
            }

            // 亲密度
            if (this.pageIn == OpusPageIn.DISCOVERY && opusType == 3
                    && TextUtils.isEmpty(info.user_info.official_text)) {
                visitText.setVisibility(GONE);
                intimacyText.setVisibility(VISIBLE);
                int intimacy = info.intimacy;
                int iconId = DrawableIds.ic_intimacy_level1;
                // Picks the icon by range: 0–10 level 1, 11–30 level 2, 31–60 level 3, 61–100
                // level 4, 101 and up level 5. A negative value keeps the level-1 default.
                // Example: 45 falls in 31–60 and gets level 3.
                if (intimacy >= 0 && intimacy <= 10) {
                    iconId = DrawableIds.ic_intimacy_level1;
                } else if (intimacy >= 11 && intimacy <= 30) {
                    iconId = DrawableIds.ic_intimacy_level2;
                } else if (intimacy >= 31 && intimacy <= 60) {
                    iconId = DrawableIds.ic_intimacy_level3;
                } else if (intimacy >= 61 && intimacy <= 100) {
                    iconId = DrawableIds.ic_intimacy_level4;
                } else if (intimacy >= 101) {
                    iconId = DrawableIds.ic_intimacy_level5;
                }

                // setCompoundDrawables does not size a drawable, so its bounds are set to the
                // intrinsic size first or it would draw with empty bounds.
                Drawable drawable = getResources().getDrawable(iconId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                intimacyText.setCompoundDrawables(drawable, null, null, null);
                intimacyText.setCompoundDrawablePadding(ViewUtils.scaleToScreenWidth(2));
                String format = context.getString(StringRes2.opus_intimacy_format);
                intimacyText.setText(String.format(format, ViewUtils.formatCount(info.intimacy)));
            } else {
                visitText.setVisibility(VISIBLE);
                intimacyText.setVisibility(GONE);
                // 浏览数
                String customText = context.getString(StringRes2.opus_visit_format);
                visitText.setText(String.format(customText, ViewUtils.formatCount(info.stats.visit_count)));
            }
        }
        setRelationState(info.user_info.relation);

        if (updateAll) {
            // The like list shows only when it has entries. Its count is overwritten with
            // likeCount from stats before setData, so both numbers match on screen.
            boolean hasLike = info.like != null && info.like.list != null && info.like.list.size() > 0;
            if (hasLike) {
                likeCountView.setVisibility(VISIBLE);
                info.like.count = likeCount;// 更新点赞数
                likeCountView.setData(info.art_id, info.like);
            } else {
                likeCountView.setVisibility(GONE);
                // 评论列表上边距
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                        commentsContainer.getLayoutParams();
                layoutParams.topMargin = ViewUtils.scaleToScreenWidth(16);
                commentsContainer.setLayoutParams(layoutParams);
            }
            // 评论部分
            boolean hasComment = info.cmt != null && info.cmt.list != null && info.cmt.list.size() > 0;
            if (hasComment) {
                commentsContainer.setVisibility(VISIBLE);
                commentList.setDatas(info.cmt.list);
                commentsTitleText.setVisibility(VISIBLE);
                String format = context.getString(StringRes2.opus_comment_count_format);
                commentsTitleText.setText(String.format(format, ViewUtils.formatCount(info.cmt.count)));
            } else {
                commentsContainer.setVisibility(GONE);
            }
        } else {
            commentsContainer.setVisibility(GONE);
            likeCountView.setVisibility(GONE);
        }
        // 展开收起
        if (TextUtils.isEmpty(info.content)) {
            spreadLayout.setVisibility(GONE);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) voiceLayout.getLayoutParams();
            layoutParams.topMargin = ViewUtils.scaleToScreenWidth(16);
            voiceLayout.setLayoutParams(layoutParams);
        } else {
            spreadLayout.setVisibility(VISIBLE);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) voiceLayout.getLayoutParams();
            layoutParams.topMargin = ViewUtils.scaleToScreenWidth(24);
            voiceLayout.setLayoutParams(layoutParams);
            // When the text is the only content (no voice and no media), it gets a bottom margin
            // of 24, since nothing below provides spacing.
            boolean noMedia = info.img_urls == null || info.img_urls.size() == 0;
            if (this.pageIn == OpusPageIn.OPUS_DETAIL) {
                if (info.has_voice == 0 && noMedia) {
                    ConstraintLayout.LayoutParams layoutContentParams2 = (ConstraintLayout.LayoutParams)
                            spreadLayout.getLayoutParams();
                    layoutContentParams2.bottomMargin = ViewUtils.scaleToScreenWidth(24);
                    spreadLayout.setLayoutParams(layoutContentParams2);
                }
                // The detail page always shows the full text (state 1) with expanding turned off;
                // other pages start from isSpread.
                spreadLayout.setExpandEnabled(false);
                spreadLayout.setSpreadText(info.content, 1);
            } else {
                if (info.has_voice == 0 && noMedia) {
                    ConstraintLayout.LayoutParams layoutContentParams2 = (ConstraintLayout.LayoutParams)
                            spreadLayout.getLayoutParams();
                    layoutContentParams2.bottomMargin = ViewUtils.scaleToScreenWidth(24);
                    spreadLayout.setLayoutParams(layoutContentParams2);
                }
                spreadLayout.setSpreadText(info.content, isSpread ? 1 : 0);
            }
        }
    }

    public TextView getAudioPlayText() {
        return audioPlayText;
    }

    public DynamicMediaLayout getDynamicMediaLayout() {
        return mediaLayout;
    }

    public LottieAnimationView getLottieAudioPlay() {
        return audioAnim;
    }

    public OpusDetailInfo getOpusInfo() {
        return opusInfo;
    }


    @Override
    public void onClick(View view) {
        OpusPageIn currentPage = pageIn;
        OpusDetailListener listener = detailListener;
        // First pass: the avatar or name opens the user's page. Any view other than those and
        // commentLayout, this root included, passes itself to the listener's onOpusLongClick. The
        // second chain below then runs its own action for the same view.
        if (view == avatarLayout || view == nameLayout) {
            StatHelper.onEventRes(context, StringRes2.stat_opus_avatar_click);
            TaInfoActivity.start(context, opusInfo.user_info.user_id);
        } else if (view == commentLayout) {
        } else {
            if (listener != null) {
                listener.onOpusLongClick(view);
            }
        }
        //点赞
        if (view == likeLayout) {
            // A like or unlike sends action 1 when not yet liked and 2 otherwise. Type 3 needs
            // only the location permission check; other types also need the cartoon one.
            // likeLayout stays disabled until a presenter callback.
            if (opusType != 3) {
                if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())
                        && PermissionChecker2.checkPermissions(context, PermissionChecker2.locationPermissions())) {
                    likeLayout.setEnabled(false);
                    presenter.toggleLike(opusInfo.art_id, opusInfo.action.is_like == 0 ? 1 : 2);
                }
            } else {
                if (PermissionChecker2.checkPermissions(context, PermissionChecker2.locationPermissions())) {
                    likeLayout.setEnabled(false);
                    presenter.toggleLike(opusInfo.art_id, opusInfo.action.is_like == 0 ? 1 : 2);
                }
            }
        } else if (view == commentLayout) {
            // Type 3 skips the cartoon permission check, but every type still needs a login before
            // CommentActivity opens; the stat is recorded only on the discovery page.
            if (opusType != 3) {
                if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
                    if (LoginChecker.checkLogin(context)) {
                        if (pageIn == OpusPageIn.DISCOVERY) {
                            StatHelper.onEventRes(context, StringRes2.stat_opus_comment_click);
                        }
                        CommentActivity.open(context, opusInfo.art_id, opusInfo.user_info.relation, opusInfo.user_info.user_id);
                    }
                }
            } else {
                if (LoginChecker.checkLogin(context)) {
                    if (pageIn == OpusPageIn.DISCOVERY) {
                        StatHelper.onEventRes(context, StringRes2.stat_opus_comment_click);
                    }
                    CommentActivity.open(context, opusInfo.art_id, opusInfo.user_info.relation, opusInfo.user_info.user_id);
                }
            }
        } else if (view == sayHiLayout) {
            // Say-hi needs both the full and the cartoon permission checks to pass, and sends
            // source code 2 to SayHiManager.
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.fullPermissions())
                    && PermissionChecker2.checkPermissions(context, PermissionChecker2.cartoonPermissions())) {
                StatHelper.onEventRes(context, StringRes2.stat_opus_say_hi_click);
                SayHiManager.getInstance().sayHi(context, opusInfo.user_info.user_id, 2);
            }
        } else if (view == followLayout) {
            // For relation 2 the button opens the chat page. The Bundle is passed under "key",
            // with "official" set to 1 for an official account.
            if (opusInfo.user_info.relation == 2) {
                if (pageIn == OpusPageIn.DISCOVERY) {
                    StatHelper.onEventRes(context, StringRes2.stat_opus_chat_click);
                }
                Bundle bundle = new Bundle();
                bundle.putString("user_id", opusInfo.user_info.user_id);
                if (!TextUtils.isEmpty(opusInfo.user_info.official_text)) {
                    bundle.putInt("official", 1);
                }
                Map<String, Object> map = new HashMap<>();
                map.put("key", bundle);
                ActivityRouter.open(context, ActivityRoutes.routeChatPage, map);
            } else {
                // Otherwise it sends a meet request with this view and the list position.
                // followLayout stays disabled until showRelationError or a later setRelationState
                // enables it.
                if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.fullPermissions())
                        && PermissionChecker2.checkPermissions(context, PermissionChecker2.cartoonPermissions())) {
                    if (pageIn == OpusPageIn.DISCOVERY) {
                        MeetTipHelper.getInstance().maybeShowTip(this);
                    }
                    followLayout.setEnabled(false);
                    MeetTaManager.getInstance().requestMeetTa(getContext(), this,
                            opusInfo.user_info.user_id, 0, position);
                }
            }
        } else if (view == voiceLayout) {
            // The clip is not played during a voice call; otherwise the voice bar hands it to the
            // floating player.
            if (VoiceCallManager.getInstance(getContext()).isInCall()) {
                ToastUtils.show(getContext(), getResources().getString(StringRes2.tip_in_voice_call),
                        Toast.LENGTH_SHORT);
                return;
            }
            // 悬浮层播放
            RecommandVoiceInfo info = new RecommandVoiceInfo();
            info.art_id = opusInfo.art_id;
            info.is_like = opusInfo.action.is_like == 1;
            info.voice_url = opusInfo.voice_url;
            RecommandVoiceInfo.UserInfo userInfo = new RecommandVoiceInfo.UserInfo();
            info.user_info = userInfo;
            userInfo.user_icon = opusInfo.user_info.user_icon;
            // user_id is a String in the opus model but an int here, so it must be numeric or
            // Integer.valueOf throws NumberFormatException.
            userInfo.user_id = Integer.valueOf(opusInfo.user_info.user_id);
            info.voice_time = opusInfo.voice_time;// 语音时长
            AudioFloatManager.getInstance().play(context, info);
        } else if (view == locationText) { // 位置
            // The stat is recorded before the null check, so a tap on a location with no
            // location_info still counts but opens nothing.
            if (currentPage == OpusPageIn.DISCOVERY) {
                StatHelper.onEventRes(context, StringRes2.stat_opus_location_click);
            }
            if (opusInfo.location_info == null) return;
            ViewUtils.openMap(context, opusInfo.location_info);
        } else if (view == moreIcon) {
            if (listener != null) {
                listener.onOpusClick(view, opusInfo);
            }
        } else if (view == this || view == spreadLayout) {// 进入详情
            if (currentPage != OpusPageIn.OPUS_DETAIL) {
                OpusDetailActivity.start(context, opusInfo.art_id, opusType);
            }
        } else if (view == authIcon) {
            // The identity dialog opens only when the stored identify state is 3 and the
            // permission check passes; its button calls startReloadAvatar.
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.identifyPermissions())) {
                if (UserPrefs.getIdentifyState(context) == 3) {
                    StatHelper.onEventRes(getContext(), StringRes2.stat_opus_auth_click);
                    DialogUtils.showIdentifyDialog(context, authIcon, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PermissionChecker2.startReloadAvatar(context);
                        }
                    }, null);
                }
            }
        } else if (view == vouchIcon) {
            DialogUtils.showSiftDialog(context, vouchIcon, null);
        } else if (view == intimacyText) {
            showIntimacyTip(intimacyText);
        }

    }

    public void setIsShowTips(boolean showTips) {
        isShowTips = showTips;
    }

    public void setIsSpread(boolean spread) {
        isSpread = spread;
    }

    /**
     * Forwards to the text view only when it exists; after the constructor has run it always does.
     */
    public void setOnExpandListener(SpreadTextView.ExpandListener expandListener) {
        if (spreadLayout != null) {
            spreadLayout.setExpandListener(expandListener);
        }
    }

    public void setOnOpusViewClickListener(OpusDetailListener listener) {
        this.detailListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Read by updateOpus and onClick, so a type change shows in the time and counters only after
     * the next bind.
     */
    public void setType(int opusType) {
        this.opusType = opusType;
    }
}
