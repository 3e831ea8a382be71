/*
 * A FrameLayout that hosts a media picker: a swipeable pager with one grid page per media type (1
 * for pictures, 2 for videos), a tab bar, a folder list that slides down from the top, and back
 * and next buttons. setData decides from a bit-flag mode which pages exist and in what order, then
 * wires the tabs, attaches the page adapter and starts the first load. Loading goes through a
 * MediaLoader whose main-thread callbacks store the albums and the current album for each type,
 * prepend a placeholder item when enabled, and post the list to the matching pager. Checked items
 * are mirrored between the two pagers and decide whether the next button is selected; a click on
 * it, the camera item or certain activity results pass media to the send listener. The host must
 * forward lifecycle, back-press and activity-result calls, and release() drops loaders, pagers and
 * listeners.
 */
package com.elnenor.album2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.AlbumManager;
import app.stat.StatHelper;
import app.dialog.ValueHolder;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;

import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album2.widget.HorizontalTabLayout;
import com.elnenor.album2.widget.SlidingViewPager;
import com.elnenor.album2.widget.TabLayout;
import com.elnenor.camera2.SimpleCallback;
import com.elnenor.camera21.R;
import com.elnenor.setting.AppUserMode;
import com.elnenor.socialitylib.photopicker.imagebrowser.PhotoPickeBrowserActivity;
import com.elnenor.socialitylib.ui.widget.cardswipeview.RoundImageView;
import com.elnenor.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements OnClickListener only for the next button; the back button has its own lambda in the
 * constructor.
 */
public class PhotoAlbumLayout extends FrameLayout implements View.OnClickListener {

    private RelativeLayout topBarLayout;
    private SlidingViewPager viewPager;
    private TextView nextButton;
    private RecyclerView folderList;
    private HorizontalTabLayout tabLayout;
    private ImageView backButton;

    /**
     * Media type of the page now in view, 1 for pictures and 2 for videos; it picks which pager,
     * album and loader most methods act on, and is changed by setData and onPageSelected.
     */
    private int pageType = 1;

    /**
     * Lets onPause run its body once, and lets onHostStateChanged resume only after a pause.
     */
    private boolean paused = false;
    private boolean destroyed = false;

    /**
     * True from the start to the end of a folder-list animation; animateFolderList ignores calls
     * while it is set, so a show and a hide cannot overlap.
     */
    private boolean animating;

    /**
     * Created on the first expand of the picture tab in onTabSelected, and cleared by release.
     */
    private AlbumFolderAdapter folderAdapter;

    private PhotoAlbumPageAdapter pageAdapter;

    /**
     * When true the next button stays selected even with no checked items, see updateNextButton.
     */
    private boolean pickerMode;
    /**
     * When true each refreshed media list gets a leading placeholder item, and pageMediaCount
     * subtracts one so the placeholder is not counted as media.
     */
    private boolean showPlaceholder = true;
    /**
     * Bound to the main looper so that postToMain runs pager updates on the UI thread after the
     * current callback returns.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Extra bottom padding, in pixels, for the pager grids and the folder list; zero means none is
     * applied.
     */
    private int bottomPadding;
    private MediaLoader loader;

    /** 页面槽位, 顺序取决于当前 tab 配置 (图片 / 视频). */
    private static final class PagerSlot {
        int pageType;
        @Nullable MediaPager pager;
        PagerSlot(int pageType, @Nullable MediaPager pager) {
            this.pageType = pageType;
            this.pager = pager;
        }
    }

    /**
     * Default layout with pictures first and videos second, replaced by setData.
     */
    private PagerSlot[] pagerSlots = {new PagerSlot(1, null), new PagerSlot(2, null)};

    /**
     * Folder currently shown for each type; loadMore and reloadMedia read it to know how many
     * items exist and which folder to refresh.
     */
    @Nullable private Album photoAlbum;
    @Nullable private Album videoAlbum;
    /**
     * Filled in place by setPictureAlbums and setVideoAlbums with clear then addAll, so the folder
     * adapter, which holds this same list object, sees new albums without being given a new list.
     */
    @NonNull private List<Album> pictureAlbums = new ArrayList<>();
    @NonNull private List<Album> videoAlbums = new ArrayList<>();

    /**
     * startLoad uses compareAndSet on these flags, so only the first call for a type starts a
     * load; any call while the flag is already set does nothing and returns false.
     */
    private AtomicBoolean pictureLoading = new AtomicBoolean(false);
    private AtomicBoolean videoLoading = new AtomicBoolean(false);

    /**
     * Built during field initialization, which runs after the FrameLayout super constructor, so
     * getContext and getResources are already usable inside createLoader.
     */
    @Nullable private AlbumManager pictureLoader = createLoader(1);
    @Nullable private AlbumManager videoLoader = createLoader(2);

    private SimpleCallback backListener;
    private OnSendClickListener sendListener;

    @Nullable
    private TabLayout pictureTab;
    @Nullable
    private TabLayout videoTab;

    /**
     * One method reference shared by both tabs through bindTabs, so expand and collapse events
     * from either tab reach onTabSelected.
     */
    private TabLayout.FolderListener showFolderListener = this::onTabSelected;

