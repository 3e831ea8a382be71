package com.elnenor.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.account.util.BaseCmdProtocolCB;
import com.elnenor.account.util.AbsCmdProtocolCBAdapter;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.account.util.ClickTypeParser;
import com.elnenor.account.util.CmdProtocolUtil;
import com.elnenor.admaster.data.ClickAdRes;
import com.elnenor.admaster.data.FullScreenAdRes;
import com.elnenor.admasterlibs.data.AbsAdRes;
import com.elnenor.album.AlbumPageV2;
import com.elnenor.album.sites.HomeReturnSite;
import com.elnenor.album.sites.AlbumSite;
import com.elnenor.album.tool.AlbumConfig;
import com.elnenor.camera.util.ActionGuard;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.framework.MyApplication;
import com.elnenor.home.a.BackHomeState;
import com.elnenor.home.data.HomeStrings;
import com.elnenor.home.site.HomePageSite;
import app.config.ConfigStorage;
import com.elnenor.menu.LeftMenuPage;
import com.elnenor.menu.site.MenuHost;
import com.elnenor.net.UpdateSwitchMaster;
import com.elnenor.resource.UpdateSwitchRes;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.share.UnlockShareView;
import com.elnenor.sociality.site.SocialGateActivitySite;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.AppUtils;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页：包含主界面、左侧菜单页面和底部相册页面
 */
public class HomePageV2 extends CommonPage<HomePageSite> {
    private Handler mainHandler;

    // 左侧菜单页面
    private LeftMenuPage leftMenu;
    // 首页相册页面
    private AlbumPageV2 albumPage;
    // 首页主界面
    private HomeMainPage homeMainPage;
    // 点击关闭按钮
    private ImageView closeButton;
    // 背景蒙版
    private ImageView maskView;

    // 最简单的滑动处理工具
    private TouchHelper touchHelper;

    // 轮播资源列表
    private ArrayList<HomeCarouselView.Item> carouselItems;
    // 频道资源列表
    private List<AbsAdRes> adResList;

    /**
     * Distance in pixels from the down point, computed by DimenUtils.widthPx from 30, past which
     * onInterceptTouchEvent and onTouchEvent treat a touch as a drag rather than a tap.
     */
    private final int touchSlop = DimenUtils.widthPx(30);
    // 左侧菜单页面移动范围
    private int menuWidth;
    // 相册页面移动范围
    private int pageHeight;
    // 最终打开菜单页的方式：不打开菜单
    private final static int MENU_GOTO_NONE = 0;
    // 最终打开菜单页的方式：打开菜单
    private final static int MENU_GOTO_LEFT = 1;
    // 最终打开菜单页的方式：打开相册
    private final static int MENU_GOTO_BOTTOM = 4;
    // 最终打开菜单页的方式
    private int showType = MENU_GOTO_NONE;
    // 按下时，menu的X轴位移
    private float menuStartX;
    // 按下时，相册的Y轴位移
    private float albumStartY;
    // 按下事件时，当前响应事件的X,Y坐标
    private float downX, downY;
    // 是否是在左右滑动
    private boolean isHorizontalDrag;
    // 是否是在上下滑动
    private boolean isVerticalDrag;
    // 该次事件是否应该拦截
    private boolean isIntercepting;
    // 触摸事件是否可用
    private boolean touchEnabled;
    // 滑动页面时是否正在执行动画
    private boolean isAnimating;

    /**
     * Time of the previous back press on the main page, in milliseconds; onBack leaves the page
     * only when the next press comes within 2000 ms of it.
     */
    private long lastBackTime;
    // 手势识别器
    private GestureDetector gestureDetector;
    // 手势滑动时，X轴的滑动速度，主页切换用
    private float flingVelocityX;

    public HomePageV2(Context context, HomePageSite params) {
        super(context, params);
        // Paired with onPageEnd in onPageClose.
        StatService.onPageStart(MyApplication.getInstance(), getResources().getResourceEntryName(R.integer.首页));
        // Creates the switch master and fills the channel and carousel lists that homeMainListener
        // later serves to the main page.
        init();
    }

    // The older page base asked for the system insets; this one always lays out with them.
    protected boolean needSystemInsets() {
        return true;
    }

    // 首页来源
    private String homePageFrom;

    // 首页弹框控制
    private boolean isGradeShowing;
    // 首页弹框控制
    private boolean isShareShowing;
    // 分享dialog
    private UnlockShareView unlockShareView;
    // 好评dialog
    private GradeDialog gradeDialog;
    /**
     * Created and asked for switches in init, read by getUpdateSwitch, then released and set to
     * null in onPageClose.
     */
    private UpdateSwitchMaster updateSwitchMaster;

