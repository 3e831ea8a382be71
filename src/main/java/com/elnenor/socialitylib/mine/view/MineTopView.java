/*
 * Builds the header block of the "mine" page: it inflates a layout holding the avatar, nickname,
 * badges and counters, then stacks built-in-code rows under it for authentication, VIP, voice
 * entry, audio playback, attraction photos and profile, and ends with a heading. setData fills
 * these views from a MineInfo, switches rows on or off by VIP flag, authentication status, build
 * flavor and login, and writes sex and identity state into UserPrefs. onClick receives taps from
 * every view wired in bindClicks. A few taps open pages directly; most pass a login or permission
 * check and are then forwarded to the OnMineClickListener. The constructor must run initViews
 * before bindClicks, because bindClicks uses the fields that initViews assigns.
 */
package com.elnenor.socialitylib.mine.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.dialog.UserPrefs;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.AppCache;
import app.stat.StatHelper;

import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.redpoint.BeLikeInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.floatview.LifecycleState;
import com.elnenor.socialitylib.floatview.AudioFloatManager;
import com.elnenor.socialitylib.toolspage.MediaBrowserActivity;
import com.elnenor.socialitylib.ui.widget.AudioWavePlayView;
import com.elnenor.socialitylib.ui.widget.IconGroupView;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * @description 我的信息区域
 */
public class MineTopView extends LinearLayout implements View.OnClickListener {

    /**
     * The inflated layout that holds the avatar, name and badge views; it is the first child of
     * this vertical LinearLayout, so every row built in code sits below it.
     */
    public View rootView;
    public RoundedImageView avatarImage;//头像
    public TextView nicknameText;//昵称
    public View loginMarginView;
    public View certView;//卡通形象
    public View sharePhotoView;//分享照片
    /**
     * Counters of people who liked the user as a friend or for a date; setCount hides each one
     * while its count is zero.
     */
    private TextView friendCountText, dateCountText;//交友个数（约会个数）
    public TextView friendLikeText, objectLikeText;
    public ImageView genderIcon;//性别
    public ImageView authBadgeIcon;//认证标识
    public TextView infoText;//资料学习
    public View authDivider;
    public RelativeLayout authLayout;//资料认证（未认证）
    public LinearLayout nameLayout;
    public TextView authStatusText;//认证状态
    public TextView authFailText;//未通过(审核失败时显示)
    public TextView gradeText;//等级
    public ImageView settingIcon;//设置
    private ConstraintLayout loginLayout;//登录布局
    private RelativeLayout vipLayout;//vip布局
    private TextView vipExpireText;//vip信息
    private ImageView vipBadgeIcon;//vip标识
    public RelativeLayout profileLayout;//我的资料
    public ImageView profileTipIcon;
    public TextView completionText;//资料完成度
    /**
     * The last non-null object passed to setData; the avatar branch of onClick reads it to build
     * the media list and does nothing while it is still null.
     */
    public MineInfo mineInfo;
    /**
     * May be null; every forwarding branch in onClick checks it first, so taps made before a
     * listener is set are dropped.
     */
    private OnMineClickListener clickListener;
    public IconGroupView iconGroupView;
    public RelativeLayout attractionLayout;//我的交友引力
    public RelativeLayout audioLayout;//语音
    public AudioWavePlayView audioWavePlayView;
    public RelativeLayout voiceLayout;//语音
    public ImageView voiceArrowIcon;//语音箭头指示符

    private final int defaultWidth;
    private final int defaultHeight;

    /**
     * Delegates to the three-argument constructor, which builds and wires all child views.
     */
    public MineTopView(Context context) {
        this(context, null);
    }