    public PhotoAlbumLayout(@NonNull Context context) {
        this(context, null);
    }

    public PhotoAlbumLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public PhotoAlbumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);

        // With attachToRoot true, inflate returns this view itself, so the cast to FrameLayout
        // holds and the lookups below search the inflated children.
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.page_album2, this, true);

        topBarLayout = layout.findViewById(R.id.rl_top_bar);
        // Taller-than-16:9 screens get a 50dp top bar: a 1080x2340 screen gives 2.17, above 1.78,
        // so the height changes, while 1080x1920 gives exactly the same float as 16/9 and keeps
        // the layout height.
        if ((DisplayUtils.screenHeight * 1.0f / DisplayUtils.screenWidth) > (16 * 1.0f / 9)) {
            ViewGroup.LayoutParams lp = topBarLayout.getLayoutParams();
            lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            // The layout params were changed in place, so a new layout pass is requested for the
            // height to take effect.
            topBarLayout.requestLayout();
        }

        viewPager = layout.findViewById(R.id.view_pager);
        nextButton = layout.findViewById(R.id.tv_next);
        folderList = layout.findViewById(R.id.rcv_album_folder);
        tabLayout = layout.findViewById(R.id.horizontal_tab_layout);
        backButton = layout.findViewById(R.id.iv_back);

        backButton.setOnClickListener(view -> {
            onBackClicked(view);
        });
        nextButton.setOnClickListener(this);
        nextButton.setOnTouchListener(ViewUtils.pressTouchListener(0.8f));

        // The adapter asks this provider for pages: createPage builds a slot's pager the first
        // time it is needed and reuses it after that, and removePage releases the pager and clears
        // the slot so a later createPage builds a fresh one.
        pageAdapter = new PhotoAlbumPageAdapter(new PageProvider() {
            @Override void removePage(int i) {
                // setData can replace pagerSlots with a shorter array, so an index from the
                // earlier layout may be past the end and is ignored.
                if (i >= pagerSlots.length) return;
                PagerSlot slot = pagerSlots[i];
                if (slot != null && slot.pager != null) {
                    slot.pager.release();
                    slot.pager = null;
                }
            }

            @Override int getPageCount() {
                return pagerSlots.length;
            }

            @Override
            public View createPage(int i) {
                PagerSlot slot = pagerSlots[i];
                if (slot.pager == null) {
                    slot.pager = createPager(slot.pageType);
                }
                // createPager returns null only for a type other than 1 or 2, and then no page
                // view is given to the adapter.
                return slot.pager != null ? slot.pager.getPager() : null;
            }
        });

        tabLayout.setOnPageChangeListener(new HorizontalTabLayout.OnLayoutPageChangeListener() {
            @Override
            public void onTabClick(@NonNull View view, int pageIndex) {
                // Read before the loop below changes selection: a first tap on a tab only selects
                // it and collapses the others, while a tap on the tab that was already selected
                // toggles its expanded state.
                boolean wasSelected = view.isSelected();

                // 更新所有标签的选中状态
                int count = tabLayout.getTabLayoutSize();
                for (int i = 0; i < count; i++) {
                    View tabView = tabLayout.getTabView(i);
                    if (tabView != null) {
                        boolean isSelected = (tabView == view);
                        tabView.setSelected(isSelected);

                        // 折叠其他未选中的标签
                        if (!isSelected) {
                            // Every tab view is cast to TabLayout here, so the tab layout is
                            // expected to hold only TabLayout views.
                            TabLayout otherTab = (TabLayout) tabView;
                            if (otherTab.isExpanded()) {
                                otherTab.collapse();
                            }
                        }
                    }
                }

                // 切换ViewPager页面
                if (viewPager != null) viewPager.setCurrentItem(pageIndex, true);

                // 处理展开/折叠逻辑
                TabLayout tabLayout = (TabLayout) view;

                // 如果当前标签之前已经选中，再次点击可以展开/折叠
                if (wasSelected) {
                    if (tabLayout.isExpanded()) {
                        tabLayout.collapse();
                    } else {
                        tabLayout.expand();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // 更新所有标签的选中状态
                int count = tabLayout.getTabLayoutSize();
                // Selection here follows the page index, not a clicked view, so swiping and
                // tapping leave the same tab selected; expanded state is left as it is.
                for (int i = 0; i < count; i++) {
                    View tabView = tabLayout.getTabView(i);
                    if (tabView != null) {
                        boolean isSelected = (i == position);
                        tabView.setSelected(isSelected);

                        // 不改变展开/折叠状态
                        // 只更新选中状态，不更新箭头方向
                    }
                }

                // pageType follows the page, and startLoad loads that type's albums the first time
                // the page is shown; later visits find the loading flag set and do not load again.
                pageType = pageTypeAt(position);
                if (pageType == 1) {
                    startLoad(1);
                    StatHelper.onEventRes(getContext(), R.string.相册发布_相册选图页面_点击图片相册_及右滑操作);
                } else if (pageType == 2) {
                    startLoad(2);
                    StatHelper.onEventRes(getContext(), R.string.相册发布_相册选图页面_点击视频相册_及左滑操作);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        loader = new MediaLoader(context, getLoaderOnCallback());
    }

    @Override
    public void onClick(View view) {
        // The button is selected only after updateNextButton returned true, so a click with
        // nothing checked outside picker mode sends nothing.
        if (view == nextButton && nextButton.isSelected()) {
            // Checked items are mirrored between pagers in onSelectionChanged, so the current
            // page's list stands for the whole selection.
            MediaPager pager = findPager(pageType);
            if (pager instanceof PhotoPager) {
                ArrayList<Media> checkInfo = ((PhotoPager) pager).getCheckInfo();
                notifySend(checkInfo);
                StatHelper.onEventRes(getContext(), R.string.相册发布_相册选图页面_下一步);
            }
        }
    }

    /**
     * Both types use PhotoPager and differ only in the type argument; padding is applied here
     * because a pager created after setData is not covered by the padding step there.
     */
    @Nullable
    private MediaPager createPager(int type) {
        PhotoPager pager = null;
        if (type == 1) {
            pager = new PhotoPager(getContext(), 1, getPhotoPresenter());
            if (bottomPadding > 0) pager.getRecyclerView().setPadding(0, 0, 0, bottomPadding);
        } else if (type == 2) {
            pager = new PhotoPager(getContext(), 2, getPhotoPresenter());
            if (bottomPadding > 0) pager.getRecyclerView().setPadding(0, 0, 0, bottomPadding);
        }
        return pager;
    }

    /**
     * Must run after tabLayout.configureTabs, since it looks up the tab views by id; an id absent
     * from the current configuration leaves its field as it was.
     */
    private void bindTabs() {
        View tabView = tabLayout.findViewInTabs(R.id.tab_picture);
        if (tabView instanceof TabLayout) {
            pictureTab = (TabLayout) tabView;
            pictureTab.setShowFolderListener(showFolderListener);
        }
        View videoTabView = tabLayout.findViewInTabs(R.id.tab_video);
        if (videoTabView instanceof TabLayout) {
            videoTab = (TabLayout) videoTabView;
            videoTab.setShowFolderListener(showFolderListener);
        }
    }

    /**
     * Slides the folder list along Y between minus its own height and zero over 200 ms: with a
     * height of 600 px, showing runs from -600 to 0 and hiding from 0 to -600.
     */
    void animateFolderList(boolean show) {
        if (animating) return;

        final ObjectAnimator animator;
        if (show) {
            animator = ObjectAnimator.ofFloat(folderList, "translationY", -folderList.getHeight(), 0);
        } else {
            animator = ObjectAnimator.ofFloat(folderList, "translationY", 0, -folderList.getHeight());
        }
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // On show the list becomes visible and paging and both buttons are disabled or
                // hidden before it moves in; on hide the buttons come back at once, while the list
                // is removed only at the end.
                animating = true;
                if (show) {
                    folderList.setVisibility(VISIBLE);
                    if (viewPager != null) viewPager.setScrollEnable(false);
                    if (backButton != null) backButton.setVisibility(GONE);
                    if (nextButton != null) nextButton.setVisibility(GONE);
                } else {
                    if (backButton != null) backButton.setVisibility(VISIBLE);
                    if (nextButton != null) nextButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) {
                    // The page adapter is refreshed when the list has fully appeared; on hide,
                    // swiping is turned back on only after the list is gone.
                    if (pageAdapter != null) pageAdapter.notifyDataSetChanged();
                } else {
                    folderList.setVisibility(GONE);
                    if (viewPager != null) viewPager.setScrollEnable(true);
                }
                animating = false;
            }
        });
        animator.start();
    }

    /**
     * Reads optional keys from data: key_init_type picks the first page, 1 or 2; key_mode_types is
     * a bit mask, 1 for pictures and 2 for videos, defaulting to 3 for both; the other keys set
     * the placeholder, picker mode and bottom padding. With null data both pages are shown and
     * pictures come first.
     */
    public void setData(@Nullable HashMap<String, Object> data) {
        int mode_type = 3;
        int init_type = 1;

        if (data != null) {
            Object obj = data.get("key_init_type");
            if (obj instanceof Integer) {
                init_type = (int) obj;
            } else {
                init_type = 1;
            }
            // An init type other than 1 or 2 throws before any view is configured.
            if (init_type != 1 && init_type != 2)
                throw new IllegalStateException("key_init_type the value " + init_type + "is invalid");

            obj = data.get("key_show_publish_place_holder");
            if (obj instanceof Boolean) {
                showPlaceholder = (boolean) obj;
            }
            obj = data.get("key_is_picker_mode");
            if (obj instanceof Boolean) {
                pickerMode = (boolean) obj;
            }
            // Integer, Float and Double values are accepted, and fractions are truncated toward
            // zero: 48.7f gives 48 px.
            obj = data.get("key_layout_padding_bottom");
            if (obj instanceof Integer) {
                bottomPadding = ((Integer) obj).intValue();
            } else if (obj instanceof Float) {
                bottomPadding = (int) ((Float) obj).floatValue();
            } else if (obj instanceof Double) {
                bottomPadding = (int) ((Double) obj).doubleValue();
            }
            obj = data.get("key_mode_types");
            if (obj instanceof Integer) {
                mode_type = (int) obj;
            } else {
                mode_type = 3;
            }

            // A mask with neither bit set throws, e.g. 4; a mask with other bits as well passes on
            // its low bits, so 5 is treated as pictures only.
            if (!hasFlag(mode_type, 1) && !hasFlag(mode_type, 2)) {
                throw new IllegalStateException("key_mode_types the value " + mode_type + "is invalid");
            }
        }

        int whichShow = 0;
        int[] customTabConfig = null;

        // With both types the video page is second, so an init type of 2 shows index 1.
        if (hasFlag(mode_type, 1) && hasFlag(mode_type, 2)) {
            // 支持所有模式：包含图片、视频
            pagerSlots = new PagerSlot[]{
                    new PagerSlot(1, null),
                    new PagerSlot(2, null),
            };
            customTabConfig = new int[]{R.id.tab_picture, R.id.tab_video};
            if (init_type == 2) {
                whichShow = 1;
            }
        } else if (hasFlag(mode_type, 1) || hasFlag(mode_type, 2)) {
            if (hasFlag(mode_type, 1)) {
                pagerSlots = new PagerSlot[]{
                        new PagerSlot(1, null),
                };
                init_type = 1;
                customTabConfig = new int[]{R.id.tab_picture};
            } else if (hasFlag(mode_type, 2)) {
                pagerSlots = new PagerSlot[]{
                        new PagerSlot(2, null),
                };
                init_type = 2;
                customTabConfig = new int[]{R.id.tab_video};
            }
        } else {
            pagerSlots = null;
            throw new IllegalStateException("init type view error");
        }

        pageType = init_type;

        // Tabs are configured before the pager is linked and bindTabs runs, because bindTabs looks
        // up the tab views this call creates; the adapter is set before setCurrentItem so the
        // index refers to real pages.
        tabLayout.configureTabs(R.layout.page_album2_tab_layout, customTabConfig);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager);
        bindTabs();
        viewPager.setCurrentItem(whichShow);

        // The tab for the starting type is selected directly so it is highlighted however the
        // pager reports the first page.
        if (pageType == 1 && pictureTab != null) {
            pictureTab.setSelected(true);
        } else if (pageType == 2 && videoTab != null) {
            videoTab.setSelected(true);
        }
        // Covers pagers the adapter already built while being attached; pagers built later get the
        // padding in createPager.
        if (bottomPadding > 0) {
            MediaPager pager = findPager(1);
            if (pager != null) ((PhotoPager) pager).getRecyclerView().setPadding(0, 0, 0, bottomPadding);
            pager = findPager(2);
            if (pager != null) ((PhotoPager) pager).getRecyclerView().setPadding(0, 0, 0, bottomPadding);
            folderList.setPadding(0, 0, 0, bottomPadding);
        }
        // Starts the first album load for the starting page; it sets that type's loading flag, so
        // a later onPageSelected for the same type does not load again.
        startLoad(pageType);
    }

    public void onUserModeChanged(@Nullable AppUserMode old, @NonNull AppUserMode appUserMode) {

    }

    public void onPageDataRestored(int code, HashMap<String, Object> data) {

    }

    public void onPageDataUpdated(int code, HashMap<String, Object> data) {

    }

    public void setOnClickBackListener(SimpleCallback listener) {
        backListener = listener;
    }

    public void setOnClickSendListener(OnSendClickListener listener) {
        sendListener = listener;
    }

    /**
     * Returns the first slot of the given type whose pager exists, or null when that page has not
     * been built or the type is not in the current layout.
     */
    @Nullable
    private MediaPager findPager(int type) {
        for (PagerSlot slot : pagerSlots) {
            if (slot.pageType != type) continue;
            MediaPager managed = slot.pager;
            if (managed != null) return managed;
        }
        return null;
    }

    /**
     * True when any bit of flag is set in value: hasFlag(3, 2) is 3 & 2 = 2, so true; hasFlag(2,
     * 1) is 0, so false.
     */
    private boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }

    private int pageTypeAt(int index) {
        return pagerSlots[index].pageType;
    }

    /**
     * Loads every item of the chosen folder from the current type's loader, makes it the current
     * album and replaces the page's list with a refresh, which adds the placeholder again; then
     * scrolls the grid to the top, hides the folder list and puts the folder name and a collapsed
     * arrow on the tab.
     */
    private void onFolderSelected(Album album, int position) {
        if (pageType == 1) {
            if (pictureLoader != null) {
                List<Media> all = pictureLoader.getAllMedias(album);
                setPhotoAlbum(album);
                setPictureMedia(all, true);
            }
        } else if (pageType == 2) {
            if (videoLoader != null) {
                List<Media> allVideosMedias = videoLoader.getAllMedias(album);
                setVideoAlbum(album);
                setVideoMedia(allVideosMedias, true);
            }
        }
        MediaPager pager = findPager(pageType);
        if (pager instanceof PhotoPager) {
            RecyclerView recyclerView = ((PhotoPager) pager).getRecyclerView();
            if (recyclerView != null) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof GridLayoutManager) {
                    ((GridLayoutManager) manager).scrollToPositionWithOffset(0, 0);
                }
            }
        }
        animateFolderList(false);
        String title = album != null ? album.getDisplayName() : "";
        setTabTitle(title, pageType);
        updateTabArrow(false, pageType);
    }

    /**
     * Only the picture tab opens the folder list, and the list always shows the picture albums; an
     * event from the video tab is ignored. isExpand decides whether the list slides in or out.
     */
    private void onTabSelected(TabLayout tab, boolean isExpand) {
        if (tab == pictureTab) {
            if (null == folderAdapter) {
                folderAdapter = new AlbumFolderAdapter(pictureAlbums, (album, position) -> {
                    onFolderSelected(album, position);
                });
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
                folderList.setLayoutManager(layoutManager);
                folderList.setAdapter(folderAdapter);
            }
            folderAdapter.setAlbums(pictureAlbums);
            animateFolderList(isExpand);
        }
    }

    private void onBackClicked(View view) {
        if (this.backListener != null) {
            this.backListener.onCallback();
        }
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Always returns false, so the host handles every key itself.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onPause() {
        if (paused) return;
        paused = true;
    }

    /** 恢复并重新加载当前页的媒体. */
    public void onResume() {
        // Asks the loader to reload the current type's media; reloadIfChanged receives the current
        // album, and its result comes back through onAlbumsReloaded.
        paused = false;
        reloadMedia(pageType);
    }

    /**
     * State 4 resumes only if a pause came first, so repeated state-4 calls do not reload each
     * time; any other state pauses.
     */
    public void onHostStateChanged(int state) {
        if (state == 4) {
            if (paused) onResume();
        } else {
            onPause();
        }
    }

    /**
     * Does nothing when the picture pager has not been built yet, in which case the list is not
     * kept anywhere.
     */
    private void applyPictures(List list, boolean refresh) {
        MediaPager pager = findPager(1);
        if (pager != null) {
            pager.loadMedia(list, refresh);
        }
    }

    /**
     * Returns true once a page of more media has been requested from the loader, starting at
     * currentCount; the items arrive later through onMediaLoaded. Returns false after release or
     * for an unknown type.
     */
    private boolean loadMore(int type, Album album, int currentCount) {
        if (loader == null) return false;
        AlbumManager manager;
        if (type == 1) {
            manager = pictureLoader;
        } else if (type == 2) {
            manager = videoLoader;
        } else {
            return false;
        }
        loader.loadAlbumMedia(manager, album, type, currentCount);
        return true;
    }

    private void applyVideos(List list, boolean refresh) {
        MediaPager pager = findPager(2);
        if (pager != null) {
            pager.loadMedia(list, refresh);
        }
    }

    /**
     * A null media gives an empty array rather than null.
     */
    @NonNull
    public static String[] pathsOf(Media media) {
        if (media == null) return new String[0];
        return new String[]{media.path};
    }

    @NonNull
    public static String[] pathsOfList(ArrayList<Media> list) {
        // A null or empty list gives an empty array; otherwise paths keep the list order.
        if (list == null || list.size() == 0) return new String[0];
        String[] path = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            path[i] = list.get(i).path;
        }
        return path;
    }

    /**
     * Loaded and reloaded albums are handled the same way, except that a reload also refreshes the
     * folder adapter; onMediaLoaded appends a further page without a refresh, so no placeholder is
     * added to it.
     */
    private MediaLoader.AlbumCallback getLoaderOnCallback() {
        return new MediaLoader.AlbumCallback() {
            @MainThread
            @Override
            void onAlbumsLoaded(int type, Album current, List<Album> albums, List<Media> list) {
                if (type == 1) {
                    setPictureAlbums(albums, false);
                    setPhotoAlbum(current);
                    setPictureMedia(list, true);
                    String name = current != null ? current.getDisplayName() : "";
                    setTabTitle(name, type);
                } else if (type == 2) {
                    setVideoAlbums(albums, false);
                    setVideoAlbum(current);
                    setVideoMedia(list, true);
                    String name = current != null ? current.getDisplayName() : "";
                    setTabTitle(name, type);
                }
            }

            @MainThread
            @Override
            void onMediaLoaded(int type, List<Media> list) {
                if (type == 1) {
                    setPictureMedia(list, false);
                } else if (type == 2) {
                    setVideoMedia(list, false);
                }
            }

            @MainThread
            @Override
            void onAlbumsReloaded(int type, Album current, List<Album> albums, List<Media> list) {
                Log.d("PhotoAlbumLayout", "PhotoAlbumLayout --> onReLoadMedia: " + (current != null ? current.toString() : ""));
                if (type == 1) {
                    setPictureAlbums(albums, true);
                    setPhotoAlbum(current);
                    setPictureMedia(list, true);
                    String name = current != null ? current.getDisplayName() : "";
                    setTabTitle(name, type);
                } else if (type == 2) {
                    setVideoAlbums(albums, true);
                    setVideoAlbum(current);
                    setVideoMedia(list, true);
                    String name = current != null ? current.getDisplayName() : "";
                    setTabTitle(name, type);
                }
            }
        };
    }

    /**
     * Each call creates a new PickCallback, so every pager gets its own instance, while all of
     * them act on this layout's shared state.
     */
    private PickCallback getPhotoPresenter() {
        return new PickCallback(getContext()) {
            @Override
            void onPreview(@NonNull HashMap<String, Object> data, int position) {
                // The preview data is handed over through the ValueHolder singleton, not the
                // intent, and the request code 21 is the one handleActivityResult checks for.
                ValueHolder.getInstance().setValue(data);
                Intent intent = new Intent(PhotoAlbumLayout.this.getContext(), PhotoPickeBrowserActivity.class);
                intent.putExtra("SensorId", R.string.发布动态_相册发布_大图选择页);
                intent.putExtra("ActivityId", ActivityRoutes.PHOTO_PICKER_BROWSER);
                ((Activity) PhotoAlbumLayout.this.getContext()).startActivityForResult(intent, 21);
                StatHelper.onEventRes(PhotoAlbumLayout.this.getContext(), R.string.相册发布_相册选图页面_查看大图);
            }

            @Override
            void onCameraClick(int position) {
                // The camera item sends a null list, and the send listener has to accept that.
                PhotoAlbumLayout.this.notifySend(null);
                StatHelper.onEventRes(PhotoAlbumLayout.this.getContext(), R.string.相册发布_相册选图页面_直接发文字);
            }

            @Override
            void onSelectionChanged(int count) {
                boolean hasChecked = PhotoAlbumLayout.this.updateNextButton(count);
                // 选中状态同步到另一类型的页面
                int otherType = PhotoAlbumLayout.this.pageType != 1 ? 1 : 2;
                // When the button turned on, the current page's checked items are copied to the
                // other page; otherwise the other page is cleared. In picker mode the button is
                // always on, so an empty selection is copied rather than cleared.
                if (hasChecked) {
                    MediaPager pager = PhotoAlbumLayout.this.findPager(PhotoAlbumLayout.this.pageType);
                    if (pager instanceof PhotoPager) {
                        ArrayList<Media> checkInfo = ((PhotoPager) pager).getCheckInfo();
                        MediaPager other = PhotoAlbumLayout.this.findPager(otherType);
                        if (other instanceof PhotoPager) {
                            ((PhotoPager) other).setCheckedMedia(checkInfo);
                        }
                    }
                } else {
                    MediaPager other = PhotoAlbumLayout.this.findPager(otherType);
                    if (other instanceof PhotoPager) {
                        ((PhotoPager) other).setCheckedMedia(new ArrayList<>(0));
                    }
                }
            }

            @Override
            public boolean onScrolled(int type, int position) {
                if (type == 1) {
                    int count = PhotoAlbumLayout.this.pageMediaCount(1);
                    Album album = PhotoAlbumLayout.this.photoAlbum;
                    if (album != null && album.getCount() > count && position > count - 20) {
                        return PhotoAlbumLayout.this.loadMore(1, album, count);
                    }
                } else if (type == 2) {
                    int count = PhotoAlbumLayout.this.pageMediaCount(2);
                    Album album = PhotoAlbumLayout.this.videoAlbum;
                    if (album != null && album.getCount() > count && position > count - 20) {
                        return PhotoAlbumLayout.this.loadMore(2, album, count);
                    }
                }
                return false;
            }
        };
    }

    /**
     * Request 21 with RESULT_OK only updates the checked items, while result 546 also sends them;
     * request 1365 with RESULT_OK wraps the returned video URL in a single Media, with the
     * duration from NetworkUtils or 0, and sends it. Returns true when the result was handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 21) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                ArrayList<Media> list = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
                if (null == list) list = new ArrayList<>();
                setCheckedMedia(list);
                return true;
            } else if (data != null && resultCode == 546) { // 返回数据并响应
                ArrayList<Media> checkedMedia = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
                setCheckedMedia(checkedMedia);
                notifySend(checkedMedia);
                return true;
            }
        } else if (requestCode == 1365 && data != null && resultCode == Activity.RESULT_OK) {
            String videoUrl = data.getStringExtra("videoUrl");
            boolean isVideo = data.getBooleanExtra("isVideo", true);
            String firstFramePath = data.getStringExtra("firstFramePath");
            ArrayList<Media> list = new ArrayList<>();
            NetworkUtils.VideoInfo videoInfo = NetworkUtils.getVideoInfo(videoUrl);
            long duration = videoInfo != null ? videoInfo.duration : 0;
            Media media = new Media(0, "video/mp4", videoUrl, 0, duration, null, 0);
            list.add(media);
            notifySend(list);
            return true;
        }
        return false;
    }

    private void notifySend(@Nullable ArrayList<Media> medias) {
        if (sendListener != null) {
            sendListener.onSend(medias);
        }
    }

    /**
     * An unknown type passes a null manager and album to the loader.
     */
    private void reloadMedia(int type) {
        if (loader == null) return;
        AlbumManager manager = null;
        Album currentAlbum = null;
        if (type == 1) {
            manager = pictureLoader;
            currentAlbum = photoAlbum;
        } else if (type == 2) {
            manager = videoLoader;
            currentAlbum = videoAlbum;
        }
        loader.reloadIfChanged(manager, currentAlbum, type);
    }

    /**
     * Returns false when the press was used to hide the folder list, and true when the host should
     * go ahead with its own back handling; only the picture tab's arrow is reset, since only that
     * tab opens the list.
     */
    public boolean onBackPressed() {
        if (isFolderListShown()) {
            animateFolderList(false);
            updateTabArrow(false, 1);
            return false;
        }
        return true;
    }

    boolean isFolderListShown() {
        return folderList.getVisibility() == VISIBLE;
    }

    /**
     * Clears the folder adapter, both album managers, the loader and every built pager, then drops
     * the listeners so no callback reaches the host after this.
     */
    public void release() {
        paused = false;
        destroyed = true;
        if (folderAdapter != null) {
            folderAdapter.clearData();
            folderAdapter = null;
        }
        if (videoLoader != null) {
            videoLoader.clearAlbums();
            videoLoader.clearMedias();
            videoLoader = null;
        }
        if (pictureLoader != null) {
            pictureLoader.clearAlbums();
            pictureLoader.clearMedias();
            pictureLoader = null;
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
        if (pagerSlots != null) {
            for (PagerSlot slot : pagerSlots) {
                MediaPager pager = slot.pager;
                if (pager != null) {
                    pager.release();
                    slot.pager = null;
                }
            }
        }

        backListener = null;
        sendListener = null;
    }

    @NonNull
    public RelativeLayout getTopBarLayout() {
        return topBarLayout;
    }


    /**
     * Inserts the placeholder at index 0 of the given list itself, so the list must be mutable;
     * when the first item already carries the placeholder id nothing is added, so [a, b] becomes
     * [P, a, b] and a second call leaves it that way.
     */
    private List<Media> addPlaceholder(List<Media> list) {
        if (showPlaceholder && list != null) {
            Media media = null;
            if (list.size() > 0) {
                media = list.get(0);
            }
            if (media == null || media.id != 2147483647L) {
                String path = "android.resource://" + getContext().getPackageName() + "/2131231851";
                media = new Media(2147483647L, "image/jpeg", path, 0, 0, null, -1);
                list.add(0, media);
            }
        }
        return list;
    }

    /**
     * An empty or null list is ignored, so this cannot clear a selection; for that,
     * setCheckedMedia takes an empty list.
     */
    public void setPagerChecked(int type, ArrayList<Media> checkedMedia) {
        if (type != 1 && type != 2) return;
        if (pageAdapter == null || checkedMedia == null || checkedMedia.size() <= 0) return;
        updateNextButton(checkedMedia.size());
        MediaPager pager = findPager(type);
        if (pager instanceof PhotoPager) {
            ((PhotoPager) pager).setCheckedMedia(checkedMedia);
        }
    }

    /**
     * A null list keeps the current albums; refresh only matters once the folder adapter exists.
     */
    private void setPictureAlbums(List<Album> albumsList, boolean refresh) {
        if (albumsList != null) {
            pictureAlbums.clear();
            pictureAlbums.addAll(albumsList);
        }
        if (refresh && folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    private void setPictureMedia(List<Media> allList, boolean hasRefresh) {
        // The placeholder is added to the list right away, and the pager gets the same list object
        // on the next main-loop turn.
        if (hasRefresh) addPlaceholder(allList);
        postToMain(() -> applyPictures(allList, hasRefresh));
    }

    private void setVideoAlbums(List<Album> albumsList, boolean refresh) {
        if (albumsList != null) {
            videoAlbums.clear();
            videoAlbums.addAll(albumsList);
        }
        if (refresh && folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same order as setPictureMedia, for the video pager.
     */
    private void setVideoMedia(List<Media> videosMedia, boolean refresh) {
        if (refresh) addPlaceholder(videosMedia);
        postToMain(() -> applyVideos(videosMedia, refresh));
    }

    private void setPhotoAlbum(Album photoAlbum) {
        this.photoAlbum = photoAlbum;
    }

    private void setVideoAlbum(Album videoAlbum) {
        this.videoAlbum = videoAlbum;
    }

    public interface OnSendClickListener {
        void onSend(@Nullable ArrayList<Media> list);
    }

    private void setTabTitle(String title, int pageType) {
        if (pageType == 1 && pictureTab != null) {
            pictureTab.setTitle(title);
        } else if (pageType == 2 && videoTab != null) {
            videoTab.setTitle(title);
        }
    }

    /**
     * Applies the same list to every built pager, then sets the next button from its size.
     */
    public void setCheckedMedia(@NonNull ArrayList<Media> checkedMedia) {
        if (pagerSlots != null) {
            for (PagerSlot slot : pagerSlots) {
                MediaPager pager = slot.pager;
                if (pager instanceof PhotoPager) {
                    ((PhotoPager) pager).setCheckedMedia(checkedMedia);
                }
            }
        }
        updateNextButton(checkedMedia.size());
    }

    /**
     * Returns whether the button is now selected: a count of 0 outside picker mode gives false,
     * while any positive count, or picker mode, gives true.
     */
    private boolean updateNextButton(int count) {
        if (count <= 0 && !pickerMode) {
            nextButton.setSelected(false);
            return false;
        } else {
            nextButton.setSelected(true);
            return true;
        }
    }

    /**
     * Calls expand or collapse only when the tab's state differs from the one wanted, so a tab
     * already in that state is left alone.
     */
    private void updateTabArrow(boolean fromShow, int type) {
        if (type == 1 && pictureTab != null) {
            if (pictureTab.isExpanded() != fromShow) {
                if (fromShow) {
                    pictureTab.expand();
                } else {
                    pictureTab.collapse();
                }
            }
        } else if (type == 2 && videoTab != null) {
            if (videoTab.isExpanded() != fromShow) {
                if (fromShow) {
                    videoTab.expand();
                } else {
                    videoTab.collapse();
                }
            }
        }
    }

    private void postToMain(Runnable runnable) {
        postOnHandler(runnable, 0);
    }

    /**
     * Every runnable goes to the back of the main looper's queue.
     */
    private void postOnHandler(Runnable runnable, long delay) {
        mainHandler.post(runnable);
    }

    interface OnFolderClickListener {
        void onFolderClick(Album album, int position);
    }

    /**
     * Shows one row per album with cover, name and item count; the album list is held by
     * reference, and the click position comes from the row view's tag.
     */
    private static class AlbumFolderAdapter extends RecyclerView.Adapter<AlbumFolderAdapter.FolderViewHolder> implements View.OnClickListener {

        List<Album> albums;
        OnFolderClickListener listener;

        AlbumFolderAdapter(@NonNull List<Album> albums, OnFolderClickListener listener) {
            this.albums = albums;
            this.listener = listener;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
            // The bound position is stored on the row so the shared onClick can find the album.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);

            Album album = null;
            // A position past the end of the list leaves the row's old content in place.
            if (albums != null && albums.size() > position) {
                album = albums.get(position);
            }
            if (album == null) return;
            String coverPath = album.getCoverPath();
            // The same cover path is not loaded again into a holder that already shows it. An
            // empty path clears whatever image the recycled view last had.
            if (!TextUtils.isEmpty(coverPath) && !coverPath.equals(holder.coverPath)) {
                holder.coverPath = coverPath;
                Glide.with(holder.coverView.getContext())
                        .load(Uri.fromFile(new File(coverPath)))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(holder.coverView);
            } else if (TextUtils.isEmpty(coverPath)) {
                holder.coverPath = null;
                Glide.with(holder.coverView.getContext()).clear(holder.coverView);
            }

            holder.nameView.setText(album.getDisplayName());
            // The count is turned into a string, since an int passed to setText would be read as a
            // resource id.
            holder.countView.setText("" + album.getCount());
        }

        @NonNull
        @Override
        public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root's layout params are not created from XML;
            // full-width, wrap-content params are set here instead.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_album2_floder_item, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FolderViewHolder(view);
        }

        /**
         * After this getItemCount is 0 and clicks are ignored.
         */
        void clearData() {
            albums = null;
            listener = null;
        }

        @Override
        public int getItemCount() {
            return albums == null ? 0 : albums.size();
        }

        void setAlbums(List<Album> albumsList) {
            albums = albumsList;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Uses the position tagged at bind time, so a click shows the album that was bound
                // to that row.
                int position = (int) view.getTag();
                listener.onFolderClick(albums.get(position), position);
            }
        }

        static class FolderViewHolder extends RecyclerView.ViewHolder {

            RoundImageView coverView;
            TextView nameView;
            TextView countView;

            /**
             * Cover path last loaded into this holder, used to skip loading the same image again
             * when the holder is rebound.
             */
            String coverPath;

            FolderViewHolder(@NonNull View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.ivFloderCover);
                nameView = itemView.findViewById(R.id.tvFloderName);
                countView = itemView.findViewById(R.id.tvPhotoCount);
            }

        }
    }

    /**
     * Counts real media on a page: with the placeholder on, a pager holding 101 items gives 100; a
     * page not yet built gives 0.
     */
    int pageMediaCount(int type) {
        MediaPager pager = findPager(type);
        if (pager != null) {
            return showPlaceholder ? pager.getMediaCount() - 1 : pager.getMediaCount();
        }
        return 0;
    }

    /**
     * Returns true only when this call set the type's loading flag; the request is sent only if
     * the loader has not been released.
     */
    boolean startLoad(int type) {
        boolean ok = false;
        if (type == 1) {
            ok = pictureLoading.compareAndSet(false, true);
        } else if (type == 2) {
            ok = videoLoading.compareAndSet(false, true);
        }
        if (!ok) {
            return false;
        }
        // 启动加载
        if (loader != null) {
            AlbumManager manager = null;
            if (type == 1) {
                manager = pictureLoader;
            } else if (type == 2) {
                manager = videoLoader;
            }
            loader.loadAlbums(manager, type);
        }
        return ok;
    }

    /**
     * Both managers list an all-items album named from a string resource; only the video manager
     * also includes video MIME types.
     */
    @NonNull
    AlbumManager createLoader(int type) {
        AlbumManager albumManager = new AlbumManager(getContext());
        albumManager.setMediaType(type);
        if (type == 1) {
            albumManager.setShowAll(true);
            albumManager.setAllAlbumName(getResources().getString(R.string.SystemAlbums));
        } else if (type == 2) {
            albumManager.setShowAll(true);
            albumManager.setAllAlbumName(getResources().getString(R.string.video));
            albumManager.setIncludeVideoMime(true);
        }
        return albumManager;
    }

    public boolean isPickerMode() {
        return pickerMode;
    }
}
