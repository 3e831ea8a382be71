/*
 * Builds a photo album screen with up to two pager pages, a system-album page and a my-album page,
 * under a top bar with back, camera and choose buttons and over a bottom tab bar whose title tab
 * slides a folder list up and down. The entry map read by parseParams decides which pages exist
 * through the bits in albumType, which buttons may show, and whether the first load is sent from
 * the calling thread or from a background thread. Each page is paired with a presenter in
 * PageRegistry under the page's hashCode. The presenters report back through systemAlbumCallback
 * and myAlbumCallback, which update the folder list, the title, the top bar and the choose button.
 * Folder, selection and scroll state live in the static holders FolderState, RecentSelection and
 * ScrollState: they are restored or reset on entry, and saved or reset on pause depending on
 * exitSaveAndCover. The listeners built in setupViews are the ones onScreenLayout and initPages
 * attach, so they have to exist before either runs.
 */
package com.elnenor.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ids.touch.ScaleViewBase;

import app.storage2.page.PagePresenter;

import app.storage2.page.PageRegistry;

import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventHub;

import com.elnenor.album.customview.TabIndicator;
import com.elnenor.album2.widget.SlidingViewPager;
import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.album.photocache.PhotoItem;
import com.elnenor.album.picker.AlbumListPlugin;
import com.elnenor.album.picker.AlbumPlugin;
import com.elnenor.album.picker.FolderState;
import com.elnenor.album.picker.ImageGridPlugin;
import com.elnenor.album.picker.RecentSelection;
import com.elnenor.album.picker.ScrollState;
import com.elnenor.album.sites.AlbumSite;
import com.elnenor.camera21.R;
import com.elnenor.home.ComplexHView;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.ToastUtils;

import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Album page v2 with a system album tab and a my-album tab.
 */
public class AlbumPageV2 extends CommonPage<AlbumSite>
{

    // ============================================================
    // Callback
    // ============================================================

    @FunctionalInterface
    public interface AlbumPageListener
    {
        /**
         * Called by onBack when handleBack does not consume the press; when a listener is set it
         * takes the place of the default site.goBack.
         */
        void onBack();
    }

    // ============================================================
    // Widgets
    // ============================================================

    private FrameLayout topBar;
    private ImageView backButton;
    private ImageView cameraButton;
    private TextView chooseButton;

    private FrameLayout listContainer;
    private RecyclerView folderList;
    private ComplexHView albumTitleView;
    private TextView myAlbumTab;

    private TabIndicator tabIndicator;
    private View maskView;

    /**
     * Pager whose adapter reads pageViews through pageSource; swiping is switched off while choose
     * mode is active.
     */
    private SlidingViewPager viewPager;
    /**
     * Pages in pager order: the system-album page, when present, sits at index 0 and the my-album
     * page at the last index, so with both present they are 0 and 1 and a lone page is 0. Filled
     * by initPages and walked again on pause and on notify.
     */
    private View[] pageViews;
    /**
     * Adapter-facing view of pageViews that reports zero items while pageViews is null and returns
     * null for any out-of-range index instead of throwing.
     */
    private ItemViewSource pageSource;

    // ============================================================
    // State
    // ============================================================

    private int albumType;
    /**
     * Stays -1 unless the entry map carries an Integer under album_from.
     */
    private int albumFrom = -1;
    /**
     * Last value of album_restore_status; parseParams acts on it at once by restoring or resetting
     * the static folder, selection and scroll state, and onPageRestoreState writes it back into
     * the site extras.
     */
    private boolean restoreStatus;
    private boolean canSlideBack;
    /**
     * Chooses on pause between saving the static folder, selection and scroll state for a later
     * entry and resetting it; the same flag is passed to each page's detach or save call.
     */
    private boolean exitSaveAndCover;
    private boolean showCameraButton;
    private boolean showSelectButton;
    private boolean canOpenCameraWhenSystemEmpty;
    private boolean canOpenCameraWhenMyEmpty;
    /**
     * Passed to the system page under init key 1001 and handed back to its presenter through
     * getFolderIndex. The value 2 suppresses the tab toasts on pause and in initPages, and only
     * the value 1 triggers the toasts on a tab switch.
     */
    private int systemMediaType = 1;
    /**
     * Scaled bar height set in setupViews; onScreenLayout adds the top margin to it, so the padded
     * inner area keeps the scaled height.
     */
    private int topBarHeight;
    /**
     * Height of the folder list and also the distance it slides: the list rests at translationY =
     * listHeight when closed and at 0 when open.
     */
    private int listHeight;

    // Album data
    private volatile AlbumListPlugin systemAlbumPresenter;
    /**
     * Null when bit 4 of albumType is absent, and every use checks for null. These album fields
     * are volatile, so a write made on one thread is seen by others, such as the background loader
     * thread started in initPages.
     */
    private volatile ImageGridPlugin myAlbumPresenter;
    /**
     * Latest folder list from the system presenter. The title-tab click checks its first entry and
     * opens the folder list only when that album has a count above zero.
     */
    private volatile ArrayList<Album> albumList;
    /**
     * Folder whose name shows on the title tab. It is picked from FolderState.folderIndex when
     * albums arrive, set by the presenter through updateAlbums, or set by a tap in the folder
     * list.
     */
    private volatile Album currentAlbum;
    /**
     * Last count reported by the my-album presenter; zero keeps the choose button hidden on any
     * page.
     */
    private volatile int selectState;

    // Lifecycle
    private boolean destroyed;
    /**
     * Tracks whether the folder list is open. Every path that closes the list also clears this
     * flag, so the title tab's next tap opens the list again.
     */
    private boolean listExpanded;
    /**
     * Set just before the background load starts and cleared each time a posted choose-button
     * refresh runs.
     */
    private boolean dataLoading;
    /**
     * Bound to the main looper, so the delayed folder and choose-button refreshes run on the main
     * thread.
     */
    private Handler mainHandler;

    // Listener
    private AlbumPageListener pageListener;
    /**
     * Added to EventHub in initListeners and removed in onPagePause; it routes hub messages to
     * onMessage.
     */
    private EventHub.HubListener messageListener;

    // Callbacks
    private AlbumListPlugin.AlbumDataSource systemAlbumCallback;
    private ImageGridPlugin.GridViewCallback myAlbumCallback;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private AlbumFolderAdapter.OnFolderClickListener folderClickListener;
    /**
     * Touch handler shared by the back, camera and choose buttons and by both tabs; its onClick
     * goes to handleClick.
     */
    private ScaleViewBase touchListener;
    /**
     * Plain click handler for the top bar and the mask, routed to handleOverlayClick.
     */
    private View.OnClickListener clickListener;

