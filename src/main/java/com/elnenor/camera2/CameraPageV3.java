/*
 * Hosts a capture page that switches between a camera preview (picture and video modes) and a
 * photo album picker through a sliding tab strip pinned to the bottom. onEnter reads the entry
 * parameters into a tab bit mask and a selected tab, then refreshTabStrip builds one tab view per
 * enabled bit, lazily creates the content layout the selected tab needs and inserts it beneath the
 * strip. Tab clicks go to switchTab, which either forwards a mode change to the layout already on
 * screen or slides the camera and album layouts horizontally against each other while tab clicks
 * are disabled. Lifecycle, key, result and event callbacks are forwarded to whichever layout the
 * current tab selects. The selected tab and the mask are saved through CameraConfig and the site
 * extras so a later entry can restore them.
 */
package com.elnenor.camera2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.prefs.PrefsStore;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.album2.PhotoAlbumLayout;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera.CameraConfig;
import com.elnenor.camera.CameraLayoutUtils;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera2.widget.SlidingTabLayout;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.EventInfo;
import com.elnenor.framework.IPageImpl;
import com.elnenor.framework.PageHost;
import com.elnenor.setting.AppUserMode;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.vlog.previewedit.utils.WHView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the page and its own PageHost: getSite returns the shared site and getIPageImpl
 * returns this instance.
 */
public class CameraPageV3 extends IPageImpl<CameraPageSite> implements PageHost<CameraPageSite> {

    /** Set once the user has touched the beauty panel. */
    public static boolean beautyTouched;
    /** Set when the camera's loading dialog was dismissed. */
    public static boolean loadingDialogDismissed;

    /**
     * Order matters: initPageListeners creates tabChangeListener and loads the saved tab before
     * initTabStrip hands that listener to the new SlidingTabLayout; swapping the two calls would
     * pass a null listener to the strip.
     */
    public CameraPageV3(Context context, BaseSite baseSite) {
        super(context, baseSite);
        initPageListeners(context);
        initTabStrip(context);
    }


    /**
     * Read from key_come_from in onEnter; when it equals 1, saveTabType leaves the persisted tab
     * untouched.
     */
    public int comeFrom = 0;

    /**
     * When true, setTabStripVisible keeps the strip GONE whatever it is asked, and
     * getSlidingTabLayout returns null.
     */
    public boolean hideTabLayout;

    /**
     * Set from key_is_third_extend in onEnter.
     */
    public boolean isThirdExtend = false;

    /**
     * The selected tab as a TAB_TYPE_* flag; lastTabType holds the tab that was selected before
     * the latest switch or reset.
     */
    protected int    currentTabType     = TAB_TYPE_VIDEO;
    protected int    lastTabType        = TAB_TYPE_VIDEO;
    /**
     * Bit mask of the tabs to offer: all three by default, replaced by camera_tab_type_arr in
     * onEnter and reduced to the known bits in refreshTabStrip.
     */
    protected int    tabTypeMask        = TAB_TYPE_ALL;
    /**
     * -1 means nothing has been captured yet; applyUiVisibility stores the value
     * DisplayUtils.changeSystemUi returns on the first hide and passes it back on every later
     * call.
     */
    protected int    savedUiVisibility  = -1;
    /**
     * The View visibility constant last applied by applyUiVisibility; -1 makes the next call run
     * whatever it is given.
     */
    protected int    uiVisibilityState  = -1;
    /**
     * While true, onPageDestroy shows the system UI again; onPageShow sets it back to true each
     * time.
     */
    protected boolean  restoreUiOnResume = true;
    /**
     * Tab types are separate bits so they can be combined in masks: picture 1, video 2, album 4,
     * and all three together 7.
     */
    protected static final int TAB_TYPE_PICTURE  = 1;
    protected static final int TAB_TYPE_VIDEO    = 1 << 1;
    protected static final int TAB_TYPE_ALBUM    = 1 << 2;
    protected static final int TAB_TYPE_ALL      = TAB_TYPE_ALBUM | TAB_TYPE_VIDEO | TAB_TYPE_PICTURE;

    /**
     * Guards onPagePause so its teardown runs once; nothing here sets it back to false.
     */
    private boolean isDestroyed = false;

    /**
     * Built in initPageListeners before the strip exists, then attached in initTabStrip.
     */
    private SlidingTabLayout.OnLayoutChangeListener tabChangeListener;
    /**
     * True from the start to the end of a switchTab slide; while set, switchTab and exitPage
     * return without acting.
     */
    private boolean isAnimating;
    private SlidingTabLayout tabStripLayout;
    /**
     * The views returned by tabStripLayout.setupTabs; strip positions used by onPageSelected,
     * selectTabByType and refreshTabStates index into this array.
     */
    private View[] tabViews;

    /**
     * Both content layouts are created on demand, stay null until their tab is first needed, and
     * are nulled again by onPagePause.
     */
    private CameraLayout cameraLayout;
    private PhotoAlbumLayout photoAlbumLayout;
    private int tabStripHeight;

    /**
     * True while the album tab should carry its red dot; loadTabState sets it only when the flag
     * key has never been written.
     */
    private boolean showAlbumTabTips;

    /**
     * Clears the dot once: drops the flag, hides the album tab's dot and writes
     * camera_first_album_tab_tips, so later runs of loadTabState find the key and do not show the
     * dot again.
     */
    private void dismissAlbumTabTips() {
        if (showAlbumTabTips) {
            showAlbumTabTips = false;
            AppCompatTextViewEx albumTabView = findTabViewByType(TAB_TYPE_ALBUM);
            if (albumTabView != null) {
                albumTabView.updateDot(false);
            }

            PrefsStore.putFlag(getContext(), "camera_first_album_tab_tips");
            PrefsStore.getInstance().commit(getContext());
        }
    }

