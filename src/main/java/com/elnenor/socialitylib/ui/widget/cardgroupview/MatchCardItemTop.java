/*
 * Custom vertical LinearLayout that inflates the top part of a match card and fills it from one
 * MatchOppSexInfo.MatchUserInfo. bindUserInfo is the entry point: it stores the user, sets up the
 * large avatar media, then runs bindBasicInfo, bindVoiceIntroduce, bindMediaList, bindDatingField
 * and toMineInfo, and finally decides whether the hint text shows. refreshContent reads the stored
 * user, so it needs bindUserInfo to have run first; it rebinds the voice intro and retries video
 * auto-play. The voice intro and the avatar video share voiceWasPlaying and avatarWasPlaying, so
 * starting one stops the other, and floating audio resumes only when neither is playing. isFriend,
 * set through setIsFriend, picks layouts and stat events, so it should be set before binding.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.stat.StatHelper;

import common.app.lib.R;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.JobsInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.MineTagInfo;
import com.elnenor.socialitylib.bean.mine.MineTagList;
import com.elnenor.socialitylib.bean.mine.TradeInfo;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.floatview.AudioFloatManager;
import com.elnenor.socialitylib.floatview.LifecycleState;
import com.elnenor.socialitylib.toolspage.MediaBrowserActivity;
import com.elnenor.socialitylib.ui.widget.AvatarItemView;
import com.elnenor.socialitylib.ui.widget.FriendFieldGroupView;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.elnenor.socialitylib.ui.widget.TagGroupView;
import com.elnenor.socialitylib.ui.widget.UserAvatarView;
import com.elnenor.socialitylib.ui.widget.VoicePlayView;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every child view comes from the single layout inflated in initView. All three constructors chain
 * to the three-argument form, so avatarItems exists and the views are looked up before any bind or
 * refresh call.
 */
public class MatchCardItemTop extends LinearLayout {
    private CardUserInfoView userInfoView;
    private LinearLayout mediaLayout;
    private VoicePlayView voicePlayView;
    private TextView onlineText;
    private TextView commonTagText;
    private TextView dynamicCountText;
    private TextView countText;
    private LoadMoreRecyclerView recyclerView;
    private ArrayList<AvatarItemView> avatarItems;
    private Context context;
    private TextView dynamicTitleText;
    private RelativeLayout bottomLayout;
    private FriendFieldGroupView friendFieldGroup;
    private int cardPosition;
    private UserAvatarView avatarView;
    private TagGroupView tagGroup;
    private LinearLayout dynamicLayout, commonTagLayout, onlineLayout, moodLayout, tradeLayout, emotionLayout, certLayout;
    private TextView nameText,ageText,locationText;
    private ImageView moodImage,sexIcon,vipIcon;
    private TextView moodNameText;
    private boolean isFriend;
    private FriendFieldGroupView selfFriendFieldGroup;
    private LinearLayout selfFriendFieldLayout,moreLayout;
    private TextView fieldTitleText,mediaTitleText,constellationText,topicTipText,tradeText;
    private MatchOppSexInfo.MatchUserInfo matchUserInfo;
    private ImageView certCloseIcon;

    /**
     * Package-private and may be null; every handler in this class checks it before forwarding a
     * click.
     */
    CardItemView.MatchClickListener clickListener;
    /**
     * Last playback state reported by the voice player. The avatar listener reads it when the
     * video stops and resumes floating audio only if this is false.
     */
    private boolean voiceWasPlaying = false;
    /**
     * Last playback state reported by the avatar video. The voice listener reads it, so if the
     * voice stops while the video is still playing, floating audio stays paused.
     */
    private boolean avatarWasPlaying = false;
    public MatchCardItemTop(Context context) {
        this(context, null);
    }

