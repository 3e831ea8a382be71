/*
 * Hosts the home screen as one page that stacks three views in a FrameLayout: the home view, a
 * left slide-out menu and an album that slides up from below. onEnter builds the first layout from
 * the requested show type. A HomePage4Controller sees touches first and is given MyCallBack, whose
 * Init, Set and Get methods create, place and measure the panels and record the showing panel in
 * mCurrentShowingPage. Back presses and touches are routed by that value (0 home, 1 left menu, 8
 * album). After onPageClose the children are torn down and touches are swallowed.
 */
package com.elnenor.home;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.AlbumPageForSlide;
import com.elnenor.camera21.R;
import com.elnenor.camera21.widget.LeftMenu;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.setting.HomePage4Controller;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.BrightnessUtils;
import com.elnenor.utils.FolderPath;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.ToastUtil;

import java.util.HashMap;

public class HomePageMain extends IPage {
    private HomePageSite homePageSite;
    private HomePage4Controller controller;

    /**
     * Registered with the controller in the constructor, and shares this page's panel fields and
     * leftMenuWidth.
     */
    private MyCallBack callBack;

    /**
     * Panel code: 0 home only, 1 left menu open, 8 album shown. It is set by getShowingView and
     * read by onBack and dispatchTouchEvent.
     */
    public int mCurrentShowingPage = 0;

    /**
     * Static, so every instance shares it and each constructor overwrites it from the current
     * screen width.
     */
    private static int leftMenuWidth;

    private HomePage homePage;
    private LeftMenu leftMenu;
    private AlbumPageForSlide albumPage;

    /**
     * Time of the previous back press on the home panel; it stays 0 until the first press.
     */
    private long lastBackPressTime = 0;

    /**
     * Set by onPageClose; after that dispatchTouchEvent consumes touches without passing them to
     * children.
     */
    private boolean closed;

    public HomePageMain(Context context, BaseSite site) {
        super(context, site);
        homePageSite = (HomePageSite) site;
        controller = HomePage4Controller.getInstance(context);
        controller.setToggles(true, false, false, true);
        callBack = new MyCallBack();
        controller.setCallBack(callBack);
        // Multiplies before the integer division, e.g. 1080 * 3 / 5 = 648.
        leftMenuWidth = ShareData.getScreenW() * 3 / 5;
    }