    /**
     * The listener fields are handed over as references here, so initListeners must run before
     * touchHelper, EventCenter and the gesture detector receive them; swapping the order would
     * register nulls.
     */
    @Override
    public void setupViews() {
        // The menu is three fifths of the screen width, and this is also how far its translationX
        // travels: -menuWidth is hidden, 0 is open. A 1080 px wide screen gives 648.
        menuWidth = ShareData.getScreenW() * 3 / 5;
        // The album slides between 0 and pageHeight. onScreenLayoutFallback recomputes this from
        // bottomInset.
        pageHeight = ShareData.m_screenRealHeight - getCurrentVirtualKeyHeight();

        // buildAdList clears and refills this list, and getAdRes and preloadAdTitles read it.
        adResList = new ArrayList<>();
        initListeners();
        // Builds the command callback once and registers it under "cmd_home_page".
        initAccountHelper();
        touchHelper = new TouchHelper(getContext());
        // The provider reads menuWidth and pageHeight each time it is called, so a later
        // pageHeight change from onScreenLayoutFallback reaches TouchHelper without rewiring.
        touchHelper.setSizeProvider(sizeProvider);
        touchHelper.setSlideListener(slideListener);
        // Removed again in onPageClose.
        EventCenter.addListener(eventListener);
        // The detector only serves to capture the horizontal fling speed; see gestureListener.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    // 分享结果监听
    private UnlockShareView.ShareActionListener unlockShareListener;
    // 好评dialog监听
    private GradeDialog.GradeDialogListener gradeListener;
    private GestureDetector.OnGestureListener gestureListener;
    /**
     * Thresholds for TouchHelper: half the menu width horizontally and a third of the page height
     * vertically, e.g. 324 px and 600 px for a 648 px menu and an 1800 px page.
     */
    private TouchHelper.SizeProvider sizeProvider;
    /**
     * Forwards TouchHelper's progress and release to handleSlide and handleSlideEnd.
     */
    private TouchHelper.SlideListener slideListener;
    private OnAnimationClickListener closeClickListener;
    private Animation.AnimationListener closeButtonAnimListener;
    private HomeMainPage.PageListener homeMainListener;
    private LeftMenuPage.BackListener leftMenuListener;
    private AlbumPageV2.AlbumPageListener albumListener;
    private EventCenter.OnEventListener eventListener;

    /**
     * Creates each callback object the page hands out to helpers and child pages.
     */
    private void initListeners() {
        unlockShareListener = new UnlockShareView.ShareActionListener() {
            @Override
            public void onFirstChoice() {

            }

            @Override
            public void onSecondChoice() {

            }

            @Override
            public void onThirdChoice() {

            }

            // Clearing both flags lets onInterceptTouchEvent take drags again, and releasing the
            // event lock gives input back to the main page that checkBackToHome locked.
            @Override
            public void onDismissed() {
                isGradeShowing = false;
                isShareShowing = false;
                if (unlockShareView != null) {
                    unlockShareView.setVisibility(GONE);
                }
                if (homeMainPage != null) {
                    homeMainPage.setEventLock(false);
                }
            }
        };
        gradeListener = new GradeDialog.GradeDialogListener() {
            @Override
            public void onCancel(GradeDialog dialog) {
                // Same cleanup as dismissing the share view: both dialog flags drop and the main
                // page is unlocked before the dialog hides.
                isGradeShowing = false;
                isShareShowing = false;
                if (homeMainPage != null) {
                    homeMainPage.setEventLock(false);
                }
                dialog.hide();
            }

            @Override
            public void onConfirm(GradeDialog dialog) {
                // Records the click, clears the dialog state, then opens the market listing for
                // this app's own package name.
                MyBeautyStat.onClickByRes(R.string.解锁与好评页_引导弹框_点击去好评);
                isGradeShowing = false;
                isShareShowing = false;
                if (homeMainPage != null) {
                    homeMainPage.setEventLock(false);
                }
                dialog.hide();

                AppUtils.openMarket(getContext(), getContext().getPackageName());
            }
        };
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Stored for onTouchEvent, which reads only its sign when a horizontal drag ends;
                // dispatchTouchEvent resets it to 0 on each down, so 0 there means no fling
                // happened.
                flingVelocityX = velocityX;
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        };
        sizeProvider = new TouchHelper.SizeProvider() {
            @Override
            public int getLeftThreshold() {
                return menuWidth / 2;
            }

            @Override
            public int getRightThreshold() {
                return menuWidth / 2;
            }

            @Override
            public int getTopThreshold() {
                // Both vertical thresholds are a third of the album's travel, e.g. 640 px when
                // pageHeight is 1920.
                return pageHeight / 3;
            }

            @Override
            public int getBottomThreshold() {
                return pageHeight / 3;
            }
        };
        slideListener = new TouchHelper.SlideListener() {
            @Override
            public void onSlide(float moveDis, int slideDirection) {
                handleSlide(moveDis, slideDirection);
            }

            @Override
            public void onSlideEnd(int flingSlideDirection, int slidedDirection) {
                handleSlideEnd(flingSlideDirection, slidedDirection);
            }
        };
        closeClickListener = new AnimationClickListener() {
            @Override
            public void onAnimationClick(View view) {
                onCloseClick(view);
            }
        };
        // Loaded fresh by toggleCloseButton on each call and attached to the slide-in or slide-out
        // animation of the close button.
        closeButtonAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (closeButton != null) {
                    // Clears the finished animation from the button and detaches this listener
                    // from the animation object, so nothing keeps the two linked.
                    closeButton.clearAnimation();
                }
                animation.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // The main page pulls its channel ads, carousel items and entrance switch through this
        // listener and reports its taps back to it.
        homeMainListener = new HomeMainPage.PageListener() {
            @Override
            public AbsAdRes getAdRes(String pos) {
                // Returns the first resource whose mPos equals pos, e.g. "channel_left" from
                // buildAdList; null when pos is empty, the list is missing or no entry matches.
                if (adResList != null && !TextUtils.isEmpty(pos)) {
                    for (AbsAdRes res : adResList) {
                        if (res != null && !TextUtils.isEmpty(res.mPos) && res.mPos.equals(pos)) {
                            return res;
                        }
                    }
                }
                return null;
            }

            @Override
            public int getItemCount() {
                return carouselItems != null ? carouselItems.size() : 0;
            }

            @Override
            public HomeCarouselView.Item getCarouselItem(int position) {
                // Bounds-checked so an out-of-range position yields null instead of an
                // IndexOutOfBoundsException.
                if (carouselItems != null && position >= 0 && position < getItemCount()) {
                    return carouselItems.get(position);
                }
                return null;
            }

            @Override
            public void onPropertiesClick(HomeMainPage page) {
                // Taps open panels through the same animated path as a released drag, so they are
                // ignored while another slide is animating.
                slideLeftMenu(true);
            }

            @Override
            public void onBeautyClick(HomeMainPage page) {
                slideAlbumPage(true);
            }

            @Override
            public void onCameraClick(HomeMainPage page) {
                // Passes no params; openCameraOrPage hands them straight to site.toCameraPage.
                openCameraOrPage(getContext(), null, true);
            }

            @Override
            public void onCarouselBitmap(Bitmap bitmap) {
                // Drawing a recycled bitmap throws, so only a live bitmap replaces the mask image.
                if (maskView != null && bitmap != null && !bitmap.isRecycled()) {
                    maskView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onChannelAdClick(AbsAdRes res) {
                onAdClick(res);
            }

            @Override
            public void onAdImageClick(@Nullable String cmd) {
                // A non-empty command runs under the page's command key; without one, the other
                // app is launched if installed, otherwise a browser opens its download page, and
                // if no browser can be opened a toast shows the address.
                if (!TextUtils.isEmpty(cmd)) {
                    CmdProtocolUtil.ExecuteCommand(getContext(), "cmd_home_page", cmd);
                } else {
                    if (AppUtils.isAppInstalled(getContext(), "com.elnenor.mancamera2017")) {
                        AppUtils.launchApp((Activity) getContext(), "com.elnenor.mancamera2017");
                    } else if (AppUtils.canOpenBrowser((Activity) getContext())) {
                        AppUtils.openBrowser((Activity) getContext(), "https://download.example/");
                    } else {
                        ToastUtils.show(getContext(), "应用未下载, 下载地址: https://download.example/");
                    }
                }
            }

            @Override
            public UpdateSwitchRes getUpdateSwitch() {
                ArrayList<UpdateSwitchRes> switchResList;
                if (updateSwitchMaster != null) {
                    switchResList = updateSwitchMaster.getSwitches(getContext(), UpdateSwitchMaster.SwitchType.lock_camhomme_gate);
                } else {
                    switchResList = null;
                }
                // Takes the first switch of the gate type; if the master is gone or has nothing, a
                // built-in default is returned, unlocked and with a local icon and command string,
                // so the main page always receives a non-null switch.
                UpdateSwitchRes res = (switchResList != null && switchResList.size() > 0) ? switchResList.get(0) : null;
                if (res == null) {
                    res = new UpdateSwitchRes();
                    res.switch_type = "other";
                    res.unlock = true;
                    res.id = "camhomme";
                    res.pic = R.drawable.ic_home_man_camera_entrance;
                    res.url = "camera21://openapp?pkgname=com.elnenor.mancamera2017&durl=market%3a%2f%2fdetails%3fid%3dcom.elnenor.mancamera2017&ourl=camhomme%3a%2f%2fgoto&newtask=true";
                }
                return res;
            }
        };
        // Both child pages close through the animated path; closeLeftMenu and closeAlbumPage also
        // disable touch for the rest of the current gesture.
        albumListener = this::closeAlbumPage;
        leftMenuListener = this::closeLeftMenu;
        // Event type 8 refreshes the main page's social tips and the menu strategy; types 100 and
        // 30 both refresh the menu's user info. Panels not built yet are skipped, and other types
        // are ignored.
        eventListener = (type, params) -> {
            switch (type) {
                case 8:
                    if (homeMainPage != null) {
                        homeMainPage.refreshSocialTips();
                    }
                    if (leftMenu != null) {
                        leftMenu.refreshStrategy();
                    }
                    break;
                case 100:
                    if (leftMenu != null) {
                        leftMenu.refreshUserInfo();
                    }
                    break;
                case 30:
                    if (leftMenu != null) {
                        leftMenu.refreshUserInfo();
                    }
                    break;
            }
        };
    }

    @Override
    public void onScreenLayout(Context context, float density, boolean hasTopInset, int topInset, int bottomInset) {
        // White at alpha 229 of 255, about 90% opaque, as the frame background.
        setBackgroundColor(ColorUtils.setAlphaComponent(0xffffffff, 229));

        // The mask is added before the close button, so the button draws above it; children added
        // later, such as the menu, album and share view, stack above both.
        maskView = new ImageView(context);
        // Clickable so taps on the dimmed area are consumed by the mask instead of reaching views
        // under it.
        maskView.setClickable(true);
        maskView.setVisibility(GONE);
        maskView.setScaleType(ImageView.ScaleType.FIT_XY);
        maskView.setImageResource(R.drawable.ic_left_menu_bg);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                ShareData.m_screenRealWidth, ShareData.m_screenRealHeight);
        addView(maskView, flp);

        closeButton = new ImageView(context);
        closeButton.setVisibility(GONE);
        closeButton.setImageResource(R.drawable.ic_home_left_close);
        // Uses a touch listener, not a click listener, so the press animation of
        // AnimationClickListener runs before onCloseClick.
        closeButton.setOnTouchListener(closeClickListener);

        flp = new FrameLayout.LayoutParams(DimenUtils.widthPx(165), DimenUtils.heightPx(525));
        flp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(closeButton, flp);

        // Only when ConfigStorage reports debug, a red label is placed at the top right, pushed
        // below the top inset when one exists.
        if (ConfigStorage.isDebug(context)) {
            TextView textView = new TextView(context);
            textView.setText("测试模式");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            textView.setTextColor(0xffff0000);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END | Gravity.TOP;
            params.topMargin = DimenUtils.marginPx(50) + (hasTopInset ? topInset : 0);
            addView(textView, params);
        }
    }

    @Override
    public void onScreenLayoutFallback(Context context, float density, boolean hasTopInset, int topInset, int bottomInset) {
        // Recomputes the album travel from the real bottom inset and, unless the album is the open
        // panel, parks it at the new closed offset so it stays just below the screen.
        pageHeight = ShareData.m_screenRealHeight - bottomInset;
        if (showType != MENU_GOTO_BOTTOM && albumPage != null) {
            albumPage.setTranslationY(pageHeight);
        }
    }

    @Override
    public void onEnter(HashMap<String, Object> map) {
        // readParams may change showType, and the switch below restores that panel without
        // animation: false passed to showLeftMenu or showAlbumPage places it at the open offset.
        readParams(map);
        // 不需要再使用参数了，直接清空
        if (map != null) {
            map.clear();
        }
        switch (showType) {
            case MENU_GOTO_LEFT:
                // For a restored menu the carousel is started then paused, and the mask and close
                // button appear at once because no slide animation runs to show them.
                showLeftMenu(false);
                clearPending();
                if (homeMainPage != null) {
                    homeMainPage.handlePlaybackCommand("start");
                    homeMainPage.handlePlaybackCommand("pause");
                }
                if (maskView != null) {
                    maskView.setVisibility(VISIBLE);
                }
                if (closeButton != null) {
                    closeButton.setVisibility(VISIBLE);
                }
                break;
            case MENU_GOTO_BOTTOM:
                showAlbumPage(false);
                clearPending();
                break;
            default:
                // With no panel the carousel starts, the overlays hide, and checkBackToHome may
                // raise the share or rating dialog.
                clearPending();
                if (homeMainPage != null) {
                    homeMainPage.handlePlaybackCommand("start");
                }
                if (maskView != null) {
                    maskView.setVisibility(GONE);
                }
                if (closeButton != null) {
                    closeButton.setVisibility(GONE);
                }
                checkBackToHome();
                break;
        }
    }

    /**
     * Each key is applied only when present with the expected type, so a missing or mistyped entry
     * keeps the current field value. restoreAlbumStatus and albumInitInOtherThread take effect
     * only when showAlbumPage next builds the album page.
     */
    private void readParams(HashMap<String, Object> map) {
        if (map != null) {
            Object obj = map.get("show_type");
            if (obj != null && obj instanceof Integer) {
                showType = (int) obj;
            }
            obj = map.get("restore_bottom_album_status");
            if (obj != null && obj instanceof Boolean) {
                restoreAlbumStatus = (boolean) obj;
            }
            obj = map.get("album_page_init_data_in_other_thread");
            if (obj != null && obj instanceof Boolean) {
                albumInitInOtherThread = (boolean) obj;
            }

            obj = map.get("home_page_from");
            if (obj != null && obj instanceof String) {
                homePageFrom = (String) obj;
            }
        }
    }

    @Override
    public void onPageSaveState(Bundle bundle) {
        // Writes the current panel state back into the page params, so a later onEnter with them
        // reopens the same panel.
        if (site != null && site.extras != null) {
            site.extras.put("show_type", showType);
            site.extras.put("restore_bottom_album_status", restoreAlbumStatus);
        }
        super.onPageSaveState(bundle);
    }

    @Override
    public void onEvent(int backId, HashMap<String, Object> map) {
        // Only updates the fields from the map; no panel moves and nothing is redrawn here.
        readParams(map);
    }

    @Override
    public void onNotify(int backId, HashMap<String, Object> map) {
        super.onNotify(backId, map);
        // Registers the same accountManager again and makes "cmd_home_page" the current key, the
        // same pair initAccountHelper set.
        CmdProtocolUtil.addCmdProtocolCB("cmd_home_page", accountManager);
        CmdProtocolUtil.SetCurrentCmdKey("cmd_home_page");

        // Only an open album page gets the notification, and it must get it before the map is
        // cleared below.
        if (showType == MENU_GOTO_BOTTOM) {
            if (albumPage != null) {
                albumPage.onNotify(backId, map);
            }
        }

        if (map != null) {
            map.clear();
        }
        refreshPages();
        // The dialog check runs only when no panel covers the main page.
        if (showType == MENU_GOTO_NONE) {
            checkBackToHome();
        }
    }

    /**
     * 协调父、子View的触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is handled here, before any child sees it, so each gesture starts
        // with fresh drag flags, a zero fling speed, and the panel offsets that handleSlide adds
        // moveDis to. touchEnabled returns to true here, undoing a disable from closeLeftMenu,
        // closeAlbumPage or onInterceptTouchEvent.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                isIntercepting = false;
                isHorizontalDrag = false;
                isVerticalDrag = false;
                flingVelocityX = 0;
                touchEnabled = true;
                if (leftMenu != null) {
                    menuStartX = leftMenu.getTranslationX();
                }
                if (albumPage != null) {
                    albumStartY = albumPage.getTranslationY();
                }
                if (touchHelper != null) {
                    touchHelper.onTouchDown(ev);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 如果有弹框，不拦截触摸事件
        if (isGradeShowing || isShareShowing) {
            return false;
        }
        // While a panel animates, every event is taken by this frame, so children receive nothing
        // until the animation ends.
        if (isAnimating) {
            return true;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (touchEnabled) {
                    float moveX = Math.abs(ev.getX() - downX);
                    float moveY = Math.abs(ev.getY() - downY);
                    // Past the slop the frame tries to take the gesture; the checks below may hand
                    // it back to the children.
                    if (moveX > touchSlop || moveY > touchSlop) {
                        isIntercepting = true;
                        // With the album open, a move at least as wide as it is tall is left to
                        // the album and touch stays off for this gesture. For a vertical move the
                        // sign gives the direction: moving up 50 px gives (downY - y) / moveY = 50
                        // / 50 = 1, moving down gives -1, and the album decides whether it can
                        // slide that way.
                        if (showType == MENU_GOTO_BOTTOM) {
                            if (moveX >= moveY) {
                                touchEnabled = false;
                                isIntercepting = false;
                            } else if (albumPage != null) {
                                int direction = (int) ((downY - ev.getY()) / moveY);
                                isIntercepting = albumPage.isSlideEnabled(direction);
                            }
                        } else if (showType == MENU_GOTO_NONE && homeMainPage != null) {
                            // On the main page the frame takes the gesture only while the main
                            // page reports it is idle; with the menu open, isIntercepting stays
                            // true.
                            isIntercepting = homeMainPage.isTouchIdle();
                        }
                    }
                }
                break;
        }
        return isIntercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every branch returns true, so this frame consumes each event it receives, even while
        // animating or with touch disabled.
        if (!isAnimating && touchEnabled) {
            if (gestureDetector != null) {
                // Fed before the switch so onFling can set flingVelocityX on the up event before
                // the release is handled below.
                gestureDetector.onTouchEvent(ev);
            }
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    float moveX = Math.abs(ev.getX() - downX);
                    float moveY = Math.abs(ev.getY() - downY);
                    if (moveX > touchSlop || moveY > touchSlop) {
                        // On the main page the axis is fixed by the first move past the slop:
                        // horizontal only when the move is wider than tall and began right of the
                        // first sixth of the screen, e.g. past 180 px on a 1080 px screen.
                        // Otherwise, and whenever a panel is open, isVerticalDrag is set, which
                        // here means the moves go to TouchHelper, menu drags included.
                        if (showType == MENU_GOTO_NONE) {
                            if (isHorizontalDrag || isVerticalDrag) {

                            } else if (moveX > moveY && downX > ShareData.m_screenRealWidth / 6) {
                                isHorizontalDrag = true;
                            } else {
                                isVerticalDrag = true;
                            }
                        } else {
                            isVerticalDrag = true;
                        }
                        if (isVerticalDrag && touchHelper != null) {
                            touchHelper.handleTouch(ev);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // A horizontal drag flips the carousel: the fling's sign decides first, and
                    // without a fling the net X offset does, e.g. a release 120 px right of the
                    // down point sends "previous". A zero offset sends nothing.
                    if (isHorizontalDrag && homeMainPage != null) {
                        float velocityX = ev.getX() - downX;
                        if (flingVelocityX > 0) {
                            homeMainPage.handlePlaybackCommand("previous");
                        } else if (flingVelocityX < 0) {
                            homeMainPage.handlePlaybackCommand("next");
                        } else {
                            if (velocityX > 0) {
                                homeMainPage.handlePlaybackCommand("previous");
                            } else if (velocityX < 0) {
                                homeMainPage.handlePlaybackCommand("next");
                            }
                        }
                    } else if (touchHelper != null) {
                        // Releases of all other gestures, taps included, go to TouchHelper so it
                        // also sees the end of the gesture.
                        touchHelper.handleTouch(ev);
                    }
                    break;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        if (homeMainPage != null) {
            homeMainPage.handlePlaybackCommand("pause");
        }
        // The album is paused only when it is the open panel, matching the check in onPageResume.
        if (albumPage != null && showType == MENU_GOTO_BOTTOM) {
            albumPage.onPagePause();
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Coming back with no panel open also drops any share view or rating dialog and unlocks
        // the main page.
        if (showType == MENU_GOTO_NONE) {
            if (homeMainPage != null) {
                homeMainPage.setEventLock(false);
                homeMainPage.handlePlaybackCommand("resume");
            }
            if (isShareShowing || isGradeShowing) {
                isGradeShowing = false;
                isShareShowing = false;
                if (unlockShareView != null) {
                    unlockShareView.setVisibility(GONE);
                }
                if (gradeDialog != null) {
                    gradeDialog.hide();
                }
            }
        } else if (showType == MENU_GOTO_BOTTOM && albumPage != null) {
            albumPage.onPageResume();
            if (homeMainPage != null) {
                homeMainPage.handlePlaybackCommand("just_cancel_pause_state");
            }
        }
    }

    @Override
    public void onBack() {
        // Back goes to the open panel first; on the main page it closes the share view, then the
        // rating dialog, and only then applies the double-press rule.
        switch (showType) {
            case MENU_GOTO_LEFT:
                if (leftMenu != null) {
                    leftMenu.onBack();
                }
                break;
            case MENU_GOTO_BOTTOM:
                if (albumPage != null) {
                    albumPage.onBack();
                }
                break;
            default:
                if (isShareShowing && unlockShareView != null) {
                    isGradeShowing = false;
                    isShareShowing = false;
                    unlockShareView.hide();
                } else if (isGradeShowing && gradeDialog != null) {
                    isGradeShowing = false;
                    isShareShowing = false;
                    gradeDialog.hide();
                } else {
                    long nowTime = System.currentTimeMillis();
                    // A press more than 2000 ms after the previous one only shows the hint, and a
                    // second press within 2000 ms leaves through site.onBack. lastBackTime is
                    // updated either way: presses 1500 ms apart leave, presses 2500 ms apart both
                    // just show the hint.
                    if (nowTime - lastBackTime > 2000) {
                        ToastUtils.show(getContext(), getContext().getString(R.string.pressBackToQuit));
                    } else {
                        // Without a login, the stored login info is reset before leaving.
                        if (!AccountUtils.isLogin(getContext())) {
                            NoticeSettings.getInstance(getContext()).resetLoginInfo();
                        }
                        site.onBack(getContext());
                    }
                    lastBackTime = nowTime;
                }
                break;
        }
    }

    @Override
    public void onPageClose() {
        // Undoes what setup registered: the command callback and its current key, the page
        // statistics started in the constructor, the EventCenter listener and the switch master;
        // then it closes the child pages, dialogs and progress dialog.
        super.onPageClose();
        if (accountManager != null) {
            accountManager.Release();
        }
        CmdProtocolUtil.removeCmdProtocolCB("cmd_home_page");
        CmdProtocolUtil.SetCurrentCmdKey("");
        StatService.onPageEnd(MyApplication.getInstance(), getResources().getResourceEntryName(R.integer.首页));
        EventCenter.removeListener(eventListener);
        if (updateSwitchMaster != null) {
            updateSwitchMaster.release();
            updateSwitchMaster = null;
        }
        if (homeMainPage != null) {
            homeMainPage.onPageClose();
        }
        if (albumPage != null) {
            albumPage.onPageClose();
        }
        if (leftMenu != null) {
            leftMenu.onPageClose();
        }
        if (unlockShareView != null) {
            unlockShareView.destroy();
        }
        if (gradeDialog != null) {
            gradeDialog.dismiss();
        }
        dismissProgress();
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        // Stop and destroy reach the album whether or not it is the open panel, unlike pause and
        // resume.
        if (albumPage != null) {
            albumPage.onPageStop();
        }
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        if (albumPage != null) {
            albumPage.onPageDestroy();
        }
    }

    private void init() {
        mainHandler = new Handler(Looper.getMainLooper());
        updateSwitchMaster = new UpdateSwitchMaster(getContext());
        // getUpdateSwitch later reads whatever switches the master holds at the time it is called.
        updateSwitchMaster.requestSwitches(null);
        buildAdList();
        preloadAdTitles();
        initCarousel();
    }

    /**
     * 缓存频道的标题
     */
    private void preloadAdTitles() {
        // Click types 2 and 3 from ClickTypeParser store the channel's title as the primary or
        // secondary home title; other types, empty click strings and empty titles are skipped.
        if (adResList != null) {
            for (AbsAdRes res : adResList) {
                if (res instanceof ClickAdRes) {
                    ClickAdRes clickAdRes = (ClickAdRes) res;
                    if (!TextUtils.isEmpty(clickAdRes.mClick)) {
                        int type = ClickTypeParser.getType(clickAdRes.mClick);
                        if (type == 2) {
                            if (!TextUtils.isEmpty(clickAdRes.mTitle)) {
                                HomeStrings.setPrimaryTitle(clickAdRes.mTitle);
                            }
                        } else if (type == 3) {
                            if (!TextUtils.isEmpty(clickAdRes.mTitle)) {
                                HomeStrings.setSecondaryTitle(clickAdRes.mTitle);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 创建频道列表
     */
    private void buildAdList() {
        // Cleared first so a repeat call does not duplicate entries; the two fixed entries are
        // keyed by the positions getAdRes matches.
        adResList.clear();

        ClickAdRes res = new ClickAdRes();
        res.mPos = "channel_left";
        res.mResId = R.drawable.ic_home_page_shool_pic;
        res.mTitle = HomeStrings.getPrimaryTitle(getContext());
        res.mClick = "camera21://page?open=2";
        adResList.add(res);

        res = new ClickAdRes();
        res.mPos = "channel_right";
        res.mResId = R.drawable.ic_home_page_on_data_pic;
        res.mTitle = getContext().getString(R.string.onAData);
        res.mClick = "camera21://page?open=7";
        adResList.add(res);
    }

    /**
     * 创建轮播列表
     */
    public void initCarousel() {
        // Starts empty, so getItemCount returns 0 and getCarouselItem returns null until items are
        // added.
        carouselItems = new ArrayList<>();
    }

    /**
     * 滑动过程中处理
     *
     * @param moveDis        滑动的距离
     * @param slideDirection 滑动方向
     */
    private void handleSlide(float moveDis, int slideDirection) {
        // Directions 1 and 4 can open a panel from the main page, building it at its hidden offset
        // first; 1 and 2 move the menu, 3 and 4 move the album. Offsets are clamped to the panel's
        // travel, and the mask alpha is doubled and capped at 255, so the mask is opaque while the
        // panel is at least half open.
        float temp;
        int alpha;
        switch (slideDirection) {
            case 1:
                if (showType == MENU_GOTO_NONE) {
                    showLeftMenu(true);
                    // Read right after the menu is built so this same drag continues from
                    // -menuWidth.
                    menuStartX = leftMenu.getTranslationX();
                    showType = MENU_GOTO_LEFT;
                }
                if (showType == MENU_GOTO_LEFT && leftMenu != null) {
                    // Case 1 adds moveDis to the offset at the down point, while case 2 uses
                    // moveDis as the offset itself; both clamp to [-menuWidth, 0].
                    temp = moveDis + menuStartX;
                    if (temp > 0) {
                        temp = 0;
                    } else if (temp < -menuWidth) {
                        temp = -menuWidth;
                    }
                    // The close button shows only when the menu is fully open at 0.
                    toggleCloseButton(temp == 0);

                    // With menuWidth 648 and an offset of -486: (1 - 0.75) * 255 = 63, doubled to
                    // 126.
                    alpha = (int) ((1.0f - Math.abs(temp * 1.0f / menuWidth)) * 255);
                    // 渐变效果双倍
                    alpha *= 2;
                    setMaskAlpha(true, Math.min(alpha, 255));
                    leftMenu.setTranslationX(temp);
                }
                break;

            case 2:
                if (showType == MENU_GOTO_LEFT && leftMenu != null) {
                    temp = moveDis;
                    if (temp > 0) {
                        temp = 0;
                    } else if (temp < -menuWidth) {
                        temp = -menuWidth;
                    }
                    toggleCloseButton(temp == 0);

                    alpha = (int) ((1.0f - Math.abs(temp * 1.0f / menuWidth)) * 255);
                    alpha *= 2;
                    setMaskAlpha(true, Math.min(alpha, 255));
                    leftMenu.setTranslationX(temp);
                }
                break;

            case 3:
                if (showType == MENU_GOTO_BOTTOM) {
                    clearPending();
                    if (homeMainPage != null) {
                        // The carousel is started then paused while the album moves, the same pair
                        // slideAlbumPage sends when closing.
                        homeMainPage.handlePlaybackCommand("start");
                        homeMainPage.handlePlaybackCommand("pause");
                    }
                    if (albumPage != null) {
                        temp = moveDis;
                        // Case 3 uses moveDis as the absolute offset, clamped to [0, pageHeight],
                        // while case 4 adds it to albumStartY.
                        if (temp < 0) {
                            temp = 0;
                        } else if (temp > pageHeight) {
                            temp = pageHeight;
                        }
                        // 渐变效果
                        alpha = (int) ((1.0f - Math.abs(temp * 1.0f / pageHeight)) * 255);
                        // 渐变效果双倍
                        alpha *= 2;
                        if (alpha > 255) {
                            alpha = 255;
                        }
                        setMaskAlpha(true, alpha);
                        albumPage.setTranslationY(temp);
                    }
                }
                break;

            case 4:
                if (showType == MENU_GOTO_NONE) {
                    showAlbumPage(true);
                    albumStartY = albumPage.getTranslationY();
                    showType = MENU_GOTO_BOTTOM;
                }
                if (showType == MENU_GOTO_BOTTOM && albumPage != null) {
                    // With pageHeight 1920 and an offset of 1440: (1 - 0.75) * 255 = 63, doubled
                    // to 126; at 960 or less the mask is opaque.
                    temp = moveDis + albumStartY;
                    if (temp < 0) {
                        temp = 0;
                    } else if (temp > pageHeight) {
                        temp = pageHeight;
                    }
                    // 渐变效果
                    alpha = (int) ((1.0f - Math.abs(temp * 1.0f / pageHeight)) * 255);
                    // 渐变效果双倍
                    alpha *= 2;
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    setMaskAlpha(true, alpha);
                    albumPage.setTranslationY(temp);
                }
                break;
        }
    }

    /**
     * 滑动完成回调
     *
     * @param flingSlideDirection 快速滑动的方向
     * @param slidedDirection     滑动方向
     */
    private void handleSlideEnd(int flingSlideDirection, int slidedDirection) {
        // A fling value of 1 or 2 decides the outcome; with neither, the panel snaps by its
        // position. Cases 1 and 2 read the fling values in opposite senses, and so do 3 and 4.
        switch (slidedDirection) {
            case 1:
                if (showType == MENU_GOTO_LEFT) {
                    if (flingSlideDirection == 1) {
                        slideLeftMenu(true);
                    } else if (flingSlideDirection == 2) {
                        slideLeftMenu(false);
                    } else if (leftMenu != null) {
                        // Snaps open when at least half shown, e.g. with menuWidth 648 an offset
                        // of -300 is above -324, so the menu opens.
                        slideLeftMenu(leftMenu.getTranslationX() >= -menuWidth / 2.0f);
                    }
                }
                break;

            case 2:
                if (showType == MENU_GOTO_LEFT) {
                    if (flingSlideDirection == 1) {
                        slideLeftMenu(false);
                    } else if (flingSlideDirection == 2) {
                        slideLeftMenu(true);
                    } else if (leftMenu != null) {
                        slideLeftMenu(leftMenu.getTranslationX() >= -menuWidth / 2.0f);
                    }
                }
                break;

            case 3:
                if (showType == MENU_GOTO_BOTTOM) {
                    if (flingSlideDirection == 1) {
                        slideAlbumPage(false);
                    } else if (flingSlideDirection == 2) {
                        slideAlbumPage(true);
                    } else if (albumPage != null) {
                        // Stays open only if within the top third, e.g. with pageHeight 1800 an
                        // offset of 700 exceeds 600, so the album closes.
                        slideAlbumPage(albumPage.getTranslationY() < pageHeight / 3.0f);
                    }
                }
                break;

            case 4:
                if (showType == MENU_GOTO_BOTTOM) {
                    if (flingSlideDirection == 1) {
                        slideAlbumPage(true);
                    } else if (flingSlideDirection == 2) {
                        slideAlbumPage(false);
                    } else if (albumPage != null) {
                        // Opens when within two thirds of the travel, e.g. with pageHeight 1800 an
                        // offset of 700 is under 1200, so the album opens.
                        slideAlbumPage(albumPage.getTranslationY() <= pageHeight * 2.0f / 3);
                    }
                }
                break;
        }
    }

    /**
     * 控制左侧菜单的滑入/划出
     *
     * @param open true：滑入
     */
    private void slideLeftMenu(boolean open) {
        // 如果在动画中，忽略这次滑动
        if (isAnimating) {
            return;
        }
        // No animation runs in this case, so the end-of-animation code below is skipped.
        if (!open && getContext() != null && getContext() instanceof SocialGoMainActivity) {
            // 在社区入口页面中关闭菜单时，直接返回首页
            ((SocialGoMainActivity) getContext()).getActivitySite().SiteFinishAndBackHome(getContext());
            return;
        }
        // 如果不是关闭、开启LeftMenu，忽略这次滑动
        if (showType != MENU_GOTO_NONE && showType != MENU_GOTO_LEFT) {
            return;
        }
        // Builds or refreshes the menu at -menuWidth before animating it in.
        if (open && showType == MENU_GOTO_NONE) {
            showLeftMenu(true);
        }

        if (leftMenu != null && maskView != null) {
            maskView.setVisibility(View.VISIBLE);
            // Starting from the current offset lets a partly dragged menu finish from where the
            // finger left it.
            final float start = leftMenu.getTranslationX();
            float temp;
            if (open) {
                temp = 0f;
            } else {
                temp = -menuWidth;
            }
            final float end = temp;
            ObjectAnimator animator = ObjectAnimator.ofFloat(leftMenu, "translationX", start, end);
            animator.addUpdateListener(this::updateMenuAlpha);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // showType becomes NONE or LEFT only here, so between start and end the old
                    // value still holds while isAnimating blocks other slides.
                    if (!open) {
                        setMaskAlpha(false, 0);
                        showType = MENU_GOTO_NONE;

                        if (leftMenu != null) {
                            leftMenu.setRefreshDataStatus(false);
                        }

                        if (getContext() != null && getContext() instanceof SocialGoMainActivity) {
                            ((Activity) getContext()).finish();
                            ((Activity) getContext()).overridePendingTransition(0, 0);
                        }
                    } else {
                        showType = MENU_GOTO_LEFT;
                    }
                    isAnimating = false;
                }
            });
            // Duration scales with the remaining distance: a full menuWidth takes 300 ms, half of
            // it 150 ms, and a menu already at its target gets 0.
            animator.setDuration((long) (300 * Math.abs(start - end) / menuWidth));
            animator.start();

            // The close button toggles right away, not when the animation ends.
            toggleCloseButton(open);
        }
    }

    /**
     * 更新Left menu页面的遮罩
     *
     * @param animator1 动画
     */
    private void updateMenuAlpha(ValueAnimator animator1) {
        // Same doubled alpha as handleSlide, computed from the animated translationX: -162 on a
        // 648 width gives 0.75 * 255 = 191, doubled to 382, capped at 255.
        float currentValue = (float) animator1.getAnimatedValue();
        if (maskView != null) {
            // 渐变效果
            int alpha = (int) ((1.0f - Math.abs(currentValue * 1.0f / menuWidth)) * 255);
            // 渐变效果双倍
            alpha *= 2;
            if (alpha > 255) {
                alpha = 255;
            }
            maskView.setImageAlpha(alpha);
            // Keeps the whole frame fully opaque while only the mask fades.
            setAlpha(1f);
        }
    }

    /**
     * 切换右侧的关闭按钮
     *
     * @param show 显示
     */
    private void toggleCloseButton(boolean show) {
        // The visibility checks turn repeated calls into no-ops, so handleSlide can call this on
        // every move without restarting the button's animation.
        if (show) {
            if (closeButton.getVisibility() != VISIBLE) {
                closeButton.setVisibility(VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
                animation.setAnimationListener(closeButtonAnimListener);
                closeButton.startAnimation(animation);
            }
        } else {
            if (closeButton.getVisibility() != GONE) {
                closeButton.setVisibility(GONE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
                animation.setAnimationListener(closeButtonAnimListener);
                closeButton.startAnimation(animation);
            }
        }
    }

    /**
     * 关闭Left menu页面
     */
    private void closeLeftMenu() {
        slideLeftMenu(false);
        // Disables touch for the rest of the current gesture in onInterceptTouchEvent and
        // onTouchEvent; the next down in dispatchTouchEvent enables it again.
        touchEnabled = false;
    }

    /**
     * 控制底部相册页面的滑入/划出
     *
     * @param open true：滑入
     */
    private void slideAlbumPage(boolean open) {
        // 如果在动画中，忽略这次滑动
        if (isAnimating) {
            return;
        }
        // 如果不是打开、关闭相册页面，忽略这次滑动
        if (showType != MENU_GOTO_NONE && showType != HomePageV2.MENU_GOTO_BOTTOM) {
            return;
        }
        if (open && showType == HomePageV2.MENU_GOTO_NONE) {
            showAlbumPage(true);
        }
        // When closing, the carousel is started then paused here and resumed when the animation
        // ends.
        if (!open) {
            clearPending();
            if (homeMainPage != null) {
                homeMainPage.handlePlaybackCommand("start");
                homeMainPage.handlePlaybackCommand("pause");
            }
        }
        if (albumPage != null && maskView != null) {
            maskView.setVisibility(View.VISIBLE);
            // Made visible before animating, since a closed album is GONE.
            albumPage.setVisibility(View.VISIBLE);
            final float start = albumPage.getTranslationY();
            float temp;
            if (open) {
                temp = 0f;
            } else {
                temp = pageHeight;
            }
            final float end = temp;
            ObjectAnimator animator = ObjectAnimator.ofFloat(albumPage, "translationY", start, end);
            animator.addUpdateListener(this::updateAlbumAlpha);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The main page is shown at the start of closing, so it is already in place
                    // under the album as it slides away.
                    if (!open) {
                        if (homeMainPage != null) {
                            homeMainPage.setVisibility(View.VISIBLE);
                        }
                    }
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!open) {
                        setMaskAlpha(false, 0);

                        if (albumPage != null) {
                            // A closed album is reset and hidden; showAlbumPage makes it visible
                            // again and calls onPageShow next time.
                            albumPage.reset();
                            albumPage.setVisibility(View.GONE);
                        }
                        showType = MENU_GOTO_NONE;
                        if (homeMainPage != null) {
                            homeMainPage.handlePlaybackCommand("resume");
                        }
                    } else {
                        if (homeMainPage != null) {
                            // The main page is hidden once the album fully covers it.
                            homeMainPage.setVisibility(View.GONE);
                            showType = MENU_GOTO_BOTTOM;
                        }
                    }
                    isAnimating = false;
                }
            });
            // Same scaling as the menu: the full pageHeight takes 300 ms, e.g. 900 px left on an
            // 1800 px page takes 150 ms.
            animator.setDuration((long) (300 * Math.abs(start - end) / pageHeight));
            animator.start();
        }
    }

    /**
     * 更新相册的遮罩
     *
     * @param animator1 动画
     */
    private void updateAlbumAlpha(ValueAnimator animator1) {
        float currentValue = (float) animator1.getAnimatedValue();
        if (maskView != null) {
            // 渐变效果
            int alpha = (int) ((1.0f - Math.abs(currentValue * 1.0f / pageHeight)) * 255);
            // 渐变效果双倍
            alpha *= 2;
            if (alpha > 255) {
                alpha = 255;
            }
            maskView.setImageAlpha(alpha);
        }
    }

    /**
     * 关闭底部相册页面
     */
    private void closeAlbumPage() {
        slideAlbumPage(false);
        // Like closeLeftMenu, this stops the current gesture from driving the page after the close
        // starts.
        touchEnabled = false;
    }

    /**
     * Visibility and image alpha are set together; the closing animations pass false with 0.
     */
    public void setMaskAlpha(boolean show, int alpha) {
        if (maskView != null) {
            maskView.setVisibility(show ? VISIBLE : GONE);
            maskView.setImageAlpha(alpha);
        }
    }

    /**
     * Called from onNotify; panels not built yet are skipped.
     */
    public void refreshPages() {
        if (leftMenu != null) {
            leftMenu.refreshUserInfo();
        }
        if (homeMainPage != null) {
            homeMainPage.updateSettingRedDot();
        }
    }

    /**
     * 点击中间按钮，打开相机页面
     */
    private void openCameraOrPage(Context context, HashMap<String, Object> params, boolean shouldOpenCamera) {
        // The page is opened only when ActionGuard calls onGranted.
        ActionGuard.check(context, new ActionGuard.ActionCallback() {

            @Override
            public boolean onGranted() {
                // params may be null, as from onCameraClick, or the command's map from OpenPage
                // type 0.
                boolean openCamera = shouldOpenCamera;
                if (site != null) {
                    site.toCameraPage(getContext(), params);
                }
                return true;
            }

            @Override
            public boolean onDenied() {
                // When access is denied, nothing is opened.
                return false;
            }
        });
    }

    /**
     * Read from the params and written back in onPageSaveState; passed to the album only when it
     * is first built.
     */
    private boolean restoreAlbumStatus;

    /**
     * The album loads its data on the main thread unless this is true.
     */
    private boolean albumInitInOtherThread;

    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        // Activity.RESULT_CANCELED is 0; on it the social tips and menu strategy are refreshed
        // before the result goes to the menu.
        if (resultCode == 0) {
            if (homeMainPage != null) {
                homeMainPage.refreshSocialTips();
            }
            if (leftMenu != null) {
                leftMenu.refreshStrategy();
            }
        }
        if (leftMenu != null) {
            leftMenu.onPageResult(requestCode, resultCode, data);
        }
        // Only an open share view receives the result.
        if (isShareShowing && unlockShareView != null) {
            unlockShareView.handleActivityResult(requestCode, resultCode, data);
        }
        return super.onPageResult(requestCode, resultCode, data);
    }

    /**
     * 用于首页相机登录相关账号
     */
    private BaseCmdProtocolCB accountManager;
    /**
     * Created on first showProgress and set back to null when dismissed.
     */
    private ProgressDialog progressDialog;

    private void initAccountHelper() {
        // Created once. The same helper is registered under "cmd_home_page" here and again in
        // onNotify.
        if (accountManager == null) {
            accountManager = new BaseCmdProtocolCB(getContext());
            accountManager.setCmdProtocolCB(new AbsCmdProtocolCBAdapter() {
                @Override
                public void OpenPage(Context context, int type, @Nullable Class<? extends BaseSite> target, @Nullable HashMap<String, Object> map, @Nullable String... data) {
                    // Type 7 clears the social red dot once and opens the social gate, 9 slides
                    // the album in after 300 ms, 0 goes through openCameraOrPage with the
                    // command's map, and any other type opens target with map. Each branch that
                    // leaves the page pauses the carousel first.
                    switch (type) {
                        case 7:
                            if (AlbumConfig.showSocialRedDot) {
                                AlbumConfig.setShowSocialRedDot(getContext(), false);
                                if (homeMainPage != null) {
                                    homeMainPage.refreshSocialTips();
                                    homeMainPage.updateSettingRedDot();
                                }
                            }
                            if (homeMainPage != null) {
                                homeMainPage.handlePlaybackCommand("pause");
                            }
                            SocialGateActivitySite.GotoSocialActivity(context, null);
                            break;
                        case 9:
                            // 延迟打开相册页面
                            postDelayed(this::openAlbumPage, 300);
                            break;
                        case 0:
                            if (homeMainPage != null) {
                                homeMainPage.handlePlaybackCommand("pause");
                            }
                            openCameraOrPage(getContext(), map, false);
                            break;
                        default:
                            if (homeMainPage != null) {
                                homeMainPage.handlePlaybackCommand("pause");
                            }
                            FrameworkUtils.openPage(context, target, map, 0);
                            break;
                    }
                }

                // 滑入相册页面
                private void openAlbumPage() {
                    slideAlbumPage(true);
                }

                // No entry of the command callback: an album command comes through OpenPage.
                public void openAlbumSite(Context context, @Nullable String cmd, @Nullable HashMap<String, Object> map) {
                    if (homeMainPage != null) {
                        homeMainPage.handlePlaybackCommand("pause");
                    }
                    FrameworkUtils.openPage(context, AlbumSite.class, map, 0);
                }

                @Override
                public void dismissProgressDialog() {
                    dismissProgress();
                }

                @Override
                public void showProgressDialog() {
                    showProgress();
                }
            });
            CmdProtocolUtil.addCmdProtocolCB("cmd_home_page", accountManager);
            CmdProtocolUtil.SetCurrentCmdKey("cmd_home_page");
        }
    }

    private void showProgress() {
        // Created lazily and not cancelable, so only dismissProgressDialog or onPageClose dismiss it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(com.elnenor.certify.R.string.loading));
        }
        progressDialog.show();
    }

    /**
     * Set to null after dismissing, so showProgress builds a new dialog next time; a dialog that
     * is not showing is kept as is.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * hidden picks the start offset only for a newly built menu: true parks it at -menuWidth for
     * an animated or dragged entry, false puts it open at 0 as onEnter restores. An existing menu
     * keeps its offset and is refreshed instead, and in both cases the carousel pauses.
     */
    private void showLeftMenu(boolean hidden) {
        if (leftMenu == null) {
            leftMenu = new LeftMenuPage(getContext(), new MenuHost());
            leftMenu.setTranslationX(hidden ? -menuWidth : 0);
            leftMenu.setPageListener(leftMenuListener);
            HashMap<String, Object> map = new HashMap<>();
            // The menu gets an empty param map on its first entry.
            leftMenu.onEnter(map);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(leftMenu, flp);
        } else {
            leftMenu.refreshMenu();
            leftMenu.setRefreshDataStatus(true);
        }
        if (homeMainPage != null) {
            homeMainPage.handlePlaybackCommand("pause");
        }
    }

    /**
     * hidden true parks a new album at pageHeight, below the screen; false puts it at 0, open. An
     * existing album is shown again through onPageShow, and in both cases the carousel pauses.
     */
    private void showAlbumPage(boolean hidden) {
        if (albumPage == null) {
            albumPage = new AlbumPageV2(getContext(), new HomeReturnSite());
            albumPage.setVisibility(VISIBLE);
            albumPage.setTranslationY(hidden ? pageHeight : 0);
            HashMap<String, Object> map = new HashMap<>();
            map.put("album_type", 6);
            map.put("album_can_slide_back", false);
            // restoreAlbumStatus and albumInitInOtherThread are read only here, so later changes
            // to them reach only a newly built album.
            map.put("album_restore_status", restoreAlbumStatus);
            map.put("exit_save_and_cover_static_info", true);
            map.put("is_show_top_camera_click_btn", true);
            map.put("is_show_my_album_select_btn", true);
            map.put("can_open_camera_when_system_album_empty", true);
            map.put("can_open_camera_when_my_album_empty", true);
            map.put("system_media_type", 1);
            // Inverted: data loads on the main thread unless another thread was asked for.
            map.put("load_data_in_main_thread", !albumInitInOtherThread);
            albumPage.onEnter(map);
            albumPage.setAlbumPageListener(albumListener);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(albumPage, flp);
        } else {
            albumPage.setVisibility(View.VISIBLE);
            albumPage.onPageShow();
        }
        if (homeMainPage != null) {
            homeMainPage.handlePlaybackCommand("pause");
        }
    }

    /**
     * 显示好评框
     */
    private void showGradeDialog() {
        // Only creates and sizes the dialog once. The caller shows it.
        if (gradeDialog == null) {
            gradeDialog = new GradeDialog(getContext(), gradeListener);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ShareData.m_screenRealWidth, ShareData.m_screenRealHeight);
            // The dialog window is sized to the full real screen; the layout params only carry the
            // two numbers.
            gradeDialog.getWindow().setLayout(flp.width, flp.height);
        }
    }

