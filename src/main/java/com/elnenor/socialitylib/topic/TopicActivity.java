/*
 * Shows one topic: a collapsing header with title, description, cover and a blurred copy of that
 * cover, above a pager of three TopicOpusFragment lists that all bind to the same app bar.
 * onCreate builds the views first, because the presenter, pager and listener setup all read the
 * view fields it fills. Topic detail and upload state arrive as EventBus messages handled on the
 * main thread. The first GET_TOPIC_DETAIL_SUCCESS fills the header and enables share and report.
 * An upload is tracked through postOpusInfo, sending and pendingIds and drawn on the progress bar
 * by postListener; on success, restorePendingPost attaches to uploads PostOpusManagerV2 still
 * lists, and the newest list is refreshed.
 */
package com.elnenor.socialitylib.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import app.stat.StatHelper;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.imagecore.ImageProcessJni;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.topic.TopicDetailInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.configure.PermissionType;
import com.elnenor.socialitylib.discovery.adapter.OpusNotifyPagerAdapter;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.publish.data.PublishInfo;
import com.elnenor.socialitylib.publish.upload.OpusProgressBar;
import com.elnenor.socialitylib.publish.upload.PostOpusManagerV2;
import com.elnenor.socialitylib.share.OpusShareInfo;
import com.elnenor.socialitylib.share.SharePopup;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.topic.presenter.ReportPresenter;
import com.elnenor.socialitylib.topic.presenter.ReportView;
import com.elnenor.socialitylib.topic.view.HorizontalTopicContainer;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.CustomTabLayout;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.elnenor.socialitylib.ui.widget.link.OnLinkClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicActivity extends BaseActivityV2 implements View.OnClickListener, ReportView {

    /**
     * Created in initPresenter and detached in onDestroy; report results come back through
     * showReportMessage.
     */
    private ReportPresenter presenter;
    /**
     * Runs the delayed reason menu; onDestroy clears its queue and nulls it, so nothing posted
     * here runs after destroy.
     */
    private Handler mainHandler = new Handler();

    private ImageView backButton;
    private ImageView moreButton;
    private ImageView shareButton;
    private ImageView hintButton;
    private ImageView closeButton;
    private View publishButton;
    private ViewPager viewPager;
    private View headerView;

    private TextView titleText;
    private TextView descText;
    private ImageView blurBackground;
    private RoundedImageView coverImage;
    private HorizontalTopicContainer topicContainer;
    private CustomTabLayout tabLayout;
    private TextView toolbarTitle;
    private RelativeLayout titleBar;

    /**
     * Status bar height plus 45dp, set in initViews; it is the header's minimum height and the
     * scroll threshold used by the offset listener.
     */
    private int toolbarHeight;

    private TopicOpusFragment recommendFragment;
    private TopicOpusFragment newestFragment;
    /**
     * Order matches the tab order: type 1, type 2, then type 3, the list that newestFragment
     * holds.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * Read from the "topic" intent extra in initViewPager; passed to the fragments, the social
     * center event and the publish route.
     */
    private String topic;
    private TopicDetailInfo topicDetail;
    /**
     * Stays null until the detail event arrives; until then a share tap only shows a toast.
     */
    private OpusShareInfo shareInfo;
    private OpusProgressBar progressBar;

    /**
     * Makes only the first GET_TOPIC_DETAIL_SUCCESS bind the header; later ones are ignored.
     */
    private boolean topicLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_topic);
        StatusBarUtil.applyStatusBarDark(this);
        // Must run first: initViewPager binds fragments to appBar, and bindListeners uses the
        // views and toolbarHeight set here.
        initViews();
        initPresenter();
        initViewPager();
        bindListeners();
        // Registered after setup, so any event delivered finds the views and presenter already
        // built; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        EventBus.getDefault().unregister(this);
        // Frees Glide's memory cache, which holds bitmaps such as the cover loaded in
        // bindTopicDetail.
        Glide.get(this).clearMemory();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }


    @Override
    public void onClick(View v) {
        // The close button sits in the title bar and the back button in the header; both go
        // through onBackPressed, which also logs a stat.
        if (v == backButton || v == closeButton) {
            onBackPressed();
        } else if (v == publishButton) {
            // Publishing is refused during a voice call; only a toast appears and no stat is
            // logged.
            if (VoiceCallManager.getInstance(this).isInCall()) {
                ToastUtils.show(this, getResources().getString(StringRes2.voice_call_busy_tip), Toast.LENGTH_SHORT);
            } else {
                openTopicSocial();
                StatHelper.onEventRes(getApplicationContext(), StringRes2.stat_topic_publish);
            }
        } else if (v == shareButton) {
            StatHelper.onEventRes(this, StringRes2.stat_topic_share);
            if (shareInfo != null) {
                SharePopup pop = new SharePopup(v.getContext());
                pop.setShareInfo(shareInfo);
                // The popup is anchored to viewPager, like every popup on this screen.
                pop.setContentVisible(false);
                pop.show(viewPager);
            } else {
                ToastUtils.show(this, "网络不佳,请稍后", Toast.LENGTH_SHORT);
            }
        } else if (v == moreButton) {
            StatHelper.onEventRes(this, StringRes2.stat_topic_more);
            // Report needs the topic's user_id, so before the detail loads, or with an empty
            // user_id, the tap only logs the stat.
            if (topicDetail == null || TextUtils.isEmpty(topicDetail.user_id)) {
                return;
            }
            BottomMenuPopup menu = new BottomMenuPopup(v.getContext());
            // Dismisses this menu, then builds a second menu of reasons.
            menu.addItem(getString(StringRes2.report), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    StatHelper.onEventRes(getApplicationContext(), StringRes2.stat_topic_report);
                    showReasonMenu();
                }

                private void showReasonMenu() {
                    // Here v is the more button, captured from the outer onClick, not a menu item.
                    final BottomMenuPopup reasonMenu = new BottomMenuPopup(v.getContext());
                    reasonMenu.addItem("垃圾信息", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reasonMenu.dismiss();
                            StatHelper.onEventRes(getApplicationContext(), StringRes2.stat_topic_report_reason);
                            // Both reasons send type 4 with the topic's user_id, differing only in
                            // the reason text.
                            presenter.reportOther(topicDetail.user_id, 4, "垃圾信息");
                        }
                    });
                    reasonMenu.addItem("色情低俗", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reasonMenu.dismiss();
                            StatHelper.onEventRes(getApplicationContext(), StringRes2.stat_topic_report_reason);
                            presenter.reportOther(topicDetail.user_id, 4, "色情低俗");
                        }
                    });
                    // Posted 50 ms later through mainHandler, so the menu never appears if
                    // onDestroy has already cleared the handler.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reasonMenu.show(viewPager);
                        }
                    }, 50);
                }
            });
            menu.show(viewPager);
        }
    }

    public void bindListeners() {
        // Press touch listeners from ViewUtils are added alongside the click listeners below, not
        // instead of them.
        closeButton.setOnTouchListener(ViewUtils.getPressTouchListener());
        backButton.setOnTouchListener(ViewUtils.getPressTouchListener());
        moreButton.setOnTouchListener(ViewUtils.getPressTouchListener());
        publishButton.setOnTouchListener(ViewUtils.getPressTouchListener());
        shareButton.setOnTouchListener(ViewUtils.getPressTouchListener());

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int height = headerView.getHeight();
                // How far the app bar has moved up: 0 when fully expanded, growing as the header
                // collapses.
                int scrollY = -appBarLayout.getTop();
                // Scroll at which the header reaches its minimum height; for example a 600 px
                // header with toolbarHeight 200 gives maxY 400.
                float maxY = height - toolbarHeight;

                // Fade the title bar in and the header buttons out while the header collapses
                if (scrollY <= toolbarHeight) {
                    StatusBarUtil.applyStatusBarDark(TopicActivity.this);
                    titleBar.setAlpha(0);
                    backButton.setAlpha(1);
                    moreButton.setAlpha(1);
                } else if (scrollY < maxY) {
                    StatusBarUtil.applyStatusBarLight(TopicActivity.this);
                    float alpha = scrollY / maxY;
                    titleBar.setAlpha(alpha);
                    backButton.setAlpha(1 - alpha);
                    moreButton.setAlpha(1 - alpha);
                } else {
                    // The status bar is left as the middle branch last set it.
                    titleBar.setAlpha(1);
                    backButton.setAlpha(0);
                    moreButton.setAlpha(0);
                }
                titleBar.setVisibility(titleBar.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE); // faded out, its close and share take no tap

            }
        });


        // Cancelling drops the tracked upload, so the next PUBLISH_INFO event can take a new one.
        progressBar.setOnCancelClick(new OnLinkClickListener() {
            @Override
            public void onClick(View linkView, Object... objects) {
                postOpusInfo = null;
                sending = false;
            }
        });
    }

    /**
     * onActivityResult sends results with this code to publishImages or publishVideo.
     */
    private final int requestCode = 100;

    public void initPresenter() {
        presenter = new ReportPresenter(getApplicationContext());
        presenter.attachView(this);
    }

    /**
     * Set in initViews; the fragments bind to it and the offset listener reads its top.
     */
    AppBarLayout appBar;

    public void initViews() {
        // The local topic hides the field, which is set later in initViewPager; the title shows
        // this extra until the detail event replaces it.
        String topic = getIntent().getStringExtra("topic");
        // Toolbar
        appBar = findViewById(IdRes2.app_bar);
        headerView = findViewById(IdRes2.header_layout);

        blurBackground = (ImageView) findViewById(IdRes2.iv_blur_bg);

        titleText = (TextView) findViewById(IdRes2.tv_title);
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);
        titleText.setText(topic);
        descText = (TextView) findViewById(IdRes2.tv_desc);

        coverImage = (RoundedImageView) findViewById(IdRes2.iv_cover);
        // Corner radius, margins and sizes from scaleToScreenWidth follow the screen width, so the
        // cover keeps its proportions across devices.
        coverImage.setCornerRadius(ViewUtils.scaleToScreenWidth(8));

        topicContainer = (HorizontalTopicContainer) findViewById(IdRes2.topic_container);
        tabLayout = (CustomTabLayout) findViewById(IdRes2.tab_layout);
        viewPager = (ViewPager) findViewById(IdRes2.view_pager);
        progressBar = (OpusProgressBar) findViewById(IdRes2.opus_progress_bar);

        publishButton = findViewById(IdRes2.btn_publish);
        shareButton = (ImageView) findViewById(IdRes2.iv_share);
        closeButton = findViewById(IdRes2.iv_close);

        backButton = findViewById(IdRes2.iv_back);
        ViewUtils.tintImage(backButton, Color.WHITE);
        moreButton = findViewById(IdRes2.iv_more);
        hintButton = findViewById(IdRes2.iv_hint);
        toolbarTitle = findViewById(IdRes2.tv_toolbar_title);
        titleBar = findViewById(IdRes2.rl_title_bar);

        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        int toolbarHeight = ViewUtils.dp2px(this, 45.0F);
        // For example, a 72 px status bar and 45dp at density 3 (135 px) give 207 px.
        this.toolbarHeight = statusBarHeight + toolbarHeight;
        // The collapsing header stops at this height, which the offset listener's maxY also
        // depends on.
        headerView.setMinimumHeight(this.toolbarHeight);

        ViewGroup.LayoutParams params = topicContainer.getLayoutParams();
        params.height = ViewUtils.dp2px(this, 44.0F);
        topicContainer.setLayoutParams(params);

        params = titleBar.getLayoutParams();
        // The title bar and back button get the same total height as toolbarHeight, computed the
        // same way.
        params.height = ViewUtils.dp2px(this, 45.0F) + statusBarHeight;
        titleBar.setLayoutParams(params);

        params = backButton.getLayoutParams();
        params.height = ViewUtils.dp2px(this, 45.0F) + statusBarHeight;
        backButton.setLayoutParams(params);

        ConstraintLayout.LayoutParams cparams = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
        // The status bar height is added so the cover sits at the same position below the status
        // bar on every device.
        cparams.topMargin = ViewUtils.scaleToScreenWidth(161) + statusBarHeight;
        cparams.width = ViewUtils.scaleToScreenWidth(144);
        cparams.height = ViewUtils.scaleToScreenWidth(144);
        coverImage.setLayoutParams(cparams);

    }

    /**
     * Called only from the first detail event; it also replaces the title that initViews set from
     * the intent.
     */
    public void bindTopicDetail(TopicDetailInfo topicDetailInfo, ArrayList<TopicDetailInfo> adsList) {
        titleText.setText(topicDetailInfo.title);
        toolbarTitle.setText(topicDetailInfo.title);
        descText.setText(topicDetailInfo.text);

        // Loaded with this activity, so the request follows this activity's lifecycle and is
        // cleared when it is destroyed.
        Glide.with(this).asBitmap().load(topicDetailInfo.imgUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                coverImage.setImageBitmap(resource);
                // The cover shows Glide's bitmap as is; the glass effect works on a mutable
                // ARGB_8888 copy, and the returned bitmap is what the background shows.
                Bitmap bmp = resource.copy(Bitmap.Config.ARGB_8888, true);
                bmp = ImageProcessJni.fakeGlass(bmp, 0x33000000);
                blurBackground.setImageBitmap(bmp);
            }

            // Nothing is reset here, so the views keep the last bitmaps when the request is
            // cleared.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

        // A null or empty list hides the strip; otherwise it is shown and filled.
        if (adsList == null || adsList.size() < 1) {
            topicContainer.setVisibility(View.GONE);
        } else {
            topicContainer.setVisibility(View.VISIBLE);
            topicContainer.setData(adsList);
        }
    }

    public void initViewPager() {
        // Three fragments share the topic and differ only in "type"; the type 2 one is held only
        // by the fragments list, while the other two are fields.
        recommendFragment = new TopicOpusFragment();
        TopicOpusFragment lestFragument = new TopicOpusFragment();
        newestFragment = new TopicOpusFragment();
        topic = getIntent().getStringExtra("topic");
        Bundle b = new Bundle();
        b.putString("topic", topic);
        b.putInt("type", 1);
        recommendFragment.setArguments(b);

        b = new Bundle();
        b.putString("topic", topic);
        b.putInt("type", 2);
        lestFragument.setArguments(b);

        b = new Bundle();
        b.putString("topic", topic);
        b.putInt("type", 3);
        newestFragment.setArguments(b);


        // All three share the app bar, so scrolling any list collapses the same header.
        recommendFragment.bindAppBarLayout(appBar);
        lestFragument.bindAppBarLayout(appBar);
        newestFragment.bindAppBarLayout(appBar);

        fragments.add(recommendFragment);
        fragments.add(lestFragument);
        fragments.add(newestFragment);


        OpusNotifyPagerAdapter adapter = new OpusNotifyPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // Tabs are added in fragment order, so position 0, 1 and 2 map to types 1, 2 and 3.
        tabLayout.addTextTab("推荐");
        tabLayout.addTextTab("最赞");
        tabLayout.addTextTab("最新");
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions map to stats: 0 recommend, 1 hot, 2 newest.
                int position = tab.getPosition();
                if (position == 0) {
                    StatHelper.onEventRes(getApplicationContext(), StringRes2.stat_topic_tab_recommend);
                } else if (position == 2) {
                    StatHelper.onEventRes(getApplicationContext(), StringRes2.stat_topic_tab_newest);
                } else if (position == 1) {
                    StatHelper.onEventRes(getApplicationContext(), StringRes2.stat_topic_tab_hot);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The upload shown on the progress bar; null means none. Set by the first PUBLISH_INFO or by
     * restorePendingPost, cleared on success or cancel.
     */
    PostOpusManagerV2.PostOpusInfo postOpusInfo;
    /**
     * True while progress callbacks arrive; set false by failure, success or cancel.
     */
    boolean sending = false;
    /**
     * Upload ids that restorePendingPost already attached postListener to, each mapped to true.
     */
    Map<String, Boolean> pendingIds = new HashMap<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        EventId eventId = event.getEventId();
        Object[] actions = event.getArgs();
        if (eventId == EventId.GET_TOPIC_DETAIL_SUCCESS) {
            if (topicLoaded) {
                return;
            }
            topicLoaded = true;
            topicDetail = (TopicDetailInfo) actions[0];
            ArrayList<TopicDetailInfo> list = (ArrayList<TopicDetailInfo>) actions[1];
            shareInfo = (OpusShareInfo) actions[2];
            bindTopicDetail(topicDetail, list);
        } else if (eventId == EventId.PUBLISH_INFO) {
            try {
                // Only taken while no upload is tracked; later events reuse the held info. As this
                // runs on the main thread, runOnUiThread runs the update at once.
                if (postOpusInfo == null) {
                    postOpusInfo = (PostOpusManagerV2.PostOpusInfo) actions[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setSendData(postOpusInfo);
                        }
                    });
                }
                // Ids that restorePendingPost marked true already have the listener; any other id
                // gets postListener added here on each PUBLISH_INFO.
                if (!pendingIds.containsKey(String.valueOf(postOpusInfo.id)) || !pendingIds.get(String.valueOf(postOpusInfo.id))) {
                    postOpusInfo.addOnPostListener(postListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (eventId == EventId.SET_SCREEN_ON) {
            try {
                // Keeps the screen on until a CLEAR_SCREEN_ON event clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (eventId == EventId.CLEAR_SCREEN_ON) {
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void showReportMessage(String msg) {
        // The message passed in is not shown; the toast text is fixed.
        ToastUtils.show(this, "举报成功", Toast.LENGTH_SHORT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are handled; any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                // A missing flag counts as images.
                boolean isVideo = intent.getBooleanExtra("isVideo", false);
                if (!isVideo) {
                    ArrayList<Media> medias = (ArrayList<Media>) intent.getSerializableExtra("check_imgs");
                    // publishImages calls medias.get(0), so the extra must hold at least one item.
                    publishImages(medias);
                } else {
                    publishVideo(intent);
                }

            } else if (requestCode == SOCIAL_CENTER_REQ_CODE) {
                // Forwards code 8015 with no payload to the social center.
                com.elnenor.socialitylib.socialcenter.EventMessage<Void> msg2 = new com.elnenor.socialitylib.socialcenter.EventMessage<Void>(null, 8015);
                SocialCenterManager.getInstance().handleEvent(msg2);
            }
        }

    }

    private void openTopicSocial() {
        // Without location permission the tap does nothing more here.
        PermissionType[] perm = PermissionChecker2.locationPermissions();
        boolean isGranted = PermissionChecker2.checkPermissions(this, perm);
        if (isGranted) {
            Map<String, Object> map = new HashMap<>();
            map.put("context", this);
            map.put("topic", topic);
            map.put("isFromTopic", true);
            // Passes this activity as context together with the topic and isFromTopic, using code
            // 8010.
            com.elnenor.socialitylib.socialcenter.EventMessage<Map<String, Object>> msg2 = new com.elnenor.socialitylib.socialcenter.EventMessage<>(map, 8010);
            SocialCenterManager.getInstance().handleEvent(msg2);
        }

    }

    /**
     * Result code that onActivityResult forwards to the social center.
     */
    private final static int SOCIAL_CENTER_REQ_CODE = 8007;

    private void publishImages(ArrayList<Media> medias) {
        boolean isVideo = medias.get(0).isVideo();
        Map<String, Object> map = new HashMap<>();
        // Images go to the PUBLISH_OPUS route with isVideo false and the list under
        // checkPictureInfos.
        map.put("isVideo", false);
        map.put("topic", topic);
        map.put("checkPictureInfos", medias);
        ActivityRouter.open(this, ActivityRoutes.PUBLISH_OPUS, map);
    }

    private void publishVideo(Intent intent) {
        Map<String, Object> map = new HashMap<>();
        // The video URL and first-frame path are copied from the result intent as strings.
        map.put("videoUrl", intent.getStringExtra("videoUrl"));
        map.put("isVideo", true);
        map.put("topic", topic);
        map.put("firstFramePath", intent.getStringExtra("firstFramePath"));
        ActivityRouter.open(this, ActivityRoutes.PUBLISH_OPUS, map);
    }


    /**
     * Each callback is reposted with runOnUiThread, which runs it at once on the UI thread and
     * queues it otherwise, so the handlers below always touch views on the UI thread.
     */
    private PostOpusManagerV2.UploadListener postListener = new PostOpusManagerV2.UploadListener() {
        @Override
        public void onSuccess(PublishInfo information) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostSuccess(information);
                }
            });
        }

        @Override
        public void onFail() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostFail();
                }
            });
        }

        @Override
        public void onProgress(long progress, long total) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostProgress(progress, total);
                }
            });
        }
    };

    private void onPostFail() {
        // postOpusInfo is kept, so later PUBLISH_INFO events do not replace the failed upload.
        sending = false;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.show();
    }

    private void onPostProgress(long progress, long total) {
        sending = true;
        progressBar.setVisibility(View.VISIBLE);
        // Both longs are narrowed to int before reaching the bar.
        progressBar.showProgress((int) progress, (int) total);
    }

    private void onPostSuccess(PublishInfo information) {
        // Cleared before restorePendingPost, which only looks for more uploads while postOpusInfo
        // is null.
        postOpusInfo = null;
        sending = false;
        progressBar.setVisibility(View.GONE);
        progressBar.hide();
        restorePendingPost();
        // ViewPager clamps 3 to the last index, 2, so this selects the newest tab.
        viewPager.setCurrentItem(3);
        // 500 ms later the newest list refreshes; when popupState is set the flower flag is reset,
        // the dialog shows if hintControl.status is 1, and POST_OPUS_SUCCESS is posted with
        // whether a popup was due.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                newestFragment.startRefresh();
                boolean isShow = false;
                if (information != null && information.popupState) {
                    isShow = true;
                    UserPrefs.setNeedToGetFlower(TopicActivity.this, false);
                    if (information.hintControl.status == 1) {
                        DialogUtils.showPublishSuccessDialog(getApplicationContext(), viewPager, information.hintControl.give_num);
                    }
                }
                EventBus.getDefault().post(new EventMessage(EventId.POST_OPUS_SUCCESS, isShow));
            }
        }, 500);
    }

    /**
     * Attaches postListener to every non-null upload the manager lists and marks each id in
     * pendingIds. For [a, null, b], both a and b get the listener, pendingIds holds both ids and
     * postOpusInfo ends as b.
     */
    private void restorePendingPost() {
        if (getApplicationContext() != null && postOpusInfo == null) {
            PostOpusManagerV2 manager = PostOpusManagerV2.getInstance(getApplicationContext());
            ArrayList<PostOpusManagerV2.PostOpusInfo> infoList = manager.getInfoList();
            if (infoList != null && (infoList.size() > 0 || progressBar == null)) {
                for (int i = 0; i < infoList.size(); i++) {
                    if (infoList.get(i) != null) {
                        postOpusInfo = infoList.get(i);
                        pendingIds.put(String.valueOf(postOpusInfo.id), true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setSendData(postOpusInfo);
                            }
                        });
                        infoList.get(i).addOnPostListener(postListener);
                    }
                }
            } else {
                // A null or empty list hides the bar.
                progressBar.setVisibility(View.GONE);
                progressBar.hide();
            }

        }
    }


    @Override
    public void onBackPressed() {
        // The back stat is logged after the default back handling.
        super.onBackPressed();
        StatHelper.onEventRes(getApplicationContext(), StringRes2.stat_topic_back);
    }

    /**
     * Opens the TOPIC_PAGE route with the topic under "topic", the key this activity reads from
     * its intent.
     */
    public static void launch(Context context, String topic) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("topic", topic);
        ActivityRouter.open(context, ActivityRoutes.TOPIC_PAGE, data);
    }
}