    public MatchCardItemTop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is kept in a field, and avatarItems is created before initView so bindMediaList
     * can always iterate it.
     */
    public MatchCardItemTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        avatarItems = new ArrayList<>();
        this.context = context;
        initView(context);
    }

    /**
     * Set to true by toMineInfo and by the checks in bindUserInfo whenever any profile detail
     * exists, and it decides whether topicTipText is visible. Nothing in this class sets it back
     * to false.
     */
    private boolean hasExtraInfo= false;

    /**
     * Builds the MineInfo that userInfoView renders. For non-friend cards it also copies eight
     * profile fields (stature, grades, trade, job, company, education, school) and sets
     * hasExtraInfo as a side effect. Friend cards get only pets, signature, tags and topics.
     */
    private MineInfo toMineInfo(MatchOppSexInfo.MatchUserInfo matchUserInfo){
        MineInfo mineInfo = new MineInfo();
        MineBaseInfo baseInfo = new MineBaseInfo();
        mineInfo.user_info = baseInfo;
        if(!isFriend){
            baseInfo.stature = matchUserInfo.stature;
            baseInfo.monthly_grade_name = matchUserInfo.monthly_grade_name;
            baseInfo.body_stamp_name = matchUserInfo.body_stamp_name;
            TradeInfo trade = new TradeInfo();
            trade.trade_name = matchUserInfo.trade;
            mineInfo.user_info.trade = trade;
            JobsInfo jobsInfo = new JobsInfo();
            jobsInfo.jobs_name = matchUserInfo.jobs;
            mineInfo.user_info.jobs = jobsInfo;
            mineInfo.user_info.company = matchUserInfo.company;
            mineInfo.user_info.edu_level = matchUserInfo.eduLevel;
            mineInfo.user_info.school = matchUserInfo.graduate_institutions;
            // Any single one of the eight fields is enough. For example, a user with only company
            // set still turns hasExtraInfo on.
            if(!TextUtils.isEmpty(matchUserInfo.stature) || !TextUtils.isEmpty(matchUserInfo.monthly_grade_name)
                    || !TextUtils.isEmpty(matchUserInfo.body_stamp_name) || !TextUtils.isEmpty(matchUserInfo.trade)
                    || !TextUtils.isEmpty(matchUserInfo.jobs) || !TextUtils.isEmpty(matchUserInfo.company) || !TextUtils.isEmpty(matchUserInfo.eduLevel)
                    || !TextUtils.isEmpty(matchUserInfo.graduate_institutions)){
                hasExtraInfo = true;
            }
        }
        // These four fields are copied for friend and non-friend cards alike.
        mineInfo.user_info.pet = matchUserInfo.pet_info;
        mineInfo.user_info.signature = matchUserInfo.signature;
        mineInfo.user_tags = matchUserInfo.user_tags;
        mineInfo.topic = matchUserInfo.topic;

        return mineInfo;
    }

    /**
     * Resumes avatar playback only when all of these hold: position is 0, the first media entry
     * has type 2, both static CardGroupView flags are true, and no voice call is active. A null or
     * empty list does nothing.
     */
    private void autoPlayFirstVideo(int position, ArrayList<MediaData> list) {
        if (position == 0 && list != null && list.size() > 0 && list.get(0).type == 2 && CardGroupView.touchEnabled && CardGroupView.cardVisible) {
            // While VoiceCallManager reports a call, the video is left paused.
            if (VoiceCallManager.getInstance(getContext()).isInCall()) {
                return;
            }
            avatarView.resumePlayback();
        }
    }

    /**
     * Fills the header row, chips and dynamic entry from matchUserInfo. Each field either shows
     * its value or hides its view, and chips that have no data are removed from tagGroup.
     */
    private void bindBasicInfo(int position) {
        // An age of 0 counts as unknown and hides the text. Otherwise the number gets a fixed
        // suffix, so 25 becomes "25岁·".
        int age = matchUserInfo.age;
        if(age != 0){
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(age + "岁·");
        } else {
            ageText.setVisibility(View.GONE);
        }

        // Only the exact string 男 selects the male drawable, and any other non-empty value selects
        // the female one. An empty sex value makes the icon INVISIBLE, which keeps its space in
        // the row.
        sexIcon.setVisibility(View.VISIBLE);
        String sex = matchUserInfo.sex;
        if(!TextUtils.isEmpty(sex)){
            if("男".equals(sex)){
                sexIcon.setImageResource(R.drawable.match_sex_male);
            } else {
                sexIcon.setImageResource(R.drawable.match_sex_female);
            }
        } else {
            sexIcon.setVisibility(INVISIBLE);
        }

        String nickName = matchUserInfo.nickName;
        if(!TextUtils.isEmpty(nickName)){
            nameText.setVisibility(VISIBLE);
            nameText.setText(nickName);
        } else {
            // Name and constellation use INVISIBLE and keep their space when empty, while age,
            // location and the chips use GONE and collapse.
            nameText.setVisibility(INVISIBLE);
        }

        String constellation = matchUserInfo.constellation;
        if(!TextUtils.isEmpty(constellation)){
            constellationText.setVisibility(VISIBLE);
            constellationText.setText(constellation);
        } else {
            constellationText.setVisibility(INVISIBLE);
        }

        // Only iconCert == 1 shows the badge. The code casts children by index (0 = image, 1 =
        // text), so the layout must keep that child order or the casts throw ClassCastException.
        if(matchUserInfo.iconCert == 1){
            certLayout.setVisibility(VISIBLE);
            ImageView imageView = (ImageView) certLayout.getChildAt(0);
            TextView textView = (TextView) certLayout.getChildAt(1);
            imageView.setImageResource(R.drawable.match_cert_icon);
            textView.setText("真人头像认证");

            certCloseIcon.setVisibility(VISIBLE);
            // The close icon only forwards onCertClick; hiding the badge is left to the listener.
            certCloseIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCertClick();
                    }
                }
            });

        } else {
            certLayout.setVisibility(GONE);
            certCloseIcon.setVisibility(GONE);
        }

        // Friend cards hide certLayout's parent container whatever iconCert is, and with it
        // everything else in that container.
        if(isFriend){
            LinearLayout imgLayout = (LinearLayout) certLayout.getParent();
            imgLayout.setVisibility(GONE);
        }

        // Emotion and trade use the same two-child pattern as the cert badge: icon at index 0,
        // text at index 1.
        String emotion = matchUserInfo.emotion;
        if(!TextUtils.isEmpty(emotion)){
            emotionLayout.setVisibility(VISIBLE);
            ImageView imageView = (ImageView) emotionLayout.getChildAt(0);
            TextView textView = (TextView) emotionLayout.getChildAt(1);
            imageView.setImageResource(R.drawable.match_emotion_icon);
            textView.setText(emotion);
        } else {
            emotionLayout.setVisibility(GONE);
        }

        String trade = matchUserInfo.trade;
        if(!TextUtils.isEmpty(trade)){
            tradeLayout.setVisibility(VISIBLE);
            ImageView imageView = (ImageView) tradeLayout.getChildAt(0);
            TextView textView = (TextView) tradeLayout.getChildAt(1);
            imageView.setImageResource(R.drawable.match_trade_icon);
            textView.setText(trade);
        } else {
            tradeLayout.setVisibility(GONE);
        }

        String locationName = matchUserInfo.locationName;
        if(!TextUtils.isEmpty(locationName)){
            // The location gets a separator suffix, so it reads as one run together with the age
            // text that follows in the layout.
            locationText.setText(locationName + "·");
            locationText.setVisibility(VISIBLE);
        } else {
            locationText.setVisibility(GONE);
        }

        // is_vip == 1 shows the VIP icon and switches the name to the VIP color. Any other value
        // uses the normal color.
        if (matchUserInfo.is_vip == 1) {
            vipIcon.setVisibility(VISIBLE);
            nameText.setTextColor(getContext().getResources().getColor(R.color.match_vip_name));
        } else {
            vipIcon.setVisibility(GONE);
            nameText.setTextColor(getContext().getResources().getColor(R.color.match_name));
        }
        // The listener is attached on every bind, even when the icon is GONE.
        vipIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onVipClick();
                }
            }
        });

        // The mood chip appears only when a mood with a non-empty URL exists, and Glide loads the
        // image into moodImage. Otherwise the chip is hidden and removed from tagGroup, and
        // nothing here adds it back.
        MoodInfo mood = matchUserInfo.mood;
        if (mood != null && !TextUtils.isEmpty(mood.mood_url)) {
            if(moodLayout != null) {
                moodLayout.setVisibility(View.VISIBLE);
                moodNameText.setText(mood.mood_name);
                Glide.with(getContext())
                        .load(mood.mood_url)
                        .into(moodImage);
            }
        } else {
            if(moodLayout != null) {
                moodLayout.setVisibility(View.GONE);
                tagGroup.removeView(moodLayout);
            }
        }

        // formatActiveTime turns offline_time into text, and only the fixed "both online" result
        // keeps the online chip, showing that same text. Any other result removes onlineLayout
        // from tagGroup.
        if (ViewUtils.formatActiveTime(matchUserInfo.offline_time).equals("好巧，都在线")) {
            onlineText.setText(ViewUtils.formatActiveTime(matchUserInfo.offline_time));
        } else {
            onlineLayout.setVisibility(View.GONE);
            tagGroup.removeView(onlineLayout);
        }

        // A positive count shows the label followed by the number, so 3 gives "共同标签 3". Zero or a
        // negative count removes the chip.
        if (matchUserInfo.common_tag_count > 0) {
            commonTagLayout.setVisibility(View.VISIBLE);
            commonTagText.setText("共同标签 " + matchUserInfo.common_tag_count);
        } else {
            commonTagLayout.setVisibility(View.GONE);
            tagGroup.removeView(commonTagLayout);
        }

        // The chip is driven by a non-empty dynamic_media list, but the displayed number is
        // dynamic_count, which the code never compares with the list size.
        ArrayList<MatchOppSexInfo.DynamicMedia> dynamic_media = matchUserInfo.dynamic_media;
        if (dynamic_media != null && dynamic_media.size() > 0) {
            dynamicLayout.setVisibility(View.VISIBLE);
            dynamicCountText.setText(matchUserInfo.dynamic_count + "个动态");
            dynamicLayout.setOnTouchListener(ViewUtils.getScaleTouchListener(0.9f));
            dynamicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onDynamicClick is forwarded only when PermissionChecker2 reports that the
                    // required permissions are granted.
                    if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
                        if (clickListener != null) {
                            clickListener.onDynamicClick();
                        }
                    }
                }
            });
            // Only the title text is set here; its visibility is controlled separately through
            // setDynamicTitleVisible.
            dynamicTitleText.setText("TA发布的动态(" + matchUserInfo.dynamic_count + ")");
        } else {
            dynamicLayout.setVisibility(View.GONE);
            tagGroup.removeView(dynamicLayout);
        }
    }

    /**
     * Rebuilds the thumbnail strip. Old thumbnails are removed from mediaLayout and the list is
     * cleared first, so binding twice does not stack duplicates. The strip and its title show only
     * when the list holds at least two entries; a null list, an empty one or a single entry hides
     * both.
     */
    private void bindMediaList(final ArrayList<MediaData> mediaList) {
        for (int i = 0; i < avatarItems.size(); i++) {
            mediaLayout.removeView(avatarItems.get(i));
        }
        avatarItems.clear();
        if (mediaList != null && mediaList.size() > 1) {
            mediaLayout.setVisibility(VISIBLE);
            mediaTitleText.setVisibility(VISIBLE);
             // A copy is used so that dropping the first entry does not change
             // matchUserInfo.media_images, and the click handlers index into this copy. A first
             // entry with is_icon == 1 is dropped because bindUserInfo already shows it in the
             // large avatar.
             final ArrayList<MediaData> mediaItems = new ArrayList<>();
            mediaItems.addAll(mediaList);
             if (mediaList.get(0).is_icon == 1) {
                mediaItems.remove(0);
            }
            // Thumbnails are appended to mediaLayout and avatarItems after the previous ones are removed above.
            for (int i = 0; i < mediaItems.size() && i < 5; i++) {
                 // The loop stops at five thumbnails. For example, eight entries whose first is an
                 // icon leave seven candidates, of which indices 0 to 4 get thumbnails.
                 AvatarItemView avatarItemView = new AvatarItemView(getContext());
                avatarItemView.setBackgroundColor(Color.parseColor("#f0f0f0"));
                avatarItemView.setViewCorner(ViewUtils.scaleToScreenWidth(8));
                avatarItemView.setData(mediaItems.get(i));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Height, width and side margins are design values converted by
                // scaleToScreenWidth, so the thumbnails scale with the screen width.
                layoutParams.height = ViewUtils.scaleToScreenWidth(150);
                layoutParams.width = ViewUtils.scaleToScreenWidth(112);
                layoutParams.setMargins(ViewUtils.scaleToScreenWidth(6), 0, ViewUtils.scaleToScreenWidth(6), 0);//左上右下
                mediaLayout.addView(avatarItemView, layoutParams);
                avatarItems.add(avatarItemView);
            }
            if(avatarItems != null) {
                for (int i = 0; i < avatarItems.size(); i++) {
                    // The index is captured per iteration, so each thumbnail opens its own entry.
                    // Type 1 opens MediaBrowserActivity over the whole copied list at that index;
                    // any other type is played as a video.
                    final int position = i;
                    avatarItems.get(i).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isFriend){
                                StatHelper.onEventRes(getContext(), R.string.stat_match_friend_look_photo);
                            } else {
                                StatHelper.onEventRes(getContext(), R.string.stat_match_look_photo);
                            }
                            if (mediaItems.get(position).type == 1) {
                                MediaBrowserActivity.openMedia(getContext(), mediaItems, position);
                            } else {
                                // During a voice call the video player is not opened and a toast
                                // is shown instead.
                                if(VoiceCallManager.getInstance(getContext()).isInCall()){
                                    ToastUtils.showToast(getContext(), getResources().getString(R.string.alert_calling), Toast.LENGTH_SHORT);
                                } else {
                                    // The player gets the entry's video URL, its raw photo as the
                                    // first frame, and its width and height.
                                    VideoPlayInfo playInfo = new VideoPlayInfo();
                                    playInfo.mVideoPath = mediaItems.get(position).video_url;
                                    playInfo.mFirstFramePath = mediaItems.get(position).raw_photo_url;
                                    playInfo.mVideoWidth = mediaItems.get(position).width;
                                    playInfo.mVideoHeight = mediaItems.get(position).height;
                                    ViewUtils.openVideoPlayer(getContext(), playInfo);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            mediaTitleText.setVisibility(GONE);
            mediaLayout.setVisibility(GONE);
        }
    }

    /**
     * Friend cards show the self group, which animates only at position 0, and hide the plain
     * title and group. Non-friend cards do the reverse with animation off. A null or empty list
     * hides all four views. The cast requires dating_field to hold an ArrayList at runtime.
     */
    private void bindDatingField(int position) {
        ArrayList<FriendFieldInfo> datingField = (ArrayList<FriendFieldInfo>) matchUserInfo.dating_field;
        if (datingField != null && datingField.size() > 0) {
            if (isFriend) {
                selfFriendFieldLayout.setVisibility(View.VISIBLE);
                selfFriendFieldGroup.setVisibility(View.VISIBLE);
                fieldTitleText.setVisibility(GONE);
                friendFieldGroup.setVisibility(GONE);
                selfFriendFieldGroup.setAnimateCommon(position == 0);
                selfFriendFieldGroup.setData(datingField);
            } else {
                fieldTitleText.setVisibility(VISIBLE);
                friendFieldGroup.setVisibility(View.VISIBLE);
                selfFriendFieldLayout.setVisibility(GONE);
                selfFriendFieldGroup.setVisibility(GONE);
                friendFieldGroup.setAnimateCommon(false);
                friendFieldGroup.setData(datingField);
            }
        } else {
            friendFieldGroup.setVisibility(GONE);
            selfFriendFieldGroup.setVisibility(GONE);
            fieldTitleText.setVisibility(GONE);
            selfFriendFieldLayout.setVisibility(GONE);
        }
    }

    /**
     * Hidden when there is no voice intro or its URL is empty. Otherwise the first media photo
     * becomes the player's avatar, and auto-play is decided before loading starts.
     */
    private void bindVoiceIntroduce(int position,ArrayList<MediaData> list) {
        final MatchOppSexInfo.VoiceIntroduce voiceIntroduce = matchUserInfo.voiceIntroduce;
        if (voiceIntroduce == null || TextUtils.isEmpty(voiceIntroduce.voice_url)) {
            voicePlayView.setVisibility(View.GONE);
        } else {
            voicePlayView.setVisibility(View.VISIBLE);
            if(list != null && list.size() > 0){
                voicePlayView.setAvatar(list.get(0).photo_url);
            }
            // Auto-play needs position 0, both CardGroupView flags, and a first media entry that
            // is absent or of type 1. For example, at position 0 with a type-2 first entry,
            // auto-play stays off and autoPlayFirstVideo starts the video instead.
            if(position == 0 && CardGroupView.touchEnabled && CardGroupView.cardVisible && (list == null || list.size() == 0 || list.get(0).type == 1)){
                voicePlayView.getMwPlayView().setAutoPlay(true);
            } else {
                voicePlayView.getMwPlayView().setAutoPlay(false);
            }
            loadVoiceAudio(voicePlayView.getMwPlayView(), voiceIntroduce.voice_url);
            // Replaces any earlier listener on each bind. A start pauses the avatar video and
            // sends stop then pause to the floating audio. A stop resumes floating audio only when
            // the avatar video is not playing.
            voicePlayView.getMwPlayView().setPlayStateListener(new MatchWavePlayView.PlayStateListener() {
                @Override
                public void onPlaybackChanged(boolean isPlaying) {
                    if(voicePlayView != null){
                        voiceWasPlaying = isPlaying;
                        if (isPlaying) {
                            // When the voice intro starts, the avatar video is paused and the
                            // floating audio is sent stop and then pause.
                            avatarView.pausePlayback();
                            AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.stop);
                            AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.pause);
                        } else {
                            if (!avatarWasPlaying) {
                                AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.resume);
                            }
                        }
                    }
                }

                @Override
                public void onPlaybackCompleted() {
                }
            });
        }
    }

    /**
     * Shows the loading state, then fetches the audio through the download cache into the user
     * record directory with an m4a extension. Success is shown only if a file really exists at the
     * returned path; a missing file or any error shows the fail state.
     */
    private void loadVoiceAudio(final MatchWavePlayView wavePlayView,String voiceUrl){
        wavePlayView.showLoadingState();
        FileDownloader.getInstance().downloadCached(voiceUrl, PathConfig.userRecordPath, "m4a", new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(final String path) {
                if (new File(path).exists()) {
                    wavePlayView.showSuccessState();
                    wavePlayView.setAudioPath(path);
                } else {
                    wavePlayView.showFailState();
                }
            }

            @Override
            public void onError(Exception e) {
                wavePlayView.showFailState();
            }
        });
    }

    /**
     * Inflating with a null parent means the XML root's layout_ attributes are not applied;
     * addView then gives the root this LinearLayout's default params. Every field used by the bind
     * methods is looked up here, before addView.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.match_card_item_top, null);
        countText = (TextView) view.findViewById(R.id.match_friend_field_count_text);
        tagGroup = (TagGroupView) view.findViewById(R.id.match_top_tag_group);
        tradeText = (TextView) view.findViewById(R.id.match_trade_title_text);
        moreLayout = (LinearLayout) view.findViewById(R.id.match_media_more_layout);
        userInfoView = (CardUserInfoView) view.findViewById(R.id.match_user_info_view);
        selfFriendFieldLayout = (LinearLayout) view.findViewById(R.id.match_self_friend_field_layout);
        selfFriendFieldGroup = (FriendFieldGroupView) view.findViewById(R.id.match_self_friend_field_group);
        fieldTitleText = (TextView) view.findViewById(R.id.match_friend_field_title_text);
        mediaTitleText = (TextView) view.findViewById(R.id.match_media_title_text);
        voicePlayView = (VoicePlayView) view.findViewById(R.id.match_voice_play_view);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.match_bottom_layout);
        topicTipText = (TextView) view.findViewById(R.id.match_topic_tip_text);
        avatarView = (UserAvatarView) view.findViewById(R.id.match_avatar_media_view);
        View bottomView = view.findViewById(R.id.match_top_empty_view);
        // isLargeScreen picks one of two size sets for the avatar view and the empty spacer below
        // it, each converted through scaleToScreenWidth.
        if (ViewUtils.isLargeScreen(getContext())) {
            avatarView.getLayoutParams().width = ViewUtils.scaleToScreenWidth(540);
            avatarView.getLayoutParams().height = ViewUtils.scaleToScreenWidth(720);
            ((LinearLayout.LayoutParams)bottomView.getLayoutParams()).height = ViewUtils.scaleToScreenWidth(652);
        } else {
            avatarView.getLayoutParams().width = ViewUtils.scaleToScreenWidth(442);
            avatarView.getLayoutParams().height = ViewUtils.scaleToScreenWidth(590);
            ((LinearLayout.LayoutParams)bottomView.getLayoutParams()).height = ViewUtils.scaleToScreenWidth(518);
        }
        friendFieldGroup = (FriendFieldGroupView) view.findViewById(R.id.match_friend_field_group);
        dynamicTitleText = (TextView) view.findViewById(R.id.match_dynamic_title_text);
        onlineText = (TextView) view.findViewById(R.id.match_online_text);
        commonTagText = (TextView) view.findViewById(R.id.match_common_tag_text);
        dynamicCountText = (TextView) view.findViewById(R.id.match_dynamic_count_text);
        moodNameText = (TextView) view.findViewById(R.id.match_mood_text);
        moodImage = (ImageView) view.findViewById(R.id.match_mood_img);
        dynamicLayout = (LinearLayout) view.findViewById(R.id.match_dynamic_layout);
        commonTagLayout = (LinearLayout) view.findViewById(R.id.match_common_tag_layout);
        onlineLayout = (LinearLayout) view.findViewById(R.id.match_online_layout);
        moodLayout = (LinearLayout) view.findViewById(R.id.match_mood_layout);
        tradeLayout = (LinearLayout) view.findViewById(R.id.match_trade_layout);
        emotionLayout = (LinearLayout) view.findViewById(R.id.match_emotion_layout);
        constellationText = (TextView) view.findViewById(R.id.match_constellation_text);
        certLayout = (LinearLayout) view.findViewById(R.id.match_cert_layout);
        nameText = (TextView) view.findViewById(R.id.match_nickname_text);
        ageText = (TextView) view.findViewById(R.id.match_age_text);
        locationText = (TextView) view.findViewById(R.id.match_location_text);
        certCloseIcon = (ImageView) view.findViewById(R.id.match_cert_close_icon);
        vipIcon = (ImageView) view.findViewById(R.id.match_vip_icon);
        sexIcon = (ImageView) view.findViewById(R.id.match_sex_icon);
        mediaLayout = (LinearLayout) view.findViewById(R.id.match_media_images_layout);
        addView(view);
    }

    /**
     * Stores the position and, for friend cards, updates the count label. For example, two common
     * fields at position 1 with the player shown give the longer greeting; the same count at
     * position 0 gives the short label; zero gives the plain label. Needs matchUserInfo, so
     * bindUserInfo must have run.
     */
    public void refreshContent(int position,int friendFieldCount, boolean isPlayerShown) {
        cardPosition = position;
        int commonFieldCount = matchUserInfo.common_dating_field_count;
        if (isFriend) {
            if (commonFieldCount > 0) {
                if(position > 0 && isPlayerShown){
                    countText.setText(commonFieldCount + "个共同交友引力，打个招呼吧");
                } else {
                    countText.setText(commonFieldCount + "个共同交友引力");
                }
            } else {
                countText.setText("交友引力");
            }
            // When friendFieldCount is 0 and the self group is on screen, its field states are
            // refreshed.
            if (friendFieldCount == 0){
                if (selfFriendFieldGroup.isShown()) {
                    selfFriendFieldGroup.updateFieldStates();
                }
            }
        }
        // friendFieldCount is what gets passed as the position argument, so voice auto-play and
        // video auto-play can only trigger when it is 0.
        bindVoiceIntroduce(friendFieldCount, matchUserInfo.media_images);
        autoPlayFirstVideo(friendFieldCount, matchUserInfo.media_images);
    }

    /**
     * The "more" click handler reads this view's scroll offset, so this must be set before that
     * click can happen.
     */
    public void setRecyclerView(LoadMoreRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Binds only when no user is stored yet, or the stored user lacks userId or nickName. Once a
     * user with both has been bound, later calls return without changes and ignore the new data
     * and position.
     */
    public void bindUserInfo(MatchOppSexInfo.MatchUserInfo matchUserInfo, int position) {

        // Already bound to a complete user: keep the current content
        if(this.matchUserInfo == null || (TextUtils.isEmpty(this.matchUserInfo.userId) || TextUtils.isEmpty(this.matchUserInfo.nickName))){
            this.matchUserInfo = matchUserInfo;
            // Avatar media: if media_images is non-empty, only a first entry with is_icon == 1 is
            // used, and any other first entry leaves this list empty. With no media, a cartoon
            // icon is used when intercalate.show_ct_icon == 1 (an empty URL if cartoonIcon is
            // null); otherwise a non-empty avatarUrl is used.
            final ArrayList<MediaData> mediaList = new ArrayList<>();
            ArrayList<MediaData> media_images = matchUserInfo.media_images;
            if (media_images != null && media_images.size() > 0) {
                MediaData firstMedia = matchUserInfo.media_images.get(0);
                if (firstMedia.is_icon == 1) {
                    mediaList.add(firstMedia);
                }
            } else {
                MineInfo.Intercalate intercalate = matchUserInfo.intercalate;
                if (intercalate != null && intercalate.show_ct_icon == 1) {
                    MineInfo.CartoonInfo cartoonIcon = matchUserInfo.cartoonIcon;
                    String cartoonUrl = cartoonIcon != null ? cartoonIcon.url : "";
                    MediaData media = new MediaData();
                    media.type = 1;
                    media.photo_url = cartoonUrl;
                    mediaList.add(media);
                } else {
                    String avatarUrl = matchUserInfo.avatarUrl;
                    if (avatarUrl != null && avatarUrl.length() > 0) {
                        MediaData media = new MediaData();
                        media.type = 1;
                        media.photo_url = matchUserInfo.avatarUrl;
                        mediaList.add(media);
                    }
                }
            }
            // The large avatar and its listener are set only for positions 0 to 2 with a non-empty
            // list, so cards further back skip media loading here.
            if (mediaList.size() > 0 && position < 3) {
                avatarView.showMedia(mediaList.get(0), position);

                avatarView.setOnViewClickListener(new UserAvatarView.OnAvatarListener() {
                    @Override
                    public void onPlayChanged(boolean isPlaying) {
                        if (voicePlayView != null) {
                            avatarWasPlaying = isPlaying;
                            if (isPlaying) {
                                voicePlayView.getMwPlayView().stopPlayback();
                                AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.stop);
                                AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.pause);
                            } else {
                                if (!voiceWasPlaying) {
                                    AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.resume);
                                }
                            }
                        }
                    }

                    @Override
                    public void onMediaClick() {
                        if (isFriend) {
                            StatHelper.onEventRes(getContext(), R.string.stat_match_friend_look_photo);
                        } else {
                            StatHelper.onEventRes(getContext(), R.string.stat_match_look_photo);
                        }
                        MediaBrowserActivity.openMedia(getContext(), mediaList, 0);
                    }

                    @Override
                    public void onVideoStop() {
                        if (isFriend) {
                            StatHelper.onEventRes(getContext(), R.string.stat_match_friend_look_photo);
                        } else {
                            StatHelper.onEventRes(getContext(), R.string.stat_match_look_photo);
                        }
                        MediaBrowserActivity.openMedia(getContext(), mediaList, 0);
                    }
                });
            }
            // This may be null; every bind method below checks for null before use.
            final ArrayList<MediaData> list = matchUserInfo.media_images;

            // toMineInfo runs after the other binds and before the checks below, so hasExtraInfo
            // already reflects the eight profile fields when pets, signature, topics and tags are
            // examined.
            bindBasicInfo(position);
            bindVoiceIntroduce(position, list);
            bindMediaList(list);
            bindDatingField(position);
            MineInfo mineInfo = toMineInfo(matchUserInfo);
            userInfoView.setData(mineInfo);
            ArrayList<EditPetList> petInfo = matchUserInfo.pet_info;
            String signature = matchUserInfo.signature;
            // Pets or a signature count as extra info for friend and non-friend cards alike.
            if((petInfo != null && petInfo.size() > 0) || !TextUtils.isEmpty(signature)){
                hasExtraInfo = true;
            }
            List<HotChatTopic> topicList = matchUserInfo.topic;
            if(!hasExtraInfo && topicList != null && topicList.size() > 0){
                hasExtraInfo = true;
            }
            // Tag groups count only when at least one group has a non-empty sub_tag_list; the loop
            // stops at the first hit. For example, a my group whose first entry has no sub-tags
            // but whose second has two sets the flag on the second pass.
            if(!hasExtraInfo) {
                MineTagList userTags = matchUserInfo.user_tags;
                if (userTags != null && userTags.my != null && userTags.my.size() > 0) {
                    for (int i = 0; i < userTags.my.size(); i++) {
                        ArrayList<MineTagInfo> subList = userTags.my.get(i).sub_tag_list;
                        if (subList != null && subList.size() > 0) {
                            hasExtraInfo = true;
                            break;
                        }
                    }
                }
            }
            // The my_interests groups are checked the same way, only if nothing earlier set the
            // flag.
            if(!hasExtraInfo) {
                MineTagList userTags = matchUserInfo.user_tags;
                if (userTags != null && userTags.my_interests != null && userTags.my_interests.size() > 0) {
                    for (int i = 0; i < userTags.my_interests.size(); i++) {
                        ArrayList<MineTagInfo> subList = userTags.my_interests.get(i).sub_tag_list;
                        if (subList != null && subList.size() > 0) {
                            hasExtraInfo = true;
                            break;
                        }
                    }
                }
            }
            if(hasExtraInfo){
                topicTipText.setVisibility(View.VISIBLE);
            } else {
                topicTipText.setVisibility(View.GONE);
            }

            moreLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more click is forwarded only when the recycler's scroll offset is at
                    // most a scaled threshold, so a scrolled-down list ignores the tap.
                    int scrollY = recyclerView.getScrollY();
                    if(scrollY <= ViewUtils.scaleToScreenWidth(50)){
                        if(clickListener != null){
                            clickListener.onMoreClick();
                        }
                    }

                }
            });

        }


    }

    /**
     * Delegates to userInfoView, which owns the expanded or collapsed state.
     */
    public void collapseUserInfo() {
        userInfoView.collapse();
    }

    /**
     * The listener goes straight to userInfoView; this class keeps no reference to it.
     */
    public void setExpandListener(CardUserInfoView.ExpandListener listener) {
        userInfoView.setExpandListener(listener);
    }

    /**
     * Read during binding and in the click handlers, so it should be set before bindUserInfo for
     * the layouts and the toMineInfo field choice to match.
     */
    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * May be null or replaced at any time; each handler reads the current value when the click
     * happens.
     */
    public void setOnMatchClickListener(CardItemView.MatchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only toggles visibility; the title text itself comes from bindBasicInfo.
     */
    public void setDynamicTitleVisible(boolean isShown){
        if(isShown){
            dynamicTitleText.setVisibility(VISIBLE);
        } else {
            dynamicTitleText.setVisibility(GONE);
        }
    }

}
