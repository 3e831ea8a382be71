/*
 * Fills a profile header with one user's public data: the avatar, nickname, age, sex, badges,
 * location, mood, tags, voice intro, media tiles, dating fields and section titles. The caller
 * passes a MineInfo to setData. setData fills the header fields at once, sets the shared state
 * (userId, isFriend, pronoun) and posts setImageData with a 350 ms delay to fill the heavier
 * sections. The avatar video and the voice intro each pause the other and tell AudioFloatManager
 * about the change. Click listeners pass events to the CardItemView.MatchClickListener set by the
 * caller.
 */
package com.elnenor.socialitylib.mine.view;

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

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;

import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import app.stat.StatHelper;

import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.MineTagInfo;
import com.elnenor.socialitylib.bean.mine.MineTagList;
import com.elnenor.socialitylib.bean.mine.TradeInfo;
import com.elnenor.socialitylib.bean.mine.VoiceInfo;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.floatview.AudioFloatManager;
import com.elnenor.socialitylib.floatview.LifecycleState;
import com.elnenor.socialitylib.toolspage.MediaBrowserActivity;
import com.elnenor.socialitylib.ui.widget.AvatarItemView;
import com.elnenor.socialitylib.ui.widget.FriendFieldGroupView;
import com.elnenor.socialitylib.ui.widget.MatchWavePlayView;
import com.elnenor.socialitylib.ui.widget.TagGroupView;
import com.elnenor.socialitylib.ui.widget.UserAvatarView;
import com.elnenor.socialitylib.ui.widget.VoicePlayView;
import com.elnenor.socialitylib.ui.widget.cardgroupview.CardItemView;
import com.elnenor.socialitylib.ui.widget.cardgroupview.CardUserInfoView;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Works only after setData has run, because isSelfProfile, pronoun and isFriend are all set there.
 */
public class TaInfoTopView extends LinearLayout {

    private Context appContext;
    private TextView datingTipView;
    private TagGroupView tagGroupView;
    private TextView infoTextView;
    private LinearLayout infoLayout;
    private CardUserInfoView userInfoView;
    private FriendFieldGroupView commonDatingFieldGroup;
    private FriendFieldGroupView datingFieldGroup;
    private LinearLayout commonDatingFieldLayout;
    private TextView datingFieldTitleView;
    private TextView showTitleView;
    public VoicePlayView voicePlayView;
    private RelativeLayout rootLayout;
    public UserAvatarView avatarView;
    private TextView profileTitleView;
    private LinearLayout moodLayout;
    private LinearLayout dynamicLayout;
    private LinearLayout commonTagLayout;
    private LinearLayout onlineLayout;
    private TextView moodNameView;
    private ImageView moodIcon;
    private TextView dynamicTitleView;
    private TextView dynamicCountView;
    private TextView commonTagView;
    private TextView onlineStatusView;
    private TextView constellationView;
    private LinearLayout authLayout;
    private LinearLayout emotionLayout;
    private LinearLayout tradeLayout;
    private TextView nicknameView;
    private TextView ageView;
    private TextView locationView;
    private ImageView authIcon;
    private ImageView vipIcon;
    private ImageView sexIcon;
    CardItemView.MatchClickListener matchClickListener;
    private LinearLayout mediaLayout;
    private TextView officialTextView;
    /**
     * Section titles are built with this prefix; setData changes it before the delayed
     * setImageData reads it.
     */
    String pronoun = "TA";
    private MineInfo mineInfo;
    /**
     * When true, the common dating-field tip keeps its default text and no animation; it is never
     * set here, so it stays false unless package code changes it.
     */
    boolean datingFieldHidden = false;
    private boolean relationFlag;
    private boolean isFriend;
    private String userId;
    /**
     * The two playing flags let each player's stop handler tell whether the other is still playing
     * before it resumes the floating audio.
     */
    private boolean isVoicePlaying = false;
    private boolean isAvatarPlaying = false;
    /**
     * Only ever set to true here, and it decides whether the profile title shows.
     */
    private boolean hasProfileInfo = false;
    /**
     * Holds the media tiles added to mediaLayout, so a later setImageData call can remove them
     * before it adds new ones.
     */
    private ArrayList<AvatarItemView> mediaItemViews = new ArrayList<>();

