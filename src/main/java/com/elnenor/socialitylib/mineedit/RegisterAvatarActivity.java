/*
 * Builds a layered cartoon avatar on one screen. Five tabbed fragments cover head, body, hat,
 * glasses and background colour, and each is given the same MineAvatarInfo.Config and the same
 * MagicsHeaderView preview. Built-in parts are seeded in initLists. AvatarPresenter's catalogue
 * then arrives in showAvatarInfo, and for entry pages 1 and 3 applyConfig restores a saved
 * selection, either by matching ids in the lists or by loading the saved URLs. Submit renders the
 * preview twice, with and without background, and uploads both through MineInfoPresenter. The
 * uploaded names and the config are then submitted before the result goes back to the caller.
 * Share overlays a watermark on the rendered avatar and opens a SharePopup.
 */
package com.elnenor.socialitylib.mineedit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.AnimRes2;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ActivityRouter;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.dialog.WatermarkDrawer;
import app.router.ActivityRoutes;
import app.stats.StatsReporter;

import app.stat.StatHelper;

import cn.garmevio.framework.EventHub;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.levelinfo.SharePicInfo;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.MineAvatarInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mineedit.mvp.AvatarPresenter;
import com.elnenor.socialitylib.mineedit.mvp.AvatarView2;
import com.elnenor.socialitylib.mineedit.mvp.MineInfoPresenter;
import com.elnenor.socialitylib.mineedit.mvp.MineInfoView2;
import com.elnenor.socialitylib.share.SharePopup;
import com.elnenor.socialitylib.ui.widget.CustomDialog;
import com.elnenor.socialitylib.ui.widget.MagicsHeaderView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Register Avatar Creation Activity
 */
public class RegisterAvatarActivity extends BaseActivityV2 implements View.OnClickListener, MineInfoView2, AvatarView2 {

    /**
     * The toolbar buttons are wired in bindListeners, and onClick tells them apart by comparing
     * view identity.
     */
    private ImageView submitButton;
    private ImageView shareButton;
    private ImageView backButton;
    /**
     * The root layout's background colour is kept equal to the avatar background chosen for the
     * preview.
     */
    public RelativeLayout rootLayout;

    /**
     * The composite preview. Every part choice and background colour is pushed here, and its
     * bitmaps are what gets saved, uploaded and shared.
     */
    private MagicsHeaderView headerView;
    /**
     * The bottom panel holding the tabs. Its height is fixed in initViews, and the square preview
     * fills what remains above it.
     */
    private LinearLayout bottomLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Tab titles and pages are parallel lists, so position n of one belongs to position n of the
     * other. ViewPagerAdapter reads both by position.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * The four HeaderFragment instances differ only in the list and the type number, 1 to 4, that
     * they receive in initialize.
     */
    private HeaderFragment headFragment;
    private HeaderFragment bodyFragment;
    private HeaderFragment hatFragment;
    private HeaderFragment glassesFragment;
    private ColorFragment colorFragment;

    /**
     * Holds the chosen head. It is filled via clone, or via setUrl and setHead_with_hat_url for
     * heads known only by URL, and getSelectedHead hands out this same object.
     */
    private RegisterAvatarInfo.BodyBeanX selectedHead = new RegisterAvatarInfo.BodyBeanX();

    /**
     * registerInfo is given the list objects below in initLists. showAvatarInfo later appends to
     * those lists and then asks each fragment to refresh.
     */
    private RegisterAvatarInfo registerInfo;
    /**
     * avatarInfo owns config. config collects the chosen ids and the background hex, and
     * avatarInfo gains the two uploaded names before it is submitted.
     */
    private MineAvatarInfo avatarInfo;
    private MineAvatarInfo.Config config;
    private List<RegisterAvatarInfo.BodyBeanX> headList;
    private List<RegisterAvatarInfo.BodyBeanX> bodyList;
    private List<RegisterAvatarInfo.BodyBeanX> hatList;
    private List<RegisterAvatarInfo.BodyBeanX> glassesList;
    private List<RegisterAvatarInfo.Background> bgList;
    private RegisterAvatarInfo.Background currentBackground;

    /**
     * avatarPresenter receives uploadMedia, saveConfig and submitAvatar, while resourcePresenter
     * receives setSex and loadAvatarInfo.
     */
    private MineInfoPresenter avatarPresenter;
    private AvatarPresenter resourcePresenter;

    private RegisterAvatarInfo.BodyBeanX lastBodyBean;

    /**
     * The saved background as hex without a leading '#'. It is filled only by showAvatarInfo.
     */
    private String bgColorHex;

    /**
     * entryPage comes from the "page" extra, defaulting to 0, and decides randomisation, the share
     * button and whether a saved config is applied. avatarMode picks the built-in part set and is
     * passed to setSex.
     */
    private int entryPage;
    private int avatarMode;

    /**
     * Part ids from a saved config, where -1 means none has arrived. In applyConfig, 0 makes the
     * head or body random, while a hat or glasses id of 0 is never treated as a match.
     */
    private int headId = -1;
    private int bodyId = -1;
    private int hatId = -1;
    private int glassesId = -1;