    /**
     * Used when the view is inflated from XML; it also ends in the three-argument constructor.
     */
    public MineTopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Children added without explicit params get full width and wrapped height; addView(rootView)
     * in initViews relies on this because the layout is inflated with no parent.
     */
    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * initViews assigns every view field, and bindClicks then attaches listeners to those fields.
     * Swapping the two calls would hit null fields.
     */
    public MineTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        defaultHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        initViews(context);
        bindClicks();
    }

    //设置显示的交友个数,约会个数
    public void setCount(int count, boolean isFriend) {
        if (isFriend) {
            friendCountText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            friendCountText.setText(String.valueOf(count));
        } else {
            dateCountText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            dateCountText.setText(String.valueOf(count));
        }
    }

    /**
     * Registers this view as the single click listener for all tappable children, so onClick tells
     * them apart by reference equality. Only views listed here reach onClick. The press touch
     * listeners are added separately for the visual pressed state.
     */
    private void bindClicks() {
        infoText.setOnClickListener(this);//资料学习
        nameLayout.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        certView.setOnClickListener(this);
        sharePhotoView.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);//播放语音
        voiceArrowIcon.setOnClickListener(this);//语音箭头
        attractionLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        authLayout.setOnClickListener(this);
        gradeText.setOnClickListener(this);
        vipBadgeIcon.setOnClickListener(this);
        certView.setOnTouchListener(ViewUtils.getPressTouchListener());
        sharePhotoView.setOnTouchListener(ViewUtils.getPressTouchListener());
        infoText.setOnTouchListener(ViewUtils.getPressTouchListener());
        nameLayout.setOnTouchListener(ViewUtils.getPressTouchListener());
        gradeText.setOnTouchListener(ViewUtils.getPressTouchListener());
        vipBadgeIcon.setOnTouchListener(ViewUtils.getPressTouchListener());
        //播放中暂停声音悬浮窗,停止播放后恢复
        audioWavePlayView.setPlayStateListener(new AudioWavePlayView.PlayStateListener() {
            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                if (audioWavePlayView != null) {
                    if (isPlaying) {
                        // Lets the wave view react to its own start before the floating window is
                        // told to stop and then pause, in that order.
                        audioWavePlayView.handlePlayStart();
                        AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.stop);
                        AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.pause);
                    } else {
                        AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.resume);
                    }
                }
            }

            @Override
            public void onPlayCompleted() {
            }
        });
    }


    /**
     * Builds the children in top-to-bottom order: the inflated header, a thick divider, the auth
     * row, another thick divider, the VIP row, a thin divider, the voice row, the audio row, a
     * thin divider, the attraction row, a hidden thin divider, the hidden profile row, a hidden
     * divider and the heading text. Moving an addView call moves that row on screen.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with a null root ignores the root's XML layout params, so the params from
        // generateDefaultLayoutParams apply when it is added on the next lines.
        rootView = LayoutInflater.from(context).inflate(ResourceIds.mine_top_layout, null);
        // Padding is given in design units and passed through ViewUtils.scaleToScreenWidth, like
        // every size and margin in this method.
        rootView.setPadding(ViewUtils.scaleToScreenWidth(30), ViewUtils.scaleToScreenWidth(30), ViewUtils.scaleToScreenWidth(30), ViewUtils.scaleToScreenWidth(40));
        addView(rootView);
        //头像
        avatarImage = rootView.findViewById(IdRes2.iv_avatar);
        avatarImage.setCornerRadius(ViewUtils.scaleToScreenWidth(14));
        //昵称
        nicknameText = rootView.findViewById(IdRes2.tv_nickname);
        loginMarginView = rootView.findViewById(IdRes2.login_margin_view);
        //卡通形象
        certView = rootView.findViewById(IdRes2.cartoon_view);
        //分享照片
        sharePhotoView = rootView.findViewById(IdRes2.share_photo_view);
        //性别
        genderIcon = rootView.findViewById(IdRes2.iv_gender);
        //认证标识
        authBadgeIcon = rootView.findViewById(IdRes2.iv_auth_badge);
        // Stays hidden until setData sees authentication status "1" in the standard flavor.
        authBadgeIcon.setVisibility(View.GONE);
        //交友个数,约会个数
        friendLikeText = rootView.findViewById(IdRes2.tv_friend_like);
        objectLikeText = rootView.findViewById(IdRes2.tv_object_like);
        friendCountText = rootView.findViewById(IdRes2.tv_friend_count);
        dateCountText = rootView.findViewById(IdRes2.tv_date_count);
        //资料学习
        infoText = rootView.findViewById(IdRes2.tv_info);
        infoText.setOnTouchListener(ViewUtils.getPressTouchListener());
        nameLayout = rootView.findViewById(IdRes2.name_layout);
        //认证状态
        authStatusText = rootView.findViewById(IdRes2.tv_auth_status);
        //认证失败
        authFailText = rootView.findViewById(IdRes2.tv_auth_fail);
        //等级
        gradeText = rootView.findViewById(IdRes2.tv_grade);
        //设置
        settingIcon = rootView.findViewById(IdRes2.iv_setting);
        //vip标识
        vipBadgeIcon = rootView.findViewById(IdRes2.iv_vip_badge);
        //登录布局
        loginLayout = rootView.findViewById(IdRes2.login_layout);

        // Hidden until setData runs with any non-null MineInfo.
        vipBadgeIcon.setVisibility(GONE);
        //未登录时的间距
        setLoginMargin(false);

        //认证分割线
        authDivider = new View(context);
        authDivider.setBackgroundColor(0xfff5f5f5);
        LinearLayout.LayoutParams segmentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.scaleToScreenWidth(14));

        addView(authDivider, segmentLayoutParams);

        // The auth row is built here in code. Its label text is set only once, below, while
        // setData writes status text into authStatusText from the inflated layout.
        authLayout = new RelativeLayout(context);
        authLayout.setVisibility(GONE);
        authDivider.setVisibility(GONE);

        authLayout.setGravity(Gravity.CENTER_VERTICAL);
        authLayout.setOnTouchListener(ViewUtils.getPressTouchListener());

        LayoutParams authLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(120));
        authLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(authLayout, authLayoutParams);
        ImageView authIcon = new ImageView(context);
        // The auth, VIP and voice icons share one id. That works because each sits in its own
        // RelativeLayout, so each END_OF rule resolves against the sibling in its own parent.
        authIcon.setId(IdRes2.item_icon);
        authIcon.setImageResource(DrawableIds.ic_mine_auth);
        RelativeLayout.LayoutParams authIconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        authIconLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(30);
        authIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        authLayout.addView(authIcon, authIconLayoutParams);

        TextView authText = new TextView(context);
        authText.setTextColor(0xff4c4c4c);
        authText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        authText.setText(context.getResources().getText(StringRes2.auth_status_failed));
        RelativeLayout.LayoutParams authTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        authTextLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(24);
        authTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        authTextLayoutParams.addRule(RelativeLayout.END_OF, authIcon.getId());
        authLayout.addView(authText, authTextLayoutParams);

        // A plain label with no listener of its own. Because it is not clickable, taps on it fall
        // through to authLayout's click listener.
        TextView authBtn = new TextView(context);
        authBtn.setTextColor(0xffffffff);
        authBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        authBtn.setText("认证");
        authBtn.setBackground(context.getResources().getDrawable(DrawableIds.bg_auth_button));
        authBtn.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams authBtnLayoutParams = new RelativeLayout.LayoutParams(ViewUtils.scaleToScreenWidth(90), ViewUtils.scaleToScreenWidth(52));
        authBtnLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(30);
        authBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        authBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        authLayout.addView(authBtn, authBtnLayoutParams);

        // This thick divider below the auth row is never hidden, so it shows even when the auth
        // row and the divider above it are gone.
        View authSegmentLayout = new View(context);
        authSegmentLayout.setBackgroundColor(0xfff5f5f5);
        LinearLayout.LayoutParams getAuthSegmentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.scaleToScreenWidth(14));
        addView(authSegmentLayout, getAuthSegmentLayoutParams);

        // Hidden until setData runs; setData then shows it for every user and changes only its
        // text.
        vipLayout = new RelativeLayout(context);
        vipLayout.setVisibility(GONE);

        vipLayout.setGravity(Gravity.CENTER_VERTICAL);
        vipLayout.setOnTouchListener(ViewUtils.getPressTouchListener());

        LayoutParams vipLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(150));
        vipLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(vipLayout, vipLayoutParams);
        ImageView vipIcon = new ImageView(context);
        vipIcon.setId(IdRes2.item_icon);
        vipIcon.setImageResource(DrawableIds.ic_mine_vip);
        RelativeLayout.LayoutParams vipIconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        vipIconLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(30);
        vipIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        vipLayout.addView(vipIcon, vipIconLayoutParams);

        vipExpireText = new TextView(context);
        vipExpireText.setTextColor(0xffe39c00);
        vipExpireText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Placeholder text for non-VIP users; setData replaces it with the expiry date when is_vip
        // is 1 and restores it otherwise.
        vipExpireText.setText("5项特权升级至8项，加量不加价");
        RelativeLayout.LayoutParams vipExpireDayLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        vipExpireDayLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(24);
        vipExpireDayLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        vipExpireDayLayoutParams.addRule(RelativeLayout.END_OF, vipIcon.getId());
        vipLayout.addView(vipExpireText, vipExpireDayLayoutParams);

        ImageView vipArrowIcon = new ImageView(context);
        vipArrowIcon.setImageResource(DrawableIds.ic_mine_arrow);
        RelativeLayout.LayoutParams vipArrowIconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        vipArrowIconLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(32);
        vipArrowIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        vipArrowIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vipLayout.addView(vipArrowIcon, vipArrowIconLayoutParams);

        View vipSegmentLayout = new View(context);
        vipSegmentLayout.setBackgroundColor(0xfff5f5f5);
        LinearLayout.LayoutParams getVipSegmentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.scaleToScreenWidth(2));
        // Thin dividers use the same scaled left indent of 138 so they start to the right of the
        // icon column.
        getVipSegmentLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(138);
        addView(vipSegmentLayout, getVipSegmentLayoutParams);

        // The voice entry row starts visible and the audio player row below starts GONE. setData
        // changes neither, so callers use the public fields to switch between them.
        voiceLayout = new RelativeLayout(context);
        voiceLayout.setGravity(Gravity.CENTER_VERTICAL);
        voiceLayout.setOnTouchListener(ViewUtils.getPressTouchListener());
        LayoutParams voiceLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(150));
        voiceLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(voiceLayout, voiceLayoutParams);
        ImageView voiceIcon = new ImageView(context);
        // Same shared id as the other row icons; the END_OF rule below finds the icon inside
        // voiceLayout.
        voiceIcon.setId(IdRes2.item_icon);
        voiceIcon.setImageResource(DrawableIds.ic_mine_voice);
        RelativeLayout.LayoutParams voiceIconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        voiceIconLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(30);
        voiceIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        voiceLayout.addView(voiceIcon, voiceIconLayoutParams);
        TextView voiceText = new TextView(context);
        voiceText.setTextColor(0xff4c4c4c);
        voiceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        voiceText.setText("镇楼音，录一段声音会更吸引人哦");
        RelativeLayout.LayoutParams voiceTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        voiceTextLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(24);
        voiceTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        voiceTextLayoutParams.addRule(RelativeLayout.END_OF, voiceIcon.getId());
        voiceLayout.addView(voiceText, voiceTextLayoutParams);
        ImageView voiceEntryArrowIcon = new ImageView(context);
        voiceEntryArrowIcon.setImageResource(DrawableIds.ic_mine_arrow);
        RelativeLayout.LayoutParams voiceArrowIconLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        voiceArrowIconLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(32);
        voiceArrowIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        voiceArrowIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        voiceLayout.addView(voiceEntryArrowIcon, voiceArrowIconLayoutParams);

        // Holds the wave player and its "more" arrow. Its own click goes to onClick as
        // audioLayout, which no branch handles by name, so it falls into the last else branch.
        audioLayout = new RelativeLayout(context);
        audioLayout.setVisibility(GONE);

        audioLayout.setOnTouchListener(ViewUtils.getPressTouchListener());
        LayoutParams audioLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(150));
        addView(audioLayout, audioLayoutParams);
        audioWavePlayView = new AudioWavePlayView(context);
        audioWavePlayView.setId(IdRes2.audio_wave_view);
        audioWavePlayView.setBackgroundResource(DrawableIds.bg_audio_wave);
        audioWavePlayView.setComeFrom(1);
        RelativeLayout.LayoutParams lpAwpv = new RelativeLayout.LayoutParams(ViewUtils.scaleToScreenWidth(488), ViewUtils.scaleToScreenWidth(98));
        lpAwpv.leftMargin = ViewUtils.scaleToScreenWidth(30);
        lpAwpv.addRule(RelativeLayout.CENTER_VERTICAL);
        audioLayout.addView(audioWavePlayView, lpAwpv);
        // This arrow is a separate click target: a tap on it reaches the voiceArrowIcon branch of
        // onClick and not the audioLayout one.
        voiceArrowIcon = new ImageView(context);
        voiceArrowIcon.setImageResource(DrawableIds.ic_mine_audio_arrow);
        RelativeLayout.LayoutParams audioLayoutLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        audioLayoutLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(30);
        audioLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        audioLayoutLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        audioLayout.addView(voiceArrowIcon, audioLayoutLayoutParams);
        TextView voiceArrowWord = com.elnenor.view.IconWord.of(voiceArrowIcon, app.R.string.more); // its word, left of it, labels it (a tap on the word acts on the arrow)
        voiceArrowWord.setTextColor(0xff4c4c4c);
        RelativeLayout.LayoutParams voiceArrowWordParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        voiceArrowWordParams.addRule(RelativeLayout.LEFT_OF, voiceArrowIcon.getId());
        voiceArrowWordParams.addRule(RelativeLayout.CENTER_VERTICAL);
        audioLayout.addView(voiceArrowWord, voiceArrowWordParams);

        View attractionSegmentLayout = new View(context);
        attractionSegmentLayout.setBackgroundColor(0xfff5f5f5);
        LinearLayout.LayoutParams getAttractionSegmentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.scaleToScreenWidth(2));
        getAttractionSegmentLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(138);
        addView(attractionSegmentLayout, getAttractionSegmentLayoutParams);

        // Attraction row: icon, label, right arrow and the photo strip, which is placed just
        // before the arrow.
        attractionLayout = new RelativeLayout(context);
        attractionLayout.setGravity(Gravity.CENTER_VERTICAL);
        attractionLayout.setOnTouchListener(ViewUtils.getPressTouchListener());
        LayoutParams attractionLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(150));
        addView(attractionLayout, attractionLayoutParams);

        ImageView attractionIcon = new ImageView(context);
        attractionIcon.setId(IdRes2.attraction_icon);
        attractionIcon.setImageResource(DrawableIds.ic_mine_attraction);
        RelativeLayout.LayoutParams attractionIconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        attractionIconLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(30);
        attractionIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        attractionLayout.addView(attractionIcon, attractionIconLayoutParams);
        TextView attractionText = new TextView(context);
        attractionText.setTextColor(0xff4c4c4c);
        attractionText.setText("我的交友引力");
        attractionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        RelativeLayout.LayoutParams attractionTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        attractionTextLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(24);
        attractionTextLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(20);
        attractionTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        attractionTextLayoutParams.addRule(RelativeLayout.END_OF, attractionIcon.getId());
        attractionLayout.addView(attractionText, attractionTextLayoutParams);

        ImageView attractionArrowIcon = new ImageView(context);
        attractionArrowIcon.setId(IdRes2.attraction_arrow);
        attractionArrowIcon.setImageResource(DrawableIds.ic_mine_arrow);
        RelativeLayout.LayoutParams attractionArrowIconLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        attractionArrowIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        attractionArrowIconLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(32);
        attractionArrowIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        attractionLayout.addView(attractionArrowIcon, attractionArrowIconLayoutParams);

        //照片
        iconGroupView = new IconGroupView(context);
        RelativeLayout.LayoutParams photosLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photosLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(23);
        photosLayoutParams.addRule(RelativeLayout.START_OF, attractionArrowIcon.getId());
        photosLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        attractionLayout.addView(iconGroupView, photosLayoutParams);

        View profileSegmentLayout = new View(context);
        profileSegmentLayout.setBackgroundColor(0xfff5f5f5);
        LinearLayout.LayoutParams getProfileSegmentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.scaleToScreenWidth(2));
        getProfileSegmentLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(138);
        addView(profileSegmentLayout, getProfileSegmentLayoutParams);
        // Hidden along with the profile row it separates.
        profileSegmentLayout.setVisibility(GONE);

        // The profile row is built but set GONE at the end of this block. setData does not show
        // it; only code holding the public field can.
        profileLayout = new RelativeLayout(context);
        profileLayout.setGravity(Gravity.CENTER_VERTICAL);
        profileLayout.setOnTouchListener(ViewUtils.getPressTouchListener());
        LayoutParams profileLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(150));
        addView(profileLayout, profileLayoutParams);

        ImageView profileIcon = new ImageView(context);
        profileIcon.setId(IdRes2.profile_icon);
        profileIcon.setImageResource(DrawableIds.ic_mine_profile);
        RelativeLayout.LayoutParams profileIconLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        profileIconLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(30);
        profileIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        profileLayout.addView(profileIcon, profileIconLayoutParams);
        LinearLayout profileTextLayouts = new LinearLayout(context);

        profileTextLayouts.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams profileTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        profileTextLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(24);
        profileTextLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(20);
        profileTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        profileTextLayoutParams.addRule(RelativeLayout.END_OF, profileIcon.getId());
        profileLayout.addView(profileTextLayouts, profileTextLayoutParams);

        TextView profileText = new TextView(context);
        profileText.setIncludeFontPadding(false);
        profileText.setId(IdRes2.profile_text);
        profileText.setTextColor(0xff4c4c4c);
        profileText.setText("我的资料");
        profileText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        profileTextLayouts.addView(profileText);

        // Gets its text only in showCompletion; setData still sets its visibility even when
        // showCompletion wrote nothing.
        completionText = new TextView(context);
        completionText.setTextColor(0xff8c92f9);
        completionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        LinearLayout.LayoutParams completionTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        completionTextLayoutParams.topMargin = ViewUtils.scaleToScreenWidth(5);
        profileTextLayouts.addView(completionText, completionTextLayoutParams);
        ImageView profileArrowIcon = new ImageView(context);
        profileArrowIcon.setId(IdRes2.profile_arrow);
        profileArrowIcon.setImageResource(DrawableIds.ic_mine_arrow);
        RelativeLayout.LayoutParams profileArrowIconLayoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        profileArrowIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        profileArrowIconLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(32);
        profileArrowIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        profileLayout.addView(profileArrowIcon, profileArrowIconLayoutParams);

        // Small tip marker left of the profile arrow. It starts hidden, and nothing here shows it.
        profileTipIcon = new ImageView(context);
        profileTipIcon.setVisibility(GONE);
        profileTipIcon.setImageResource(DrawableIds.ic_profile_tip);
        RelativeLayout.LayoutParams profileTipIconLayoutParams = new RelativeLayout.LayoutParams
                (ViewUtils.scaleToScreenWidth(18), ViewUtils.scaleToScreenWidth(18));
        profileTipIconLayoutParams.rightMargin = ViewUtils.scaleToScreenWidth(30);
        profileTipIconLayoutParams.addRule(RelativeLayout.LEFT_OF, profileArrowIcon.getId());
        profileTipIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        profileLayout.addView(profileTipIcon, profileTipIconLayoutParams);

        profileLayout.setVisibility(View.GONE);

        View segmentLayout = new View(context);
        segmentLayout.setBackgroundColor(0xfff5f5f5);
        LinearLayout.LayoutParams getSegmentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtils.scaleToScreenWidth(2));
        addView(segmentLayout, getSegmentLayoutParams);
        segmentLayout.setVisibility(View.GONE);
        // Section heading added last, so it sits below every row. It is always visible.
        TextView dynamicText = new TextView(context);
        dynamicText.setText("动态");
        dynamicText.setIncludeFontPadding(false);
        dynamicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        dynamicText.getPaint().setFakeBoldText(true);
        dynamicText.setTextColor(0xff3f4557);
        LinearLayout.LayoutParams getDynamicLayoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDynamicLayoutParams.leftMargin = ViewUtils.scaleToScreenWidth(30);
        getDynamicLayoutParams.bottomMargin = ViewUtils.scaleToScreenWidth(10);
        getDynamicLayoutParams.topMargin = ViewUtils.scaleToScreenWidth(34);
        addView(dynamicText, getDynamicLayoutParams);

    }

    //显示资料完成度
    private void showCompletion(MineInfo mineInfo) {
        MineInfo.DisplayConfig mDisplayConfig = mineInfo.displayConfig;
        if (mDisplayConfig == null || mDisplayConfig.infoPerfectDisplay) {
            return;
        }
        float radioProgress = ViewUtils.getProfileCompleteness(mineInfo);
        completionText.setVisibility(View.VISIBLE);
        completionText.setText(String.format(this.getContext().getString(StringRes2.info_completion_format),
                Math.min(100, Math.round(radioProgress))));
    }

    //设置登录间距
    private void setLoginMargin(boolean isLogin) {
        if (isLogin) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) loginLayout.getLayoutParams();
            layoutParams.topMargin = ViewUtils.scaleToScreenWidth(10);
            loginLayout.setLayoutParams(layoutParams);
            ConstraintLayout.LayoutParams loginMarginParams = (ConstraintLayout.LayoutParams) loginMarginView.getLayoutParams();
            loginMarginParams.topMargin = ViewUtils.scaleToScreenWidth(32);
            loginMarginView.setLayoutParams(loginMarginParams);

        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) loginLayout.getLayoutParams();
            layoutParams.topMargin = ViewUtils.scaleToScreenWidth(60);
            loginLayout.setLayoutParams(layoutParams);
            ConstraintLayout.LayoutParams loginMarginParams = (ConstraintLayout.LayoutParams) loginMarginView.getLayoutParams();
            loginMarginParams.topMargin = ViewUtils.scaleToScreenWidth(50);
            loginMarginView.setLayoutParams(loginMarginParams);
        }
    }

    /**
     * Hides both like counters without changing their text. A later setCount with a non-zero value
     * shows them again.
     */
    public void hideFriendCounts() {
        dateCountText.setVisibility(View.GONE);
        friendCountText.setVisibility(View.GONE);
    }

    /**
     * Maps each field entry to its image URL, keeping order and any null URLs. A null or empty
     * list returns null, not an empty list, e.g. two entries give a two-item list and zero entries
     * give null, which then goes to iconGroupView.setData.
     */
    private ArrayList<String> buildPhotoUrls(ArrayList<FriendFieldInfo> dating_field) {
        if (dating_field == null || dating_field.size() <= 0) {
            return null;
        }
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < dating_field.size(); i++) {
            urls.add(dating_field.get(i).dating_field_img);
        }
        return urls;
    }

    //设置数据
    public void setData(MineInfo mineInfo) {
        if (mineInfo == null) {
            return;
        }
        this.mineInfo = mineInfo;
        // Any non-null data makes the VIP badge and VIP row visible; only their images and text
        // depend on is_vip.
        vipBadgeIcon.setVisibility(VISIBLE);
        vipLayout.setVisibility(VISIBLE);
        // In this flavor the learning entry is hidden; no branch here shows it again.
        if (ViewUtils.isTwentyOneOrCamhomme()) {
            infoText.setVisibility(View.GONE);
        }
        //显示资料完成度
        MineInfo.DisplayConfig mDisplayConfig = mineInfo.displayConfig;
        if (mDisplayConfig != null && !mDisplayConfig.infoPerfectDisplay) {
            showCompletion(mineInfo);
        }
        vipBadgeIcon.setVisibility(View.VISIBLE);
        // Only is_vip equal to 1 counts as VIP; any other value takes the non-VIP images, text and
        // nickname color.
        if (mineInfo.is_vip == 1) {//用户是vip
            vipBadgeIcon.setImageResource(DrawableIds.ic_vip_badge);
            long expireTime = mineInfo.vip_expire_time;
            // The expiry time is treated as seconds and multiplied into milliseconds for Date,
            // e.g. 1,000 becomes 1,000,000. It is formatted with the device's default locale.
            Date date = new Date(expireTime * (long) 1000);
            SimpleDateFormat format =
                    new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            String dataFormat = format.format(date);
            vipExpireText.setText("会员有效期至" + dataFormat);
            nicknameText.setTextColor(getContext().getResources().getColor(ColorRes2.vip_nickname_color));
        } else {
            vipBadgeIcon.setImageResource(DrawableIds.ic_vip_badge_off);
            vipExpireText.setText("5项特权升级至8项，加量不加价");
            nicknameText.setTextColor(getContext().getResources().getColor(ColorRes2.nickname_color));
        }
        MineBaseInfo baseInfo = mineInfo.user_info;
        if (null != baseInfo) {
            // Chooses the avatar URL: the cartoon URL by default, kept when show_ct_icon is 1, and
            // otherwise replaced by user_icon if that is non-null. For example, with show_ct_icon
            // 0, cartoon "a" and user_icon "b" the result is "b"; with user_icon null it stays
            // "a".
            String imagnUrl = "";
            if (mineInfo.cartoonIcon != null) {
                imagnUrl = mineInfo.cartoonIcon.url;
            }
            if (mineInfo.intercalate != null && mineInfo.intercalate.show_ct_icon == 1) {
                if (mineInfo.cartoonIcon != null) {
                    imagnUrl = mineInfo.cartoonIcon.url;
                }
            } else {
                if (null != baseInfo.user_icon) {//未联动时有用户头像则显示用户头像
                    imagnUrl = baseInfo.user_icon;
                }
            }
            // A null or empty URL skips loading, so the view keeps whatever image it already
            // showed.
            if (imagnUrl != null && imagnUrl.length() > 0) {
                Glide.with(getContext())
                        .load(imagnUrl)
                        .placeholder(DrawableIds.ic_avatar_placeholder)
                        .into(avatarImage);
            }
            nicknameText.setText(baseInfo.nickname);
            // Switches to the logged-in margins only when user_info is present; without it the
            // earlier margins stay.
            setLoginMargin(true);
            // Sex 1 and 2 pick an icon; any other value hides the gender icon.
            if (baseInfo.sex == 1) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(DrawableIds.ic_sex_male);
            } else if (baseInfo.sex == 2) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(DrawableIds.ic_sex_female);
            } else {
                genderIcon.setVisibility(View.GONE);
            }
            // The raw sex value is always stored, but the text form is written only for 1 or 2, so
            // other values leave the earlier text preference in place.
            UserPrefs.setUserSexual(getContext(), baseInfo.sex);
            String strSex = null;
            if (baseInfo.sex == 1) {
                strSex = "男";
            } else if (baseInfo.sex == 2) {
                strSex = "女";
            }
            if (!TextUtils.isEmpty(strSex)) {
                UserPrefs.setUserSex(getContext(), strSex);
            }
            if (LoginChecker.checkLogin(getContext())) {
                gradeText.setVisibility(VISIBLE);
            } else {
                gradeText.setVisibility(GONE);
            }
            // Only the standard flavor shows authentication. The row and divider are first made
            // visible. Status "1" hides them and shows the badge, "2" keeps them for "reviewing",
            // and "3" keeps them with the failure text. Any other status leaves them visible and
            // the other views as before. Each known status also writes its identity state into
            // UserPrefs.
            if (ViewUtils.isStandardFlavor()) {
                authLayout.setVisibility(VISIBLE);
                authDivider.setVisibility(VISIBLE);
                String authenticateStatus = baseInfo.authenticate_status;
                if ("1".equals(authenticateStatus)) {//已认证
                    authLayout.setVisibility(View.GONE);
                    authDivider.setVisibility(View.GONE);
                    authBadgeIcon.setVisibility(View.VISIBLE);
                    authFailText.setVisibility(View.GONE);
                    authStatusText.setText(StringRes2.auth_status_verified);
                    UserPrefs.setIdentifyState(getContext(), 1);
                    UserPrefs.setNeedIdentify(getContext(), false);
                } else if ("2".equals(authenticateStatus)) {//审核中
                    authLayout.setVisibility(View.VISIBLE);
                    authDivider.setVisibility(View.VISIBLE);
                    authBadgeIcon.setVisibility(View.GONE);
                    authStatusText.setVisibility(View.VISIBLE);
                    authStatusText.setText(StringRes2.auth_status_reviewing);
                    authFailText.setVisibility(View.GONE);
                    UserPrefs.setIdentifyState(getContext(), 2);
                    UserPrefs.setNeedIdentify(getContext(), false);
                } else if ("3".equals(authenticateStatus)) { //未通过
                    authLayout.setVisibility(View.VISIBLE);
                    authDivider.setVisibility(View.VISIBLE);
                    authBadgeIcon.setVisibility(View.GONE);
                    authFailText.setVisibility(View.VISIBLE);
                    authStatusText.setText(StringRes2.auth_status_failed);
                    UserPrefs.setIdentifyState(getContext(), 3);
                    UserPrefs.setOnlyCertify(getContext(), false);
                }
            } else {
                authBadgeIcon.setVisibility(View.GONE);
                authLayout.setVisibility(View.GONE);
                authDivider.setVisibility(View.GONE);
            }
        }
        // The completion text is hidden only when a config exists and marks the profile complete;
        // a missing config leaves it visible.
        MineInfo.DisplayConfig displayConfig = mineInfo.displayConfig;
        if (displayConfig != null && displayConfig.infoPerfectDisplay) {
            completionText.setVisibility(View.GONE);
        } else {
            completionText.setVisibility(View.VISIBLE);
        }
        vipExpireText.setVisibility(View.VISIBLE);
        gradeText.setVisibility(View.VISIBLE);
        // The grade label is built from mineInfo.grade and shown every time data is set.
        gradeText.setText("我的等级： LV" + mineInfo.grade);
        // Without popularity data, both like texts keep their earlier visibility and values.
        if (mineInfo.popularity != null) {
            objectLikeText.setVisibility(View.VISIBLE);
            friendLikeText.setVisibility(View.VISIBLE);
            objectLikeText.setText(ViewUtils.formatCount(mineInfo.popularity.object_likes));
            friendLikeText.setText(ViewUtils.formatCount(mineInfo.popularity.friend_like));
        }
        //显示朋友,约会个数
        BeLikeInfo likeInfo = AppCache.getBeLikeInfo(getContext());
        if (null != likeInfo && likeInfo.total_num > 0) {
            setCount(likeInfo.friend_num, true);
            setCount(likeInfo.date_num, false);
        }
        // Runs on every call, so a missing or empty field list passes null to the photo strip.
        iconGroupView.setData(buildPhotoUrls(mineInfo.dating_field));
    }

    //点击
    @Override
    public void onClick(View view) {
        if (view == avatarImage) {
            if (LoginChecker.checkLogin(getContext())) {
                if (mineInfo == null) {
                    return;
                }
                // Builds the media list for the browser. The cartoon item exists only when the
                // cartoon URL is non-null. When show_ct_icon is 1 it goes first, e.g. [cartoon,
                // img1, img2]; otherwise it goes last, e.g. [img1, img2, cartoon].
                ArrayList<MediaData> mediaInfos = new ArrayList<>();
                MediaData ctMediaData = null;
                if (mineInfo.cartoonIcon != null && mineInfo.cartoonIcon.url != null) {
                    ctMediaData = new MediaData();
                    ctMediaData.photo_url = mineInfo.cartoonIcon != null ? mineInfo.cartoonIcon.url : "";
                    ctMediaData.type = 1;
                    ctMediaData.isCartoon = true;
                }
                if (mineInfo.intercalate != null && mineInfo.intercalate.show_ct_icon == 1) {
                    //卡图配置联动,显示卡通形象
                    if (ctMediaData != null) {
                        mediaInfos.add(ctMediaData);
                    }
                    if (mineInfo != null && mineInfo.media_images != null && mineInfo.media_images.size() > 0) {
                        mediaInfos.addAll(mineInfo.media_images);
                    }
                } else {
                    //没有联动,先显示用户照片
                    if (mineInfo.media_images != null && mineInfo.media_images.size() > 0) {
                        mediaInfos.addAll(mineInfo.media_images);
                    }
                    if (ctMediaData != null) {
                        mediaInfos.add(ctMediaData);
                    }
                }
                // An empty list opens nothing, e.g. no cartoon URL and no media images.
                if (mediaInfos.size() > 0) {
                    MediaBrowserActivity.openMediaWithShowFlag(getContext(), mediaInfos, 0, true);
                }
            }
        } else if (view == nameLayout) {
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.locationPermissions())) {
                if (clickListener != null) {
                    clickListener.onInfoClick(view);
                }
            }
        } else if (view == authLayout) {
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.locationPermissions())) {
                if (clickListener != null) {
                    clickListener.onInfoClick(view);
                }
            }
        } else if (view == vipLayout || view == vipBadgeIcon) {
            // The stat event is recorded before the permission check, so a tap is counted even
            // when the VIP page does not open.
            StatHelper.onEventRes(getContext(), StringRes2.stat_vip_click);
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.loginPermissions())) {
                ActivityRouter.open(getContext(), ActivityRoutes.VIP_PAGE, null);
            }
        } else if (view == voiceLayout) {
            // When logged in but in a voice call, only a toast is shown and the listener is not
            // called.
            if (LoginChecker.checkLogin(getContext())) {
                //在通话中不能跳转这个界面
                if (VoiceCallManager.getInstance(getContext()).isInCall()) {
                    ToastUtils.showToast(getContext(), getResources().getString(StringRes2.tip_in_voice_call), Toast
                            .LENGTH_SHORT);
                    return;
                }
                if (clickListener != null) {
                    clickListener.onVoiceClick(view);
                }
            }
        } else if (view == voiceArrowIcon) {
            if (LoginChecker.checkLogin(getContext())) {
                if (clickListener != null) {
                    clickListener.onVoiceArrowClick(view);
                }
            }
        } else if (view == profileLayout) {
            // The profile row is forwarded without any login or permission check.
            if (clickListener != null) {
                clickListener.onProfileClick(view);
            }
        } else if (view == attractionLayout) {
            if (LoginChecker.checkLogin(getContext())) {
                if (clickListener != null) {
                    clickListener.onAttractionClick(view);
                }
            }
        } else if (view == gradeText) {
            // Opens the grade page only after the login permission check passes.
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.loginPermissions())) {
                ActivityRouter.openForResult(getContext(), ActivityRoutes.GRADE_PAGE, null, -1);
            }
        } else if (view == nicknameText) {
            // The return value is ignored; this branch calls nothing but the login check.
            LoginChecker.checkLogin(getContext());
        } else {
            if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.infoPermissions())) {
                if (view == infoText) {
                    DialogUtils.showLearningDialog(getContext(), view, null);
                } else if (view == certView) {
                    // The cartoon and share-photo views need a second, cartoon permission check
                    // inside the info check, and both then call onCertClick with their own view.
                    if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
                        StatHelper.onEventRes(getContext(), StringRes2.stat_cartoon_click);
                        if (clickListener != null) {
                            clickListener.onCertClick(view);
                        }
                    }
                } else if (view == sharePhotoView) {
                    if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
                        StatHelper.onEventRes(getContext(), StringRes2.stat_share_photo_click);
                        if (clickListener != null) {
                            clickListener.onCertClick(view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all forwarding in onClick.
     */
    public void setOnSomethingClickListener(OnMineClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Callbacks from onClick. Each receives the tapped view, so one method can serve several
     * sources: onCertClick serves certView and sharePhotoView, and onInfoClick serves nameLayout
     * and authLayout.
     */
    public interface OnMineClickListener {
        //点击了卡通形象或分享照片
        void onCertClick(View view);

        //点击了我的交友引力
        void onAttractionClick(View view);

        //点击了录语音
        void onVoiceClick(View view);

        //点击了我的资料
        void onProfileClick(View view);

        //点击了语音
        void onVoiceArrowClick(View view);

        //点击了昵称区域或认证
        void onInfoClick(View view);
    }

}