    /**
     * 显示分享框
     */
    private void showUnlockShare(UnlockShareView.ShareActionListener listener) {
        // Built once with the listener of that first call; later calls keep the first listener.
        // The overlay is black at alpha 224 of 255, about 88%, and the view is added full screen
        // above the earlier children.
        if (unlockShareView == null) {
            unlockShareView = new UnlockShareView(getContext(), UnlockShareView.Type.share_type);
            unlockShareView.setOverlay(Integer.valueOf(ColorUtils.setAlphaComponent(Color.BLACK, 224)), listener);

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ShareData.m_screenRealWidth, ShareData.m_screenRealHeight);
            addView(unlockShareView, flp);
        }
    }

    /**
     * 处理关闭按钮的点击
     */
    private void onCloseClick(View view) {
        // After closing the menu, the carousel is resumed.
        if (view == closeButton) {
            slideLeftMenu(false);
            if (homeMainPage != null) {
                homeMainPage.handlePlaybackCommand("resume");
            }
        }
    }

    private void checkBackToHome() {
        // A return from the camera or edit page, or the BackHomeState flag, counts only once,
        // because both are cleared here. When TagMgr.CheckTag reports the counter tag, the share
        // view is chosen and the count is reset to 1; otherwise the count is incremented and
        // saved, e.g. a stored 2 becomes 3 and brings up the rating dialog.
        boolean isFromEditPage = (homePageFrom != null) && (homePageFrom.equals("camera_page") || homePageFrom.equals("edit_page"));
        // 从拍摄/编辑页返回首页
        if (BackHomeState.needBackHome || isFromEditPage) {
            BackHomeState.needBackHome = false;
            homePageFrom = null;
            if (TagMgr.CheckTag(getContext(), "specified_page_back_to_home_page_time")) {
                isShareShowing = true;
                // The tag write runs on a new thread, and this method does not wait for it.
                new Thread(this::resetBackTimeTag).start();
            } else {
                int times = TagMgr.GetTagIntValue(getContext(), "specified_page_back_to_home_page_time") + 1;
                new Thread(() -> saveBackTimeTag(times)).start();
                if (times == 3) {
                    isGradeShowing = true;
                }
            }
        }
        if (isGradeShowing || isShareShowing) {
            if (homeMainPage != null) {
                // Home input stays locked while a dialog is up. The dialog listeners and onPageResume
                // unlock it.
                homeMainPage.setEventLock(true);
                homeMainPage.handlePlaybackCommand("pause");
            }
            // The share view wins when both flags are set.
            if (isShareShowing) {
                showUnlockShare(unlockShareListener);
                unlockShareView.show();
            } else if (isGradeShowing) {
                showGradeDialog();
                gradeDialog.show();
            }
        }
    }

    /**
     * 重置弹框计数器
     */
    private void resetBackTimeTag() {
        // Writes 1 and saves; checkBackToHome runs this on a new thread.
        TagMgr.SetTagValue(getContext(), "specified_page_back_to_home_page_time", String.valueOf(1));
        TagMgr.getInstance().Save(getContext());
    }

    /**
     * 弹框计数器保存
     */
    private void saveBackTimeTag(int saveTime) {
        // Writes the new count and saves; checkBackToHome runs this on a new thread.
        TagMgr.SetTagValue(getContext(), "specified_page_back_to_home_page_time", String.valueOf(saveTime));
        TagMgr.getInstance().Save(getContext());
    }

    /**
     * 点击频道的广告
     *
     * @param res 频道的广告
     */
    private void onAdClick(AbsAdRes res) {
        // Click resources run their command under "cmd_home_page" with the title as extra data;
        // full-screen resources open the full-screen page when they carry page content. Both send
        // their click tracking URLs when present, even if nothing was opened.
        if (res != null) {
            if (res instanceof ClickAdRes) {
                ClickAdRes clickAdRes = (ClickAdRes) res;
                if (!TextUtils.isEmpty(clickAdRes.mClick)) {
                    CmdProtocolUtil.ExecuteCommand(getContext(), "cmd_home_page", clickAdRes.mClick, clickAdRes.mTitle);
                }
                if (clickAdRes.mClickTjs != null && clickAdRes.mClickTjs.length > 0) {
                    NetworkUtils.sendTrackingUrls(getContext(), clickAdRes.mClickTjs);
                }
            } else if (res instanceof FullScreenAdRes) {
                FullScreenAdRes fullAdRes = (FullScreenAdRes) res;
                if (fullAdRes.mPageAdm != null && fullAdRes.mPageAdm.length > 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("key_full_screen_res", fullAdRes);
                    site.gotoFullScreenPage(getContext(), map);
                }
                if (fullAdRes.mClickTjs != null && fullAdRes.mClickTjs.length > 0) {
                    NetworkUtils.sendTrackingUrls(getContext(), fullAdRes.mClickTjs);
                }
            }
        }
    }

    // 空实现，保留调用点
    private void clearPending() {
    }
}