    public TaInfoTopView(Context context) {
        this(context, null);
    }

    public TaInfoTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaInfoTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appContext = context;
        initView(context);
    }

    /**
     * When isFriend is false the same object comes back. Otherwise a new MineInfo is built that
     * holds only pet, signature, user_tags and topic. These are the same list and object
     * references, not copies.
     */
    private MineInfo copyPublicInfo(MineInfo mineInfo) {
        if (!isFriend) {
            return mineInfo;
        }
        MineInfo tempInfo = new MineInfo();
        MineBaseInfo baseInfo = new MineBaseInfo();
        tempInfo.user_info = baseInfo;
        baseInfo.pet = mineInfo.user_info.pet;
        baseInfo.signature = mineInfo.user_info.signature;
        tempInfo.user_tags = mineInfo.user_tags;
        tempInfo.topic = mineInfo.topic;
        return tempInfo;
    }

    /**
     * Shows the loading state, then fetches the voice file into PathConfig.userRecordPath with an
     * m4a extension through the downloader's cache. On success the file must exist on disk before
     * the player gets its path; a missing file and a download error both end in the fail state.
     */
    private void prepareVoicePlay(MatchWavePlayView playView, String voiceUrl) {
        playView.showLoadingState();
        FileDownloader.getInstance().downloadCached(voiceUrl, PathConfig.userRecordPath, "m4a", new
                FileDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        File file = new File(filePath);
                        // The callback returns a path, but the file is checked again before
                        // playback so that the player never gets a path with no file.
                        if (file.exists()) {
                            playView.showSuccessState();
                            playView.setAudioPath(filePath);
                        } else {
                            playView.showFailState();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        playView.showFailState();
                    }
                });
    }

    /**
     * Inflates the layout with a null root, so the XML root's layout attributes are dropped and
     * addView gives the group default LinearLayout params. All child views are found here once,
     * and every later method relies on them.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        View group = LayoutInflater.from(context).inflate(ResourceIds.taInfoTopLayout, null);
        datingTipView = group.findViewById(IdRes2.datingTip);
        tagGroupView = group.findViewById(IdRes2.tagGroup);
        infoTextView = group.findViewById(IdRes2.infoText);
        infoLayout = group.findViewById(IdRes2.infoLayout);
        userInfoView = group.findViewById(IdRes2.userInfo);
        commonDatingFieldLayout = group.findViewById(IdRes2.commonDatingFieldLayout);
        commonDatingFieldGroup = group.findViewById(IdRes2.commonDatingFieldGroup);
        datingFieldTitleView = group.findViewById(IdRes2.datingFieldTitle);
        showTitleView = group.findViewById(IdRes2.showTitle);
        voicePlayView = group.findViewById(IdRes2.voicePlay);
        rootLayout = group.findViewById(IdRes2.rootLayout);
        profileTitleView = group.findViewById(IdRes2.profileTitle);
        avatarView = group.findViewById(IdRes2.avatar);
        // Both branches give roughly a 3:4 box scaled to the screen width, e.g. 540x720 on large
        // screens and 442x590 elsewhere.
        if (ViewUtils.isLargeScreen(getContext())) {
            avatarView.getLayoutParams().width = ViewUtils.scaleToScreenWidth(540);
            avatarView.getLayoutParams().height = ViewUtils.scaleToScreenWidth(720);
        } else {
            avatarView.getLayoutParams().width = ViewUtils.scaleToScreenWidth(442);
            avatarView.getLayoutParams().height = ViewUtils.scaleToScreenWidth(590);
        }
        datingFieldGroup = group.findViewById(IdRes2.datingFieldGroup);
        dynamicTitleView = group.findViewById(IdRes2.dynamicTitle);
        onlineStatusView = group.findViewById(IdRes2.onlineStatus);
        commonTagView = group.findViewById(IdRes2.commonTag);
        dynamicCountView = group.findViewById(IdRes2.dynamicCount);
        moodNameView = group.findViewById(IdRes2.moodName);
        moodIcon = group.findViewById(IdRes2.moodIcon);
        dynamicLayout = group.findViewById(IdRes2.dynamicLayout);
        commonTagLayout = group.findViewById(IdRes2.commonTagLayout);
        onlineLayout = group.findViewById(IdRes2.onlineLayout);
        moodLayout = group.findViewById(IdRes2.moodLayout);
        tradeLayout = group.findViewById(IdRes2.tradeLayout);
        emotionLayout = group.findViewById(IdRes2.emotionLayout);
        constellationView = group.findViewById(IdRes2.constellation);
        authLayout = group.findViewById(IdRes2.authLayout);
        nicknameView = group.findViewById(IdRes2.nickname);
        ageView = group.findViewById(IdRes2.age);
        locationView = group.findViewById(IdRes2.location);
        authIcon = group.findViewById(IdRes2.authIcon);
        vipIcon = group.findViewById(IdRes2.vipIcon);
        sexIcon = group.findViewById(IdRes2.sexIcon);
        mediaLayout = group.findViewById(IdRes2.mediaLayout);
        officialTextView = group.findViewById(IdRes2.officialText);
        addView(group);
    }

    /**
     * Needs userId, which setData sets first. Called before setData, it throws because userId is
     * null.
     */
    private boolean isSelfProfile() {
        return userId.equals(UserPrefs.getUserId(appContext));
    }

    /**
     * Runs from the delayed post in setData, so it returns early if the activity is gone. Sections
     * are filled in this order: dating fields, voice intro, media tiles, dynamic title, user info
     * card, profile title.
     */
    private void setImageData(final MineInfo info) {
        if (!ViewUtils.isActivityAlive(appContext)) {
            return;
        }
        // The dating-field groups show only when the list has items; an empty or null list hides
        // both groups and their titles.
        final ArrayList<FriendFieldInfo> fields = info.dating_field;
        if (fields != null && fields.size() > 0) {
            // When isFriend is true the common-field group shows and the plain group hides. When
            // it is false this is reversed, and the plain group never animates.
            if (isFriend) {
                //共同字段
                commonDatingFieldLayout.setVisibility(VISIBLE);
                commonDatingFieldGroup.setVisibility(VISIBLE);

                datingFieldTitleView.setVisibility(GONE);
                datingFieldGroup.setVisibility(GONE);
                // Reads the stored mineInfo, which setData assigns before posting. For example, a
                // count of 3 on someone else's profile animates the group and shows the count
                // before the label.
                if (mineInfo.common_dating_field_count > 0 && !isSelfProfile() && !datingFieldHidden) {//提示信息
                    commonDatingFieldGroup.setAnimateCommon(true);
                    // Reads mineInfo.match, so match must be non-null here. The longer text is
                    // shown only for an auto match where relation is not 2 and relationFlag is
                    // false.
                    if (mineInfo.match.autoMatch && mineInfo.relation != 2 && !relationFlag) {
                        datingTipView.setText(mineInfo.common_dating_field_count + "个共同交友引力，打个招呼吧");
                    } else {
                        datingTipView.setText(mineInfo.common_dating_field_count + "个共同交友引力");
                    }
                } else {
                    datingTipView.setText("交友引力");
                }
                commonDatingFieldGroup.setData(fields);
            } else {
                //交友引力
                datingFieldTitleView.setVisibility(VISIBLE);
                datingFieldGroup.setVisibility(VISIBLE);

                commonDatingFieldLayout.setVisibility(GONE);
                commonDatingFieldGroup.setVisibility(GONE);

                datingFieldGroup.setAnimateCommon(false);
                datingFieldGroup.setData(fields);
            }
        } else {
            datingFieldGroup.setVisibility(GONE);
            commonDatingFieldGroup.setVisibility(GONE);

            datingFieldTitleView.setVisibility(GONE);
            commonDatingFieldLayout.setVisibility(GONE);
        }

        // 个性展示media
        final ArrayList<MediaData> media = info.media_images;

        //语音
        final VoiceInfo voiceIntroduce = info.voiceIntroduce;
        // Needs a non-empty voice URL. The avatar in the voice player is the cartoon URL when
        // show_ct_icon is 1, otherwise the user icon, with the cartoon URL as fallback, or an
        // empty string when there is no cartoon.
        if (voiceIntroduce != null && !TextUtils.isEmpty(voiceIntroduce.voice_url)) {
            voicePlayView.setVisibility(VISIBLE);
            String ctUrl = info.cartoonIcon != null ? info.cartoonIcon.url : "";
            String avatarUrl;
            if (info.intercalate != null && info.intercalate.show_ct_icon == 1) {
                avatarUrl = info.cartoonIcon != null ? info.cartoonIcon.url : "";
            } else {
                avatarUrl = info.user_info.user_icon != null ? info.user_info.user_icon : ctUrl;
            }
            voicePlayView.setAvatar(avatarUrl);
            prepareVoicePlay(voicePlayView.getMwPlayView(), voiceIntroduce.voice_url);
            // When voice starts, the avatar video pauses and the floating audio gets stop and then
            // pause. When voice stops, the floating audio resumes only if the avatar is not
            // playing.
            voicePlayView.getMwPlayView().setPlayStateListener(new MatchWavePlayView.PlayStateListener() {
                @Override
                public void onPlaybackChanged(boolean isPlaying) {
                    if (voicePlayView != null) {
                        isVoicePlaying = isPlaying;
                        // getContext() is cast to Activity, so this view has to be inflated with
                        // an Activity context.
                        if (isPlaying) {
                            avatarView.pausePlayback();
                            AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.stop);
                            AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(), LifecycleState.pause);
                        } else {
                            if (!isAvatarPlaying) {
                                AudioFloatManager.getInstance().onLifecycleChanged((Activity) getContext(),
                                        LifecycleState.resume);
                            }
                        }
                    }
                }

                @Override
                public void onPlaybackCompleted() {

                }
            });
        } else {
            voicePlayView.setVisibility(GONE);
        }

        // 个性展示
        if (media != null && media.size() > 1) {
            mediaLayout.setVisibility(VISIBLE);
            showTitleView.setVisibility(VISIBLE);
            showTitleView.setText(pronoun + "的个性展示");

            final ArrayList<MediaData> mediaArrayList = new ArrayList<>();
            mediaArrayList.addAll(media);
            // Drops the leading icon item so it is not shown twice. For example, 7 items with an
            // icon first leave 6, and the loop below makes only 5 tiles.
            if (media.get(0).is_icon == 1) {
                mediaArrayList.remove(0);
            }
            // Removes the previous tiles first; without this, each call would add another row of
            // tiles.
            for (AvatarItemView oldItemView : mediaItemViews) {
                mediaLayout.removeView(oldItemView);
            }
            mediaItemViews.clear();
            // Capped at 5 tiles. The sizes are scaled from screen width: 112x150 with 6 on each
            // side.
            for (int i = 0; i < mediaArrayList.size() && i < 5; i++) {
                AvatarItemView mediaItemView = new AvatarItemView(appContext);
                mediaItemView.setBackgroundColor(Color.parseColor("#f0f0f0"));
                mediaItemView.setViewCorner(ViewUtils.scaleToScreenWidth(8));
                mediaItemView.setData(mediaArrayList.get(i));
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.height = ViewUtils.scaleToScreenWidth(150);
                params.width = ViewUtils.scaleToScreenWidth(112);
                params.setMargins(ViewUtils.scaleToScreenWidth(6), 0, ViewUtils.scaleToScreenWidth(6), 0);
                mediaLayout.addView(mediaItemView, params);
                mediaItemViews.add(mediaItemView);
            }

            if (mediaItemViews != null) {
                for (int i = 0; i < mediaItemViews.size(); i ++) {
                    final int index = i;
                    // Each listener captures its own final index into mediaArrayList, the list
                    // with the icon removed. Tile i therefore opens the item it shows.
                    mediaItemViews.get(i).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isFriend) {
                                StatHelper.onEventRes(appContext, StringRes2.eventMineMediaClick);
                            } else {
                                StatHelper.onEventRes(appContext, StringRes2.eventOtherMediaClick);
                            }
                            // Type 1 items open in the media browser at this index. Other types
                            // play as video, unless a voice call is active, in which case only a
                            // toast is shown.
                            if (mediaArrayList.get(index).type == 1) {
                                MediaBrowserActivity.openMedia(appContext, mediaArrayList, index);
                            } else {
                                if (VoiceCallManager.getInstance(appContext).isInCall()) {
                                    ToastUtils.showToast(appContext, getResources().getString(StringRes2.inCallTip), Toast.LENGTH_SHORT);
                                } else {
                                    VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
                                    videoPlayInfo.mVideoPath = mediaArrayList.get(index).video_url;
                                    videoPlayInfo.mFirstFramePath = mediaArrayList.get(index).raw_photo_url;
                                    videoPlayInfo.mVideoWidth = mediaArrayList.get(index).width;
                                    videoPlayInfo.mVideoHeight = mediaArrayList.get(index).height;
                                    ViewUtils.playVideo(appContext, videoPlayInfo);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            showTitleView.setVisibility(GONE);
            mediaLayout.setVisibility(GONE);
        }

        //动态展示
        final MineInfo.DynamicData dynamic = info.dynamic;
        // When dynamic is null neither view changes, so the text from an earlier call stays.
        if (dynamic != null) {
            final int dynamicCount = dynamic.dynamic_count;
            final ArrayList<MatchOppSexInfo.DynamicMedia> dynamicMedia = dynamic.dynamic_media;

            // The count text is always set. The title, e.g. the pronoun followed by the label and
            // "(12)", shows only when there is at least one dynamic media item.
            if (dynamicMedia != null && dynamicMedia.size() > 0) {
                dynamicTitleView.setVisibility(VISIBLE);
                dynamicTitleView.setText(pronoun + "发布的动态" + "(" + dynamicCount + ")");
                dynamicCountView.setText(dynamicCount + "个动态");
            } else {
                dynamicCountView.setText(dynamicCount + "个动态");
                dynamicTitleView.setVisibility(GONE);
            }
        }

        // For friends the card gets only the reduced copy from copyPublicInfo.
        userInfoView.setData(copyPublicInfo(info));

        ArrayList<EditPetList> list = info.user_info.pet;
        // && binds tighter than ||, so this is true when pets are non-empty or when the signature
        // is non-empty. Topics are checked only if both fail.
        if (list != null && list.size() > 0 || !TextUtils.isEmpty(info.user_info.signature)) {
            hasProfileInfo = true;
        } else {
            List<HotChatTopic> topics = info.topic;
            if (topics != null && topics.size() > 0) {
                hasProfileInfo = true;
            }
        }

        // The tag lists are searched only while nothing else has been found, and the loop stops at
        // the first category whose sub_tag_list is non-empty.
        if (!hasProfileInfo) {
            MineTagList tags = info.user_tags;
            if (tags != null) {
                ArrayList<MineCatInfo> myTagList = tags.my;
                if (myTagList != null && myTagList.size() > 0) {
                    out:
                    for (int i = 0; i < myTagList.size(); i ++) {
                        ArrayList<MineTagInfo> infos = myTagList.get(i).sub_tag_list;
                        if (infos != null && infos.size() > 0) {
                            hasProfileInfo = true;
                            break out;
                        }
                    }
                }
            }
        }
        // Same search as above, over my_interests.
        if (!hasProfileInfo) {
            MineTagList tags = info.user_tags;
            if (tags != null) {
                ArrayList<MineCatInfo> infos = tags.my_interests;
                if (infos != null && infos.size() > 0) {
                    out:
                    for (int i = 0; i < infos.size(); i ++) {
                        if (infos.get(i).sub_tag_list != null && infos.get(i).sub_tag_list.size() > 0) {
                            hasProfileInfo = true;
                            break out;
                        }
                    }
                }
            }

        }
        if (hasProfileInfo) {
            profileTitleView.setVisibility(VISIBLE);
            profileTitleView.setText(pronoun + "的资料");
        } else {
            profileTitleView.setVisibility(GONE);
        }
    }

    public void setDynamicTitleVisible(boolean visible) {
        if (visible) {
            dynamicTitleView.setVisibility(VISIBLE);
        } else {
            dynamicTitleView.setVisibility(GONE);
        }
    }

    /**
     * The entry point. It stores info, userId and isFriend and fills the header fields. It must
     * set pronoun before the delayed setImageData runs, since that method reads all of these.
     * info.user_info must be non-null here.
     */
    public void setData(final MineInfo info) {
        this.mineInfo = info;
        this.userId = info.user_info.user_id;
        // Every matchType except 1 counts as friend here. This overwrites any value set earlier
        // with setIsFriend.
        this.isFriend = info.matchType != 1; //匹配好友
        final ArrayList<MediaData> mediaArrayList = new ArrayList<>();
        ArrayList<MediaData> medias = info.media_images;
        // When media exist, the avatar shows the first item only if is_icon is 1; otherwise the
        // avatar gets no media and no click listener. With no media, a one-item photo list is
        // built from the cartoon icon, or from the user icon when that is non-empty.
        if (medias != null && medias.size() > 0) {
            MediaData mediaData = info.media_images.get(0);
            if (mediaData.is_icon == 1) {
                mediaArrayList.add(mediaData);
            }
        } else {
            if (info.intercalate != null && info.intercalate.show_ct_icon == 1) {
                String ctUrl = info.cartoonIcon != null ? info.cartoonIcon.url : "";
                MediaData mediaData = new MediaData();
                mediaData.type = 1;
                mediaData.photo_url = ctUrl;
                mediaArrayList.add(mediaData);
            } else {
                if (info.user_info != null && !TextUtils.isEmpty(info.user_info.user_icon)) {
                    MediaData mediaData = new MediaData();
                    mediaData.type = 1;
                    mediaData.photo_url = info.user_info.user_icon;
                    mediaArrayList.add(mediaData);
                }
            }

        }

        // The browser always opens the single-item list at index 0, both on a tap and when the
        // avatar video stops.
        if (mediaArrayList.size() > 0) {
            avatarView.showMedia(mediaArrayList.get(0), 0);
            avatarView.setOnViewClickListener(new UserAvatarView.OnAvatarListener() {
                @Override
                public void onMediaClick() {
                    MediaBrowserActivity.openMedia(appContext, mediaArrayList, 0);
                }

                @Override
                public void onVideoStop() {
                    MediaBrowserActivity.openMedia(appContext, mediaArrayList, 0);
                }

                // The mirror of the voice listener: when the avatar plays it stops the voice intro
                // and sends stop and then pause to the floating audio, and it resumes that audio
                // only when voice is idle. This cast needs an Activity context.
                @Override
                public void onPlayChanged(boolean isPlaying) {
                    if (voicePlayView != null) {
                        isAvatarPlaying = isPlaying;
                        if (isPlaying) {
                            voicePlayView.getMwPlayView().stopPlayback();
                            AudioFloatManager.getInstance().onLifecycleChanged((Activity) appContext,
                                    LifecycleState.stop);
                            AudioFloatManager.getInstance().onLifecycleChanged((Activity) appContext,
                                    LifecycleState.pause);
                        } else {
                            if (!isVoicePlaying) {
                                AudioFloatManager.getInstance().onLifecycleChanged((Activity) appContext,
                                        LifecycleState.resume);
                            }
                        }
                    }
                }
            });
        }

        //基本信息
        final MineBaseInfo baseinfo = info.user_info;
        // An age of 0 is taken as unknown and hides the view; otherwise the text is the age
        // followed by a unit and a separator.
        if (baseinfo != null && baseinfo.age != 0) {
            ageView.setVisibility(VISIBLE);
            ageView.setText(baseinfo.age + "岁·");
        } else {
            ageView.setVisibility(View.GONE);
        }

        sexIcon.setVisibility(VISIBLE);
        // Sex 1 gets the male icon and any other positive value the female icon. A value of 0 or
        // less makes the icon INVISIBLE, so it still keeps its space.
        if (baseinfo.sex > 0) {
            if (baseinfo.sex == 1) {
                sexIcon.setImageResource(DrawableIds.sexMaleIcon);
            } else {
                sexIcon.setImageResource(DrawableIds.sexFemaleIcon);
            }
        } else {
            sexIcon.setVisibility(INVISIBLE);
        }
        final String nickname = baseinfo.nickname;
        if (!TextUtils.isEmpty(nickname)) {
            nicknameView.setVisibility(VISIBLE);
            nicknameView.setText(nickname);
            nicknameView.setSelected(true);
        } else {
            nicknameView.setVisibility(INVISIBLE);
        }

        // authenticate_status is a string parsed as an int, so a non-numeric value throws
        // NumberFormatException. A value of 1 shows both the badge row and the small auth icon.
        if (Integer.parseInt(baseinfo.authenticate_status) == 1) {
            authLayout.setVisibility(VISIBLE);
            // Child 0 of authLayout must be an ImageView and child 1 a TextView; the emotion and
            // trade layouts below rely on the same layout.
            ImageView authIcon = (ImageView) authLayout.getChildAt(0);
            TextView authText = (TextView) authLayout.getChildAt(1);
            authIcon.setImageResource(DrawableIds.authBadgeIcon);
            authText.setText("真人头像认证");

            this.authIcon.setVisibility(VISIBLE);
            this.authIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (matchClickListener != null) {
                        matchClickListener.onFollowClick();
                    }
                }
            });
        } else {
            authLayout.setVisibility(GONE);
            this.authIcon.setVisibility(GONE);
        }
        // For friends the whole row holding authLayout is hidden, whatever the auth status.
        if (isFriend) {
            ((LinearLayout)authLayout.getParent()).setVisibility(GONE);
        }