    /**
     * Views added later sit on top, so the menu or album covers the home view. Only flags 1 and 8
     * are special; any other flag builds home with the menu hidden.
     */
    private void showPage(int flag) {
        FrameLayout.LayoutParams params = null;
        switch (flag) {
            case 1:
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                homePage = new HomePage(getContext(), homePageSite);
                homePage.onEnter(null);
                addView(homePage, params);

                leftMenu = new LeftMenu(getContext());
                leftMenu.setHomePageSite(homePageSite);
                params = new FrameLayout.LayoutParams(leftMenuWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                addView(leftMenu, params);

                controller.mFinishMoveType = 1;
                // getShowingView has no case for 1, so this only sets mCurrentShowingPage to 1.
                callBack.getShowingView(1);
                homePageSite.mIsLeftPageOpen = true;
                // The menu starts fully open here, so the home background gets full glass alpha
                // and the tap-to-close area is enabled.
                homePage.glassBackGround(1, false);
                homePage.setClickCloseAreaStatus(true);

                break;
            case 8:
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                homePage = new HomePage(getContext(), homePageSite);
                homePage.onEnter(null);
                addView(homePage, params);

                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                albumPage = new AlbumPageForSlide(getContext(), homePageSite);
                albumPage.onEnter(null);
                // Added with no translation, so the album starts fully covering the home view.
                addView(albumPage, params);

                controller.mFinishMoveType = 8;
                callBack.getShowingView(8);

                break;
            default:
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                homePage = new HomePage(getContext(), homePageSite);
                homePage.onEnter(null);
                addView(homePage, params);

                leftMenu = new LeftMenu(getContext());
                leftMenu.setHomePageSite(homePageSite);
                // 侧边栏初始位于屏幕左侧之外
                params = new FrameLayout.LayoutParams(leftMenuWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                leftMenu.setTranslationX(-leftMenuWidth);
                addView(leftMenu, params);
                // getShowingView is not called here, so mCurrentShowingPage keeps its current
                // value, 0 for a new page.
                controller.mFinishMoveType = 0;
                break;
        }


    }

    /**
     * The null checks let this run before onEnter or after onPageClose, when a panel may be
     * unbuilt or already released.
     */
    public void refreshHomeView() {
        if (leftMenu != null) {
            leftMenu.refreshHeadIcon();
        }
        if (homePage != null) {
            homePage.updateUsrInfo();
        }
        if (albumPage != null)
            albumPage.backFromHomeDop();
    }

    @Override
    public void onNotify(int backFrameID, HashMap<String, Object> params) {
        super.onNotify(backFrameID, params);
        refreshHomeView();

        //恢复默认亮度
        if (BrightnessUtils.getInstance() != null) {
            BrightnessUtils.getInstance().unregisterBrightnessObserver();
            BrightnessUtils.getInstance().resetToDefault();
        }
        if (homePage != null) {
            homePage.onNotify(backFrameID, params);
        }
        if (albumPage != null) {
            albumPage.onNotify(backFrameID, params);
        }
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params != null && params.containsKey(HomePageSetDataKey.KEY_SHOW_TYPE)) {
            // Unboxing cast: a value that is not an Integer throws ClassCastException, and a null
            // value throws NullPointerException.
            int showType = (int) params.get(HomePageSetDataKey.KEY_SHOW_TYPE);
            if (showType == 8 || showType == 1) {
                showPage(showType);
            } else {
                // Any show type other than 1 or 8 falls back to the default layout.
                showPage(-1);
            }
        } else {
            showPage(-1);
        }
    }

    @Override
    public void onBack() {
        switch (mCurrentShowingPage) {
            case 0:
                handleBackPress();
                break;
            case 1:
                // Closes the menu only if the site still marks it open; otherwise the press does
                // nothing.
                if (homePageSite.mIsLeftPageOpen)
                    homePageSite.closeLeftPage(getContext());
                break;
            case 8:
                if (albumPage != null)
                    albumPage.onBack();
                break;
            default:
                break;
        }
    }

    /**
     * Double press to quit. A press more than 2000 ms after the previous one only shows a toast; a
     * press within 2000 ms clears the home glass cache and leaves. E.g. presses at 10000 and 11500
     * ms quit, while presses at 10000 and 12500 ms both only toast.
     */
    private void handleBackPress() {
        long t = System.currentTimeMillis();
        if (t - lastBackPressTime > 2000) {
            ToastUtil.show(getContext(), getResources().getString(R.string.pressBackToQuit));
        } else {
            FolderPath.clearHomeGlassCacheFolder();
            homePageSite.onBack(getContext());
        }
        // Updated on every press, so the 2000 ms window always counts from the latest press.
        lastBackPressTime = t;
    }

    @Override
    public void onPageClose() {
        super.onPageClose();
        // Each panel is disabled before it closes, so no input reaches it during teardown.
        if (homePage != null) {
            homePage.setUIEnable(false);
            homePage.onPageClose();
            removeView(homePage);
            homePage = null;
        }
        if (albumPage != null) {
            albumPage.setUIEanble(false);
            albumPage.onPageClose();
            removeView(albumPage);
            albumPage = null;
        }
        if (controller != null) {
            controller.setUIEnabled(false);
            controller.clearAll();
        }

        // The menu is not removed on its own; removeAllViews below detaches it.
        if (leftMenu != null) {
            leftMenu.setUIEnable(false);
            leftMenu = null;
        }

        removeAllViews();
        closed = true;
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        if (homePage != null)
            homePage.onPagePause();
        if (albumPage != null)
            albumPage.onPagePause();

    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        if (homePage != null)
            homePage.onPageResume();
        if (albumPage != null)
            albumPage.onPageResume();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The controller gets each touch first so it can track drags. Children still get the event
        // through super unless the page is closed.
        switch (mCurrentShowingPage) {

            case 0:
                if (controller != null)
                    controller.dispatchTouchEvent(ev);
                break;
            case 8:
                // On the album, touches go to the controller only while the list is at its top and
                // mMode is 0, so scrolling inside the album does not drag the panel.
                if (albumPage != null && albumPage.isScrollToTop() && albumPage.mMode == 0)
                    if (controller != null)
                        controller.dispatchTouchEvent(ev);
                break;
            case 1:
                if (controller != null)
                    controller.dispatchTouchEvent(ev);
                break;
            default:
                if (controller != null)
                    controller.dispatchTouchEvent(ev);
                break;
        }
        // After close, the event is consumed without reaching any child.
        if (!closed)
            return super.dispatchTouchEvent(ev);
        else
            return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (controller != null) {
            // Whether children lose the gesture is left to the controller; with no controller
            // nothing is intercepted.
            return controller.InterceptEvent();
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event keeps the rest of a gesture coming to this page when no child
        // takes the down event.
        return true;
    }


    /**
     * All Destroy methods and the right and top hooks are empty or return 0, so only the home,
     * left and bottom panels take part.
     */
    private class MyCallBack implements HomePage4Controller.Callback {

        @Override
        public void DestroyMain() {

        }

        @Override
        public void DestroyLeft() {

        }

        @Override
        public void DestroyRight() {

        }

        @Override
        public void DestroyTop() {

        }

        @Override
        public void DestroyBottom() {

        }

        @Override
        public boolean CanControl() {
            return true;
        }

        @Override
        public void InitBottom() {
            // Builds the album only when missing, parked one screen height below the top so it can
            // slide up.
            if (albumPage == null) {
                albumPage = new AlbumPageForSlide(HomePageMain.this.getContext(), homePageSite);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                albumPage.onEnter(null);
                albumPage.setTranslationY(ShareData.getScreenH());
                addView(albumPage, params);
            }
        }

        @Override
        public void InitMain() {
            if (homePage == null) {
                homePage = new HomePage(HomePageMain.this.getContext(), new HomePageSite());
                homePage.onEnter(null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                homePage.setLayoutParams(params);
                addView(homePage);
            }
        }

        @Override
        public void InitLeft() {
            if (leftMenu == null) {
                leftMenu = new LeftMenu(HomePageMain.this.getContext());
                leftMenu.setHomePageSite(homePageSite);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(leftMenuWidth, FrameLayout.LayoutParams.MATCH_PARENT);
                // Starts fully off-screen to the left, the same closed position that SetLeft
                // checks for.
                leftMenu.setTranslationX(-leftMenuWidth);
                addView(leftMenu, params);
            }
        }

        @Override
        public void InitRight() {

        }

        @Override
        public void InitTop() {

        }


        @Override
        public IPage getPage(int index) {
            return null;
        }

        @Override
        public void getCurrentView(int mCurrentShowingPage) {

        }

        /**
         * Re-enters the home or album view when it becomes the showing panel. For any type,
         * including 1, it records the type.
         */
        @Override
        public void getShowingView(int type) {
            switch (type) {
                case 0:
                    if (homePage != null)
                        homePage.onEnter(null);
                    break;
                case 8:
                    if (albumPage != null) {
                        albumPage.onEnter(null);
                    }
                    break;
            }
            mCurrentShowingPage = type;
        }

        @Override
        public int GetBottomH() {

            return ShareData.m_screenRealHeight;
        }

        @Override
        public int GetCurrentBottomY() {
            // Album translation: 0 when fully open, larger the lower it sits.
            if (albumPage != null) {
                return (int) albumPage.getTranslationY();
            }
            return 0;
        }

        @Override
        public int GetCurrentLeftX() {
            // Menu translation: -leftMenuWidth when closed, 0 when open.
            if (leftMenu != null) {
                return (int) leftMenu.getTranslationX();
            }
            return 0;
        }

        @Override
        public int GetCurrentRightX() {
            return 0;
        }

        @Override
        public int GetCurrentTopY() {
            return 0;
        }

        @Override
        public int GetLeftW() {
            return leftMenuWidth;
        }

        @Override
        public int GetRightW() {
            return 0;
        }

        @Override
        public int GetTopH() {
            return 0;
        }

        /**
         * These flags log each open or close stat once per change of state, not on every drag
         * step.
         */
        private boolean leftStatLogged;
        private boolean albumStatLogged;

        @Override
        public void SetBottom(int leftMargin, int topMargin, float alpha) {
            if (albumPage != null) {

                albumPage.setTranslationY(topMargin);
                // topMargin 0 means the album fully covers the screen. The list is reset, loader
                // memory is freed, and the open is logged once.
                if (topMargin == 0) {
                    albumPage.scrollToFirstPosition();
                    ImageLoaderUtils.releaseMemory(getContext());

                    if (!albumStatLogged) {
                        albumStatLogged = true;
                        MyBeautyStat.onClickByRes(R.string.首页_首页_打开相册);
                    }
                } else if (topMargin == ShareData.m_screenRealHeight) {
                    // Fully hidden again, so the flag is cleared and the next full open is logged.
                    if (albumStatLogged) {
                        albumStatLogged = false;

                    }
                }
            }
            if (homePage != null) {
                // The home background glass follows the controller's alpha on every step.
                homePage.glassBackGround(alpha, true);
            }
        }

        @Override
        public void SetLeft(int leftMargin, int topMargin, float alpha) {
            if (leftMenu != null) {

                // The menu moves and the glass updates only when the menu exists. The open and
                // closed bookkeeping below runs either way.
                leftMenu.setTranslationX(leftMargin);
                if (homePage != null) {
                    homePage.glassBackGround(alpha, false);
                }
            }
            // Exactly -leftMenuWidth means fully closed: the menu is marked closed, the exit is
            // logged once, the site's extras are dropped and the close area is disabled. With
            // width 648, only -648 counts.
            if (leftMargin == -leftMenuWidth) {
                homePageSite.mIsLeftPageOpen = false;
                if (!leftStatLogged) {
                    leftStatLogged = true;
                    MyBeautyStat.onClickByRes(R.string.侧边栏_侧边栏_退出侧边栏);
                    MyBeautyStat.onPageEndByRes(R.string.主页_侧边栏页_主页面);
                }
                if (homePageSite.extras != null) {
                    homePageSite.extras.clear();
                }
                setCloseAreaEnabled(false);
            } else if (leftMargin == 0) {
                homePageSite.mIsLeftPageOpen = true;
                // Open stats fire only after an exit was logged, since the flag starts false.
                if (leftStatLogged) {
                    leftStatLogged = false;
                    MyBeautyStat.onClickByRes(R.string.首页_首页_打开侧边栏);
                    MyBeautyStat.onPageStartByRes(R.string.主页_侧边栏页_主页面);
                }
                setCloseAreaEnabled(true);
            } else {
                // Mid-drag positions, e.g. -300 with width 648, keep the close area off.
                setCloseAreaEnabled(false);
            }
        }

        private void setCloseAreaEnabled(boolean enable) {
            if (homePage != null) {
                homePage.setClickCloseAreaStatus(enable);
            }
        }

        @Override
        public void SetRight(int leftMargin, int topMargin, float alpha) {

        }

        @Override
        public void SetTop(int leftMargin, int topMargin, float alpha) {

        }
    }


}
