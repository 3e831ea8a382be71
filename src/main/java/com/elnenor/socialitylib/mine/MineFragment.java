/*
 * Shows the signed-in user's own profile page. initData first draws a cached MineInfo from
 * AppCache, then MineInfoPresenter is asked for the full set of sections and reports back through
 * the MineInfoView.Callback methods, chiefly showMineInfo, which also writes the result back to
 * the cache. showMineInfo spreads the data over the header, the detail rows, the tag lists, the
 * hot-chat topics and the voice block. The mineInfo field is the shared in-memory copy that click
 * handlers, onActivityResult and the authentication event change in place. Editing, certification
 * and voice recording happen on other screens and return through onActivityResult with request
 * codes 0, 1 and 2. After any of them, reportProfileData sends StatHelper a summary of which
 * profile fields are filled.
 */
package com.elnenor.socialitylib.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.socialitylib.R;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.chatmodel.ProfileAuthentication;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.MineTagList;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.bean.mine.VoiceInfo;
import com.elnenor.socialitylib.chat.download.FileDownloader;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.mine.presenter.MineInfoPresenter;
import com.elnenor.socialitylib.mine.presenter.MineInfoView;
import com.elnenor.socialitylib.mineedit.adapter.MineTagsAdapter;
import app.permission.PermissionHelper;
import app.router.ActivityRoutes;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import app.stat.StatHelper;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.AudioWavePlayView;
import com.elnenor.socialitylib.ui.widget.ScrollViewPager;
import app.dialog.ActivityRouter;
import app.dialog.UserPrefs;
import app.dialog.AppCache;
import app.dialog.DialogUtils;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.dialog.WalletLauncher;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 Page Fragment
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, MineInfoView.Callback {
    /**
     * Paged avatar and media viewer. Its auto-scroll is stopped when the page scrolls past half
     * its height, when the fragment pauses, and when voice editing starts.
     */
    private ScrollViewPager avatarPager;
    private TextView nameText;
    private ImageView identifyIcon;
    private ImageView vipIcon;
    private NestedScrollView scrollView;

    private TextView constellationTag;
    private TextView locationTag;
    private TextView sexAgeTag;
    private TextView levelTag;
    private TextView loginTimeText;

    private TextView likeHeartText;
    private TextView likeStarText;
    private TextView wantPopularText;

    private TextView vipLevelText;
    private TextView gradeText;
    private TextView cityText;
    private TextView constellationText;

    private TextView schoolText;
    private TextView educationText;
    private TextView bodyStampText;
    private TextView heightText;
    private TextView tradeText;

    private TextView salaryText;
    private TextView jobText;
    private TextView companyText;
    private TextView emotionalText;
    private TextView petText;
    private TextView signatureText;

    private RelativeLayout levelLayout;
    private RelativeLayout authenticateStateLayout;
    private ImageView authenticateIcon;
    private TextView authenticateStateText;
    private ImageView authenticateMoreIcon;
    private RelativeLayout voiceEmptyLayout;
    private RelativeLayout voiceLayout;
    private ImageView voiceEditButton;
    private AudioWavePlayView audioWavePlayView;

    private ImageView backButton;

    private RelativeLayout titleBarLayout;
    private ImageView moreButton;
    /**
     * A new popup is built on each tap of moreButton. It is kept in a field so the wallet, VIP and
     * setting branches of onClick can dismiss it.
     */
    private PopupWindow morePopup;

    private TextView editButton;

    /**
     * Latch for the scroll listener. stopAutoScroll runs once each time the page crosses below the
     * half-height threshold, not on every scroll event. Scrolling back above the threshold clears
     * the latch.
     */
    private boolean avatarScrolledAway = false;
    private RecyclerView myTagRecycler;
    private RecyclerView myInterestRecycler;

    /**
     * showTags clears and refills these lists in place and then calls notifyDataSetChanged on the
     * adapter that initData built around each list.
     */
    private ArrayList<MineCatInfo> myTags;
    private ArrayList<MineCatInfo> interestTags;
    private MineTagsAdapter myTagAdapter;
    private MineTagsAdapter interestAdapter;

    private MineInfoPresenter presenter;
    /**
     * Host activity, captured in onCreate and set to null in onDestroy. The download callback
     * checks it for null so results arriving after destruction are dropped.
     */
    private Context context;

    /**
     * The profile currently on screen, from the cache or the network. Handlers change its fields
     * directly, such as authenticate_status and voiceIntroduce, so later clicks and
     * reportProfileData see those changes.
     */
    private MineInfo mineInfo;

    private TextView myTagTitle;
    private TextView myInterestTitle;
    private TextView hotChatTitle;
    private LinearLayout hotChatContainer;
    /**
     * Overlay holding the edit tip. onClick hides it at the start of every click routed there.
     */
    private RelativeLayout editTipsLayout;
    private RelativeLayout editTipsContent;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so it exists before onViewCreated, which uses it for the adapters, the cache
        // read and the presenter.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters. Views must be found before listeners are bound, and the adapters created
        // in initData must exist before initRecyclerViews attaches them. The cached profile is
        // also drawn before the network request goes out, so the page has content while it waits.
        initViews(view);
        bindListeners();
        initData();
        initRecyclerViews();
        requestMineInfo();
        // Registered once per fragment instance and unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initViews(View view) {
        titleBarLayout = view.findViewById(R.id.mineTitleBar1);
        audioWavePlayView = view.findViewById(R.id.awWavePlay);
        audioWavePlayView.setComeFrom(1);
        titleBarLayout.setVisibility(View.VISIBLE);

        backButton = view.findViewById(R.id.ivBack);
        editButton = view.findViewById(R.id.editLayout);
        moreButton = view.findViewById(R.id.ivMineMore);
        scrollView = view.findViewById(R.id.scrollview);
        avatarPager = view.findViewById(R.id.vpAvatar);
        RelativeLayout.LayoutParams avatarLayoutParams = (RelativeLayout.LayoutParams) avatarPager.getLayoutParams();
        // Integer math, multiply first: a 1080 px screen width gives 1080 * 4 / 3 = 1440 px.
        avatarLayoutParams.height = ViewUtils.screenWidth * 4 / 3;
        avatarPager.setLayoutParams(avatarLayoutParams);
        avatarPager.setIndicator(R.drawable.shape_dot_check,
                R.drawable.shape_dot_uncheck, ViewUtils.scaleToScreenWidth(65), ViewUtils.scaleToScreenWidth(10));

        LinearLayout container = view.findViewById(R.id.llContainer);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.topMargin = ViewUtils.scaleToScreenWidth(914);
        container.setLayoutParams(layoutParams);

        nameText = view.findViewById(R.id.tvName);
        nameText.setSelected(true);
        identifyIcon = view.findViewById(R.id.ivIdentifyIcon);
        vipIcon = view.findViewById(R.id.ivVipLevelIcon);

        constellationTag = view.findViewById(R.id.tagConstellation);
        locationTag = view.findViewById(R.id.tagLocation);
        sexAgeTag = view.findViewById(R.id.tagSexAndAge);
        levelTag = view.findViewById(R.id.tagLevel);
        ViewUtils.tintBackground(levelTag, 0xFFECC731);

        likeHeartText = view.findViewById(R.id.tvLikeHeart);
        likeStarText = view.findViewById(R.id.tvLikeStar);
        wantPopularText = view.findViewById(R.id.tvWantPopular);
        // The more-likes entry is made visible only for the standard flavor; otherwise it keeps
        // the visibility the layout gives it. showMineInfo applies the same check to the
        // authentication row.
        if (ViewUtils.isStandardFlavor()) {
            wantPopularText.setVisibility(View.VISIBLE);
        }
        wantPopularText.setOnTouchListener(ViewUtils.createDefaultPressListener());

        cityText = view.findViewById(R.id.tvCity);
        constellationText = view.findViewById(R.id.tvConstellation);

        levelLayout = view.findViewById(R.id.levelLayout);
        levelLayout.setVisibility(View.VISIBLE);

        authenticateStateLayout = view.findViewById(R.id.authenticateStateLayout);
        authenticateIcon = view.findViewById(R.id.ivAuthenticateIcon);
        authenticateStateText = view.findViewById(R.id.tvAuthenticateState);
        authenticateMoreIcon = view.findViewById(R.id.ivAuthenticateMoreIcon);

        voiceEmptyLayout = view.findViewById(R.id.voiceEmptyLayout);
        // The empty voice placeholder starts visible. showMineInfo swaps it with voiceLayout once
        // it knows whether a voice intro exists.
        voiceEmptyLayout.setVisibility(View.VISIBLE);
        voiceLayout = view.findViewById(R.id.voiceLayout);
        voiceEditButton = view.findViewById(R.id.ivVoiceEdit);
        voiceEditButton.setVisibility(View.VISIBLE);

        vipLevelText = view.findViewById(R.id.tvLevel);
        gradeText = view.findViewById(R.id.tvGrade);

        schoolText = view.findViewById(R.id.tvSchool);
        educationText = view.findViewById(R.id.tvEducation);
        bodyStampText = view.findViewById(R.id.tvBodyStamp);
        heightText = view.findViewById(R.id.tvHeight);
        tradeText = view.findViewById(R.id.tvTrade);

        loginTimeText = view.findViewById(R.id.tvLoginTime);
        salaryText = view.findViewById(R.id.tvSalary);
        jobText = view.findViewById(R.id.tvJob);
        companyText = view.findViewById(R.id.tvCompany);
        emotionalText = view.findViewById(R.id.tvEmotional);
        petText = view.findViewById(R.id.tvPet);

        signatureText = view.findViewById(R.id.tvSignature);

        myTagTitle = view.findViewById(R.id.myTagTitle);
        myInterestTitle = view.findViewById(R.id.myInterestTitle);
        myTagRecycler = view.findViewById(R.id.myRecyclerview);
        // Nested scrolling is off for both lists so they move with the enclosing NestedScrollView
        // instead of scrolling on their own.
        myTagRecycler.setNestedScrollingEnabled(false);

        myInterestRecycler = view.findViewById(R.id.rv_my_interests);
        myInterestRecycler.setNestedScrollingEnabled(false);

        hotChatContainer = view.findViewById(R.id.hotChatTopicContainer);
        hotChatTitle = view.findViewById(R.id.hotChatTitle);

        editTipsLayout = view.findViewById(R.id.editTipsLayout);
        editTipsContent = view.findViewById(R.id.rlEditTips);

        // Called last because it uses editTipsLayout and editTipsContent, which are found just
        // above.
        showEditTips();
    }

    /**
     * 编辑提示动画
     */
    private void showEditTips() {
        // The flag is added as soon as the check passes, before the delayed show is posted. A
        // later check therefore sees it set even if the page is left during the 301 ms delay.
        if (UserPrefs.isHelpNotShown(context, "editMineFlag")) {
            UserPrefs.addHelpFlag(context, "editMineFlag");
            // Scales from 0 to full size on both axes, pivoting at 81% of the view's width and at
            // its top edge, so the tip grows out of that point.
            final ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
                    ScaleAnimation.RELATIVE_TO_SELF,
                    0.81f, ScaleAnimation.RELATIVE_TO_SELF,
                    0.0f);
            animation.setDuration(500);
            // An overshoot tension of 1.6 makes the tip grow slightly past full size and then
            // settle back.
            animation.setInterpolator(new OvershootInterpolator(1.6f));
            // The layout is made visible inside the delayed runnable, right before the animation
            // starts, so the tip never appears at full size first.
            editTipsContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editTipsLayout.setVisibility(View.VISIBLE);
                    editTipsContent.startAnimation(animation);
                }
            }, 301);
        }
    }

    public void bindListeners() {
        // Press listeners give touch feedback only. Clicks on every view bound here go to onClick,
        // which picks the action by comparing view identity.
        backButton.setOnTouchListener(ViewUtils.createPressListener(0.8f));
        moreButton.setOnTouchListener(ViewUtils.createPressListener(0.8f));
        editButton.setOnTouchListener(ViewUtils.createPressListener(0.8f));
        voiceEditButton.setOnTouchListener(ViewUtils.createPressListener(0.8f));

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        voiceEditButton.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        authenticateStateLayout.setOnClickListener(this);
        voiceEmptyLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        wantPopularText.setOnClickListener(this);
        editTipsLayout.setOnClickListener(this);

        /**
         * 滑动监听，滑动超过头像一半高度时停止轮播
         */
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Uses the pager's laid-out height. With a 1440 px pager, auto-scroll stops once
                // scrollY reaches 720.
                if (scrollY >= avatarPager.getHeight() / 2) {
                    if (!avatarScrolledAway) {
                        avatarScrolledAway = true;
                        avatarPager.stopAutoScroll();
                    }
                } else {
                    avatarScrolledAway = false;
                }
            }
        });
    }

    private void initData() {
        myTags = new ArrayList<>();
        interestTags = new ArrayList<>();

        myTagAdapter = new MineTagsAdapter(context, myTags);
        interestAdapter = new MineTagsAdapter(context, interestTags);
        interestAdapter.setLayoutMode(1);
        // The cast is unchecked. Drawing the cached copy here fills the page before
        // requestMineInfo's response arrives, and fromCache true skips the voice download for this
        // pass.
        mineInfo = (MineInfo) AppCache.getMineInfo(context);
        if (mineInfo != null) {
            showMineInfo(mineInfo, true);
        }
    }

    private void initRecyclerViews() {
        myInterestRecycler.setLayoutManager(new WrapperLinearLayoutManager(context));
        interestAdapter.setSpacing(8);
        myInterestRecycler.setAdapter(interestAdapter);

        myTagRecycler.setLayoutManager(new WrapperLinearLayoutManager(context));
        myTagAdapter.setSpacing(8);
        myTagRecycler.setAdapter(myTagAdapter);
    }

    /**
     * Builds a fresh presenter on each call and asks for the named sections. Results come back
     * through the MineInfoView.Callback methods this fragment implements, such as showMineInfo and
     * onError.
     */
    public void requestMineInfo() {
        presenter = new MineInfoPresenter(context);
        presenter.setView(this);
        ArrayList<String> portraitFullInfoList = new ArrayList<>();
        portraitFullInfoList.add("user_info");
        portraitFullInfoList.add("login_time_difference");
        portraitFullInfoList.add("vip");
        portraitFullInfoList.add("grade");
        portraitFullInfoList.add("popularity");
        portraitFullInfoList.add("media_images");
        portraitFullInfoList.add("user_tags");
        portraitFullInfoList.add("topic");
        portraitFullInfoList.add("match");
        portraitFullInfoList.add("displayConfig");
        portraitFullInfoList.add("voiceIntroduce");
        presenter.requestData(portraitFullInfoList);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover a pause that happens before initViews has found these views.
        if (avatarPager != null) {
            avatarPager.stopAutoScroll();
        }
        if (audioWavePlayView != null) {
            audioWavePlayView.reset();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onViewCreated. It unregisters from EventBus, releases the wave player and
        // destroys the presenter. Setting context to null last makes late download callbacks
        // return early.
        EventBus.getDefault().unregister(this);
        audioWavePlayView.release();
        // 清除glide内存缓存
        Glide.get(context).clearMemory();
        presenter.destroy();
        context = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return before the switch, so they also skip the stats
        // report.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request codes: 0 comes from the edit button's EDIT_MINE_INFO route, 1 from the camera
        // certification intent, and 2 from VOICE_RECORD in startRecordVoice.
        switch (requestCode) {
            case 0:
                // The edit screen returns a whole MineInfo. showMineInfo redraws and re-caches it,
                // and fromCache true avoids downloading the voice again.
                MineInfo info = (MineInfo) data.getSerializableExtra("MINEINFO");
                if (info == null) {
                    return;
                }
                showMineInfo(info, true);
                // The first media item's photo_url is stored as the user icon. This is the first
                // entry of the same list the avatar pager receives.
                if (info.media_images != null && info.media_images.size() > 0) {
                    UserPrefs.setUserIcon(context, info.media_images.get(0).photo_url);
                }
                break;

            case 1:
                // CERTIFY_SUCCESS 1 moves the local status to "2", so a later tap on the row shows
                // the in-progress toast instead of opening certification again. Value 2 only shows
                // a dialog and leaves the status alone. Any other value, including the default 0,
                // does nothing.
                int certify = data.getIntExtra("CERTIFY_SUCCESS", 0);
                if (certify == 1) {
                    DialogUtils.showNormalTipsDialog(context, scrollView);
                    mineInfo.user_info.authenticate_status = "2";
                    authenticateStateText.setText(R.string.mine_authenticate_ing);
                    authenticateMoreIcon.setVisibility(View.GONE);
                } else if (certify == 2) {
                    DialogUtils.showSimpleTipsDialog(context, scrollView);
                }
                break;

            case 2:
                // The layouts switch to the voice player even when the file is missing. The path
                // is handed to the player only if it is non-empty and exists on disk.
                String path = data.getStringExtra("VOICE_PATH");
                int voiceId = data.getIntExtra("VOICE_ID", 0);
                voiceLayout.setVisibility(View.VISIBLE);
                voiceEmptyLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    audioWavePlayView.setAudioPath(path);
                }

                // The local path is stored as voice_url. reportProfileData and the voice click
                // handler then treat the intro as present, so the next tap shows the re-record or
                // delete sheet.
                if (mineInfo.voiceIntroduce == null) {
                    mineInfo.voiceIntroduce = new VoiceInfo();
                }
                mineInfo.voiceIntroduce.voice_id = voiceId;
                mineInfo.voiceIntroduce.voice_url = path;
                break;
        }

        // Runs after every OK result, whatever the request code, so the stats reflect the mineInfo
        // changes made just above.
        reportProfileData();
    }

    /**
     * 上报用户信息相关的数据
     */
    private void reportProfileData() {
        // Each field becomes a filled or unfilled label, and a value counts as filled only when it
        // is non-empty and not the literal "0". Keys whose source is null or empty are left out
        // rather than sent. Nothing at all is reported when mineInfo is null.
        JSONObject jsonObject = new JSONObject();
        try {
            if (mineInfo != null) {
                MineBaseInfo info = mineInfo.user_info;
                // Only authenticate_status "1" reports yes, so "2" (in progress) and "3" both
                // report no. For the other fields, a stature of "170" is filled, while an empty
                // value, null or "0" is not.
                if (info != null) {
                    // 是否认证通过
                    jsonObject.put("identification_portrait", "1".equals(info.authenticate_status) ? "是" : "否");
                    // 是否填写身高
                    jsonObject.put("height", !TextUtils.isEmpty(info.stature) && !"0".equals(info.stature) ? "已填" : "未填");
                    // 是否填写身形
                    jsonObject.put("shape", !TextUtils.isEmpty(info.body_stamp_name) && !"0".equals(info.body_stamp_name) ? "已填" : "未填");
                    // 是否填写月收入
                    jsonObject.put("salary", !TextUtils.isEmpty(info.monthly_grade_name) && !"0".equals(info.monthly_grade_name) ? "已填" : "未填");
                    // 是否填写行业
                    jsonObject.put("industry", info.trade != null &&
                            !TextUtils.isEmpty(info.trade.trade_name) &&
                            !"0".equals(info.trade.trade_name) ? "已填" : "未填");
                    // 是否填写工作领域
                    jsonObject.put("working_area", info.jobs != null &&
                            !TextUtils.isEmpty(info.jobs.jobs_name) &&
                            !"0".equals(info.jobs.jobs_name) ? "已填" : "未填");
                    // 是否填写宠物
                    jsonObject.put("pet", info.pet != null &&
                            info.pet.size() > 0 ? "已填" : "未填");
                    // 是否填写教育
                    jsonObject.put("education", !TextUtils.isEmpty(info.edu_level) && !"0".equals(info.edu_level) ? "已填" : "未填");
                    // 是否填写学校
                    jsonObject.put("school", !TextUtils.isEmpty(info.school) && !"0".equals(info.school) ? "已填" : "未填");
                    // 是否填写情感状态
                    jsonObject.put("mood", !TextUtils.isEmpty(info.emotion_name) && !"0".equals(info.emotion_name) ? "已填" : "未填");
                    // 是否设置声音简介
                    jsonObject.put("voice_introduce", mineInfo.voiceIntroduce != null &&
                            !TextUtils.isEmpty(mineInfo.voiceIntroduce.voice_url) ? "有" : "无");
                }

                // 用户头像是图片还是视频
                if (mineInfo.media_images != null && mineInfo.media_images.size() > 0) {
                    // Only type 1 is reported as an image; every other type value is reported as a
                    // video.
                    jsonObject.put("portrait_type", mineInfo.media_images.get(0).type == 1 ? "图片" : "视频");
                }

                // 我的标签数量
                if (mineInfo.user_tags != null && mineInfo.user_tags.my != null && mineInfo.user_tags.my.size() > 0) {
                    // Group 0 of user_tags.my gives mytag, and group 1, when present, gives
                    // liketag, each as that group's sub-tag count. For example, groups with 3 and
                    // 5 sub tags send mytag 3 and liketag 5.
                    jsonObject.put("mytag", mineInfo.user_tags.my.get(0).sub_tag_list.size());
                    if (mineInfo.user_tags.my.size() > 1) {
                        jsonObject.put("liketag", mineInfo.user_tags.my.get(1).sub_tag_list.size());
                    }
                }
                // 我的兴趣数量
                if (mineInfo.user_tags != null && mineInfo.user_tags.my_interests != null) {
                    // Unlike mytag, habittag sums over every interest group. It is still sent, as
                    // 0, when the list is empty.
                    int sum = countSubTags(mineInfo.user_tags.my_interests);
                    jsonObject.put("habittag", sum);
                }
                // 我感兴趣的话题数量
                if (mineInfo.topic != null) {
                    // Counts topics, so an empty topic list is sent as 0 and a null one is left
                    // out.
                    jsonObject.put("favour_topic", mineInfo.topic.size());
                }
                // Sent only inside the mineInfo branch, after every key has been added.
                StatHelper.report(jsonObject);
            }
        } catch (JSONException e) {
            // A JSONException skips the rest of the try, including StatHelper.report, so no
            // partial report is sent.
            e.printStackTrace();
        }
    }

    /**
     * Sums sub-tag counts. An empty list gives 0. An entry with a null sub_tag_list counts as 0.
     */
    private int countSubTags(List<MineCatInfo> infos) {
        int sum = 0;
        for (MineCatInfo info : infos) {
            if (info.sub_tag_list != null) {
                sum += info.sub_tag_list.size();
            }
        }
        return sum;
    }

    private void downloadVoice(String url) {
        // Saves the voice under PathConfig.voicePath with the m4a extension. The success path
        // switches to the UI thread with runOnUiThread before touching the wave view.
        FileDownloader.getInstance().download(url, PathConfig.voicePath,
                "m4a", new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(final String voicePath) {
                        // A null context means onDestroy has already run, so the downloaded result
                        // is dropped.
                        if (context == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Existence is checked again, so a reported path with no file
                                // behind it leaves the player unchanged.
                                if (new File(voicePath).exists()) {
                                    audioWavePlayView.setAudioPath(voicePath);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * Shows or hides the whole row, which is the text view's direct parent, rather than the text
     * view. Null or empty text hides the row without clearing the old text. A text view with no
     * parent is left alone.
     */
    private void setTextOrHide(String text, TextView textView) {
        View parent = (View) textView.getParent();
        if (parent == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private void showHotChatTopics(List<HotChatTopic> topics) {
        // A null or empty topic list hides both the title and the container.
        if (topics == null || topics.size() <= 0) {
            hotChatTitle.setVisibility(View.GONE);
            hotChatContainer.setVisibility(View.GONE);
        } else {
            hotChatTitle.setVisibility(View.VISIBLE);
            hotChatContainer.setVisibility(View.VISIBLE);
            // Old rows are removed first, so the cached pass followed by the network pass does not
            // stack duplicate topics.
            hotChatContainer.removeAllViews();
            for (int i = 0; i < topics.size(); ++i) {
                // Each topic adds a white row 120 scaled units tall and then a 1-unit divider.
                // Three topics therefore add six children, and a divider follows the last row too.
                TextView topicTextView = new TextView(context);
                topicTextView.setTextColor(0xFF222222);
                topicTextView.setGravity(Gravity.CENTER_VERTICAL);
                topicTextView.setBackgroundColor(getResources().getColor(R.color.white));
                topicTextView.setPadding(ViewUtils.scaleToScreenWidth(32), 0, ViewUtils.scaleToScreenWidth(32), 0);
                topicTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                topicTextView.setText(topics.get(i).topic_content);
                LinearLayout.LayoutParams tvLayoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(120));
                hotChatContainer.addView(topicTextView, tvLayoutParams);

                View divider = new View(context);
                divider.setBackgroundColor(0xFFF0F0F0);
                LinearLayout.LayoutParams dividerLayoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleToScreenWidth(1));
                hotChatContainer.addView(divider, dividerLayoutParams);
            }
        }
    }

    private void showTags(MineTagList tagList) {
        // Groups with a null or empty sub-tag list are filtered out. When tagList.my is null or
        // empty, myTags keeps its earlier contents, so tags from the cached pass stay on screen.
        if (tagList != null) {
            if (tagList.my != null && tagList.my.size() > 0) {
                myTags.clear();
                for (MineCatInfo info : tagList.my) {
                    if (info.sub_tag_list != null && info.sub_tag_list.size() > 0) {
                        myTags.add(info);
                    }
                }
                myTagAdapter.notifyDataSetChanged();
            }

            if (tagList.my_interests != null && tagList.my_interests.size() > 0) {
                interestTags.clear();
                for (MineCatInfo info : tagList.my_interests) {
                    if (info.sub_tag_list != null && info.sub_tag_list.size() > 0) {
                        interestTags.add(info);
                    }
                }
                interestAdapter.notifyDataSetChanged();
            } else {
                myInterestTitle.setVisibility(View.GONE);
                myInterestRecycler.setVisibility(View.GONE);
            }
        }

        // Visibility is settled from the list sizes after both lists are updated. The early hide
        // of the interest section is undone here if interestTags still holds entries from an
        // earlier call.
        if (myTags.size() > 0) {
            myTagTitle.setVisibility(View.VISIBLE);
            myTagRecycler.setVisibility(View.VISIBLE);
        } else {
            myTagTitle.setVisibility(View.GONE);
            myTagRecycler.setVisibility(View.GONE);
        }

        if (interestTags.size() > 0) {
            myInterestTitle.setVisibility(View.VISIBLE);
            myInterestRecycler.setVisibility(View.VISIBLE);
        } else {
            myInterestTitle.setVisibility(View.GONE);
            myInterestRecycler.setVisibility(View.GONE);
        }
    }

    private void startRecordVoice() {
        // Asks for RECORD_AUDIO first, and a denial does nothing. On grant, a bitmap built from a
        // blurred capture of the screen is posted to the default EventBus. VOICE_RECORD then opens
        // with request code 2, so the result arrives in case 2 of onActivityResult.
        PermissionHelper.request(new String[]{Manifest.permission.RECORD_AUDIO}, context, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                StatHelper.onEventRes(context, R.string.社交模块_个人中心_我的个人信息页_我的信息页_录音编辑);
                EventBus.getDefault().post(ViewUtils.scaleBitmapKeepConfig(ViewUtils.captureBlurredScreen(context, 0x7F000000), 500));
                HashMap<String, Object> params = new HashMap<>();
                ActivityRouter.openForResult(context, ActivityRoutes.VOICE_RECORD, params, 2, 1);
            }

            @Override
            public void onDenied() {

            }
        });
    }


    private void goBack() {
        // Hands off to the activity's own back handling rather than removing this fragment
        // directly.
        getActivity().onBackPressed();
    }

    /**
     * Delivered on the main thread. It mirrors the "1" and "3" branches of showMineInfo and needs
     * mineInfo and user_info to be non-null. The new status is kept in memory only; the mine info cache
     * is not rewritten here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void profileAuthentication(ProfileAuthentication profileAuthentication) {
        if (profileAuthentication.isAuthentication()) {
            authenticateMoreIcon.setVisibility(View.GONE);
            authenticateIcon.setImageResource(R.drawable.authenticate_status_yes);
            identifyIcon.setVisibility(View.VISIBLE);
            authenticateStateText.setText(R.string.mine_authenticate_yes);
            mineInfo.user_info.authenticate_status = "1";
        } else {
            authenticateIcon.setImageResource(R.drawable.authenticate_status_no);
            authenticateStateText.setText(R.string.mine_authenticate_no);
            mineInfo.user_info.authenticate_status = "3";
        }
    }

    @Override
    public void showMineInfo(MineInfo info, boolean fromCache) {
        if (info == null) {
            return;
        }

        AppCache.saveMineInfo(context, info);
        mineInfo = info;
        // An empty or null media list leaves the pager showing whatever images it already has.
        if (info.media_images != null && info.media_images.size() > 0) {
            avatarPager.setImageUrl(info.media_images);
        }

        if (!TextUtils.isEmpty(info.login_time_difference)) {
            loginTimeText.setVisibility(View.VISIBLE);
            loginTimeText.setText(ViewUtils.formatActiveTime(info.login_time_difference));
        } else {
            loginTimeText.setVisibility(View.GONE);
        }

        // Grade 0 hides the level tag. Grade 5, for example, shows "LV5" on both the tag and the
        // level row.
        if (info.grade != 0) {
            levelTag.setVisibility(View.VISIBLE);
            levelTag.setText("LV" + info.grade);
            gradeText.setText("LV" + info.grade);
        } else {
            levelTag.setVisibility(View.GONE);
        }

        // VIP 0 hides the icon. Levels 1 to 3 pick a matching drawable. Any other non-zero level
        // shows the icon with whatever image it already has, while the text still reads "VIP"
        // followed by the number.
        if (info.vip != 0) {
            vipIcon.setVisibility(View.VISIBLE);
            vipLevelText.setText("VIP" + info.vip);
            switch (info.vip) {
                case 1:
                    vipIcon.setImageResource(R.drawable.vip_lv_1);
                    break;

                case 2:
                    vipIcon.setImageResource(R.drawable.vip_lv_2);
                    break;

                case 3:
                    vipIcon.setImageResource(R.drawable.vip_lv_3);
                    break;
            }
        } else {
            vipIcon.setVisibility(View.GONE);
        }

        if (info.user_info != null) {
            MineBaseInfo baseInfo = info.user_info;
            nameText.setText(baseInfo.nickname);

            // Sex 0 hides the sex and age tag. Age is the current calendar year minus
            // birthday_year, with no month or day adjustment, so it reads one year higher than the
            // true age until the birthday has passed in the current year.
            if (baseInfo.sex == 0) {
                sexAgeTag.setVisibility(View.GONE);
            } else {
                sexAgeTag.setVisibility(View.VISIBLE);
                int birthdayYear = Integer.parseInt(baseInfo.birthday_year);
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                int age = currentYear - birthdayYear;
                sexAgeTag.setText(String.valueOf(age));
                // Only sex 1 swaps in the male icon and the blue tint; other non-zero values keep
                // whatever drawable and tint the tag already has. setBounds is needed because
                // setCompoundDrawables draws using the drawable's own bounds.
                if (baseInfo.sex == 1) {
                    Drawable male = context.getResources().getDrawable(R.drawable.mine_male);
                    male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
                    sexAgeTag.setCompoundDrawables(male, null, null, null);
                    ViewUtils.tintBackground(sexAgeTag, 0xFF7C9BFF);
                }
            }

            // The detail row and the header tag both come from constellation, so an empty value
            // hides both. The location pair below works the same way.
            setTextOrHide(baseInfo.constellation, constellationText);
            if (TextUtils.isEmpty(baseInfo.constellation)) {
                constellationTag.setVisibility(View.GONE);
            } else {
                constellationTag.setVisibility(View.VISIBLE);
                constellationTag.setText(baseInfo.constellation);
            }

            setTextOrHide(baseInfo.location_name, cityText);
            if (TextUtils.isEmpty(baseInfo.location_name)) {
                locationTag.setVisibility(View.GONE);
            } else {
                locationTag.setVisibility(View.VISIBLE);
                locationTag.setText(baseInfo.location_name);
            }

            // The authentication row appears only for the standard flavor. A status other than
            // "1", "2" or "3" leaves the row's icon and text as they were.
            if (ViewUtils.isStandardFlavor()) {
                authenticateStateLayout.setVisibility(View.VISIBLE);
                // 1=认证通过，2=认证中，3=无认证或未通过
                if ("1".equals(baseInfo.authenticate_status)) {
                    authenticateMoreIcon.setVisibility(View.GONE);
                    authenticateIcon.setImageResource(R.drawable.authenticate_status_yes);
                    identifyIcon.setVisibility(View.VISIBLE);
                    authenticateStateText.setText(R.string.mine_authenticate_yes);
                } else if ("2".equals(baseInfo.authenticate_status)) {
                    authenticateMoreIcon.setVisibility(View.GONE);
                    authenticateIcon.setImageResource(R.drawable.authenticate_status_no);
                    authenticateStateText.setText(R.string.mine_authenticate_ing);
                } else if ("3".equals(baseInfo.authenticate_status)) {
                    authenticateIcon.setImageResource(R.drawable.authenticate_status_no);
                    authenticateStateText.setText(R.string.mine_authenticate_no);
                }
            }

            // A null jobs object hides the row through its parent, the same view setTextOrHide
            // would hide. The trade row below follows the same pattern.
            if (baseInfo.jobs != null) {
                setTextOrHide(baseInfo.jobs.jobs_name, jobText);
            } else {
                ((RelativeLayout) jobText.getParent()).setVisibility(View.GONE);
            }

            setTextOrHide(baseInfo.company, companyText);
            setTextOrHide(baseInfo.school, schoolText);

            // The unit is appended only when a value is present, so "170" becomes "170cm" and an
            // empty value becomes null, which hides the row.
            String stature = TextUtils.isEmpty(baseInfo.stature) ? null : baseInfo.stature + "cm";
            setTextOrHide(stature, heightText);
            setTextOrHide(baseInfo.monthly_grade_name, salaryText);
            setTextOrHide(baseInfo.body_stamp_name, bodyStampText);

            if (baseInfo.trade != null) {
                setTextOrHide(baseInfo.trade.trade_name, tradeText);
            } else {
                ((RelativeLayout) tradeText.getParent()).setVisibility(View.GONE);
            }

            setTextOrHide(baseInfo.edu_level, educationText);
            setTextOrHide(baseInfo.emotion_name, emotionalText);

            // Pet names are joined one per line with no trailing newline, so [cat, dog] becomes
            // "cat\ndog". A null or empty list hides the row.
            if (baseInfo.pet != null && baseInfo.pet.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < baseInfo.pet.size(); ++i) {
                    if (i == baseInfo.pet.size() - 1) {
                        builder.append(baseInfo.pet.get(i).pet_name);
                    } else {
                        builder.append(baseInfo.pet.get(i).pet_name).append("\n");
                    }
                }
                setTextOrHide(builder.toString(), petText);
            } else {
                ((RelativeLayout) petText.getParent()).setVisibility(View.GONE);
            }
            setTextOrHide(baseInfo.signature, signatureText);
        }

        // Null popularity hides both counters. Otherwise object_likes goes to the heart text and
        // friend_like to the star text.
        if (info.popularity == null) {
            likeHeartText.setVisibility(View.GONE);
            likeStarText.setVisibility(View.GONE);
        } else {
            likeHeartText.setVisibility(View.VISIBLE);
            likeStarText.setVisibility(View.VISIBLE);
            likeHeartText.setText(String.valueOf(info.popularity.object_likes));
            likeStarText.setText(String.valueOf(info.popularity.friend_like));
        }

        VoiceInfo voiceInfo = info.voiceIntroduce;
        // Only a network result (fromCache false) starts a download. The cached pass shows the
        // voice block without audio until the presenter responds.
        if (voiceInfo != null && !TextUtils.isEmpty(voiceInfo.voice_url)) {
            voiceEmptyLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
            if (!fromCache) {
                downloadVoice(voiceInfo.voice_url);
            }
        } else {
            voiceEmptyLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
        }

        // Tags and topics are drawn last, and each method handles a null section itself.
        showTags(info.user_tags);
        showHotChatTopics(info.topic);
    }

    @Override
    public void onVoiceDeleted() {
        // Presenter callback. Clearing voiceIntroduce makes the next tap on the voice button start
        // recording instead of showing the re-record and delete sheet.
        voiceLayout.setVisibility(View.GONE);
        voiceEmptyLayout.setVisibility(View.VISIBLE);
        mineInfo.voiceIntroduce = null;
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // Shows the message from the presenter as a short toast; errCode is not used.
        ToastUtils.show(context, errMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the edit tip, so the tip goes away at the first interaction with
        // any view that has a listener.
        editTipsContent.clearAnimation();
        editTipsLayout.setVisibility(View.GONE);

        // Fields are matched by identity. Rows inside the more popup are not stored in fields, so
        // they are matched by id further down.
        if (v == backButton) {
            goBack();
        }
        // 更多
        else if (v == moreButton) {
            // Focusable together with the key listener lets the Back key close the popup.
            morePopup = new PopupWindow(context);
            morePopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            morePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // 更多popupwindow
            View moreView = LayoutInflater.from(context).inflate(R.layout.view_mine_more_popupwindow, null);
            morePopup.setContentView(moreView);
            moreView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        morePopup.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            LinearLayout walletLayout = moreView.findViewById(R.id.walletLayout);
            LinearLayout vipLayout = moreView.findViewById(R.id.vipLayout);
            LinearLayout settingLayout = moreView.findViewById(R.id.settingLayout);
            // The popup rows also use this fragment as their click listener, so their clicks reach
            // the id-based branches below.
            settingLayout.setOnClickListener(this);
            settingLayout.setOnTouchListener(ViewUtils.createPressListener(0.8f));
            vipLayout.setOnClickListener(this);
            vipLayout.setOnTouchListener(ViewUtils.createPressListener(0.8f));
            walletLayout.setOnClickListener(this);
            walletLayout.setOnTouchListener(ViewUtils.createPressListener(0.8f));
            morePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            morePopup.setOutsideTouchable(false);
            morePopup.setFocusable(true);
            // 弹窗展示位置
            // y 方向加上状态栏高度
            morePopup.showAtLocation(moreButton, Gravity.TOP | Gravity.END, ViewUtils.scaleToScreenWidth(18), ViewUtils.scaleToScreenWidth(105) + ViewUtils.getStatusBarHeight(context));

        } else if (v.getId() == R.id.walletLayout) {
            // Each popup action dismisses the popup before logging its event and opening its
            // screen.
            if (morePopup != null) {
                morePopup.dismiss();
            }
            StatHelper.onEventRes(context, R.string.社交模块_个人中心_我的个人信息页_我的信息页_打开钱包);
            WalletLauncher.openWallet(context, UserPrefs.getUserId(context));
        } else if (v.getId() == R.id.vipLayout) {
            if (morePopup != null) {
                morePopup.dismiss();
            }
            StatHelper.onEventRes(context, R.string.社交模块_个人中心_我的个人信息页_我的信息页_打开等级);
            ActivityRouter.open(context, ActivityRoutes.VIP_LEVEL, null);
        } else if (v.getId() == R.id.settingLayout) {
            if (morePopup != null) {
                morePopup.dismiss();
            }
            StatHelper.onEventRes(context, R.string.社交模块_个人中心_我的个人信息页_我的信息页_打开设置);
            ActivityRouter.open(context, ActivityRoutes.SETTING, null);
        }
        // 修改个人信息
        else if (v == editButton) {
            // The current mineInfo goes to the editor under "MINEINFO", the same key case 0 of
            // onActivityResult reads back.
            StatHelper.onEventRes(context, R.string.社交模块_个人中心_我的个人信息页_我的信息页_编辑个人资料);
            HashMap<String, Object> params = new HashMap<>();
            params.put("MINEINFO", mineInfo);
            ActivityRouter.openForResult(context, ActivityRoutes.EDIT_MINE_INFO, params, 0);
        }
        // vip等级
        else if (v == levelLayout) {
            StatHelper.onEventRes(context, R.string.社交模块_个人中心_我的个人信息页_我的信息页_打开等级);
            ActivityRouter.open(context, ActivityRoutes.VIP_LEVEL, null);
        }
        // 头像认证
        else if (v == authenticateStateLayout) {
            StatHelper.onEventRes(context, R.string.社交模块_个人中心_我的个人信息页_我的信息页_打开头像认证);
            // Status "2" blocks a new attempt with a toast. Status "3" opens the explanation
            // dialog, whose confirm path asks for CAMERA and starts certification with request
            // code 1. Status "1", or any other value, does nothing beyond the stat event.
            if ("2".equals(mineInfo.user_info.authenticate_status)) {
                ToastUtils.show(context, "认证中, 不可重复认证", Toast.LENGTH_SHORT);
            } else if ("3".equals(mineInfo.user_info.authenticate_status)) {
                DialogUtils.showIdentifyDialog(context, v, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StatHelper.onEventRes(context, R.string.社交模块_个人中心_头像认证页_认证说明页_马上配合);
                        PermissionHelper.request(new String[]{Manifest.permission.CAMERA}, context, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent();
                                // An implicit intent whose action is prefixed with the host app's
                                // package name. It uses request code 1, so the result lands in
                                // case 1 of onActivityResult.
                                intent.setAction(context.getApplicationInfo().packageName + ".sociality.action.certify");
                                startActivityForResult(intent, 1);
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatHelper.onEventRes(context, R.string.社交模块_个人中心_头像认证页_认证说明页_之后再说);
                    }
                });
            }
        }
        // 声音简介
        else if (v == voiceEmptyLayout || v == voiceEditButton) {
            // Auto-scroll stops before either the recorder or the bottom sheet opens.
            if (avatarPager != null) {
                avatarPager.stopAutoScroll();
            }
            // With no stored voice url the recorder opens directly; otherwise a bottom sheet
            // offers re-record or delete.
            if (mineInfo == null || mineInfo.voiceIntroduce == null
                    || TextUtils.isEmpty(mineInfo.voiceIntroduce.voice_url)) {
                startRecordVoice();
            } else {
                final BottomMenuPopup actionSheet = new BottomMenuPopup(context);
                actionSheet.addItem(getString(R.string.mine_re_record), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatHelper.onEventRes(context, R.string.社交模块_个人中心_声音简介_声音编辑首页_重录);
                        startRecordVoice();
                        actionSheet.dismiss();
                    }
                });
                actionSheet.addItem(getString(R.string.mine_delete), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback is reset and the sheet is dismissed. The confirm dialog is then
                        // posted on scrollView after a 50 ms delay.
                        audioWavePlayView.reset();
                        actionSheet.dismiss();
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showConfirmDialog(context, scrollView, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StatHelper.onEventRes(context, R.string.社交模块_个人中心_声音简介_声音编辑首页_删除语音);
                                        // Deletion goes through the presenter using the stored
                                        // voice_id. The layouts and mineInfo change only when
                                        // onVoiceDeleted is called back.
                                        presenter.deleteVoice(mineInfo.voiceIntroduce.voice_id);
                                    }
                                });
                            }
                        }, 50);
                    }
                });
                actionSheet.show(scrollView);
            }
        }
        // 更多喜欢
        else if (v == wantPopularText) {
            StatHelper.onEventRes(context, R.string.社交模块_个人中心_我的个人信息页_我的信息页_打开更多喜欢);
            // Confirming the dialog passes the context to SocialCenterManager inside an event
            // built with code 8003.
            DialogUtils.showLearningDialog(context, v, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("context", context);
                    SocialCenterManager.getInstance().handleEvent(
                            new com.elnenor.socialitylib.socialcenter.EventMessage<>(params, 8003));
                }
            });
        } else if (v == editTipsContent) {
            editTipsContent.clearAnimation();
            editTipsContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onModelLoaded(BaseModel model) {

    }

    @Override
    public void onReportLoaded(ArrayList<ReportData> data) {

    }
}