//情感状态
        final String emotionStatus = info.user_info.emotion_name;
        if (!TextUtils.isEmpty(emotionStatus)) {
            emotionLayout.setVisibility(VISIBLE);
            ImageView emotionIcon = (ImageView) emotionLayout.getChildAt(0);
            TextView emotionText = (TextView) emotionLayout.getChildAt(1);
            emotionIcon.setImageResource(DrawableIds.emotionIcon);
            emotionText.setText(emotionStatus);
        } else {
            emotionLayout.setVisibility(GONE);
        }
//行业状态
        if (info.user_info.trade!=null) {
            TradeInfo tradeInfo = info.user_info.trade;
            final String tradeStatus = tradeInfo.trade_name;
            if (!TextUtils.isEmpty(tradeStatus)) {
                tradeLayout.setVisibility(VISIBLE);
                ImageView tradeIcon = (ImageView) tradeLayout.getChildAt(0);
                TextView tradeText = (TextView) tradeLayout.getChildAt(1);
                tradeIcon.setImageResource(DrawableIds.tradeIcon);
                tradeText.setText(tradeStatus);
            } else {
                tradeLayout.setVisibility(GONE);
            }
        }else {
            tradeLayout.setVisibility(GONE);
        }

        final String location = baseinfo.location_name;
        if (!TextUtils.isEmpty(location)) {
            locationView.setText(location + "·");
            locationView.setVisibility(VISIBLE);
        } else {
            locationView.setVisibility(GONE);
        }
        final String constellation = baseinfo.constellation;
        if (!TextUtils.isEmpty(constellation)) {
            constellationView.setText(constellation + "");
            constellationView.setVisibility(VISIBLE);
        } else {
            constellationView.setVisibility(GONE);
        }
        // is_vip 1 shows the badge and the VIP name color. The click listener is set in both cases
        // but only matters when the badge is visible.
        if (info.is_vip == 1) {
            vipIcon.setVisibility(VISIBLE);
            nicknameView.setTextColor(getResources().getColor(ColorRes2.vipNameColor));
        } else {
            vipIcon.setVisibility(GONE);
            nicknameView.setTextColor(getResources().getColor(ColorRes2.normalNameColor));
        }
        vipIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchClickListener != null) {
                    matchClickListener.onCommentClick();
                }
            }
        });
        // Must run before the delayed setImageData, which builds its titles from pronoun.
        if (isSelfProfile()) {
            pronoun = "我";
        } else {
            pronoun = "TA";
        }
        //共同标签
        if (!isSelfProfile() && info.user_tags!=null && info.user_tags.common_tag_count > 0) {
            commonTagLayout.setVisibility(VISIBLE);
            commonTagView.setText("共同标签 " + info.user_tags.common_tag_count);
        } else {
            commonTagLayout.setVisibility(GONE);
            tagGroupView.removeView(commonTagLayout);
        }

        //动态数
        if (info.dynamic != null && info.dynamic.dynamic_count > 0) {
            dynamicLayout.setVisibility(VISIBLE);
            dynamicLayout.setOnTouchListener(ViewUtils.createPressTouchListener(0.9f));
            dynamicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
                        if (matchClickListener != null) {
                            matchClickListener.onAvatarClick();
                        }
                    }
                }
            });
        } else {
            dynamicLayout.setVisibility(GONE);
            tagGroupView.removeView(dynamicLayout);
        }

        // The online chip stays only when the formatted text matches this exact string; any other
        // result hides and removes it.
        String onlineStatus = ViewUtils.formatActiveTime(info.login_time_difference);
        if (onlineStatus.equals("好巧，都在线")) {
            onlineStatusView.setText(ViewUtils.formatActiveTime(info.login_time_difference));
        } else {
            onlineLayout.setVisibility(GONE);
            tagGroupView.removeView(onlineLayout);
        }