    /**
     * receiverRegistered guards unregisterReceiver in onDestroy, and networkRetried limits the
     * reload after reconnection to one attempt.
     */
    private boolean receiverRegistered = false;
    private boolean networkRetried = false;

    /**
     * Registered in onCreate only when the device starts offline. The first broadcast that finds
     * an available active network repeats the catalogue request.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, so the null check
                // must come before isAvailable.
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();

                if (info != null && info.isAvailable()) {
                    // Network restored, retry resource loading
                    if (!networkRetried) {
                        // setSex is repeated so the retried request uses the same part set as the
                        // first request made in initPresenters.
                        resourcePresenter.setSex(avatarMode);
                        resourcePresenter.loadAvatarInfo();
                        networkRetried = true;
                    }
                }
            }
        }
    };

    /**
     * Created by showLoadingDialog on submit. It is closed by dismissLoading, onLoadFailed or a
     * successful onAvatarSaved.
     */
    private CustomDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_register_avatar);
        StatusBarUtil.setTransparentFlags(this);
        StatusBarUtil.applyStatusBarDark(this);
        // The order matters. initData creates the lists and config, initPresenters starts the
        // catalogue request, initViews hands those lists and config to the fragments and may
        // randomise, and bindListeners needs the buttons that initViews found.
        initData();
        initPresenters();
        initViews();
        bindListeners();

        // Only an offline start registers the receiver, which is why onDestroy checks
        // receiverRegistered before unregistering.
        if(!ViewUtils.isNetworkAvailable(this)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if(networkReceiver != null) {
                registerReceiver(networkReceiver, filter);
                receiverRegistered = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // both the flag and a non-null receiver are required.
        if (networkReceiver != null && receiverRegistered) {
            unregisterReceiver(networkReceiver);
        }

        headerView.release();
        avatarPresenter.detachView();
        resourcePresenter.detachView();
    }

    /**
     * Per-part match flags set by applyConfig. They are fields, so they keep their values across
     * calls, and a false flag sends that part to URL loading.
     */
    private boolean headMatched = false;
    private boolean bodyMatched = false;
    private boolean hatMatched = false;
    private boolean glassesMatched = false;
    private boolean bgMatched = false;

    /**
     * URLs taken from the saved config. They are held as Object and handed straight to Glide's
     * load or to selectedHead, and are used only when no local entry matches the saved id.
     */
    private Object headUrl;
    private Object headWithHatUrl;
    private Object bodyUrl;
    private Object handUrl;
    private Object hatUrl;
    private Object glassesUrl;

    /**
     * Must run before initViews, because avatarMode decides the part lists and config must exist
     * before the fragments receive it.
     */
    private void initData() {
        avatarMode = UserPrefs.getUserSexual(this);
        Intent intent = getIntent();
        entryPage = intent.getIntExtra("page", 0);

        // Pages 0 and 3 each report their own entry statistic, and every other page value reports
        // none.
        if (entryPage == 0) {
            StatHelper.onEventRes(this, StringRes2.stat_avatar_enter_register);
        } else if (entryPage == 3) {
            StatHelper.onEventRes(this, StringRes2.stat_avatar_enter_edit);
        }

        avatarInfo = new MineAvatarInfo();
        config = new MineAvatarInfo.Config();
        avatarInfo.setConfig(config);
        initLists();

        // One title per tab, in the same order as the five fragments added in initViews.
        tabTitles.add("头部");
        tabTitles.add("身体");
        tabTitles.add("帽子");
        tabTitles.add("眼镜");
        tabTitles.add("背景");
    }

    /**
     * Seeds each list with built-in entries before any server data arrives. This gives
     * randomizeHeadAndBody at least three heads, three bodies and four colours to draw from.
     */
    private void initLists() {
        registerInfo = new RegisterAvatarInfo();
        headList = new ArrayList<>();
        bodyList = new ArrayList<>();
        hatList = new ArrayList<>();
        glassesList = new ArrayList<>();
        bgList = new ArrayList<>();

        registerInfo.setHead(headList);
        registerInfo.setBody(bodyList);
        registerInfo.setHat(hatList);
        registerInfo.setGlasses(glassesList);
        registerInfo.setBgs(bgList);

        // Mode 1 uses head ids 1001–1003 and body ids 2001–2003, and any other mode uses 1004–1006
        // and 2004–2006. Hats, glasses and colours are the same in both branches.
        if(avatarMode == 1) {
            RegisterAvatarInfo.BodyBeanX headY1 = new RegisterAvatarInfo.BodyBeanX(1001, DrawableIds.avatar_head_1, DrawableIds.avatar_head_hat_1, "", DrawableIds.avatar_head_icon_1);
            headList.add(headY1);
            lastBodyBean = headY1;

            RegisterAvatarInfo.BodyBeanX headY2 = new RegisterAvatarInfo.BodyBeanX(1002, DrawableIds.avatar_head_2, DrawableIds.avatar_head_hat_2, "", DrawableIds.avatar_head_icon_2);
            headList.add(headY2);
            lastBodyBean = headY2;

            RegisterAvatarInfo.BodyBeanX headY3 = new RegisterAvatarInfo.BodyBeanX(1003, DrawableIds.avatar_head_3, DrawableIds.avatar_head_hat_3, "", DrawableIds.avatar_head_icon_3);
            headList.add(headY3);
            lastBodyBean = headY3;

            RegisterAvatarInfo.BodyBeanX bodyY1 = new RegisterAvatarInfo.BodyBeanX(2001, DrawableIds.avatar_body_1, "", DrawableIds.avatar_hand_1, DrawableIds.avatar_body_icon_1);
            bodyList.add(bodyY1);
            lastBodyBean = bodyY1;

            RegisterAvatarInfo.BodyBeanX bodyY2 = new RegisterAvatarInfo.BodyBeanX(2002, DrawableIds.avatar_body_2, "", "", DrawableIds.avatar_body_icon_2);
            bodyList.add(bodyY2);
            lastBodyBean = bodyY2;

            RegisterAvatarInfo.BodyBeanX bodyY3 = new RegisterAvatarInfo.BodyBeanX(2003, DrawableIds.avatar_body_3, "", DrawableIds.avatar_hand_3, DrawableIds.avatar_body_icon_3);
            bodyList.add(bodyY3);
            lastBodyBean = bodyY3;

            // Hat and glasses lists start with a single id 0 entry drawn with avatar_item_none.
            // applyConfig never selects an id 0 hat or glasses from a saved config.
            RegisterAvatarInfo.BodyBeanX hatInit = new RegisterAvatarInfo.BodyBeanX(0, DrawableIds.avatar_item_none, DrawableIds.avatar_item_none);
            hatList.add(hatInit);
            lastBodyBean = hatInit;

            RegisterAvatarInfo.BodyBeanX glassesInit = new RegisterAvatarInfo.BodyBeanX(0, DrawableIds.avatar_item_none, DrawableIds.avatar_item_none);
            glassesList.add(glassesInit);
            lastBodyBean = glassesInit;

            // getColor resolves each resource to an ARGB int. These four colours stay the first
            // entries of bgList, ahead of any server colours.
            RegisterAvatarInfo.Background bg1 = new RegisterAvatarInfo.Background(getResources().getColor(ColorRes2.avatar_bg_1));
            bgList.add(bg1);
            currentBackground = bg1;

            RegisterAvatarInfo.Background bg2 = new RegisterAvatarInfo.Background(getResources().getColor(ColorRes2.avatar_bg_2));
            bgList.add(bg2);
            currentBackground = bg2;

            RegisterAvatarInfo.Background bg3 = new RegisterAvatarInfo.Background(getResources().getColor(ColorRes2.avatar_bg_3));
            bgList.add(bg3);
            currentBackground = bg3;

            RegisterAvatarInfo.Background bg4 = new RegisterAvatarInfo.Background(getResources().getColor(ColorRes2.avatar_bg_4));
            bgList.add(bg4);
            currentBackground = bg4;
        } else {
            RegisterAvatarInfo.BodyBeanX headG1 = new RegisterAvatarInfo.BodyBeanX(1004, DrawableIds.avatar_head_4, DrawableIds.avatar_head_hat_4, "", DrawableIds.avatar_head_icon_4);
            headList.add(headG1);
            lastBodyBean = headG1;

            RegisterAvatarInfo.BodyBeanX headG2 = new RegisterAvatarInfo.BodyBeanX(1005, DrawableIds.avatar_head_5, DrawableIds.avatar_head_hat_5, "", DrawableIds.avatar_head_icon_5);
            headList.add(headG2);
            lastBodyBean = headG2;

            RegisterAvatarInfo.BodyBeanX headG3 = new RegisterAvatarInfo.BodyBeanX(1006, DrawableIds.avatar_head_6, DrawableIds.avatar_head_hat_6, "", DrawableIds.avatar_head_icon_6);
            headList.add(headG3);
            lastBodyBean = headG3;

            RegisterAvatarInfo.BodyBeanX bodyG1 = new RegisterAvatarInfo.BodyBeanX(2004, DrawableIds.avatar_body_4, "", DrawableIds.avatar_hand_4, DrawableIds.avatar_body_icon_4);
            bodyList.add(bodyG1);
            lastBodyBean = bodyG1;

            RegisterAvatarInfo.BodyBeanX bodyG2 = new RegisterAvatarInfo.BodyBeanX(2005, DrawableIds.avatar_body_5, "", DrawableIds.avatar_hand_5, DrawableIds.avatar_body_icon_5);
            bodyList.add(bodyG2);
            lastBodyBean = bodyG2;

            RegisterAvatarInfo.BodyBeanX bodyG3 = new RegisterAvatarInfo.BodyBeanX(2006, DrawableIds.avatar_body_6, "", DrawableIds.avatar_hand_6, DrawableIds.avatar_body_icon_6);
            bodyList.add(bodyG3);
            lastBodyBean = bodyG3;

            RegisterAvatarInfo.BodyBeanX hatInit = new RegisterAvatarInfo.BodyBeanX(0, DrawableIds.avatar_item_none, DrawableIds.avatar_item_none);
            hatList.add(hatInit);
            lastBodyBean = hatInit;

            RegisterAvatarInfo.BodyBeanX glassesInit = new RegisterAvatarInfo.BodyBeanX(0, DrawableIds.avatar_item_none, DrawableIds.avatar_item_none);
            glassesList.add(glassesInit);
            lastBodyBean = glassesInit;

            RegisterAvatarInfo.Background bg1 = new RegisterAvatarInfo.Background(getResources().getColor(ColorRes2.avatar_bg_1));
            bgList.add(bg1);
            currentBackground = bg1;

            RegisterAvatarInfo.Background bg2 = new RegisterAvatarInfo.Background(getResources().getColor(ColorRes2.avatar_bg_2));
            bgList.add(bg2);
            currentBackground = bg2;

            RegisterAvatarInfo.Background bg3 = new RegisterAvatarInfo.Background(getResources().getColor(ColorRes2.avatar_bg_3));
            bgList.add(bg3);
            currentBackground = bg3;

            RegisterAvatarInfo.Background bg4 = new RegisterAvatarInfo.Background(getResources().getColor(ColorRes2.avatar_bg_4));
            bgList.add(bg4);
            currentBackground = bg4;
        }
    }

    /**
     * The catalogue request starts here, before initViews builds the fragments. showAvatarInfo
     * later reads those fragments and the preview.
     */
    public void initPresenters() {
        avatarPresenter = new MineInfoPresenter(this);
        avatarPresenter.attachView(this);

        resourcePresenter = new AvatarPresenter(this);
        resourcePresenter.attachView(this);
        resourcePresenter.setSex(avatarMode);
        resourcePresenter.loadAvatarInfo();
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Only the submit and share buttons get the pressed-state touch listener from ViewUtils.
        // The back button gets just the click listener.
        submitButton.setOnTouchListener(ViewUtils.getPressedTouchListener());
        shareButton.setOnTouchListener(ViewUtils.getPressedTouchListener());
    }

    public void initViews() {
        backButton = findViewById(IdRes2.iv_back);
        viewPager = findViewById(IdRes2.view_pager);
        tabLayout = findViewById(IdRes2.tab_layout);
        rootLayout = findViewById(IdRes2.rl_root);
        submitButton = findViewById(IdRes2.iv_submit);
        headerView = findViewById(IdRes2.header_view);
        bottomLayout = findViewById(IdRes2.ll_bottom);
        shareButton = findViewById(IdRes2.iv_share);

        // The panel height is 604 scaled by screen width, and the preview is a square filling the
        // height left over. For example, screen height 2000, a scaled panel of 600 and a status
        // bar of 60 give a 1340 by 1340 preview.
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomParams.height = ViewUtils.scaleToScreenWidth(604);
        bottomLayout.setLayoutParams(bottomParams);
        RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
        headerParams.width = headerParams.height = ViewUtils.getScreenHeight() - ViewUtils.scaleToScreenWidth(604) - DisplayUtils.getStatusBarHeight(this);
        headerView.setLayoutParams(headerParams);

        // Each fragment gets its list, the shared config, a type number and the preview. The
        // colour fragment takes setData instead of initialize.
        headFragment = new HeaderFragment();
        headFragment.initialize(this, registerInfo.getHead(), config, 1, headerView);

        bodyFragment = new HeaderFragment();
        bodyFragment.initialize(this, registerInfo.getBody(), config, 2, headerView);

        hatFragment = new HeaderFragment();
        hatFragment.initialize(this, registerInfo.getHat(), config, 3, headerView);

        glassesFragment = new HeaderFragment();
        glassesFragment.initialize(this, registerInfo.getGlasses(), config, 4, headerView);

        colorFragment = new ColorFragment();
        colorFragment.setData(this, registerInfo.getBgs(), config, headerView);

        fragments.add(headFragment);
        fragments.add(bodyFragment);
        fragments.add(hatFragment);
        fragments.add(glassesFragment);
        fragments.add(colorFragment);

        // Pages 0, 2, 4 and 5 always start from a random head, body and colour. Page 3 does so
        // only when no cartoon icon is stored, and page 1 or any other value starts with nothing
        // chosen here.
        if (entryPage == 0 || entryPage == 2 || entryPage == 4 || entryPage == 5) {
            randomizeHeadAndBody();
        } else if (entryPage == 3) {
            if (TextUtils.isEmpty(UserPrefs.getCartoonIcon(this))) {
                randomizeHeadAndBody();
            }
        }

        // Pages 1 and 3 are also the only ones for which showAvatarInfo applies a saved config.
        if (entryPage == 3 || entryPage == 1) {
            shareButton.setVisibility(View.VISIBLE);
        }

        // The adapter is set last, so the fragment list is complete when the pager first asks for
        // getCount.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            StatHelper.onEventRes(this, StringRes2.stat_avatar_back);
            // Back returns RESULT_CANCELED with a null cartoonUrl extra.
            finishWithResult(null, false);
            overridePendingTransition(AnimRes2.activity_close_enter, AnimRes2.activity_close_exit);
        } else if (v == submitButton) {
            // Submit is refused offline with a toast, before any bitmap is saved or uploaded.
            if (!ViewUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(this, "当前网络不佳，请稍后再试", Toast.LENGTH_SHORT);
                return;
            }

            // Both images are rendered with the argument -1. Their paths enter the upload batch in
            // this order, and onUploadSuccess relies on index 0 being the image with background
            // and index 1 the one without.
            String headImagePath = ViewUtils.saveBitmapWithTimestamp(headerView.getAvatarBitmap(-1));
            String headImageWithoutBgPath = ViewUtils.saveBitmapToCacheFile(headerView.getAvatarBitmapWithoutBg(-1));
            uploadImages(headImagePath, headImageWithoutBgPath);
            // The dialog is built after the upload has been handed to the presenter, and it is
            // non-cancelable until a callback closes it.
            showLoadingDialog();
        } else if (v == shareButton) {
            if (!ViewUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(this, "当前网络不佳，请稍后再试", Toast.LENGTH_SHORT);
                return;
            }

            StatHelper.onEventRes(this, StringRes2.stat_avatar_share);
            // Sharing saves only the version with background.
            String savedPath = ViewUtils.saveBitmapWithTimestamp(headerView.getAvatarBitmap(-1));
            if (!TextUtils.isEmpty(savedPath)) {
                File file = new File(savedPath);
                if (file.exists()) {
                    // The extension test is case-insensitive because the path is lowercased, and
                    // lastIndexOf accepts the extension anywhere in the path. A path that exists
                    // but fails this test is not shared and shows no toast.
                    String lowerPath = savedPath.toLowerCase();
                    if ((lowerPath.lastIndexOf(".jpg") != -1) || (lowerPath.lastIndexOf(".jpeg") != -1) || (lowerPath.lastIndexOf(".png") != -1) || (lowerPath.lastIndexOf(".gif") != -1)) {
                        shareImage(savedPath);
                    }
                }
            } else {
                ToastUtils.showToast(this, "操作失败，请重试！", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Decodes the saved avatar and the watermark drawable and overlays them with WatermarkDrawer.
     * The result is written to a second timestamped file and opened in SharePopup with
     * setContentVisible(false), anchored at the share button.
     */
    private void shareImage(String filePath) {
        Bitmap mergedBitmap = Utils.DecodeImage(this, filePath, 0, -1, -1, -1);
        Bitmap watermarkBitmap = Utils.DecodeImage(this, DrawableIds.share_avatar_watermark, 0, -1, -1, -1);
        Bitmap finalBitmap = WatermarkDrawer.drawOverlay(mergedBitmap, watermarkBitmap, false);
        String outputPath = ViewUtils.saveBitmapWithTimestamp(finalBitmap);
        SharePicInfo shareInfo = new SharePicInfo();
        shareInfo.share_local_img = outputPath;

        SharePopup sharePopup = new SharePopup(this);
        sharePopup.setShareInfo(shareInfo);
        sharePopup.setContentVisible(false);
        sharePopup.show(shareButton);
    }

    /**
     * success picks RESULT_OK or RESULT_CANCELED. The cartoonUrl extra is put in either case, even
     * when it is null.
     */
    private void finishWithResult(String cartoonUrl, boolean success) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("cartoonUrl", cartoonUrl);
        setResult(success ? RESULT_OK : RESULT_CANCELED, resultIntent);
        finish();
    }

    /**
     * Sends five reports, one per part, each a map of avatar_id and avatar_type. Numeric ids
     * become strings by concatenation with an empty string, while the background is already hex.
     * Any exception stops the remaining reports and is only printed, so the caller continues.
     */
    private void reportAvatarUsage(Context context) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("avatar_id", config.getHead()+"");
            params.put("avatar_type", "head");
            StatsReporter.reportAvatar(context, params);

            HashMap<String, String> bodyParams = new HashMap<>();
            bodyParams.put("avatar_id", config.getBody()+"");
            bodyParams.put("avatar_type", "body");
            StatsReporter.reportAvatar(context, bodyParams);

            HashMap<String, String> hatParams = new HashMap<>();
            hatParams.put("avatar_id", config.getHat()+"");
            hatParams.put("avatar_type", "hat");
            StatsReporter.reportAvatar(context, hatParams);

            HashMap<String, String> glassesParams = new HashMap<>();
            glassesParams.put("avatar_id", config.getGlasses()+"");
            glassesParams.put("avatar_type", "glasses");
            StatsReporter.reportAvatar(context, glassesParams);

            HashMap<String, String> bgParams = new HashMap<>();
            bgParams.put("avatar_id", config.getBg());
            bgParams.put("avatar_type", "background");
            StatsReporter.reportAvatar(context, bgParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These view callbacks are not used on this screen and are left empty.
     */
    @Override
    public void showMineInfo(MineInfo info) {

    }

    @Override
    public void showEmotions(ArrayList<Emotion> emotions) {

    }

    /**
     * Neither back nor an outside touch closes the dialog, so only dismissLoading, onLoadFailed or
     * a successful save can close it.
     */
    private void showLoadingDialog() {
        loadingDialog = new CustomDialog.Builder(this).setTitle("提交中...")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .build();
        loadingDialog.show();
    }

    /**
     * nextInt(size) returns 0 to size-1, so three heads give index 0, 1 or 2. The chosen entry is
     * marked selected, shown by its fragment and written to config, and the head is also copied
     * into selectedHead. An empty list would make nextInt throw IllegalArgumentException.
     */
    private void randomizeHeadAndBody() {
        Random random = new Random();

        int headIndex = random.nextInt(headList.size());
        headList.get(headIndex).isSelect = true;
        headFragment.onItemSelected(headIndex);
        config.setHead(headList.get(headIndex).getId());
        selectedHead.clone(headList.get(headIndex));

        int bodyIndex = random.nextInt(bodyList.size());
        bodyList.get(bodyIndex).isSelect = true;
        bodyFragment.onItemSelected(bodyIndex);
        config.setBody(bodyList.get(bodyIndex).getId());

        randomizeBackground();
    }

    private void randomizeBackground() {
        Random random = new Random();

        int bgIndex = random.nextInt(bgList.size());
        bgList.get(bgIndex).isSelect = true;
        colorFragment.setSelectedIndex(bgIndex);
        headerView.setBgColor(bgList.get(bgIndex).getColor());
        rootLayout.setBackgroundColor(bgList.get(bgIndex).getColor());
        // Integer.toHexString of an opaque colour has eight digits, and substring(2) drops the
        // alpha pair, so 0xFF336699 becomes "336699". This is the form that applyConfig compares
        // against.
        config.setBg(Integer.toHexString(bgList.get(bgIndex).getColor()).substring(2));
    }

    /**
     * Without the catalogue, the root and the preview both fall back to one fixed colour, and
     * nothing is written to config.
     */
    @Override
    public void onAvatarLoadFailed() {
        rootLayout.setBackgroundColor(0xffffda6f);
        headerView.setBgColor(0xffffda6f);
    }

    @Override
    public void showAvatarInfo(RegisterAvatarInfo info) {
        // A null response leaves the lists, fragments and preview unchanged.
        if (info == null) {
            return;
        }

        // Server colours arrive as hex strings, are converted with ViewUtils.parseHexColor, and
        // are appended after the four built-in colours.
        if (info.getBackground() != null) {
            List<RegisterAvatarInfo.Background> backgroundList = new ArrayList<>();
            for (String colorHex : info.getBackground()) {
                RegisterAvatarInfo.Background bg = new RegisterAvatarInfo.Background();
                bg.setColor(ViewUtils.parseHexColor(colorHex));
                backgroundList.add(bg);
            }
            info.setBgs(backgroundList);
            bgList.addAll(backgroundList);
        }

        // Server parts are appended after the built-in ones, so built-in indices, and any random
        // selection already made on them, stay valid.
        if (info.getHead() != null) {
            headList.addAll(info.getHead());
        }

        if (info.getBody() != null) {
            bodyList.addAll(info.getBody());
        }

        if (info.getHat() != null) {
            hatList.addAll(info.getHat());
        }

        if (info.getGlasses() != null) {
            glassesList.addAll(info.getGlasses());
        }

        // The fragments are refreshed only after every list has been extended.
        headFragment.notifyAllChanged();
        bodyFragment.notifyAllChanged();
        hatFragment.notifyAllChanged();
        glassesFragment.notifyAllChanged();
        colorFragment.refreshAdapter();

        if (entryPage == 3 || entryPage == 1) {
            // The saved config must carry all four parts, since getHead, getBody, getHat and
            // getGlasses are each dereferenced here.
            if (info.getConfig() != null) {
                headId = info.getConfig().getHead().getId();
                bodyId = info.getConfig().getBody().getId();
                hatId = info.getConfig().getHat().getId();
                glassesId = info.getConfig().getGlasses().getId();
                bgColorHex = info.getConfig().getBg();
                // A leading '#' is stripped so the value matches the toHexString(...).substring(2)
                // form used for list colours.
                if (bgColorHex != null && bgColorHex.startsWith("#")) {
                    bgColorHex = bgColorHex.substring(1);
                }
                headUrl = info.getConfig().getHead().getUrl();
                headWithHatUrl = info.getConfig().getHead().getHead_with_hat_url();
                bodyUrl = info.getConfig().getBody().getUrl();
                handUrl = info.getConfig().getBody().getHand_url();
                hatUrl = info.getConfig().getHat().getUrl();
                glassesUrl = info.getConfig().getGlasses().getUrl();
                // The saved hat id goes into config before matching, so it stays there even when
                // neither the list nor the URL yields a hat.
                config.setHat(hatId);

                applyConfig();
            }
        }
    }

    /**
     * Restores each part by searching its local list for the saved id, falling back to the saved
     * URLs loaded by Glide into the preview. Glide callbacks run later, so config and selectedHead
     * for URL-only parts change only when the bitmap arrives, and a failed load leaves them
     * unchanged.
     */
    private void applyConfig() {
        // A saved head id of 0 picks a random head first, and the search below still runs with id
        // 0.
        if (headId == 0) {
            Random random = new Random();
            int headIndex = random.nextInt(headList.size());
            headList.get(headIndex).isSelect = true;
            headFragment.onItemSelected(headIndex);
            config.setHead(headList.get(headIndex).getId());
            selectedHead.clone(headList.get(headIndex));
        }

        // A saved body id of 0 picks a random body and sets bodyMatched, so no body or hand URL is
        // loaded.
        if (bodyId == 0) {
            Random random = new Random();
            int bodyIndex = random.nextInt(bodyList.size());
            bodyList.get(bodyIndex).isSelect = true;
            bodyFragment.onItemSelected(bodyIndex);
            config.setBody(bodyList.get(bodyIndex).getId());
            bodyMatched = true;
        }

        // With no saved colour a random one is used, and setting bgMatched skips the parse
        // fallback at the end.
        if (TextUtils.isEmpty(bgColorHex)) {
            randomizeBackground();
            bgMatched = true;
        }

        // The loop has no break, so every entry with the saved id is marked, and the last one is
        // the one left in config and selectedHead.
        for (int i = 0; i < headList.size(); i++) {
            if (headId == headList.get(i).getId()) {
                headMatched = true;
                headList.get(i).isSelect = true;
                headFragment.onItemSelected(i);
                config.setHead(headList.get(i).getId());
                selectedHead.clone(headList.get(i));
            }
        }
        // A head id absent from the list is shown from its URL, and config and selectedHead take
        // headId once the bitmap is ready.
        if (headMatched == false) {
            if (headUrl != null) {
                Glide.with(this).asBitmap().centerCrop().load(headUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                headerView.setHeaderBmp(resource);
                                config.setHead(headId);
                                selectedHead.setUrl(headUrl);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        }
        for (int i = 0; i < bodyList.size(); i++) {
            if (bodyId == bodyList.get(i).getId()) {
                bodyMatched = true;
                bodyList.get(i).isSelect = true;
                bodyFragment.onItemSelected(i);
                config.setBody(bodyList.get(i).getId());
            }
        }
        // For an unmatched body, the body and hand are loaded separately, and an empty hand URL
        // clears the hand layer. config gets bodyId at once, before either bitmap arrives.
        if (bodyMatched == false) {
            if (bodyUrl != null) {
                Glide.with(this).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).load(bodyUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                headerView.setBodyBmp(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
            if (handUrl == null || TextUtils.isEmpty(handUrl.toString())) {
                headerView.setHandBmp(null);
            } else {
                if (handUrl != null) {
                    Glide.with(this).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).load(handUrl)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    headerView.setHandBmp(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            }
            config.setBody(bodyId);
        }

        for (int i = 0; i < hatList.size(); i++) {
            if (hatId == hatList.get(i).getId()) {
                // Id 0 is the built-in no-hat entry and is never counted as a match. It falls
                // through to the URL branch, where an empty hat URL clears the hat layer.
                if (hatId != 0) {
                    hatMatched = true;
                    hatList.get(i).isSelect = true;
                    hatFragment.onItemSelected(i);
                    config.setHat(hatList.get(i).getId());
                }
            }
        }
        if (hatMatched == false) {
            if (hatUrl == null || TextUtils.isEmpty(hatUrl.toString())) {
                headerView.setHatBmp(null);
            } else {
                // A hat known only by URL also loads headWithHatUrl, which replaces the head
                // bitmap set earlier. Both callbacks write hatId to config.
                if (hatUrl != null) {
                    Glide.with(this).asBitmap().centerCrop().load(hatUrl)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    headerView.setHatBmp(resource);
                                    config.setHat(hatId);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                    if (headWithHatUrl != null) {
                        Glide.with(this).asBitmap().centerCrop().load(headWithHatUrl)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        headerView.setHeaderBmp(resource);
                                        config.setHat(hatId);
                                        selectedHead.setHead_with_hat_url(headWithHatUrl);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }
                }
            }
        }
        // Glasses follow the same rule as hats: id 0 never matches, and an empty URL clears the
        // glasses layer.
        for (int i = 0; i < glassesList.size(); i++) {
            if (glassesId == glassesList.get(i).getId()) {
                if (glassesId != 0) {
                    glassesMatched = true;
                    glassesList.get(i).isSelect = true;
                    glassesFragment.onItemSelected(i);
                    config.setGlasses(glassesList.get(i).getId());
                }
            }
        }
        if (glassesMatched == false) {
            if (glassesUrl == null || TextUtils.isEmpty(glassesUrl.toString())) {
                headerView.setGlassesBmp(null);
            } else {
                if (glassesUrl != null) {
                    Glide.with(this).asBitmap().centerCrop().load(glassesUrl)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    headerView.setGlassesBmp(resource);
                                    config.setGlasses(glassesId);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            }
        }
        // Colours are compared as six hex digits without alpha, and the first match wins because
        // of the break. For example, a saved "336699" matches a list colour 0xFF336699.
        for (int i = 0; i < bgList.size(); i++) {
            String currentBg = Integer.toHexString(bgList.get(i).getColor()).substring(2);
            if (currentBg.equals(bgColorHex)) {
                bgMatched = true;
                bgList.get(i).isSelect = true;
                headerView.setBgColor(bgList.get(i).getColor());
                rootLayout.setBackgroundColor(bgList.get(i).getColor());
                colorFragment.setSelectedIndex(i);
                config.setBg(Integer.toHexString(bgList.get(i).getColor()).substring(2));
                break;
            }
        }
        // A colour not in the list is used as is. parseColor needs the '#' that was stripped
        // earlier and throws IllegalArgumentException on text it cannot read.
        if (bgMatched == false) {
            headerView.setBgColor(Color.parseColor("#" + bgColorHex));
            rootLayout.setBackgroundColor(Color.parseColor("#" + bgColorHex));
            config.setBg(bgColorHex);
        }
    }

    /**
     * Builds one batch of two tasks in a fixed order, each with retryCount 1 and scene "ct-icon",
     * with the local paths carried in fileKey.
     */
    private void uploadImages(String headImagePath, String headImageWithoutBgPath) {
        AliyunUploader.UploadBatch uploadBatch = new AliyunUploader.UploadBatch();
        uploadBatch.files = new ArrayList<>();
        UploadTask headFile = new UploadTask();
        headFile.fileKey = headImagePath;
        headFile.retryCount = 1;
        uploadBatch.files.add(headFile);
        uploadBatch.scene = "ct-icon";

        UploadTask headWithoutBgFile = new UploadTask();
        headWithoutBgFile.fileKey = headImageWithoutBgPath;
        headWithoutBgFile.retryCount = 1;
        uploadBatch.files.add(headWithoutBgFile);
        uploadBatch.scene = "ct-icon";

        avatarPresenter.uploadMedia(uploadBatch);
    }

    /**
     * Relies on showLoadingDialog having already created loadingDialog.
     */
    @Override
    public void dismissLoading() {
        loadingDialog.dismiss();
    }

    /**
     * A failed request shows a toast and closes the dialog, and the screen stays open for another
     * attempt.
     */
    @Override
    public void onLoadFailed() {
        ToastUtils.showToast(this, "网络状态不佳，请稍后再试", Toast.LENGTH_SHORT);
        loadingDialog.dismiss();
    }

    @Override
    public void onSaveResult(BaseModel model) {

    }

    @Override
    public void onAvatarSaved(BaseModel model) {
        // Only code 0 counts as success, and any other code does nothing here.
        if (model.getCode() == 0) {
            reportAvatarUsage(this);
            StatHelper.onEventRes(this, StringRes2.stat_avatar_submit_success);
            loadingDialog.dismiss();
            UserPrefs.setHasVirtualAvatar(this, true);

            // The stored icons are replaced only when an uploaded URL exists, and the icon with
            // background and the one without are updated together.
            if (avatarInfo.getUrl() != null) {
                UserPrefs.setCartoonIcon(this, avatarInfo.getUrl());
                UserPrefs.setCartoonIconWithoutBg(this, avatarInfo.getWithout_bg());
            }

            // Both EventBus subscribers and EventHub listeners learn of the new icon. EventHub is
            // keyed by the enum constant's hashCode.
            EventBus.getDefault().post(new EventMessage(EventId.UPDATE_CARTOON_ICON, avatarInfo.getUrl()));
            EventId eventId = EventId.UPDATE_CARTOON_ICON;
            EventHub.notifyListeners(eventId.hashCode());

            // From page 0, the fill-friend-field page is opened with request code 15 when that
            // field is not yet filled, and this activity still finishes right after.
            if (entryPage == 0) {
                if (!UserPrefs.isFillFriendField(this)) {
                    HashMap<String, String> params = new HashMap<>();
                    ActivityRouter.openForResult(this, ActivityRoutes.fillFriendFieldPage, params, 15);
                }
            }

            finishWithResult(avatarInfo.getUrl(), true);
        }
    }

    /**
     * Returns the field itself rather than a copy, so later head selections change what callers
     * hold.
     */
    public RegisterAvatarInfo.BodyBeanX getSelectedHead() {
        return selectedHead;
    }

    @Override
    public void onUploadSuccess(AliyunUploader.UploadBatch batch) {
        // Indices 0 and 1 follow the order set in uploadImages, with background first and without
        // background second. Config is saved and the avatar submitted only when both names are
        // present.
        avatarInfo.setUrl(batch.files.get(0).fileName);
        avatarInfo.setWithout_bg(batch.files.get(1).fileName);
        if (avatarInfo.getUrl() != null && avatarInfo.getWithout_bg() != null) {
            avatarPresenter.saveConfig(avatarInfo.getConfig());
            avatarPresenter.submitAvatar(avatarInfo);
        }
    }

    /**
     * Serves the fragments list as pages and tabTitles as labels, both looked up by position. The
     * two lists must stay the same length.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * These titles are what setupWithViewPager places on the tabs.
         */
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
