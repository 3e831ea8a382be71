/*
 * Builds and runs the app's home screen. The constructor inflates the layout at full real-screen
 * size, registers a command-protocol callback, binds the views and loads ad data. From that data
 * it fills two channel slots and a HomePlayView carousel, falling back to built-in entries when no
 * ads are returned. Taps on the carousel, the channel slots and the icons go either to site
 * navigation or to CmdProtocolUtil commands, and all of them are gated by uiInputEnabled.
 * glassBackGround blends in a frosted-glass overlay as the side panel slides. onPageClose undoes
 * the registrations, views, ads and dialogs that the constructor set up.
 */
package com.elnenor.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.account.util.AbsCmdProtocolCBAdapter;
import com.elnenor.account.util.AccountConstant;
import com.elnenor.account.util.BaseCmdProtocolCB;
import com.elnenor.account.util.CmdProtocolUtil;
import com.elnenor.admaster.CarouselAd;
import com.elnenor.admaster.HomeAd;
import com.elnenor.admaster.data.ClickAdRes;
import com.elnenor.admaster.data.FullScreenAdRes;
import com.elnenor.admasterlibs.data.AbsAdRes;
import com.elnenor.album.AlbumUtil;
import com.elnenor.album.PreJobUtil;
import com.elnenor.album.site.WebViewPageSite;
import com.elnenor.album.ui.AlbumFileUtils;
import com.elnenor.camera21.R;
import com.elnenor.content.RequestCallback;
import com.elnenor.framework.MyFramework;
import com.elnenor.home.customview.HomePlayView;
import com.elnenor.home.customview.IHomePlayView.HomeShowInfo;
import com.elnenor.home.customview.IHomePlayView.OnHomePlayViewClickListener;
import com.elnenor.home.info.AppConfigInfo;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.image.filter;
import com.elnenor.net.ManSettingBiz;
import com.elnenor.net.UpdateAppInfo;
import com.elnenor.net.UpdateSwitchInitDataInfo;
import com.elnenor.net.UpdateSwitchInitDataThread;
import com.elnenor.setting.CustomView.ForceUpdateDialog;
import com.elnenor.setting.CustomView.UpdateAppDialog;
import com.elnenor.setting.SettingInfoMgr;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.BrightnessUtils;
import com.elnenor.utils.FolderPath;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.OnMainAnimationClickListener;
import com.elnenor.utils.ToastUtil;
import com.elnenor.utils.Utils;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 首页
 */
public class HomePage extends IPage {

    /**
     * Inflated root view; the constructor adds it to this page and onPageClose removes it.
     */
    private View pageView;
    /**
     * Container for glassView (the frosted image) and shelterView (a dimming layer);
     * glassBackGround sets their alpha together.
     */
    private FrameLayout glassLayout;
    private ImageView glassView;
    private View shelterView;
    private FrameLayout viewPagerContainer;
    private ImageView settingIcon;
    /**
     * Red-dot badge on the settings icon; it is shown when PreJobUtil.s_IsHomeBtnRedPointVisible
     * is true, and updateUsrInfo refreshes it.
     */
    public ImageView mIvSettingRedIcon;
    private ImageView toCameraIcon;
    private View modifyArea;

    //左右渠道
    private View leftChannelArea;
    private ImageView leftChannelIcon;
    private TextView leftChannelText;
    private View rightChannelArea;
    private ImageView rightChannelIcon;
    private TextView rightChannelText;

    private View clickCloseArea;//点击关闭侧边面板区域


    /**
     * The same site object the superclass receives, cast once here so the home-specific navigation
     * calls are available.
     */
    private HomePageSite site;
    private ProgressDialog progressDialog;
    /**
     * Set to true in initAds and back to false in onPageClose.
     */
    protected boolean m_uiEnabled;
    protected boolean m_cmdEnabled;
    /**
     * Every carousel callback and every main-click handler returns early while this is false;
     * setUIEnable toggles it.
     */
    private boolean uiInputEnabled = true;
    /**
     * Time of the previous back press, used by onBack's 2000 ms double-press window.
     */
    private long lastBackTime = 0;

    private HomePlayView homePlayView;
    private Bitmap glassBitmap;
    /**
     * True when HomePlayView reported an empty background path, so glassBackGround must take its
     * own screenshot to frost.
     */
    private boolean glassBlank;
    private int glassSeed;
    private String glassPath;
    /**
     * Limits the screenshot to one capture per panel opening; it is reset when the glass fades
     * back to zero.
     */
    private boolean glassCaptured;

    /**
     * Carousel entries in the same order as handed to homePlayView; click and show callbacks index
     * into this list by position.
     */
    protected ArrayList<HomeShowInfo> m_imgs;
    /**
     * Type per kept carousel item: 1 for an image and 2 for anything BitmapFactory could not read
     * bounds from.
     */
    private int[] homeImgTypes;

    private BaseCmdProtocolCB cmdProtocolCb;

    private HomeAd homeAd;
    private CarouselAd carouselAd;
    /**
     * Channel-slot data: index 0 feeds the left slot and index 1 the right slot, both for binding
     * and for click handling.
     */
    private List<AbsAdRes> adResList = new ArrayList<>();//广告数据
    private Handler handler;