//心情
        final MoodInfo moodInfo = info.mood;
        // Needs a non-empty mood URL. The icon is loaded through Glide with the view's context.
        if (moodInfo != null && !TextUtils.isEmpty(moodInfo.mood_url)) {
            moodLayout.setVisibility(VISIBLE);
            moodNameView.setText(moodInfo.mood_name);
            Glide.with(appContext).load(moodInfo.mood_url).into(moodIcon);
        } else {
            moodLayout.setVisibility(GONE);
            tagGroupView.removeView(moodLayout);
        }

        // Posted on userInfoView with a 350 ms delay, so that is the time the lower sections wait
        // to fill. setImageData checks the activity is still alive when it runs.
        userInfoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setImageData(info);
            }
        }, 350);

        // Runs last so it overrides the visibility set above. A non-empty official text hides
        // location, age, constellation, the sex icon and the auth icon.
        officialTextView.setText(baseinfo.official_text);
        if (!TextUtils.isEmpty(baseinfo.official_text)) {
            locationView.setVisibility(GONE);
            ageView.setVisibility(GONE);
            constellationView.setVisibility(GONE);
            sexIcon.setVisibility(GONE);
            authIcon.setVisibility(GONE);
        }
    }

    public void setExpandListener(CardUserInfoView.ExpandListener listener) {
        userInfoView.setExpandListener(listener);
    }

    /**
     * setData recomputes isFriend, so this only lasts if it is called after setData. Called before
     * the delayed setImageData runs, it also changes which dating group shows and what
     * copyPublicInfo returns.
     */
    public void setIsFriend(boolean friend) {
        isFriend = friend;
    }

    /**
     * The listener gets onFollowClick from the auth icon, onCommentClick from the VIP icon and
     * onAvatarClick from the dynamic chip. A null listener makes those taps do nothing.
     */
    public void setOnMatchClickListener(CardItemView.MatchClickListener listener) {
        matchClickListener = listener;
    }
}