    // ============================================================
    // Constructor
    // ============================================================

    public AlbumPageV2(Context context, AlbumSite site)
    {
        super(context, site);
    }

    // ============================================================
    // Lifecycle
    // ============================================================

    @Override
    protected boolean shouldRelayoutOnSize()
    {
        return false;
    }

    /**
     * Tears the page down: unhooks the hub listener, shows a tab toast, and marks the page
     * destroyed so a loader thread that has not reached its first check returns at once. Each page
     * then saves or detaches, the page ids are dropped from the registry and the recent-id stacks,
     * and the static state is saved or reset by exitSaveAndCover. Finally both presenters are
     * cancelled and the photo cache is released.
     */
    @Override
    public void onPagePause()
    {
        if (messageListener != null) { EventHub.removeListener(messageListener); }

        // The toast depends on systemMediaType not being 2 and on the last saved pager position: 0
        // selects the first message and any other position the second.
        if (systemMediaType != 2)
        {
            if (ScrollState.savedPosition == 0)
            {
                showToastLong(R.string.图片处理_相册选图_相机胶卷页);
            }
            else
            {
                showToastLong(R.string.图片处理_相册选图_我的相册页);
            }
        }

        destroyed = true;

        // Release the pages and their presenters
        if (pageViews != null)
        {
            for (View page : pageViews)
            {
                if (page != null)
                {
                    if (page instanceof SystemAlbumViewV2)
                    {
                        ((SystemAlbumViewV2) page).detachAlbum(exitSaveAndCover);
                    }
                    else if (page instanceof MyAlbumViewV2)
                    {
                        ((MyAlbumViewV2) page).saveState(exitSaveAndCover);
                    }
                    // The keys are the same page hashCodes that initPages used to register and
                    // push these pages.
                    PageRegistry.unregister(page.hashCode());
                    FolderState.removeRecentFolder(page.hashCode());
                    RecentSelection.removeRecentId(page.hashCode());
                }
            }
        }

        // With exitSaveAndCover the folder, selection and scroll state are kept for a later entry
        // that passes album_restore_status true; otherwise they go back to their reset values.
        if (exitSaveAndCover)
        {
            FolderState.saveState();
            RecentSelection.saveState();
            ScrollState.savePosition();
        }
        else
        {
            FolderState.resetState();
            RecentSelection.resetState();
            ScrollState.resetPosition();
        }

        // The presenters are cancelled only after the pages are released. pageListener is cleared
        // here, so a later onBack falls through to site.goBack.
        cancelLoading();
        pageListener = null;
        AlbumCache.release(getContext());

        super.onPagePause();
    }

    @Override
    public void onPageResume()
    {
        AlbumCache.release(getContext());
        super.onPageResume();
    }

    @Override
    public void onPageShow()
    {
        super.onPageShow();
        // Each show asks both presenters for reload_data; this path never sends the my-album page
        // a full init load.
        reloadData(false);
    }

    @Override
    protected void onHorizontalSwipe()
    {
        // A horizontal swipe leaves the page through the site directly, skipping the in-page back
        // handling that onBack tries first.
        if (site != null)
        {
            site.goBack(getContext(), null);
        }
    }

    // ============================================================
    // Page entry
    // ============================================================

    @Override
    public void onEnter(HashMap<String, Object> data)
    {
        // Parsing must come first. It may restore or reset ScrollState, whose savedPosition
        // initPages then uses for the starting tab, the toasts and the button visibility.
        parseParams(data);

        // Keep only the params passed on to later pages
        if (data != null)
        {
            // Rewrites the caller's map in place so that it holds only these keys.
            // key_camera_page_video_bean is always put back, as null when it was absent, while the
            // other keys are copied only when present.
            HashMap<String, Object> kept = new HashMap<>();
            kept.put("key_camera_page_video_bean", data.get("key_camera_page_video_bean"));
            if (data.containsKey("key_theme_art_id"))
            {
                kept.put("key_theme_art_id", data.get("key_theme_art_id"));
            }
            if (data.containsKey("key_params_theme_sub_id"))
            {
                kept.put("key_params_theme_sub_id", data.get("key_params_theme_sub_id"));
            }
            if (data.containsKey("key_res_type"))
            {
                kept.put("key_res_type", data.get("key_res_type"));
            }
            if (data.containsKey("specified_tab"))
            {
                kept.put("specified_tab", data.get("specified_tab"));
            }
            data.clear();
            data.putAll(kept);
        }

        // loadDataInMainThread, set by parseParams above, chooses between a synchronous first load
        // on this thread and a background one.
        initPages(loadDataInMainThread);
    }

    @Override
    public void setupViews()
    {
        // The handler, sizes and listeners built here are used by onScreenLayout and initPages, so
        // they have to exist before those methods use them.
        mainHandler = new Handler(Looper.getMainLooper());
        listHeight = DimensionScaler.fitWidth1920(1440);
        topBarHeight = DimensionScaler.fitWidth1920(132);
        initListeners();
    }