    private void saveTabType() {
        if (comeFrom != 1) {
            CameraConfig.putInt(getContext(), (Object) "cameraTabType", currentTabType);
        }
    }

    /**
     * Marks camera_preview_back in the page values and mirrors the selected tab and the mask into
     * site.extras under the same keys onEnter and setupCameraLayout use.
     */
    private void putPreviewBackData() {
        setPageValue("camera_preview_back", true);

        if (site.extras != null) {
            site.extras.put("camera_tab_type_show", currentTabType);
            site.extras.put("camera_tab_type_arr", tabTypeMask);
        }
    }

    /**
     * Only commits CameraConfig, which flushes writes such as the tab type stored by saveTabType
     * just before it in saveAndClearState.
     */
    private void clearCameraData() {
        CameraConfig.getInstance().commit(getContext());
    }

    /**
     * Returns true only when the layout was created in this call, so callers run setupAlbumLayout
     * once per layout. With an immersive status bar, top padding keeps content below it.
     */
    private boolean ensureAlbumLayout() {
        if (photoAlbumLayout == null) {
            photoAlbumLayout = new PhotoAlbumLayout(getContext());
            if (DisplayUtils.sImmersiveStatusBar) {
                photoAlbumLayout.setPadding(0, DisplayUtils.getStatusBarHeight((Activity) getContext()), 0, 0);
            }

            // A result that arrived through onEvent before any layout existed is replayed here
            // once and then dropped.
            if (pendingResultData != null) {
                // onEvent puts this key whenever it keeps the map, so the cast unboxes the Integer
                // it stored.
                int back_result_site_id = (int) pendingResultData.remove("back_result_site_id");
                photoAlbumLayout.onPageDataUpdated(back_result_site_id, pendingResultData);

                pendingResultData = null;
            }
            // Inserting at the strip's current index shifts the strip up one place, so the strip
            // keeps drawing above the content layout.
            addView(photoAlbumLayout, getTabStripLayoutIndex(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            showToastCentered(R.string.发布动态_相册发布_相册选图页面);
            return true;
        }
        return false;
    }

    /**
     * Same lazy pattern as ensureAlbumLayout: true only on creation, pending results replayed into
     * restoreTempVideos, and the layout is placed beneath the strip.
     */
    private boolean ensureCameraLayout() {
        if (cameraLayout == null) {
            cameraLayout = new CameraLayout(getContext(), this);

            if (pendingResultData != null) {
                int back_result_site_id = (int) pendingResultData.remove("back_result_site_id");
                cameraLayout.restoreTempVideos(back_result_site_id, pendingResultData);

                pendingResultData = null;
            }
            addView(cameraLayout, getTabStripLayoutIndex(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            return true;
        }

        return false;
    }

    /**
     * Each tab is 100dp by 50dp with weight 1, so three tabs share the strip width equally;
     * unselected tabs start with grey text.
     */
    private AppCompatTextViewEx createTabView(String text, int tabType) {
        AppCompatTextViewEx rtn = new AppCompatTextViewEx(getContext());

        rtn.setTabType(tabType);
        rtn.setText(text);
        rtn.setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        rtn.setGravity(Gravity.CENTER);
        rtn.setTextColor(Color.parseColor("#aeaeae"));

        // applyDimension scales dp by the display density; at density 3.0, 100dp gives 300 pixels
        // and 50dp gives 150.
        int viewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics());
        int viewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        params.gravity = Gravity.CENTER;
        params.weight = 1;
        rtn.setLayoutParams(params);

        return rtn;
    }

    /**
     * Views are always added in the order album, video, picture, whatever the bit order; mask 7
     * yields three views, and mask 6 yields album then video.
     */
    private AppCompatTextViewEx[] createTabViews(int tabType) {
        List<View> tabViews = new ArrayList<>(3);
        if ((tabType & TAB_TYPE_ALBUM) != 0) {
            AppCompatTextViewEx tabView = createTabView("相册", TAB_TYPE_ALBUM);
            tabView.setId(R.id.tab_album);
            tabViews.add(tabView);
        }
        if ((tabType & TAB_TYPE_VIDEO) != 0) {
            AppCompatTextViewEx tabView = createTabView("拍Vlog", TAB_TYPE_VIDEO);
            tabView.setId(R.id.tab_video);
            tabViews.add(tabView);
        }
        if ((tabType & TAB_TYPE_PICTURE) != 0) {
            AppCompatTextViewEx tabView = createTabView("拍照", TAB_TYPE_PICTURE);
            tabView.setId(R.id.tab_picture);
            tabViews.add(tabView);
        }

        // With exactly two tabs the weight is cleared, so each keeps its fixed 100dp width instead
        // of stretching; a single tab keeps weight 1.
        if (tabViews.size() == 2) {
            for (View tabView : tabViews) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.weight = 0;
            }
        }

        return tabViews.toArray(new AppCompatTextViewEx[0]);
    }

    private AppCompatTextViewEx[] buildTabViews(int tabType) {
        return createTabViews(tabType);
    }

    /**
     * Linear scan by tab type; returns null before setupTabs has run or when the type is not
     * offered.
     */
    private AppCompatTextViewEx findTabViewByType(int tabType) {
        if (tabViews != null) {
            for (View view : tabViews) {
                if (view instanceof AppCompatTextViewEx) {
                    AppCompatTextViewEx textViewEx = (AppCompatTextViewEx) view;
                    if (textViewEx.getTabType() == tabType) {
                        return textViewEx;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Restores the persisted tab, then stamps the current app version code under
     * camera_page_version.
     */
    private void loadTabState() {
        currentTabType = CameraConfig.getInt(getContext(), "cameraTabType");

        int lastVersion = PrefsStore.getIntWithDefault(getContext(), "camera_page_version", 0);
        // A stored version below 40, including a missing key read as 0, forces the video tab and
        // resets the video camera id and ratio type in CameraConfig.
        if (lastVersion < 40) {
            currentTabType = TAB_TYPE_VIDEO;

            CameraConfig.putInt(getContext(), (Object) "video_lastCameraId", 0);
            CameraConfig.putInt(getContext(), (Object) "videoRatioType", 1);
            saveTabType();
        }

        lastTabType = currentTabType;
        showAlbumTabTips = PrefsStore.isAbsent(getContext(), "camera_first_album_tab_tips");

        PrefsStore.putString(getContext(), "camera_page_version", Integer.toString(FileUtils2.getVersionCode(getContext())));
        PrefsStore.clear(getContext());
    }

    private void initPageListeners(Context context) {
        registerEventBus();
        new WHView(getContext())
                .attachTo(this);

        tabChangeListener = new SlidingTabLayout.OnLayoutChangeListener() {
            @Override
            public void onTabClick(View v, int oldPosition) {
                int tabType = ((AppCompatTextViewEx) v).getTabType();
                if (currentTabType == tabType) {
                    return;
                }

                int textId = 0;
                if (tabType == TAB_TYPE_ALBUM) {
                    textId = R.string.拍摄页_选择拍摄模式_打开相册发布模式;
                } else if (tabType == TAB_TYPE_PICTURE) {
                    textId = R.string.拍摄页_选择拍摄模式_打开拍照模式;
                } else if (tabType == TAB_TYPE_VIDEO) {
                    textId = R.string.拍摄页_选择拍摄模式_打开视频模式;
                }
                if (textId != 0) {
                    showToast(textId);
                }

                switchTab(tabType);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A nonzero state means the strip is scrolling; exitPage refuses to leave until it
                // returns to 0.
                scrollState = state;
            }

            @Override
            public void onPageSelected(int position) {
                if (tabViews == null || position >= tabViews.length) {
                    return;
                }

                final int tabType = ((AppCompatTextViewEx) tabViews[position]).getTabType();
                for (int i = 0; i < tabViews.length; i++) {
                    AppCompatTextViewEx viewEx = (AppCompatTextViewEx) tabViews[i];
                    updateTabTextStyle(viewEx.textView, i == position, tabType);
                }
            }
        };

        loadTabState();
    }

    /**
     * Called from onEnter. Drops unknown bits from the mask, picks a valid current tab, installs
     * the tab views, then creates and sets up the layout for that tab.
     */
    private void refreshTabStrip() {
        setTabStripVisible(!hideTabLayout);

        // Only the three known bits survive; for example, a mask of 11 (binary 1011) becomes 3,
        // picture and video.
        int actualTabMask = 0;
        if ((tabTypeMask & 1) != 0) {
            actualTabMask |= TAB_TYPE_PICTURE;
        }
        if ((tabTypeMask & TAB_TYPE_VIDEO) != 0) {
            actualTabMask |= TAB_TYPE_VIDEO;
        }
        if ((tabTypeMask & TAB_TYPE_ALBUM) != 0) {
            actualTabMask |= TAB_TYPE_ALBUM;
        }

        // When the current tab is not offered, the fallback order is album, then picture, then
        // video. Example: mask 3 with current tab 4 gives 4 & 3 = 0, there is no album bit, so
        // picture is chosen. An empty mask leaves the current tab unchanged.
        if ((currentTabType & actualTabMask) == 0) {
            if ((actualTabMask & TAB_TYPE_ALBUM) != 0) {
                currentTabType = TAB_TYPE_ALBUM;
            } else if ((actualTabMask & TAB_TYPE_PICTURE) != 0) {
                currentTabType = TAB_TYPE_PICTURE;
            } else if ((actualTabMask & TAB_TYPE_VIDEO) != 0) {
                currentTabType = TAB_TYPE_VIDEO;
            }

            lastTabType = currentTabType;
        }
        tabTypeMask = actualTabMask;
        View[] temp = buildTabViews(actualTabMask);

        setTabStripSelection(temp, currentTabType);
        setTabStripLayout(temp);

        // Camera tabs keep the screen on; setupCameraLayout runs only when ensureCameraLayout
        // created the layout in this call.
        if (currentTabType == TAB_TYPE_VIDEO || currentTabType == TAB_TYPE_PICTURE) {
            setKeepScreenOn(true);
            if (ensureCameraLayout()) {
                setupCameraLayout(currentTabType, tabTypeMask);
            }
        } else {
            setKeepScreenOn(false);
            setTabStripMargins(0, 0, 0, 0);
            if (ensureAlbumLayout()) {
                setupAlbumLayout();
                // Hiding the system UI is delayed 400ms after the album layout is added.
                postDelayed(this::hideSystemUiIfNeeded, 400);
            }
        }
        // Moves the strip to the chosen tab and applies its selected colours, then shows the album
        // dot if it is still pending.
        selectTabByType(currentTabType, true);
        updateFirstTabTips();
    }

    private void initTabStrip(Context context) {
        tabStripLayout = new SlidingTabLayout(context);
        setTabStripLayoutBg(Color.TRANSPARENT);
        tabStripLayout.setOnLayoutPageChangeListener(tabChangeListener);

        // The strip is 100 width-scaled units tall, or 140 on screens taller than 16:9. Example:
        // 1080x2340 gives a ratio of about 2.17, which is above 1.78, so 140 is used; an exact
        // 1920x1080 screen is not above 16:9 and gets 100.
        tabStripHeight = ViewUtils.scaleToScreenWidth(100);
        float ratio = DisplayUtils.sScreenH * 1.0f / DisplayUtils.sScreenW;
        if (ratio > 16.0f / 9.0f) {
            tabStripHeight = ViewUtils.scaleToScreenWidth(140);
        }

        // The strip height is also handed to CameraLayoutUtils.setPreviewWidth, so camera preview
        // sizing depends on it.
        CameraLayoutUtils.setPreviewWidth(tabStripHeight);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, tabStripHeight);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(tabStripLayout, params);
    }

    /**
     * A freshly created view is VISIBLE by default, so a layout counts as visible as soon as
     * ensure* has created it.
     */
    private boolean isAlbumVisible() {
        return photoAlbumLayout != null && photoAlbumLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isCameraVisible() {
        return cameraLayout != null && cameraLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Acts only on the album tab and when the decor's system UI flags differ from the cached
     * state; clearing the cache first stops applyUiVisibility from skipping the hide.
     */
    private void hideSystemUiIfNeeded() {
        if (currentTabType == TAB_TYPE_ALBUM) {
            Window window = DisplayUtils.getWindow(getContext());
            if (window != null && window.getDecorView().getSystemUiVisibility() != uiVisibilityState) {
                resetUiVisibility();
                applyUiVisibility(View.GONE);
            }
        }
    }

    /**
     * Resetting the cache forces the hide even when GONE was the last state applied.
     */
    private void hideSystemUi() {
        resetUiVisibility();
        applyUiVisibility(View.GONE);
    }

    /**
     * Exits with force, which skips the album layout's own back handling.
     */
    private void onAlbumBackClicked() {
        exitPage(true);
        showToast(R.string.相册发布_相册选图页面_关闭页面);
    }

    private void exitToHome() {
        ActivityProvider.backTo(getContext(), 0, null);
    }

    /**
     * Picker mode returns without publishing. An empty selection publishes text; an image first
     * item publishes all selected paths as images; a video first item publishes only that video.
     */
    private void onAlbumSend(ArrayList<Media> selectedMediaList) {
        if (photoAlbumLayout == null) {
            return;
        }

        boolean isEmpty = selectedMediaList == null || selectedMediaList.size() == 0;
        if (photoAlbumLayout.isPickerMode()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put(SocialCenterExtras.contextKey, getContext());
        params.put(SocialCenterExtras.requestCodeKey, 17);
        if (isEmpty) {
            params.put(SocialCenterExtras.publishTypeKey, SocialCenterExtras.textTypeKey);
        } else if (selectedMediaList.get(0).isImage()) {
            params.put(SocialCenterExtras.publishTypeKey, SocialCenterExtras.imageTypeAlias);
            params.put(SocialCenterExtras.publishMediasKey, PhotoAlbumLayout.pathsOfList(selectedMediaList));
        } else {
            Media video = selectedMediaList.get(0);
            // Videos of 181500 or more (in Media.duration's unit) go to the long-video route with
            // request code 1365, which onPageResult handles; 181499 stays on the normal video
            // publish path.
            if (video.duration >= 181500.0d) {
                // Clearing drops the context and request code, so the long-video route receives
                // only the video path plus the launch extras.
                params.clear();
                params.put("videoUrl", video.path);
                params.putAll(SocialLaunchHelper.getIntentExtras(getContext()));

                ActivityRouter.openForResult(getContext(), ActivityRoutes.longVideoRoute, params, 1365);
                return;
            } else {
                params.put(SocialCenterExtras.publishTypeKey, SocialCenterExtras.videoTypeAlias);
                params.put(SocialCenterExtras.publishMediasKey, PhotoAlbumLayout.pathsOf(video));
            }
        }

        SocialLaunchHelper.openSocialCenterWithParams(getContext(), params);
        // Returns to the home page 200ms after the social center is opened.
        postDelayed(this::exitToHome, 200);
    }

    private int getTabStripCurrentItem() {
        return tabStripLayout.getTabStripCurrentItem();
    }

    /**
     * ensureAlbumLayout and ensureCameraLayout insert at this index so their layouts sit beneath
     * the strip.
     */
    private int getTabStripLayoutIndex() {
        return indexOfChild(tabStripLayout);
    }

    private void enableTabStripClick() {
        setTabStripClick(true);
    }

    private void disableTabStripClick() {
        setTabStripClick(false);
    }

    /**
     * Order: mirror the tab state into the extras, persist the tab type, then commit CameraConfig
     * so that write is flushed.
     */
    private void saveAndClearState() {
        putPreviewBackData();
        saveTabType();
        clearCameraData();
    }

    /**
     * Passes a 50dp bottom padding and wires the album's back and send buttons to this page.
     */
    private void setupAlbumLayout() {
        if (photoAlbumLayout != null) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("key_layout_padding_bottom", (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            photoAlbumLayout.setData(param);
            photoAlbumLayout.setOnClickBackListener(this::onAlbumBackClicked);
            photoAlbumLayout.setOnClickSendListener(this::onAlbumSend);
        }
    }

    /**
     * Site extras are copied first so the two tab keys written after them override any extras with
     * the same names.
     */
    private void setupCameraLayout(int currentTabType, int tabTypeMask) {
        if (cameraLayout != null) {
            HashMap<String, Object> param = new HashMap<>();
            if (site.extras != null && site.extras.size() > 0) {
                param.putAll(site.extras);
            }
            param.put("camera_tab_type_arr", tabTypeMask);
            param.put("camera_tab_type_show", currentTabType);
            cameraLayout.setData(param);
            cameraLayout.setOnClickBackListener(this::onBack);
        }
    }

    /**
     * Finds the strip index of the selected tab type, falling back to 0 when none matches or the
     * array is null.
     */
    private void setTabStripSelection(View[] tabViews, int selectedTab) {
        int selectedIndex = 0;
        if (tabViews != null) {
            for (int i = 0; i < tabViews.length; i++) {
                View v = tabViews[i];
                if (v != null && ((AppCompatTextViewEx) v).getTabType() == selectedTab) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (tabStripLayout != null) {
            tabStripLayout.setInitSelectedPosition(selectedIndex);
        }
    }

    /**
     * The last parameter receives a tab type, not an index. Picture and video tabs use white text
     * whenever getBottomMaskHeight() is 0 or less (no mask under the preview, which runs to the
     * screen's bottom or past it), which also covers the case where no camera layout exists yet.
     */
    private void updateTabTextStyle(@NonNull TextView tabText, boolean isSelected, int position) {
        if (position == TAB_TYPE_PICTURE || position == TAB_TYPE_VIDEO) {
            boolean isNotchScreen = getBottomMaskHeight() <= 0;
            if (isNotchScreen) {
                tabText.setTextColor(Color.WHITE);
            } else {
                tabText.setTextColor(isSelected ? Color.parseColor("#222222") : Color.parseColor("#aeaeae"));
            }
            if (isSelected) {
                // Only the selected tab changes the indicator colour on this branch, so restyling
                // every tab sets it once.
                setTabStripColor(isNotchScreen ? Color.WHITE : getResources().getColor(R.color.app_launcher_splash_color));
            }
        } else if (position == TAB_TYPE_ALBUM) {
            tabText.setTextColor(isSelected ? Color.parseColor("#222222") : Color.parseColor("#aeaeae"));
            setTabStripColor(getResources().getColor(R.color.app_launcher_splash_color));
        }
    }

    private void setTabStripClick(boolean click) {
        tabStripLayout.setClickTab(click);
    }

    private void setTabStripColor(@ColorInt int color) {
        tabStripLayout.setTabStripColor(color);
    }

    /**
     * Two tabs switch the strip into user scroller mode; the array setupTabs returns becomes
     * tabViews for later index lookups.
     */
    private void setTabStripLayout(View[] tabViews) {
        if (tabViews != null && tabViews.length == 2) {
            tabStripLayout.setUserScrollerMode(true);
        }
        this.tabViews = tabStripLayout.setupTabs(tabViews);
    }

    private void setTabStripLayoutBg(@ColorInt int color) {
        tabStripLayout.setTabStripLayoutBg(color);
    }

    private void updateFirstTabTips() {
        if (showAlbumTabTips) {
            AppCompatTextViewEx albumTabView = findTabViewByType(TAB_TYPE_ALBUM);
            if (albumTabView != null) {
                albumTabView.updateDot(true);
            }
        }
    }

    /**
     * Returns true only when a slide animation started. Switching between picture and video while
     * the camera is on screen skips the animation and just changes the camera mode.
     */
    private boolean switchTab(int newTabType) {
        if (isAnimating) {
            return false;
        }

        boolean creatAlbumLayout = false;
        boolean creatCameraLayout = false;

        boolean addAlbum = false;
        boolean needAnimate = false;
        // needAnimate is set only when the target layout is not on screen; ensure* runs after the
        // visibility check, so a layout created here still triggers the slide.
        if (newTabType == TAB_TYPE_PICTURE || newTabType == TAB_TYPE_VIDEO) {
            if (!isCameraVisible()) {
                needAnimate = true;
                creatCameraLayout = ensureCameraLayout();
            }
        } else if (newTabType == TAB_TYPE_ALBUM) {
            if (!isAlbumVisible()) {
                needAnimate = true;
                addAlbum = true;
                creatAlbumLayout = ensureAlbumLayout();
            }
            dismissAlbumTabTips();
            // The album tab always clears the strip margins, whether or not it slides in.
            setTabStripMargins(0, 0, 0, 0);
        }

        // The current tab is updated before the animation starts, so the listener's callbacks read
        // the new tab.
        lastTabType = currentTabType;
        currentTabType = newTabType;

        if (!needAnimate) {
            if (newTabType == TAB_TYPE_ALBUM) {
                if (photoAlbumLayout != null) {
                    // Without a slide, tab clicks are disabled and then re-enabled 500ms later by
                    // enableTabClickDelayed.
                    disableTabStripClick();
                    photoAlbumLayout.onHostStateChanged(newTabType);
                    enableTabClickDelayed();
                }
            } else if (newTabType == TAB_TYPE_PICTURE || newTabType == TAB_TYPE_VIDEO) {
                if (cameraLayout != null) {
                    disableTabStripClick();
                    cameraLayout.setCameraMode2(newTabType);
                    enableTabClickDelayed();
                }
            }
            return false;
        }

        ObjectAnimator cameraAnim;
        ObjectAnimator albumAnim;

        // Going to album, the camera slides right off screen from 0 to the screen width while the
        // album enters from the left; going back, both moves run in reverse.
        if (addAlbum) {
            cameraAnim = ObjectAnimator.ofFloat(cameraLayout, "translationX", 0, DisplayUtils.sScreenW);
            albumAnim = ObjectAnimator.ofFloat(photoAlbumLayout, "translationX", -DisplayUtils.sScreenW, 0);
        } else {
            cameraAnim = ObjectAnimator.ofFloat(cameraLayout, "translationX", DisplayUtils.sScreenW, 0);
            albumAnim = ObjectAnimator.ofFloat(photoAlbumLayout, "translationX", 0, -DisplayUtils.sScreenW);
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(cameraAnim, albumAnim);
        // Both layouts move together over 150ms at a constant speed.
        set.setDuration(150);
        set.setInterpolator(new LinearInterpolator());

        // Effectively final copies so the anonymous listener can read the values chosen above.
        boolean finalAddAlbum = addAlbum;
        boolean finalCreatAlbumLayout = creatAlbumLayout;
        boolean finalCreatCameraLayout = creatCameraLayout;
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The incoming layout is made VISIBLE at the start so both layouts show during the
                // slide.
                isAnimating = true;
                disableTabStripClick();

                if (finalAddAlbum) {
                    if (photoAlbumLayout != null) {
                        photoAlbumLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (cameraLayout != null) {
                        cameraLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;

                if (finalAddAlbum) {
                    setKeepScreenOn(false);

                    if (cameraLayout != null) {
                        cameraLayout.setVisibility(View.GONE);
                    }

                    // A newly created layout gets its setup posted to the next message loop turn;
                    // an existing one is only told the new tab.
                    if (finalCreatAlbumLayout) {
                        postDelayed(this::setupAlbumLayoutLater, 0);
                    } else if (photoAlbumLayout != null) {
                        photoAlbumLayout.onHostStateChanged(currentTabType);
                    }
                    if (cameraLayout != null) {
                        cameraLayout.setCameraMode2(currentTabType);
                    }
                } else {
                    setKeepScreenOn(true);

                    if (photoAlbumLayout != null) {
                        photoAlbumLayout.setVisibility(View.GONE);
                    }
                    if (finalCreatCameraLayout) {
                        postDelayed(() -> setupCameraLayoutLater(newTabType), 0);
                    } else if (cameraLayout != null) {
                        cameraLayout.setCameraMode2(currentTabType);
                    }

                    if (photoAlbumLayout != null) {
                        photoAlbumLayout.onHostStateChanged(currentTabType);
                    }
                }

                // Clicks come back 500ms after the slide ends, not at once.
                enableTabClickDelayed();
            }

            private void setupCameraLayoutLater(int newTabType) {
                setupCameraLayout(newTabType, tabTypeMask);
            }

            private void setupAlbumLayoutLater() {
                setupAlbumLayout();
            }
        });
        set.start();

        return true;
    }

    private void enableTabClickDelayed() {
        postDelayed(this::enableTabStripClick, 500L);
    }

    /**
     * One-shot teardown: unregisters from EventBus, saves state, restores the system UI unless the
     * camera layout is mid-animation, then releases, removes and nulls both layouts so ensure*
     * would have to recreate them.
     */
    @Override
    public void onPagePause() {
        if (isDestroyed) {
            return;
        }

        isDestroyed = true;

        super.onPagePause();
        unregisterEventBus();
        saveAndClearState();

        boolean showSystemUI = cameraLayout == null || !cameraLayout.animating;
        if (showSystemUI) {
            applyUiVisibility(View.VISIBLE);
            ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
            DisplayUtils.setSystemBarState(getContext(), View.VISIBLE);
        }

        if (cameraLayout != null) {
            cameraLayout.release();
            removeView(cameraLayout);
            cameraLayout = null;
        }
        if (photoAlbumLayout != null) {
            photoAlbumLayout.release();
            removeView(photoAlbumLayout);
            photoAlbumLayout = null;

            showToastLong(R.string.发布动态_相册发布_相册选图页面);
        }
    }

    /**
     * True while a camera tab is capturing, or once per pending back press: the static flag is
     * cleared on read, so the first caller consumes it.
     */
    protected boolean shouldRefreshOnFocus() {
        if (isCameraTab() && (cameraLayout != null && cameraLayout.isCapturing())) {
            return true;
        }

        if (backPressPending) {
            backPressPending = false;
            return true;
        }
        return false;
    }

    /**
     * Repeating the last applied visibility does nothing. VISIBLE passes true to
     * DisplayUtils.changeSystemUi and GONE passes false; the first result of a GONE call is kept
     * in savedUiVisibility.
     */
    protected void applyUiVisibility(int visibility) {
        if (visibility != uiVisibilityState) {
            boolean fullScreen = visibility == View.VISIBLE;
            int newVisibility = DisplayUtils.changeSystemUi(getContext(), fullScreen, savedUiVisibility, fullScreen, DisplayUtils.sImmersiveStatusBar);
            if (savedUiVisibility == -1 && visibility == View.GONE) {
                savedUiVisibility = newVisibility;
            }

            uiVisibilityState = visibility;
        }
    }

    /**
     * Saves state again and pauses the layouts rather than releasing them, then shows the system
     * UI if restoreUiOnResume is still set.
     */
    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        saveAndClearState();
        if (photoAlbumLayout != null) {
            photoAlbumLayout.onPause();
        }

        if (cameraLayout != null) {
            cameraLayout.pauseCamera();
        }
        if (restoreUiOnResume) {
            applyUiVisibility(View.VISIBLE);
        }
    }

    public boolean isCameraTab() {
        return currentTabType == TAB_TYPE_VIDEO || currentTabType == TAB_TYPE_PICTURE;
    }

    /**
     * Resumes the layout of the current tab. On camera tabs the system UI is hidden only when
     * captureState is -1 and this page is on top; on the album tab it is always hidden.
     */
    @Override
    public void onPageShow() {
        super.onPageShow();

        if (isCameraTab()) {
            setKeepScreenOn(true);

            if (cameraLayout != null) {
                cameraLayout.resumeCamera();
            }
        } else if (photoAlbumLayout != null) {
            photoAlbumLayout.onResume();
        }

        if (isCameraTab()) {
            if (cameraLayout != null && cameraLayout.captureState == -1 &&
                    ActivityProvider.getTopPage(getContext()) instanceof CameraPageV3) {
                applyUiVisibility(View.GONE);
            }
        } else {
            applyUiVisibility(View.GONE);
        }

        restoreUiOnResume = true;
    }

    @Override
    public AppUserMode getAppuserMode() {
        return super.getAppuserMode();
    }

    /**
     * 0 when there is no camera layout yet, which updateTabTextStyle treats as having no mask.
     */
    public int getBottomMaskHeight() {
        if (cameraLayout != null) {
            return cameraLayout.getBottomMaskHeight();
        }
        return 0;
    }

    @Nullable
    public SlidingTabLayout getSlidingTabLayout() {
        return hideTabLayout ? null : tabStripLayout;
    }

    public int getTopMaskHeight() {
        if (cameraLayout != null) {
            return cameraLayout.getTopMaskHeight();
        }
        return 0;
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }


    /**
     * Missing keys keep the current field values. camera_tab_type_show is removed from the map
     * once read, and a true key_setting_to_patch_camera then forces the picture tab over it.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params != null) {
            comeFrom = getMapValue(params, "key_come_from", comeFrom, Integer.class);
            hideTabLayout = getMapValue(params, "key_hide_btn_camera_tab_layout", hideTabLayout, Boolean.class);
            isThirdExtend = getMapValue(params, "key_is_third_extend", isThirdExtend, Boolean.class);

            Object temp = params.get("camera_tab_type_arr");
            if (temp instanceof Integer) {
                tabTypeMask = (int) temp;
            }

            temp = params.get("camera_tab_type_show");
            if (temp instanceof Integer) {
                params.remove("camera_tab_type_show");

                currentTabType = (int) temp;
                lastTabType = currentTabType;
            }

            Object o = params.get("key_setting_to_patch_camera");
            if (o instanceof Boolean && (Boolean) o) {
                currentTabType = TAB_TYPE_PICTURE;
                lastTabType = currentTabType;
            }
        }

        refreshTabStrip();
    }

    /**
     * Result parameters from onEvent, kept only until a layout exists to take them; they carry
     * back_result_site_id alongside the caller's entries.
     */
    @Nullable
    private HashMap<String, Object> pendingResultData;

    @Override
    public Object getPageData(String s) {
        if (site != null && site.values != null) {
            return site.values.remove(s);
        }
        return null;
    }

    @Override
    public void onBack() {
        exitPage(false);
    }

    @Nullable
    @Override
    public Object getPageValue(String s) {
        if (site != null && site.values != null) {
            return site.values.get(s);
        }
        return null;
    }


    /**
     * The site id is written into the caller's map, and that same map is forwarded. If either
     * layout exists it is delivered at once and not kept; if both exist both receive it.
     */
    @Override
    public void onEvent(int back_result_site_id, HashMap<String, Object> params) {
        super.onEvent(back_result_site_id, params);
        pendingResultData = params;

        if (pendingResultData != null) {
            pendingResultData.put("back_result_site_id", back_result_site_id);
        }

        if (cameraLayout != null) {
            pendingResultData = null;
            cameraLayout.restoreTempVideos(back_result_site_id, params);
        }
        if (photoAlbumLayout != null) {
            pendingResultData = null;
            photoAlbumLayout.onPageDataUpdated(back_result_site_id, params);
        }
    }


    /**
     * The current tab picks which layout gets the notification before the superclass sees it.
     */
    @Override
    public void onNotify(int what, HashMap<String, Object> params) {
        if (isCameraTab()) {
            if (cameraLayout != null) {
                cameraLayout.handlePageResult(what, params);
            }
        } else if (photoAlbumLayout != null) {
            photoAlbumLayout.onPageDataRestored(what, params);
        }

        super.onNotify(what, params);
    }

    /**
     * Ignored while a slide runs or the strip is scrolling. Without force, the active layout's
     * back handler can return false to keep the page open; force skips that check.
     */
    public void exitPage(boolean force) {
        if (isAnimating || scrollState != 0) {
            return;
        }

        if (isCameraTab()) {
            if (!force && cameraLayout != null) {
                if (!cameraLayout.onBack()) {
                    return;
                }
            }
        } else {
            if (!force && photoAlbumLayout != null) {
                if (!photoAlbumLayout.onBackPressed()) {
                    return;
                }
            }
        }
        site.goBack(getContext(), null);
    }

    private int scrollState = 0;

    /**
     * Forgets the cached state so the next applyUiVisibility call is not skipped.
     */
    protected void resetUiVisibility() {
        uiVisibilityState = -1;
    }

    /**
     * The old mode is read before super updates it, so both layouts receive the previous and new
     * modes.
     */
    @Override
    public void onUserModeChanged(@NonNull AppUserMode mode) {
        AppUserMode old = getAppuserMode();
        super.onUserModeChanged(mode);
        if (cameraLayout != null) {
            cameraLayout.onUserModeChanged(old, mode);
        }
        if (photoAlbumLayout != null) {
            photoAlbumLayout.onUserModeChanged(old, mode);
        }
    }

    /**
     * 社交发布事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocialPublishEvent(EventMessage eventMessage) {
        // On PUBLISH_INFO the page unregisters from EventBus, then leaves according to the host
        // activity's type; any other host type only unregisters.
        if (null != eventMessage && EventId.PUBLISH_INFO == eventMessage.getEventId()) {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
            if (getContext() instanceof SocialGoMainActivity) {
                ((SocialGoMainActivity) getContext()).getActivitySite().SiteFinishAndBackHome(getContext(), -1, null);
            } else if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).getActivitySite().GotoHomeSocial(getContext());
            } else if (getContext() instanceof SocialGateActivity) {
                ((SocialGateActivity) getContext()).getActivitySite().SiteFinish(getContext(), -1, null);
            }
        }
    }

    /**
     * vlog 发布事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVLogPublishEvent(EventInfo eventInfo) {
        // Only event id 120 clears the camera layout's temporary videos.
        if (eventInfo != null && eventInfo.getEventId() == 120 && cameraLayout != null) {
            cameraLayout.clearTempVideos();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus regained while shouldRefreshOnFocus holds re-hides the system UI after 200ms.
        if (hasFocus && shouldRefreshOnFocus()) {
            postDelayed(this::hideSystemUi, 200L);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A window going GONE shows the system UI; any other visibility hides it.
        if (shouldRefreshOnFocus()) {
            applyUiVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The existing layout params are edited in place, so the new margins take effect at the next
     * layout pass.
     */
    public void setTabStripMargins(int left, int top, int right, int bottom) {
        if (tabStripLayout != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabStripLayout.getLayoutParams();
            params.setMargins(left, top, right, bottom);
        }
    }

    /**
     * Returns the matching tab view, or null when it is not offered or tabs are not built yet; the
     * colour update is optional.
     */
    public AppCompatTextViewEx selectTabByType(int selectedTab, boolean updateColor) {
        if (tabViews != null) {
            for (int i = 0; i < tabViews.length; i++) {
                AppCompatTextViewEx view = (AppCompatTextViewEx) tabViews[i];
                if (view.getTabType() == selectedTab) {
                    tabStripLayout.setTabStripCurrentItem(i);
                    if (updateColor) {
                        updateTabTextStyle(view.textView, true, selectedTab);
                    }
                    return view;
                }
            }
        }
        return null;
    }

    public void setTabStripTab(int selectedTab) {
        selectTabByType(selectedTab, false);
    }

    public void setTabStripVisible(boolean visible) {
        tabStripLayout.setVisibility(!visible || hideTabLayout ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPageValue(String s, Object value) {
        if (site != null && site.values != null) {
            site.values.put(s, value);
        }
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        if (isCameraTab()) {
            if (cameraLayout != null && cameraLayout.handleKeyEvent(keyCode, event)) {
                return true;
            }
        } else {
            if (photoAlbumLayout != null && photoAlbumLayout.handleKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onPageKeyDown(keyCode, event);
    }

    /**
     * Restyles each tab against the strip's current position using currentTabType's colour rules;
     * it does nothing if that position is beyond tabViews.
     */
    public void refreshTabStates() {
        int position = getTabStripCurrentItem();
        if (tabViews != null && tabViews.length > position) {
            for (int i = 0; i < tabViews.length; i++) {
                AppCompatTextViewEx view = (AppCompatTextViewEx) tabViews[i];
                updateTabTextStyle(view.textView, i == position, currentTabType);
            }
        }
    }

    /**
     * Request code 1365 comes from the long-video route opened in onAlbumSend; cancelling it
     * returns to the home page.
     */
    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        if (isCameraTab()) {
            if (cameraLayout != null && cameraLayout.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        } else if (photoAlbumLayout != null) {
            if (photoAlbumLayout.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
            if (requestCode == 1365) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    ActivityProvider.backTo(getContext(), 0, null);
                    return true;
                }
            }
        }
        return super.onPageResult(requestCode, resultCode, data);
    }

    /**
     * Static, so it is shared by every instance; shouldRefreshOnFocus clears it when read.
     */
    public static boolean backPressPending;

    @Override
    public CameraPageSite getSite() {
        return site;
    }

    @Override
    public IPageImpl getIPageImpl() {
        return this;
    }

    /**
     * RelativeLayout holding an inflated text view and a dot image, plus the tab type; the text
     * setters forward to the inner text view.
     */
    protected static final class AppCompatTextViewEx extends RelativeLayout {
        AppCompatTextView textView;
        AppCompatImageView dotView;

        public AppCompatTextViewEx(Context context) {
            this(context, null);
        }

        public AppCompatTextViewEx(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);

            // Every tab starts with its dot hidden.
            updateDot(false);
        }

        private void initViews(Context context) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.page_camera_sliding_tab_item_view, this, true);
            textView = rootView.findViewById(R.id.tab_textview);
            dotView = rootView.findViewById(R.id.tab_dot_view);
        }

        private int tabType;

        public void setTextSizeUnit(int typedValue, float size) {
            textView.setTextSize(typedValue, size);
        }

        public void updateDot(boolean visible) {
            // Shows or hides the dot by swapping the background drawable between a red dot and a
            // transparent one.
            dotView.setBackgroundDrawable(getResources().getDrawable(visible ? R.drawable.layer_list_red_dot : R.drawable.layer_list_transparent_dot));
        }

        public int getTabType() {
            return tabType;
        }

        @Override
        public void setGravity(int gravity) {
            textView.setGravity(gravity);
        }

        public void setTabType(int tabType) {
            this.tabType = tabType;
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }

        public void setTextColor(int textColor) {
            textView.setTextColor(textColor);
        }

        public void setTextSize(float size) {
            textView.setTextSize(size);
        }


    }

    /** A guide shown over the page (none is shown in this version until one is set). */
    private View guideView;

    public void setGuideView(View guide) {
        guideView = guide;
    }

    public boolean isGuideShowing() {
        return guideView != null && guideView.getVisibility() == View.VISIBLE;
    }

    /**
     * Detaches the guide from its parent but keeps the reference and its visibility flag, and
     * isGuideShowing checks only that flag.
     */
    public void hideGuide() {
        if (guideView != null && guideView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) guideView.getParent()).removeView(guideView);
        }
    }

    public void setGuideVisibility(int visibility) {
        if (guideView != null) {
            guideView.setVisibility(visibility);
        }
    }
}