    private OnAnimationClickListener mainClickListener;
    /**
     * Static, so it is shared by every HomePage instance; once any init-data callback has run,
     * later pages skip the request.
     */
    private static boolean sSwitchDataLoaded;

    public HomePage(Context context, BaseSite site) {
        super(context, site);
        this.site = (HomePageSite) site;

        // Unregisters any brightness observer and restores the default brightness when the helper
        // instance exists.
        if (BrightnessUtils.getInstance() != null) {
            BrightnessUtils.getInstance().unregisterBrightnessObserver();
            BrightnessUtils.getInstance().resetToDefault();
        }

        // Inflating with a null parent normally leaves the root without layout params, so the
        // fallback branch usually runs; either way the root is forced to the real screen width and
        // height.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_home3, null);
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (rootParams == null) {
            rootParams = new FrameLayout.LayoutParams(ShareData.m_screenRealWidth, ShareData.m_screenRealHeight);
        } else {
            rootParams.width = ShareData.m_screenRealWidth;
            rootParams.height = ShareData.m_screenRealHeight;
        }
        view.setLayoutParams(rootParams);

        // Handler created on the constructing thread and handed to the init-data thread together
        // with its callback.
        handler = new Handler();
        // Order matters: initAds shows and binds the channel views and builds the carousel, so
        // bindViews must run before it.
        initCmdProtocol();
        pageView = view;
        bindViews(pageView);
        initAds();
        addView(pageView);

        // Starts page statistics; onPageClose ends them with the same resource.
        MyBeautyStat.onPageStartByRes(R.string.主页_首页_主页面);
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // Runs the SDK expiry check, the update check and the switch-data load each time the page
        // is entered.
        checkSdkValidity();
        checkAppUpdate();
        loadSwitchInitData();
    }