    @Override
    public void onScreenLayout(Context context, float scale, boolean isLand, int topMargin, int bottomMargin)
    {
        // Children of root are added in this order: pager, top bar, then list container. Each
        // later child draws over the earlier ones, so the top bar covers the top of the pager, and
        // the folder sheet and tab bar cover both.
        setBackgroundColor(ThemeColors.getWhiteColor());

        // Content root
        FrameLayout root = new FrameLayout(context);
        addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // ViewPager
        viewPager = new SlidingViewPager(context);
        // A limit of 3 covers both pages, so neither page view is destroyed while the other one is
        // shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The pager gets the same top padding as the bar, so its content starts at the same offset
        // the bar is padded by.
        viewPager.setPadding(0, topMargin, 0, 0);

        FrameLayout.LayoutParams pParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.addView(viewPager, pParams);

        // Top bar
        topBar = new FrameLayout(context);
        topBar.setOnClickListener(clickListener);
        topBar.setBackgroundColor(ThemeColors.getWhiteColor());
        topBar.setPadding(0, topMargin, 0, 0);
        // Example: if fitWidth1920(132) returns 132 and topMargin is 60, the bar is 192 pixels
        // tall and its padded inner area keeps the 132 height.
        topBarHeight += topMargin;
        FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        root.addView(topBar, tParams);

        // Back button
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setClickable(true);
        backButton.setOnTouchListener(touchListener);

        FrameLayout.LayoutParams bParams = new FrameLayout.LayoutParams(
                DimensionScaler.fitHeight1080(132),
                DimensionScaler.fitHeight1080(132));
        bParams.gravity = Gravity.CENTER_VERTICAL;
        topBar.addView(backButton, bParams);
        addBarWord(topBar, backButton, R.string.album2_back, false);

        // Camera button
        cameraButton = new ImageView(context);
        // Hidden here; initPages and setAlbumTabStatus show it only on the system page and only
        // when showCameraButton is set.
        cameraButton.setVisibility(GONE);
        cameraButton.setClickable(true);
        cameraButton.setImageResource(R.drawable.ic_camera);
        ThemeColors.applyShadowColor(context, cameraButton);
        cameraButton.setOnTouchListener(touchListener);

        FrameLayout.LayoutParams cParams = new FrameLayout.LayoutParams(
                DimensionScaler.fitHeight1080(132),
                DimensionScaler.fitWidth1920(132)); // as high as the bar, on the window
        cParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        topBar.addView(cameraButton, cParams);
        addWordOn(topBar, cameraButton, R.string.camera);

        // Choose button
        chooseButton = new TextView(context);
        chooseButton.setClickable(true);
        // Shown only on the my-album page, when showSelectButton is set and selectState is
        // non-zero; the rule lives in setAlbumTabStatus and the my-album callback.
        chooseButton.setVisibility(GONE);
        chooseButton.setOnTouchListener(touchListener);
        chooseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        chooseButton.setText(getResources().getString(R.string.choose));
        chooseButton.setTextColor(Color.BLACK);
        // Bottom gravity plus the scaled bottom padding places the text at a fixed distance above
        // the bottom of the full-height bar.
        chooseButton.setGravity(Gravity.BOTTOM);
        chooseButton.setPadding(0, 0, 0, DimensionScaler.fitWidth1920(46));
        FrameLayout.LayoutParams chParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        chParams.gravity = Gravity.END;
        chParams.rightMargin = DimensionScaler.fitHeight1080(30);
        topBar.addView(chooseButton, chParams);

        // List container (bottom sheet)
        listContainer = new FrameLayout(context);
        // Fills the root and stacks the mask, the folder list and the tab bar. Hiding it in choose
        // mode removes all three at once.
        FrameLayout.LayoutParams lcParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lcParams.gravity = Gravity.BOTTOM;
        root.addView(listContainer, lcParams);

        // Mask (translucent overlay)
        maskView = new View(context);
        // Starts hidden. toggleFolderList makes it visible before fading it in, and it has a click
        // listener, so a tap on it while the list is open closes the list through
        // handleOverlayClick.
        maskView.setVisibility(GONE);
        maskView.setBackgroundColor(-872415232);
        maskView.setOnClickListener(clickListener);
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listContainer.addView(maskView, mParams);

        // Folder list
        folderList = new RecyclerView(context);
        // Starts slid down by its own height, which together with the bottom margin puts it under
        // the tab bar added after it and out of view, until toggleFolderList animates it to 0.
        folderList.setTranslationY(listHeight);
        folderList.setBackgroundColor(ThemeColors.getWhiteColor());
        folderList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        folderList.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                    @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item, the first one included, gets a scaled gap above it and to its left.
                outRect.top = DimensionScaler.fitWidth1920(30);
                outRect.left = DimensionScaler.fitHeight1080(30);
            }
        });
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, listHeight);
        flParams.gravity = Gravity.BOTTOM;
        flParams.bottomMargin = DimensionScaler.fitWidth1920(146);
        // Added before the tab bar, so the bar draws over the list while it slides.
        listContainer.addView(folderList, flParams);

        // Bottom bar (tab bar)
        FrameLayout bottomBar = new FrameLayout(context);
        bottomBar.setBackgroundColor(ThemeColors.getWhiteColor());
        FrameLayout.LayoutParams bbParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(146));
        bbParams.gravity = Gravity.BOTTOM;
        listContainer.addView(bottomBar, bbParams);

        // Inner container for tabs
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.addView(linear, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Album title tab
        ComplexHView.Spec spec = new ComplexHView.Spec();
        spec.width = -2;
        spec.height = -2;
        spec.textSize = 14;
        spec.textColor = Color.BLACK;
        spec.textMargin = DimensionScaler.fitHeight1080(15);
        spec.textRight = true;
        spec.iconWidth = DimensionScaler.fitHeight1080(32);
        spec.iconHeight = DimensionScaler.fitWidth1920(20);
        albumTitleView = new ComplexHView(context, spec);
        albumTitleView.setVisibility(GONE);
        albumTitleView.setOnTouchListener(touchListener);
        albumTitleView.setImage(R.drawable.ic_album_arrow_up_black);
        albumTitleView.setText(getResources().getString(R.string.system_album)); // its name until the phone's albums are read
        LinearLayout.LayoutParams atParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Both tabs take weight 1 and split the row evenly. When one tab stays gone, the other
        // takes the whole width.
        atParams.weight = 1.0f;
        linear.addView(albumTitleView, atParams);

        // My album tab
        myAlbumTab = new TextView(context);
        // Hidden until initPages finds bit 4 in albumType.
        myAlbumTab.setVisibility(GONE);
        myAlbumTab.setText(getResources().getString(R.string.my_album));
        myAlbumTab.setTextColor(0xFFAAAAAA);
        myAlbumTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        myAlbumTab.setGravity(Gravity.CENTER);
        myAlbumTab.setOnTouchListener(touchListener);
        LinearLayout.LayoutParams mtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mtParams.weight = 1.0f;
        linear.addView(myAlbumTab, mtParams);

        // Tab indicator
        tabIndicator = new TabIndicator(context);
        // Thin strip along the bottom of the tab bar. Its progress follows pager scrolling: 0 sits
        // under the first tab and 1 under the second.
        FrameLayout.LayoutParams tiParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(4));
        tiParams.gravity = Gravity.BOTTOM;
        bottomBar.addView(tabIndicator, tiParams);
    }

    // ============================================================
    // Page init
    // ============================================================

    private void initListeners()
    {
        // Registered here and removed again in onPagePause.
        messageListener = this::onMessage;
        EventHub.addListener(messageListener);
        folderClickListener = this::onFolderSelected;

        pageSource = new ItemViewSource()
        {
            @Override
            public int getItemCount()
            {
                return pageViews != null ? pageViews.length : 0;
            }

            @Override
            public View getItemView(int index)
            {
                if (pageViews == null || index < 0 || index >= pageViews.length)
                {
                    return null;
                }
                return pageViews[index];
            }
        };

        pageChangeListener = new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Example: dragging from item 0 halfway to item 1 reports position 0 with offset
                // 0.5, so the indicator moves to 0.5. At rest on item 1 the pager reports position
                // 1 with offset 0. That case is skipped because setProgress(0) would pull the
                // indicator back under the first tab, while onPageSelected has already set it to
                // 1.
                if ((position != 1 || positionOffset != 0.0f) && tabIndicator != null)
                {
                    tabIndicator.setProgress(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                // The selected item becomes the static savedPosition, which the pause toast and
                // the next restored entry read.
                ScrollState.savedPosition = position;
                setAlbumTabStatus(position);
            }
        };

        // Callbacks from the system album presenter
        systemAlbumCallback = new AlbumListPlugin.AlbumDataSource()
        {
            @Override
            public void setAlbums(ArrayList<Album> albums)
            {
                // Stores the list, then takes the title from the saved FolderState.folderIndex
                // when that index is in range. With index 3 and five albums the title becomes the
                // fourth album's name; with index 7 the title and currentAlbum stay as they were.
                // A new adapter wired to the folder click listener is then built.
                albumList = albums;
                int idx = FolderState.folderIndex;
                if (albums != null && idx >= 0 && idx < albums.size()
                        && albumTitleView != null)
                {
                    Album album = albums.get(idx);
                    currentAlbum = album;
                    if (album != null)
                    {
                        albumTitleView.setText(album.getDisplayName());
                    }
                }

                if (folderList != null)
                {
                    AlbumFolderAdapter adapter = new AlbumFolderAdapter();
                    adapter.setAlbums(albums);
                    adapter.setOnItemClickListener(folderClickListener);
                    folderList.setAdapter(adapter);
                }
            }

            @Override
            public void addAlbums(ArrayList<Album> albums)
            {
                // Only stores the list right away. The title and adapter rebuild run 50 ms later
                // on the main thread through mainHandler, and do not run at all while the handler
                // has not been created.
                albumList = albums;
                if (mainHandler != null)
                {
                    mainHandler.postDelayed(() -> refreshFolderView(), 50);
                }
            }

            private void refreshFolderView()
            {
                // Same title and adapter steps as setAlbums, but on the albumList stored at the
                // moment the posted task runs.
                int idx = FolderState.folderIndex;
                if (albumList != null && idx >= 0 && idx < albumList.size()
                        && albumTitleView != null)
                {
                    Album album = albumList.get(idx);
                    currentAlbum = album;
                    if (album != null)
                    {
                        albumTitleView.setText(album.getDisplayName());
                    }
                }

                if (folderList != null)
                {
                    AlbumFolderAdapter adapter = new AlbumFolderAdapter();
                    adapter.setAlbums(albumList);
                    adapter.setOnItemClickListener(folderClickListener);
                    folderList.setAdapter(adapter);
                }
            }

            @Override
            public void updateAlbums(ArrayList<Album> albums, Album currentAlbum)
            {
                // Unlike setAlbums, this takes the presenter's current album over folderIndex and
                // keeps the existing adapter. It swaps the adapter's data only when an
                // AlbumFolderAdapter is already set; before any setAlbums call the list view stays
                // unchanged.
                albumList = albums;
                AlbumPageV2.this.currentAlbum = currentAlbum;
                if (currentAlbum != null)
                {
                    albumTitleView.setText(currentAlbum.getDisplayName());
                }

                if (folderList != null)
                {
                    RecyclerView.Adapter adapter = folderList.getAdapter();
                    if (adapter != null && adapter instanceof AlbumFolderAdapter)
                    {
                        ((AlbumFolderAdapter) adapter).setAlbums(albums);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public Album getCurrentAlbum()
            {
                // Reads the outer page field that setAlbums, updateAlbums and onFolderSelected
                // write.
                return currentAlbum;
            }

            @Override
            public void openVideo(String videoPath)
            {
            }

            @Override
            public void openPhoto(String imagePath, int position)
            {
                // Opens the editor only for a file that exists; a missing file shows the
                // PhotoNotExist toast instead, and with no site nothing happens. The album name is
                // added only when a current album is known.
                if (FileUtil.isExistingFile(imagePath))
                {
                    if (site != null)
                    {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("key_media_from", "system");
                        data.put("key_media_path", imagePath);
                        data.put("key_media_list_size", position);
                        if (currentAlbum != null)
                        {
                            data.put("key_media_album_name", currentAlbum.getDisplayName());
                        }
                        site.openEditor(getContext(), data);
                    }
                }
                else
                {
                    ToastUtils.show(getContext(), getResources().getString(R.string.PhotoNotExist));
                }
            }

            @Override
            public void onEmptyLogoClick()
            {
                // A tap on the empty-state logo opens the camera through the site with no extra
                // data.
                if (site != null)
                {
                    site.launchCamera(getContext(), null);
                }
            }

            @Override
            public int getFolderIndex()
            {
                // Hands the presenter the systemMediaType taken from the entry parameters, 1 when
                // none was given.
                return systemMediaType;
            }

            @Override
            public void setTopBarVisible(boolean visible)
            {
                animateTopBar(visible);
            }

            @Override
            public void resetFolder()
            {
                // Shows the bar at once, without the slide that animateTopBar would play.
                if (topBar != null)
                {
                    topBar.setVisibility(VISIBLE);
                }
            }
        };

        // Callbacks from the my-album presenter
        myAlbumCallback = new ImageGridPlugin.GridViewCallback()
        {
            @Override
            public void setTopBarVisible(boolean visible)
            {
                animateTopBar(visible);
            }

            @Override
            public void setItemCount(int count)
            {
                // selectState changes now, so a tab switch sees the new count immediately. The
                // button itself is redrawn 30 ms later on the main thread by refreshSelectButton,
                // which also clears dataLoading.
                selectState = count;
                if (mainHandler != null)
                {
                    mainHandler.postDelayed(() -> refreshSelectButton(count), 30);
                }
            }

            @Override
            public void onEmptyLogoClick()
            {
                if (site != null)
                {
                    site.launchCamera(getContext(), null);
                }
            }

            @Override
            public void setLoadedCount(int count)
            {
                // Applies the refreshSelectButton rule at once and leaves dataLoading alone: the
                // button shows only for a non-zero count, with showSelectButton set and pager item
                // 1. Example: a count of 5 on item 0 hides the button, and switching to item 1
                // later shows it through setAlbumTabStatus.
                selectState = count;

                if (viewPager != null)
                {
                    int curItem = viewPager.getCurrentItem();
                    boolean isMyAlbum = (count != 0 && showSelectButton) && curItem == 1;
                    if (chooseButton != null)
                    {
                        chooseButton.setVisibility(isMyAlbum ? VISIBLE : GONE);
                    }
                }
            }

            @Override
            public void openPhoto(String imagePath, ArrayList<PhotoItem> photoList, int position)
            {
                // Passes the whole photo list and the tapped index to the preview; the list size
                // is added only when the list is non-null.
                if (FileUtil.isExistingFile(imagePath))
                {
                    if (site != null)
                    {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("key_media_from", "local_db");
                        data.put("key_media_path", imagePath);
                        data.put("key_media_list", photoList);
                        if (photoList != null)
                        {
                            data.put("key_media_list_size", photoList.size());
                        }
                        data.put("key_media_index", position);
                        site.openPreview(getContext(), data);
                    }
                }
                else
                {
                    ToastUtils.show(getContext(), getResources().getString(R.string.PhotoNotExist));
                }
            }

            @Override
            public void exitChooseMode()
            {
                // Undoes the three changes that the choose-button click makes when entering choose
                // mode: the bar and the tab area become visible again and pager swiping is
                // switched back on.
                if (topBar != null)
                {
                    topBar.setVisibility(VISIBLE);
                }
                if (listContainer != null)
                {
                    listContainer.setVisibility(VISIBLE);
                }
                if (viewPager != null)
                {
                    viewPager.setScrollEnable(true);
                }
            }

            @Override
            public void editItem(PhotoItem item)
            {
                // A null item is ignored. A missing file or a missing site shows the PhotoNotExist
                // toast; otherwise only this one path goes to the editor.
                if (item != null)
                {
                    if (FileUtil.isExistingFile(item.getResPath()) && site != null)
                    {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("key_media_from", "only_one_picture");
                        data.put("key_media_path", item.getResPath());
                        site.openEditor(getContext(), data);
                    }
                    else
                    {
                        ToastUtils.show(getContext(), getResources().getString(R.string.PhotoNotExist));
                    }
                }
            }

            private void refreshSelectButton(int state)
            {
                dataLoading = false;
                if (viewPager != null)
                {
                    boolean show = state != 0 && showSelectButton && viewPager.getCurrentItem() == 1;
                    if (chooseButton != null)
                    {
                        chooseButton.setVisibility(show ? VISIBLE : GONE);
                    }
                }
            }
        };

        // Touch listener
        touchListener = new ScaleViewBase()
        {
            @Override
            public void onClick(View view)
            {
                handleClick(view);
            }
        };

        clickListener = this::onViewClick;
    }

    /**
     * Creates the album pages and their presenters.
     */
    private void initPages(boolean forceSync)
    {
        // pageCount counts the presenters created from albumType bits 2 and 4. Example: albumType
        // 6 gives two pages with the indicator shown; albumType 4 gives one page at index 0 and
        // hides the indicator; albumType 0 leaves pageViews null and the pager with no items.
        int pageCount = 0;

        boolean hasSystem = hasAlbumType(2);
        if (hasSystem)
        {
            systemAlbumPresenter = new AlbumListPlugin(getContext());
            if (albumTitleView != null) { albumTitleView.setVisibility(VISIBLE); }
            pageCount++;
        }

        if (hasAlbumType(4))
        {
            myAlbumPresenter = new ImageGridPlugin(getContext());
            if (myAlbumTab != null) { myAlbumTab.setVisibility(VISIBLE); }
            pageCount++;
        }

        if (pageCount > 0)
        {
            pageViews = new View[pageCount];
            if (pageCount == 1 && tabIndicator != null)
            {
                tabIndicator.setVisibility(GONE);
            }
        }
        else
        {
            if (tabIndicator != null) { tabIndicator.setVisibility(GONE); }
        }

        // Create the pages and register their presenters
        if (systemAlbumPresenter != null)
        {
            // At the start, the camera button shows only if the restored position is the system
            // page.
            if (ScrollState.savedPosition == 0 && cameraButton != null)
            {
                cameraButton.setVisibility(showCameraButton ? VISIBLE : GONE);
            }

            SystemAlbumViewV2 page = new SystemAlbumViewV2(getContext());
            // The page's hashCode serves as its id. It is pushed onto the recent-folder stack,
            // which onFolderSelected reads to reach this presenter, and it is the PageRegistry
            // key.
            FolderState.pushRecentFolder(page.hashCode());
            PageRegistry.register(page.hashCode(), systemAlbumPresenter);

            if (pageCount > 0)
            {
                pageViews[0] = page;
            }

            systemAlbumPresenter.setAlbumSource(systemAlbumCallback);
            SparseArray<Object> initData = new SparseArray<>();
            initData.put(1000, canOpenCameraWhenSystemEmpty);
            initData.put(1001, systemMediaType);
            page.setInitData(initData);
            page.init();

            // With forceSync the first load is sent from this thread with data true; otherwise the
            // background thread started at the end sends it with data false.
            if (forceSync)
            {
                PagePresenter.PresenterRequest req = systemAlbumPresenter.createRequest();
                req.command = "init_load_data";
                req.data = true;
                systemAlbumPresenter.sendRequest(req);
            }
        }

        if (myAlbumPresenter != null)
        {
            if (ScrollState.savedPosition == 1 && chooseButton != null)
            {
                chooseButton.setVisibility(showSelectButton ? VISIBLE : GONE);
            }

            MyAlbumViewV2 page = new MyAlbumViewV2(getContext());
            RecentSelection.pushRecentId(page.hashCode());
            PageRegistry.register(page.hashCode(), myAlbumPresenter);

            if (pageCount > 0)
            {
                // pageCount - 1 is 1 when both pages exist and 0 when the my-album page is alone.
                pageViews[pageCount - 1] = page;
            }

            myAlbumPresenter.setViewCallback(myAlbumCallback);
            SparseArray<Object> initData = new SparseArray<>();
            initData.put(2000, canOpenCameraWhenMyEmpty);
            page.setInitData(initData);
            page.init();

            if (forceSync)
            {
                PagePresenter.PresenterRequest req = myAlbumPresenter.createRequest();
                req.command = "init_load_data";
                req.data = true;
                myAlbumPresenter.sendRequest(req);
            }
        }

        if (viewPager != null)
        {
            if (systemMediaType != 2)
            {
                if (ScrollState.savedPosition == 0)
                {
                    showToastCentered(R.string.图片处理_相册选图_相机胶卷页);
                }
                else
                {
                    showToastCentered(R.string.图片处理_相册选图_我的相册页);
                }
            }

            // The adapter is set before setCurrentItem, so the restored savedPosition is applied
            // to a pager that already holds the pages.
            AlbumPagerAdapter adapter = new AlbumPagerAdapter();
            adapter.setPageSource(pageSource);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(ScrollState.savedPosition);
        }

        // No handle to the thread is kept. Pause stops the work only through the destroyed flag
        // and the presenters' cancel calls.
        if (!forceSync)
        {
            dataLoading = true;
            Runnable runnable = () -> loadAlbumData();
            new Thread(runnable).start();
        }
    }

    /**
     * Loads album data; runs on a background thread.
     */
    private void loadAlbumData()
    {
        // destroyed is checked once, before either request is sent. Both requests carry data
        // false, unlike the forceSync path in initPages.
        if (destroyed) { return; }

        if (systemAlbumPresenter != null)
        {
            PagePresenter.PresenterRequest req = systemAlbumPresenter.createRequest();
            req.command = "init_load_data";
            req.data = false;
            systemAlbumPresenter.sendRequest(req);
        }

        if (myAlbumPresenter != null)
        {
            PagePresenter.PresenterRequest req = myAlbumPresenter.createRequest();
            req.command = "init_load_data";
            req.data = false;
            myAlbumPresenter.sendRequest(req);
        }
    }

    // ============================================================
    // Parameters
    // ============================================================

    private void parseParams(HashMap<String, Object> data)
    {
        // Each key is read only when it is present with the expected type. Missing or mistyped
        // keys leave the current field value, so a later onEvent call changes only the keys it
        // carries.
        if (data == null) { return; }

        Object value = data.get("album_type");
        if (value != null && value instanceof Integer)
        {
            albumType = (Integer) value;
        }

        value = data.get("album_from");
        if (value != null && value instanceof Integer)
        {
            albumFrom = (Integer) value;
        }

        value = data.get("album_can_slide_back");
        if (value != null && value instanceof Boolean)
        {
            canSlideBack = (Boolean) value;
        }

        // Acts at once instead of only storing the flag: true restores and false resets the static
        // folder, selection and scroll state, which initPages then reads. A missing key leaves
        // that state untouched.
        value = data.get("album_restore_status");
        if (value != null && value instanceof Boolean)
        {
            restoreStatus = (Boolean) value;
            if (restoreStatus)
            {
                FolderState.restoreState();
                RecentSelection.restoreState();
                ScrollState.restorePosition();
            }
            else
            {
                FolderState.resetState();
                RecentSelection.resetState();
                ScrollState.resetPosition();
            }
        }

        value = data.get("exit_save_and_cover_static_info");
        if (value != null && value instanceof Boolean)
        {
            exitSaveAndCover = (Boolean) value;
        }

        value = data.get("is_show_top_camera_click_btn");
        if (value != null && value instanceof Boolean)
        {
            showCameraButton = (Boolean) value;
        }

        value = data.get("is_show_my_album_select_btn");
        if (value != null && value instanceof Boolean)
        {
            showSelectButton = (Boolean) value;
        }

        value = data.get("can_open_camera_when_my_album_empty");
        if (value != null && value instanceof Boolean)
        {
            canOpenCameraWhenMyEmpty = (Boolean) value;
        }

        value = data.get("can_open_camera_when_system_album_empty");
        if (value != null && value instanceof Boolean)
        {
            canOpenCameraWhenSystemEmpty = (Boolean) value;
        }

        value = data.get("system_media_type");
        if (value != null && value instanceof Integer)
        {
            systemMediaType = (Integer) value;
        }

        // Read before initPages runs in onEnter, so it decides how the first load is sent.
        value = data.get("load_data_in_main_thread");
        if (value != null && value instanceof Boolean)
        {
            loadDataInMainThread = (Boolean) value;
        }
    }

    @Override
    public boolean isTouchEnabled()
    {
        // Answers from the album_can_slide_back parameter and stays false until that key arrives
        // as true.
        return canSlideBack;
    }

    public void setAlbumPageListener(AlbumPageListener listener)
    {
        this.pageListener = listener;
    }

    // ============================================================
    // Back button
    // ============================================================

    @Override
    public void onBack()
    {
        // handleBack gets the first chance. Only an unconsumed press reaches the listener, or the
        // site when no listener is set, as is the case after onPagePause has cleared it.
        if (!handleBack())
        {
            if (pageListener != null)
            {
                pageListener.onBack();
            }
            else if (site != null)
            {
                site.goBack(getContext(), null);
            }
        }
    }

    /**
     * Handles back inside the page. Returns true if back was consumed.
     */
    public boolean handleBack()
    {
        // On item 0 an open folder list is closed and the press is consumed. On item 1 the
        // my-album presenter's hasMoreData answer is returned as it is. Every other case,
        // including a missing pager, returns false.
        if (viewPager != null)
        {
            int position = viewPager.getCurrentItem();
            if (position == 0 && listExpanded)
            {
                toggleFolderList(false);
                listExpanded = false;
                return true;
            }
            if (position == 1 && myAlbumPresenter != null)
            {
                return myAlbumPresenter.hasMoreData();
            }
        }
        return false;
    }

    /**
     * Whether a page holding this one may take a vertical drag in the direction (-1 down, 1 up):
     * only while the grid shown is at its top, as the top bar's return below asks.
     */
    public boolean isSlideEnabled(int direction)
    {
        // Item 1 is taken as the my-album page; any other item, or a missing pager, asks the
        // system presenter.
        boolean isMyAlbum = viewPager != null && viewPager.getCurrentItem() == 1;
        if (!isMyAlbum)
        {
            return systemAlbumPresenter != null && systemAlbumPresenter.isSelectableAt(direction);
        }
        return myAlbumPresenter != null && myAlbumPresenter.isVisibleAt(direction);
    }

    /**
     * Closes the folder list, so the page opens as it first did when its host shows it again.
     */
    public void reset()
    {
        // Does nothing while the list is already closed, so no closing animation runs on a closed
        // list.
        if (listExpanded)
        {
            listExpanded = false;
            toggleFolderList(false);
        }
    }

    // ============================================================
    // Events
    // ============================================================

    @Override
    public void onEvent(int event, HashMap<String, Object> data)
    {
        // An event only re-reads the parameters and does not rebuild the pages. A new album_type
        // changes later hasAlbumType checks but not which pages exist.
        parseParams(data);
    }

    @Override
    public void onNotify(int notifyId, HashMap<String, Object> data)
    {
        super.onNotify(notifyId, data);

        // Only my-album pages receive the notification. Afterwards the caller's map is emptied.
        if (pageViews != null)
        {
            for (View page : pageViews)
            {
                if (page != null && page instanceof MyAlbumViewV2)
                {
                    ((MyAlbumViewV2) page).onEvent(notifyId, data);
                }
            }
        }

        if (data != null)
        {
            data.clear();
        }
    }

    @Override
    public void onPageRestoreState(Bundle data)
    {
        // Writes the current settings into site.extras under the same keys parseParams reads, so
        // they can be parsed back when the page is entered again with those extras.
        if (site != null && site.extras != null)
        {
            site.extras.put("album_type", albumType);
            site.extras.put("album_restore_status", restoreStatus);
            site.extras.put("album_can_slide_back", canSlideBack);
            site.extras.put("exit_save_and_cover_static_info", exitSaveAndCover);
            site.extras.put("is_show_top_camera_click_btn", showCameraButton);
            site.extras.put("is_show_my_album_select_btn", showSelectButton);
            site.extras.put("can_open_camera_when_system_album_empty", canOpenCameraWhenSystemEmpty);
            site.extras.put("can_open_camera_when_my_album_empty", canOpenCameraWhenMyEmpty);
            site.extras.put("system_media_type", systemMediaType);
            site.extras.put("load_data_in_main_thread", loadDataInMainThread);
        }
        super.onPageRestoreState(data);
    }

    /**
     * Reloads both albums. With forceSync the my-album page does a full init load instead.
     */
    public void reloadData(boolean forceSync)
    {
        // The system presenter gets reload_data in every case; only the my-album presenter
        // switches to init_load_data when forceSync is set.
        if (systemAlbumPresenter != null)
        {
            PagePresenter.PresenterRequest req = systemAlbumPresenter.createRequest();
            req.command = "reload_data";
            systemAlbumPresenter.sendRequest(req);
        }

        if (myAlbumPresenter != null)
        {
            PagePresenter.PresenterRequest req = myAlbumPresenter.createRequest();
            req.command = forceSync ? "init_load_data" : "reload_data";
            myAlbumPresenter.sendRequest(req);
        }
    }

    /**
     * Declared here but read in onEnter. The default, false, sends the first load from a
     * background thread.
     */
    private boolean loadDataInMainThread;

    // ============================================================
    // Cancel loading
    // ============================================================

    private void cancelLoading()
    {
        // Called from onPagePause after the pages have been released.
        if (systemAlbumPresenter != null)
        {
            systemAlbumPresenter.cancel();
        }
        if (myAlbumPresenter != null)
        {
            myAlbumPresenter.cancel();
        }
    }

    // ============================================================
    // Top bar interaction
    // ============================================================

    private void animateTopBar(boolean show)
    {
        // Acts only on a change of state, so repeated requests for the current state start no new
        // slide. The visibility is set before the animation starts.
        if (topBar == null) { return; }

        if (show && topBar.getVisibility() == GONE)
        {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
            topBar.setVisibility(VISIBLE);
            topBar.startAnimation(anim);
        }
        else if (!show && topBar.getVisibility() == VISIBLE)
        {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
            topBar.setVisibility(GONE);
            topBar.startAnimation(anim);
        }
    }

    private void handleClick(View view)
    {
        if (view == backButton)
        {
            onBack();
        }
        else if (view == cameraButton && site != null)
        {
            site.launchCamera(getContext(), null);
        }
        else if (view == chooseButton)
        {
            // Enter choose mode
            if (topBar != null) { topBar.setVisibility(GONE); }
            // Choose mode hides the bar and the tab area and locks swiping until the presenter's
            // exitChooseMode callback reverses it.
            if (listContainer != null) { listContainer.setVisibility(GONE); }
            if (viewPager != null) { viewPager.setScrollEnable(false); }

            if (myAlbumPresenter != null)
            {
                PagePresenter.PresenterRequest req = myAlbumPresenter.createRequest();
                req.command = "trigger_choose_mode";
                myAlbumPresenter.sendRequest(req);
            }
        }
        else if (view == albumTitleView)
        {
            // Toggle the folder list, or switch back to the system album page
            if (hasAlbumType(2) && viewPager != null && viewPager.getCurrentItem() != 1)
            {
                // The list opens or closes only once albums are loaded and the first album has a
                // count above zero. Example: a first album with count 0 makes the tap do nothing.
                if (folderList != null && albumList != null && albumList.size() >= 1)
                {
                    Album album = albumList.get(0);
                    if (album != null && album.getCount() > 0L)
                    {
                        listExpanded = !listExpanded;
                        toggleFolderList(listExpanded);
                    }
                }
            }
            else if (hasAlbumType(2) && viewPager != null)
            {
                // From item 1 the title tab acts as a plain tab and returns to the system page.
                viewPager.setCurrentItem(0);
            }
        }
        else if (view == myAlbumTab)
        {
            if (hasAlbumType(4))
            {
                // A translationY of exactly 0 means the list is fully open, and the tap then only
                // closes it. During a slide, or with the list closed, the tap switches to item 1
                // instead.
                if (folderList != null && folderList.getTranslationY() == 0.0f)
                {
                    listExpanded = false;
                    toggleFolderList(false);
                }
                else if (viewPager != null && viewPager.getCurrentItem() != 1)
                {
                    viewPager.setCurrentItem(1);
                }
            }
        }
    }

    private void onViewClick(View view)
    {
        handleOverlayClick(view);
    }

    private void handleOverlayClick(View view)
    {
        // A tap on the top bar scrolls the shown grid to its top. With one page the type that
        // exists decides; with two pages the pager item decides, 0 for the system grid and 1 for
        // my album.
        if (view == topBar)
        {
            // Scroll to top of current grid
            if (pageViews != null && viewPager != null)
            {
                int current = viewPager.getCurrentItem();
                int cnt = pageViews.length;
                if (cnt == 1)
                {
                    if (hasAlbumType(2))
                    {
                        scrollToTop(2, systemAlbumPresenter);
                    }
                    else if (hasAlbumType(4))
                    {
                        scrollToTop(4, myAlbumPresenter);
                    }
                }
                else if (cnt > 1)
                {
                    if (current == 0)
                    {
                        scrollToTop(2, systemAlbumPresenter);
                    }
                    else if (current == 1)
                    {
                        scrollToTop(4, myAlbumPresenter);
                    }
                }
            }
        }
        else if (view == maskView)
        {
            listExpanded = false;
            toggleFolderList(false);
        }
    }

    private void scrollToTop(int albumTypeBit, AlbumPlugin presenter)
    {
        // The type bit is checked again here, so a presenter passed for a type that is not set is
        // ignored. reset runs before command and data are set, so it cannot clear them.
        if (hasAlbumType(albumTypeBit) && presenter != null)
        {
            PagePresenter.PresenterRequest req = presenter.createRequest();
            req.reset();
            req.command = "scroll_to_top";
            req.data = true;
            presenter.sendRequest(req);
        }
    }

    private void onMessage(int what, Object[] args)
    {
        // Message 56 asks for a reload with forceSync and 57 for a plain reload; other codes are
        // ignored.
        if (what == 56)
        {
            reloadData(true);
        }
        else if (what == 57)
        {
            reloadData(false);
        }
    }

    // ============================================================
    // Folder selection
    // ============================================================

    private void onFolderSelected(Album album, int position)
    {
        // Folders are compared by display name, so picking the one already shown changes nothing
        // but still closes the list. A new pick stores its position as the static folderIndex for
        // setAlbums to restore later, and asks the presenter of the most recently pushed system
        // page, looked up through PageRegistry, to load that folder.
        if (album != null && (currentAlbum == null
                || !currentAlbum.getDisplayName().equals(album.getDisplayName())))
        {
            FolderState.folderIndex = position;
            currentAlbum = album;

            if (albumTitleView != null)
            {
                albumTitleView.setText(album.getDisplayName());
            }

            // Notify the most recent system album page to reload new folder
            int id = FolderState.lastRecentFolder();
            // Ids of zero or below are skipped, as are registry entries that are not an
            // AlbumListPlugin.
            if (id > 0)
            {
                PagePresenter target = PageRegistry.get(id);
                if (target != null && target instanceof AlbumListPlugin)
                {
                    PagePresenter.PresenterRequest req = target.createRequest();
                    req.command = "key_on_load_new_folder_data";
                    target.sendRequest(req);
                }
            }
        }

        listExpanded = false;
        toggleFolderList(false);
    }

    private void toggleFolderList(boolean expand)
    {
        // Needs the mask, the list, the title and its arrow image, and returns without animating
        // if any is missing. Opening slides the list from listHeight to 0, turns the arrow from 0
        // to 180 degrees and fades the mask from 0 to 1, all together over 200 ms; closing runs
        // each the other way.
        if (maskView == null || folderList == null ||
                albumTitleView == null || albumTitleView.getImageView() == null)
        {
            return;
        }

        float imgFrom = expand ? listHeight : 0.0f;
        float imgTo = expand ? 0.0f : listHeight;
        ObjectAnimator imgAnim = ObjectAnimator.ofFloat(folderList, "translationY", imgFrom, imgTo);

        int rotFrom = expand ? 0 : 180;
        int rotTo = expand ? 180 : 0;
        ObjectAnimator rotAnim = ObjectAnimator.ofFloat(albumTitleView.getImageView(), "rotation", rotFrom, rotTo);

        float maskFrom = expand ? 0.0f : 1.0f;
        float maskTo = expand ? 1.0f : 0.0f;
        // Made visible before fading in so that the fade shows. The end listener hides it only
        // after a close, so a closed list leaves no transparent view catching taps.
        maskView.setVisibility(VISIBLE);
        ObjectAnimator maskAnim = ObjectAnimator.ofFloat(maskView, "alpha", maskFrom, maskTo);
        maskAnim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (!expand)
                {
                    maskView.setVisibility(GONE);
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(imgAnim, rotAnim, maskAnim);
        set.setDuration(200L);
        set.start();
    }

    // ============================================================
    // Page switch (tab status)
    // ============================================================

    private void setAlbumTabStatus(int position)
        {
            // Runs only when both pages exist; with a single page the tabs, buttons and indicator
            // keep the state initPages gave them.
            if (!hasAlbumType(2) || !hasAlbumType(4))
            {
                return;
            }

            boolean isMyAlbum = position == 1;

            // Only systemMediaType 1 shows the two tab toasts.
            if (systemMediaType == 1)
            {
                if (isMyAlbum)
                {
                    showToastLong(R.string.图片处理_相册选图_相机胶卷页);
                    showToastCentered(R.string.图片处理_相册选图_我的相册页);
                }
                else
                {
                    showToastLong(R.string.图片处理_相册选图_我的相册页);
                    showToastCentered(R.string.图片处理_相册选图_相机胶卷页);
                }
            }

            if (tabIndicator != null)
            {
                // Snaps the indicator to 0 or 1; this is the value onPageScrolled leaves untouched
                // when at rest on item 1.
                tabIndicator.setProgress(isMyAlbum ? 1.0f : 0.0f);
            }

            if (albumTitleView != null)
            {
                albumTitleView.setTextColor(isMyAlbum ? 0xFFAAAAAA : 0xFF000000);
                albumTitleView.setImage(isMyAlbum ? R.drawable.ic_album_arrow_up_aaaaaa
                        : R.drawable.ic_album_arrow_up_black);
            }

            if (myAlbumTab != null)
            {
                myAlbumTab.setTextColor(isMyAlbum ? 0xFF000000 : 0xFFAAAAAA);
            }

            if (cameraButton != null)
            {
                cameraButton.setVisibility(showCameraButton && !isMyAlbum ? VISIBLE : GONE);
            }

            if (chooseButton != null)
            {
                // selectState is the count last reported by the my-album presenter, so switching
                // to my album shows the choose button only if items were counted.
                boolean showChoose = selectState != 0 && showSelectButton && isMyAlbum;
                chooseButton.setVisibility(showChoose ? VISIBLE : GONE);
            }

            // Show the top bar again when the presenter of the current page asks for it
            if (!isMyAlbum && systemAlbumPresenter != null && systemAlbumPresenter.isSelectableAt(-1))
            {
                if (topBar != null) { topBar.setVisibility(VISIBLE); }
            }
            else if (isMyAlbum && myAlbumPresenter != null && myAlbumPresenter.isVisibleAt(-1))
            {
                if (topBar != null) { topBar.setVisibility(VISIBLE); }
            }
        }

    // ============================================================
    // Helpers
    // ============================================================

    private boolean hasAlbumType(int type)
    {
        // albumType is a set of bits. Example: albumType 6 holds both 2 and 4, so both pages
        // exist, while albumType 2 holds only the system page. Passing 6 here would match either
        // bit.
        return (albumType & type) != 0;
    }
}