    private void checkAppUpdate() {
        // The server is asked only when ManSettingBiz.PROOF_APPUPDATE is false. The dialog opens
        // only for a code-200 reply whose data and retData are both non-null.
        if (!ManSettingBiz.PROOF_APPUPDATE) {
            ManSettingBiz.getUpdateInfo(getContext(), new Handler(), new RequestCallback<UpdateAppInfo>() {
                @Override
                public void callback(UpdateAppInfo updateAppInfo) {
                    if (updateAppInfo != null && updateAppInfo.getCode() == 200) {
                        UpdateAppInfo.DataBean data = updateAppInfo.getData();
                        if (data != null) {
                            UpdateAppInfo.DataBean.RetDataBean ret_data = data.getRetData();
                            if (ret_data != null) {
                                // Update type 1 is optional: it is skipped when the version stored
                                // under "new_app_version" equals the server's version value. Type
                                // 2 always shows the dialog, and any other value shows nothing.
                                switch (ret_data.getUpdateType()) {
                                    case 1:
                                        String ignoreVersion = TagMgr.GetTagValue(getContext(), "new_app_version");
                                        if (TextUtils.isEmpty(ignoreVersion) || !ignoreVersion.equals(ret_data.getVersion().getVal())) {
                                            // Casting the context to Activity means this page must
                                            // be hosted by an Activity.
                                            UpdateAppDialog.getInstant((Activity) getContext(),
                                                    updateAppInfo).show();
                                        }
                                        break;
                                    case 2:
                                        UpdateAppDialog.getInstant((Activity) getContext(),
                                                updateAppInfo).show();
                                        break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void loadSwitchInitData() {
        // Skipped once any earlier callback has set the static flag, even a callback whose
        // response was null.
        if (!sSwitchDataLoaded) {
            UpdateSwitchInitDataThread thread = new UpdateSwitchInitDataThread(getContext(), handler, new RequestCallback<UpdateSwitchInitDataInfo>() {
                @Override
                public void callback(@Nullable UpdateSwitchInitDataInfo updateSwitchInitDataInfo) {
                    // The flag is set before the response is checked, so a null or empty reply is
                    // not requested again.
                    sSwitchDataLoaded = true;
                    if (updateSwitchInitDataInfo != null && updateSwitchInitDataInfo.other != null && updateSwitchInitDataInfo.other.size() > 0) {
                        for (UpdateSwitchInitDataInfo.OtherInfo info : updateSwitchInitDataInfo.other) {
                            // Only the first non-null entry whose id equals "5" is applied; the
                            // break stops the loop after it.
                            if (info != null && !TextUtils.isEmpty(info.id) && info.id.equals("5")) {
                                // Inverts the unlock flag. For example, unlock false makes
                                // isLookTPLogin true.
                                AppConfigInfo.isLookTPLogin = !info.unlock;
                                break;
                            }
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * 检测sdk是否过期
     */
    private void checkSdkValidity() {
        // The stored tag holds seconds since the epoch. A value that is not numeric makes
        // Long.parseLong throw.
        String exceedTime = TagMgr.GetTagValue(getContext(), "ULSeeSdkOutOfDate");
        long exceed;
        boolean isValid = true;
        // A positive tag is compared against wall-clock time. An empty tag or a value of 0 or less
        // falls through to the face tracker's own validity check.
        if (!TextUtils.isEmpty(exceedTime) && (exceed = Long.parseLong(exceedTime)) > 0) {
            // Converts seconds to milliseconds to match currentTimeMillis. For example, a tag of
            // 100 gives 100000 ms, and any later current time makes isValid false.
            long expire = exceed * 1000;
            if (expire > -1) {
                long now = System.currentTimeMillis();
                isValid = now < expire;
            }
        } else {
            isValid = PocoFaceTracker.getInstance().checkSdkIsValid();
        }

        // An invalid result opens the forced-update dialog on the hosting Activity.
        if (!isValid) {
            //版本过期弹框
            ForceUpdateDialog.getInstant((Activity) getContext()).show();
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        // Stops the carousel's auto-turn while the page is paused.
        if (homePlayView != null) {
            homePlayView.stopTurning();
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Auto-turn resumes at 4500 ms only when the side panel is closed; otherwise
        // glassBackGround restarts it once the glass fully fades.
        if (homePlayView != null && !site.mIsLeftPageOpen) {
            homePlayView.startTurning(4500);
        }
    }


    @Override
    public void onNotify(int id, HashMap<String, Object> params) {
        super.onNotify(id, params);
        // Re-registers the callback and makes this page's key current again, since another page
        // may have changed the current key while this one was in the background.
        CmdProtocolUtil.addCmdProtocolCB("cmd_home_page", cmdProtocolCb);
        CmdProtocolUtil.SetCurrentCmdKey("cmd_home_page");
    }

    @Override
    public void onPageClose() {
        super.onPageClose();
        // Teardown order: disable the flags, clear the carousel, unregister the command key, end
        // statistics, detach views, close the dialog, then clear the ad controllers and release
        // the callback.
        m_uiEnabled = false;
        m_cmdEnabled = false;

        if (homePlayView != null) {
            homePlayView.clearAll();
        }
        // 移除协议回调
        CmdProtocolUtil.removeCmdProtocolCB("cmd_home_page");
        // Resets the current command key to an empty string after removing this page's callback.
        CmdProtocolUtil.SetCurrentCmdKey("");

        StatService.onPageEnd(getContext(), getResources().getResourceEntryName(R.integer.首页));
        MyBeautyStat.onPageEndByRes(R.string.主页_首页_主页面);

        removeView(pageView);
        // Removes pageView and then any other children added to this page.
        removeAllViews();

        dismissProgress();

        // Each ad controller is cleared and set to null, so a repeated close skips it.
        if (homeAd != null) {
            homeAd.Clear();
            homeAd = null;
        }
        if (carouselAd != null) {
            carouselAd.Clear();
            carouselAd = null;
        }
        // Released only after removeCmdProtocolCB above, so CmdProtocolUtil no longer holds it
        // under "cmd_home_page".
        if (cmdProtocolCb != null) {
            cmdProtocolCb.Release();
            cmdProtocolCb = null;
        }
    }

    @Override
    public void onBack() {
        // Double-press to exit. For example, presses at 10000 and 11500 ms differ by 1500, so the
        // page exits; a press at 12500 differs by 2500 and only shows the toast.
        long now = System.currentTimeMillis();
        if (now - lastBackTime > 2000) {
            ToastUtil.show(getContext(), getContext().getString(R.string.pressBackToQuit));
        } else {
            // Before exiting, stored settings data is cleared through ClearPoco2 when no user is
            // logged in.
            if (!AccountConstant.isUserLogin(getContext())) {
                SettingInfoMgr.GetSettingInfo(getContext()).ClearPoco2();
            }
            site.onBack(getContext());
        }
        // Updated on every press, so each press that only shows the toast starts a fresh 2000 ms
        // window.
        lastBackTime = now;
    }

    /**
     * The alpha parameter is the panel slide fraction; when direction is true it is flipped so
     * that 1 − alpha drives the glass. Capture and showing the glass happen only when the fraction
     * is in (0, 1].
     */
    public void glassBackGround(float alpha, boolean direction) {
        if (direction) {
            alpha = 1 - alpha;
        }

        boolean needToChange = alpha > 0 && alpha <= 1;
        if (needToChange) {
            // The carousel stops while any glass is showing, and the zero-alpha branch below
            // restarts it.
            if (homePlayView != null) {
                homePlayView.stopTurning();
            }
            // A screenshot is taken only when no background path was supplied and none has been
            // taken for this opening. fakeGlass then frosts it in place.
            if (glassBlank && !glassCaptured) {
                Activity owner = (Activity) getContext();
                long time = System.currentTimeMillis();
                Bitmap bitmap = AlbumUtil.captureWithView(this);
                if (bitmap != null) {
                    filter.fakeGlass(bitmap, 0);
                    // The file name joins glassSeed and the current time. The path is published in
                    // AccountConstant.sCacheFilePath so other code can reuse the frosted image.
                    glassPath = FolderPath.getHomeGlassPath() + File.separator + glassSeed + "_" + System.currentTimeMillis() + ".jpg";
                    Utils.SaveImg(getContext(), bitmap, glassPath, 100, false);
                    AccountConstant.sCacheFilePath = glassPath;
                    // The previous glass bitmap is recycled before the new one replaces it.
                    if (glassBitmap != null) {
                        glassBitmap.recycle();
                        glassBitmap = null;
                    }
                    glassBitmap = bitmap;
                    glassView.setImageBitmap(glassBitmap);
                }
                // Set even when the capture returned null, so a failed capture is not retried
                // until the glass closes.
                glassCaptured = true;
                time = System.currentTimeMillis();
            }

            if (glassLayout.getVisibility() != View.VISIBLE) {
                glassLayout.setVisibility(View.VISIBLE);
            }
        }
        // Worked example: alpha 0.2 gives glassFactor 0.6 and shelter alpha 0.3. Any alpha of 1/3
        // or more clamps the factor to 1.
        float glassFactor = alpha * 3;//（到1之前，过渡完成）
        if (glassFactor > 1) glassFactor = 1;
        glassLayout.setAlpha(glassFactor);
        shelterView.setAlpha(glassFactor / 2);
        // At zero the carousel restarts if it is idle. A self-captured file is deleted and its
        // shared path is cleared, and the glass layout is hidden.
        if (glassFactor == 0) {
            if (homePlayView != null && !homePlayView.isCurrentTurning()) {
                homePlayView.startTurning(4500);
            }
            if (glassBlank) {
                glassCaptured = false;
                if (!TextUtils.isEmpty(glassPath)) {
                    AlbumFileUtils.deleteFile(glassPath);
                    glassPath = null;
                    AccountConstant.sCacheFilePath = null;
                }
            }
            glassLayout.setVisibility(View.GONE);
        }
    }

    public void setUIEnable(boolean uiEnable) {
        this.uiInputEnabled = uiEnable;
    }

    /**
     * When the layout has no pager container, a black FrameLayout is made and inserted at child
     * index 0 so it draws beneath the rest. It is attached only to FrameLayout or RelativeLayout
     * roots.
     */
    private void bindViews(View view) {
        glassLayout = (FrameLayout) view.findViewById(R.id.fr_glass);
        glassView = (ImageView) view.findViewById(R.id.iv_glass_view);
        shelterView = view.findViewById(R.id.view_shelter);
        viewPagerContainer = (FrameLayout) view.findViewById(R.id.fr_vp_container);
        if (viewPagerContainer == null) {
            viewPagerContainer = new FrameLayout(getContext());
            viewPagerContainer.setBackgroundColor(Color.BLACK);
            ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (view instanceof FrameLayout) {
                ((FrameLayout) view).addView(viewPagerContainer, 0, containerParams);
            } else if (view instanceof RelativeLayout) {
                ((RelativeLayout) view).addView(viewPagerContainer, 0, containerParams);
            }
        }
        // The carousel is full real-screen size and placed at index 0 of the container, under any
        // other container children.
        homePlayView = new HomePlayView(getContext());
        FrameLayout.LayoutParams homePlayParams = new FrameLayout.LayoutParams(ShareData.m_screenRealWidth, ShareData.m_screenRealHeight);
        homePlayView.setLayoutParams(homePlayParams);
        viewPagerContainer.addView(homePlayView, 0);
        homePlayView.setHomeClickListener(new OnHomePlayViewClickListener() {
            @Override
            public void onClick(int position) {
                if (!uiInputEnabled) return;

                // The position must be a valid index into m_imgs.
                if (position >= 0 && position <= m_imgs.size() - 1) {
                    HomeShowInfo info = m_imgs.get(position);
                    if (info != null && info.mOtherInfo != null) {
                        // A ClickAdRes sends its click trackers and then runs its command under
                        // "cmd_home_page". A FullScreenAdRes opens the full-screen page only when
                        // mPageAdm is non-empty, then sends its trackers. Built-in images carry
                        // Boolean true, so neither branch runs for them.
                        if (info.mOtherInfo instanceof ClickAdRes) {
                            ClickAdRes res = (ClickAdRes) info.mOtherInfo;
                            if (res.mClickTjs != null && res.mClickTjs.length > 0) {
                                Utils.SendTj(getContext(), res.mClickTjs);
                            }
                            CmdProtocolUtil.ExecuteCommand(getContext(), "cmd_home_page", res.mClick);
                        } else if (info.mOtherInfo instanceof FullScreenAdRes) {
                            FullScreenAdRes res = (FullScreenAdRes) info.mOtherInfo;
                            if (res.mPageAdm != null && res.mPageAdm.length > 0) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("key_full_screen_res", res);
                                site.gotoFullScreenPage(getContext(), params);
                            }
                            if (res.mClickTjs != null && res.mClickTjs.length > 0) {
                                Utils.SendTj(getContext(), res.mClickTjs);
                            }
                        }
                    }
                }
            }

            @Override
            public void onShowPosChange(int position, boolean next) {
                if (!uiInputEnabled) return;

                if (position >= 0 && position <= m_imgs.size() - 1) {
                    HomeShowInfo info = m_imgs.get(position);
                    if (info.mOtherInfo != null) {
                        if (info.mOtherInfo instanceof ClickAdRes) {
                            ClickAdRes res = (ClickAdRes) info.mOtherInfo;
                            if (res.mShowTjs != null && res.mShowTjs.length > 0) {
                                Utils.SendTj(getContext(), res.mShowTjs);
                            }
                        } else if (info.mOtherInfo instanceof FullScreenAdRes) {
                            FullScreenAdRes res = (FullScreenAdRes) info.mOtherInfo;
                            if (res.mShowTjs != null && res.mShowTjs.length > 0) {
                                Utils.SendTj(getContext(), res.mShowTjs);
                            }
                        }
                    }
                }
            }

            @Override
            public void onGlassBackGroundReady(String bitmapPath) {
                if (!uiInputEnabled) return;

                if (!TextUtils.isEmpty(bitmapPath)) {
                    Bitmap backGround = cn.garmevio.imagecore.Utils.DecodeImage(getContext(), bitmapPath, 0, -1f, -1, -1);
                    if (glassBitmap != null) {
                        glassBitmap.recycle();
                        glassBitmap = null;
                    }
                    glassBitmap = backGround;
                    glassView.setImageBitmap(glassBitmap);
                    glassBlank = false;
                } else {
                    glassBlank = true;
                }
            }
        });

        // On notched screens the settings icon frame is pushed down by the status-bar height.
        if (ShareData.m_HasNotch) {
            FrameLayout settingIconFrame = (FrameLayout) view.findViewById(R.id.home_setting_icon);
            FrameLayout.LayoutParams settingIconParams = (FrameLayout.LayoutParams) settingIconFrame.getLayoutParams();
            if (settingIconParams != null) {
                settingIconParams.topMargin = ShareData.GetStatusBarHeight2((Activity) getContext());
                settingIconFrame.setLayoutParams(settingIconParams);
            }
        }

        settingIcon = (ImageView) view.findViewById(R.id.iv_setting);
        // All clickable areas share the one listener from getMainClickListener, which tells them
        // apart by view id or identity.
        settingIcon.setOnTouchListener(getMainClickListener());
        mIvSettingRedIcon = (ImageView) view.findViewById(R.id.iv_red_icon);
        mIvSettingRedIcon.setVisibility(PreJobUtil.s_IsHomeBtnRedPointVisible ? View.VISIBLE : View.GONE);
        toCameraIcon = (ImageView) view.findViewById(R.id.iv_to_camera);
        toCameraIcon.setOnTouchListener(getMainClickListener());
        modifyArea = view.findViewById(R.id.fr_modify);
        modifyArea.setOnTouchListener(getMainClickListener());
        leftChannelArea = view.findViewById(R.id.rl_left_channel_area);
        leftChannelArea.setOnTouchListener(getMainClickListener());
        leftChannelIcon = (ImageView) leftChannelArea.findViewById(R.id.iv_left_channel);
        leftChannelText = (TextView) leftChannelArea.findViewById(R.id.tv_left_channel);
        rightChannelArea = view.findViewById(R.id.rl_right_channel_area);
        rightChannelArea.setOnTouchListener(getMainClickListener());
        rightChannelIcon = (ImageView) rightChannelArea.findViewById(R.id.iv_right_channel);
        rightChannelText = (TextView) rightChannelArea.findViewById(R.id.tv_right_channel);
        clickCloseArea = view.findViewById(R.id.fr_click_close_area);
        clickCloseArea.setOnTouchListener(getMainClickListener());
    }

    public void updateUsrInfo() {
        // Re-reads the same flag bindViews used, so the badge can be updated after the page is
        // built.
        if (mIvSettingRedIcon != null) {
            mIvSettingRedIcon.setVisibility(PreJobUtil.s_IsHomeBtnRedPointVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shared by the slide-in and slide-out animations of clickCloseArea; on end it clears the
     * view's animation and detaches itself from the animation.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (clickCloseArea != null)
                clickCloseArea.clearAnimation();
            animation.setAnimationListener(null);
        }
    };

    /**
     * The visibility checks make repeated calls with the same state do nothing. Opening shows the
     * area and then slides it in; closing sets it to GONE and then starts the slide-out.
     */
    public void setClickCloseAreaStatus(boolean isOpen) {
        if (isOpen) {
            if (clickCloseArea.getVisibility() != View.VISIBLE) {
                clickCloseArea.setVisibility(View.VISIBLE);
                Animation translateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
                translateAnimation.setAnimationListener(animationListener);
                clickCloseArea.startAnimation(translateAnimation);
            }
        } else {
            if (clickCloseArea.getVisibility() != View.GONE) {
                clickCloseArea.setVisibility(View.GONE);
                Animation translateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                translateAnimation.setAnimationListener(animationListener);
                clickCloseArea.startAnimation(translateAnimation);
            }
        }
    }


    private void initCmdProtocol() {
        // Created only once. The adapter sends page opens and in-app web pages to
        // MyFramework.SITE_Popup, sends system web URLs to the browser, and routes progress
        // requests to this page's dialog.
        if (cmdProtocolCb == null) {
            cmdProtocolCb = new BaseCmdProtocolCB(getContext());
            cmdProtocolCb.setCmdProtocolCB(new AbsCmdProtocolCBAdapter() {
                @Override
                public void OpenPage(Context context, int size, @Nullable Class<? extends BaseSite> siteClass, @Nullable HashMap<String, Object> params, @Nullable String... flag) {
                    MyFramework.SITE_Popup(context, siteClass, params, 1);
                }


                @Override
                public void OpenInnerWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
                    MyFramework.SITE_Popup(context, WebViewPageSite.class, params, 0);
                }

                @Override
                public void OpenSystemWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {
                    CommonUtils.OpenBrowser(context, url);
                }

                @Override
                public void dismissProgressDialog() {
                    dismissProgress();
                }

                @Override
                public void showProgressDialog() {
                    showProgress();
                }

                @Override
                public boolean isShowingProgressDialog() {
                    return isProgressShowing();
                }
            });

            // Registered here during construction and again in onNotify, so this page's key is
            // current whenever the page is active.
            CmdProtocolUtil.addCmdProtocolCB("cmd_home_page", cmdProtocolCb);
            CmdProtocolUtil.SetCurrentCmdKey("cmd_home_page");
        }

    }

    private OnAnimationClickListener getMainClickListener() {
        // Created lazily and cached, so every area registered in bindViews receives the same
        // instance.
        if (mainClickListener == null) {
            mainClickListener = new OnMainAnimationClickListener() {
                @Override
                public void onAnimationClick(View v) {
                    if (!uiInputEnabled) {
                        return;
                    }
                    int id = v.getId();
                    // The settings icon toggles the side panel according to site.mIsLeftPageOpen.
                    if (id == R.id.iv_setting || v == settingIcon) {//设置
                        if (site.mIsLeftPageOpen) {
                            site.closeLeftPage(getContext());
                        } else {
                            site.openLeftPage(getContext());
                        }
                    } else if (id == R.id.iv_to_camera || v == toCameraIcon) {//相机
                        MyBeautyStat.onClickByRes(R.string.首页_首页_打开相机);
                        site.toCameraPage(getContext(), null);
                    } else if (id == R.id.fr_modify || v == modifyArea) {//修图
                        site.toAlbumPage(getContext(), null);
                    } else if (id == R.id.rl_left_channel_area || v == leftChannelArea) {//左面
                        // The left slot reads adResList index 0 only when the list has at least
                        // one entry. The activity statistic is recorded only when an item was
                        // found.
                        AbsAdRes res = null;
                        if (adResList != null && adResList.size() >= 1) {
                            res = adResList.get(0);
                        }
                        if (res != null) {
                            if (res instanceof ClickAdRes) {
                                ClickAdRes item = (ClickAdRes) res;
                                // The command runs only when non-empty; click trackers are sent
                                // whether or not a command ran.
                                if (!TextUtils.isEmpty(item.mClick)) {
                                    CmdProtocolUtil.ExecuteCommand(getContext(), "cmd_home_page", item.mClick);
                                }
                                if (item.mClickTjs != null && item.mClickTjs.length > 0) {
                                    Utils.SendTj(getContext(), item.mClickTjs);
                                }
                            } else if (res instanceof FullScreenAdRes) {
                                FullScreenAdRes item = (FullScreenAdRes) res;
                                if (item.mPageAdm != null && item.mPageAdm.length > 0) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("key_full_screen_res", item);
                                    site.gotoFullScreenPage(getContext(), params);
                                }
                                if (item.mClickTjs != null && item.mClickTjs.length > 0) {
                                    Utils.SendTj(getContext(), item.mClickTjs);
                                }
                            }
                            MyBeautyStat.onClickByRes(R.string.首页_首页_打开活动);
                        }
                    } else if (id == R.id.rl_right_channel_area || v == rightChannelArea) {//右面
                        // The right slot reads index 1 and needs at least two entries; otherwise
                        // it handles the item the same way as the left slot.
                        AbsAdRes res = null;
                        if (adResList != null && adResList.size() >= 2) {
                            res = adResList.get(1);
                        }
                        if (res != null) {
                            if (res instanceof ClickAdRes) {
                                ClickAdRes item = (ClickAdRes) res;
                                if (!TextUtils.isEmpty(item.mClick)) {
                                    CmdProtocolUtil.ExecuteCommand(getContext(), "cmd_home_page", item.mClick);
                                }
                                if (item.mClickTjs != null && item.mClickTjs.length > 0) {
                                    Utils.SendTj(getContext(), item.mClickTjs);
                                }
                            } else if (res instanceof FullScreenAdRes) {
                                FullScreenAdRes item = (FullScreenAdRes) res;
                                if (item.mPageAdm != null && item.mPageAdm.length > 0) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("key_full_screen_res", item);
                                    site.gotoFullScreenPage(getContext(), params);
                                }
                                if (item.mClickTjs != null && item.mClickTjs.length > 0) {
                                    Utils.SendTj(getContext(), item.mClickTjs);
                                }
                            }
                            MyBeautyStat.onClickByRes(R.string.首页_首页_打开活动);
                        }
                    } else if (id == R.id.fr_click_close_area || v == clickCloseArea) {
                        if (site.mIsLeftPageOpen) {
                            site.closeLeftPage(getContext());
                        }
                    }
                }
            };
        }
        return mainClickListener;
    }

    private void showProgress() {
        // The dialog is built lazily, cannot be cancelled by the user, and is reused until
        // dismissProgress clears it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("加载中...");
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        // The reference is dropped only after a dialog that is showing gets dismissed; a dialog
        // that exists but is not showing is kept.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the progress dialog shows, every touch is consumed here so child views receive
        // none.
        if (isProgressShowing()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 初始化内置广告
     */
    private void initBuiltInAds() {
        // Rebuilds the list as exactly two built-in ClickAdRes entries: index 0 for the left slot
        // and index 1 for the right. Each has a drawable, a title and a command string for
        // CmdProtocolUtil.
        adResList.clear();

        ClickAdRes item = new ClickAdRes();
        item.mResId = R.drawable.ic_home_left_man_strategy;
        item.mTitle = getContext().getString(R.string.cameraStrategy);
        item.mClick = "camera21://page?open=3";
        adResList.add(item);

        item = new ClickAdRes();
        item.mResId = R.drawable.ic_home_page_shool_pic;
        item.mTitle = getContext().getString(R.string.lineChallenge);
        item.mClick = "camera21://page?open=2";
        adResList.add(item);
    }

    private void bindAdItem(List<AbsAdRes> resList, int pos) {
        // The pos argument is 1-based: 1 binds the left slot and 2 the right. For example, pos 2
        // reads resList index 1. Any other pos reads nothing visible and changes no view.
        if (pos == 1) {
            leftChannelArea.setVisibility(VISIBLE);
        } else if (pos == 2) {
            rightChannelArea.setVisibility(VISIBLE);
        }
        int position = pos - 1;
        AbsAdRes res = null;
        if (resList.size() > position && position >= 0) {
            res = resList.get(position);
        }
        // For a ClickAdRes, the first remote image in mAdm comes first. A nonzero built-in
        // drawable is used only when mAdm is empty. The title is set only when non-empty, and show
        // trackers are sent here.
        if (res != null && res instanceof ClickAdRes) {
            ClickAdRes item = (ClickAdRes) res;
            if (item.mAdm != null && item.mAdm.length > 0) {
                if (pos == 1) {
                    ImageLoaderUtils.displayImage(getContext(), item.mAdm[0], leftChannelIcon);
                } else if (pos == 2) {
                    ImageLoaderUtils.displayImage(getContext(), item.mAdm[0], rightChannelIcon);
                }
            } else if (item.mResId != 0) {
                if (pos == 1) {
                    if (leftChannelIcon != null)
                        leftChannelIcon.setImageResource(item.mResId);
                } else if (pos == 2) {
                    if (rightChannelIcon != null)
                        rightChannelIcon.setImageResource(item.mResId);
                }
            }
            if (!TextUtils.isEmpty(item.mTitle)) {
                if (pos == 1) {
                    leftChannelText.setText(item.mTitle);
                } else if (pos == 2) {
                    rightChannelText.setText(item.mTitle);
                }
            }

            if (item.mShowTjs != null && item.mShowTjs.length > 0) {
                Utils.SendTj(getContext(), item.mShowTjs);
            }

        } else if (res != null && res instanceof FullScreenAdRes) {
            FullScreenAdRes item = (FullScreenAdRes) res;
            if (item.mAdm != null && item.mAdm.length > 0) {
                if (pos == 1) {
                    ImageLoaderUtils.displayImage(getContext(), item.mAdm[0], leftChannelIcon);
                } else if (pos == 2) {
                    ImageLoaderUtils.displayImage(getContext(), item.mAdm[0], rightChannelIcon);
                }
            }
            if (!TextUtils.isEmpty(item.mTitle)) {
                if (pos == 1) {
                    leftChannelText.setText(item.mTitle);
                } else if (pos == 2) {
                    rightChannelText.setText(item.mTitle);
                }
            }
        }
    }

    private void initAds() {
        m_uiEnabled = true;
        m_cmdEnabled = true;
        // 初始化广告控制器
        homeAd = new HomeAd(getContext());
        // Both ad controllers start before their data is read. carouselAd is used later by
        // GetHomeImgArr.
        homeAd.Run(null);

        carouselAd = new CarouselAd(getContext());
        carouselAd.Run(null);

        // 获取广告数据
        List<AbsAdRes> resList = homeAd.GetAdRes(getContext());
        // With server data, the built-ins are loaded first. A single remote ad replaces only the
        // left entry, so the right slot keeps its built-in entry. Two or more remote ads replace
        // the list entirely.
        if (resList != null && resList.size() > 0) {
            // 加载内置广告数据
            initBuiltInAds();
            // 加载网络广告数据
            // 只有一个广告位时，替换内置的左边渠道
            if (resList.size() == 1) {
                adResList.set(0, resList.get(0));
            } else {
                adResList.clear();
                adResList.addAll(resList);
            }

            // Slots are shown and bound only when at least two entries exist, which holds after
            // the single-ad replacement above.
            if (adResList.size() >= 2) {
                leftChannelArea.setVisibility(VISIBLE);
                rightChannelArea.setVisibility(VISIBLE);

                bindAdItem(adResList, 1);
                bindAdItem(adResList, 2);
            }
        } else {
            // 加载内置广告数据
            initBuiltInAds();

            leftChannelArea.setVisibility(VISIBLE);
            rightChannelArea.setVisibility(VISIBLE);

            bindAdItem(adResList, 1);
            bindAdItem(adResList, 2);
        }

        // Builds the carousel last, which needs homePlayView from bindViews and the carouselAd
        // started above.
        GetHomeImgArr();
    }

    public void GetHomeImgArr() {
        ArrayList<HomeShowInfo> imgList = new ArrayList<>();

        // The carousel list is built from carouselAd data. When there is none, four built-in
        // images are used instead.
        List<AbsAdRes> resList = carouselAd.GetAdRes(getContext());
        if (resList != null && resList.size() > 0) {
            // Sized to the full ad list; items skipped below leave trailing slots at their default
            // of 0.
            homeImgTypes = new int[resList.size()];//后面根据实际情况  可能会变少

            int index = 0;
            boolean isAddAd;
            for (AbsAdRes res : resList) {
                //region 过滤文件不存在的广告
                String[] AdmList = null;
                isAddAd = false;
                if (res instanceof ClickAdRes) {
                    ClickAdRes item = (ClickAdRes) res;
                    AdmList = item.mAdm;
                    isAddAd = true;
                } else if (res instanceof FullScreenAdRes) {
                    FullScreenAdRes item = (FullScreenAdRes) res;
                    AdmList = item.mAdm;
                    isAddAd = true;
                }
                // An ad is kept only if it is a ClickAdRes or FullScreenAdRes whose first mAdm
                // path exists as a file; anything else hits continue.
                if (AdmList != null && AdmList.length > 0 && new File(AdmList[0]).exists()) {

                } else {
                    continue;
                }
                //endregion

                HomeShowInfo info = new HomeShowInfo();
                info.mFileSource = AdmList[0];
                info.mOtherInfo = res;
                // Decodes bounds only, without pixels. A non-null outMimeType marks the file as an
                // image; otherwise it is recorded as a video.
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile((String) info.mFileSource, op);
                if (op.outMimeType != null) {
                    homeImgTypes[index] = 1;
                    info.mResType = "restype_img";
                } else {
                    homeImgTypes[index] = 2;
                    info.mResType = "restype_video";
                }

                // Copies the logo flag and the order number from whichever ad type this is, then
                // appends the item and advances the type index.
                if (isAddAd) {
                    if (res instanceof ClickAdRes) {
                        ClickAdRes item = (ClickAdRes) res;
                        info.mIsShowLogo = item.mIsShowLogo;
                        info.mOrderPos = item.mOrderNum;
                    } else {
                        FullScreenAdRes item = (FullScreenAdRes) res;
                        info.mIsShowLogo = item.mIsShowLogo;
                        info.mOrderPos = item.mOrderNum;
                    }
                    imgList.add(info);
                    index++;
                }
            }
            if (imgList.size() > 0) {
                //广告正式添加进来  才需要排序
                Collections.sort(imgList, new Comparator<HomeShowInfo>() {
                    @Override
                    public int compare(HomeShowInfo o1, HomeShowInfo o2) {
                        //从小到大
                        return o1.mOrderPos - o2.mOrderPos;
                    }
                });
            }
        } else {
            // 没有轮播广告时使用内置轮播图
            boolean is169 = (ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth) <= (16.0f / 9.0f) ? true : false;
            HomeShowInfo info;
            info = new HomeShowInfo();
            info.mFileSource = is169 ? R.drawable.home_buil_in_img_a_169 : R.drawable.home_buil_in_img_a_189;
            // Built-in items carry Boolean true instead of an ad object, so the click and show
            // callbacks skip them.
            info.mOtherInfo = true;
            info.mResType = "restype_img";
            imgList.add(info);

            info = new HomeShowInfo();
            info.mFileSource = is169 ? R.drawable.home_buil_in_img_b_169 : R.drawable.home_buil_in_img_b_189;
            info.mOtherInfo = true;
            info.mResType = "restype_img";
            imgList.add(info);

            info = new HomeShowInfo();
            info.mFileSource = is169 ? R.drawable.home_buil_in_img_c_169 : R.drawable.home_buil_in_img_c_189;
            info.mOtherInfo = true;
            info.mResType = "restype_img";
            imgList.add(info);

            info = new HomeShowInfo();
            info.mFileSource = is169 ? R.drawable.home_buil_in_img_d_169 : R.drawable.home_buil_in_img_d_189;
            info.mOtherInfo = true;
            info.mResType = "restype_img";
            imgList.add(info);

            // All four built-in items are images, so each type is 1.
            homeImgTypes = new int[4];
            for (int i = 0; i < 4; i++) {
                homeImgTypes[i] = 1;
            }
        }
        // The stored list and the list given to the view are the same object, which keeps callback
        // positions aligned with the view.
        m_imgs = imgList;
        homePlayView.setHomeInfoList(m_imgs);
    }
}
