/*
 * Shows filter themes in a one-page ViewPager, loads them from a remote list request a few at a
 * time, and opens a detail page over the list when an item is tapped. onEnter reads the resource
 * type and calls initPages, which builds the single filter group and sends the first request.
 * resDetailListener turns each response into ThemeItems, stores them in the local theme database
 * and hands the list to the adapter of the page view tagged 0. The refresh, load-more and
 * load-again callbacks all send the same request and differ only in how they set requestPage. When
 * the network is reported invalid, page one is rebuilt from theme ids saved by the last successful
 * first-page load. onPagePause tears everything down, so the page is not used again after it.
 */
package com.elnenor.resourceShop;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventHub;
import cn.garmevio.framework.IPage;
import cn.garmevio.materialcenter.api.listener.ReqListener;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.RecylerViewV2;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.resource.BaseThemeRes;
import com.elnenor.resource.ResType;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource.ThemeFilterRes;
import com.elnenor.resource.ThemeFilterResMgr;
import com.elnenor.resource.gson.ThemeResDetial;
import com.elnenor.resource.gson.ThemeResDetialList;
import com.elnenor.resourceShop.api.MaterialApi;
import com.elnenor.resourceShop.customView.ThemePageView;
import com.elnenor.resourceShop.entity.ResDownMsg;
import com.elnenor.resourceShop.site.ThemeIntroSite;
import com.elnenor.resourceShop.site.ThemePageSite;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.PressScaleTouchListener;
import com.elnenor.utils.ResUtils;
import com.elnenor.view.IconWord;

import app.prefs.PrefsStore;
import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class ThemePage extends IPage
{
    /**
     * Number of themes asked for in each request; every request in this class pairs it with
     * requestPage.
     */
    private final int pageSize = 5;

    private RelativeLayout titleBar;
    private ImageView backButton;
    private ImageView manageButton;
    private RelativeLayout filterTab;
    private TextView filterTitle;
    private View redDot;
    private LinearLayout contentLayout;
    /**
     * Index of the pager page treated as current. onEnter resets it to 0 and onPageSelected
     * updates it. Lookups through getPageView, and the choice of which new page view gets an
     * adapter, depend on it.
     */
    private int currentPageIndex = 0;
    private ViewPager pager;

    private ThemeIntroPage introPage;
    /**
     * One ResGroup per pager page, and getCount returns its size. Only a FILTER entry ever adds a
     * group, so any other type leaves this list empty. Many callbacks read index 0 directly.
     */
    private ArrayList<ResGroup> pageItems;

    /**
     * Backing list of filterGroup.items. A first-page response or a cached fallback replaces both
     * references with a new list, while later pages append to the one already there.
     */
    private ArrayList<ThemeItem> filterList;
    private ResGroup<ThemeItem> filterGroup;

    private ThemePageSite shopSite;
    /**
     * Adapter position of the last tapped item, -1 until a tap. Download events and notify 73
     * redraw this row only.
     */
    private int selectedItemPos = -1;

    /**
     * Passed on in every params map sent to the intro page and the shop site. Notify 73 updates it
     * from the intro page's result.
     */
    private boolean needRefresh = false;
    /**
     * One-based page number of the next or latest request. Refresh and load-again set it to 1 and
     * loadMore adds 1. A failure or exception on a later page takes 1 back off, so from 3 it
     * returns to 2 and the next loadMore asks for 3 again.
     */
    private int requestPage = 1;
    private AlbumTipDialog networkTipDialog;
    /**
     * Pool of page views that the pager has destroyed; instantiateItem takes views from the front
     * of it before creating new ones.
     */
    private ArrayList<ThemePageView> recycledViews;

    /**
     * Only the release event does any work. It is attached to every newly created page view.
     */
    PressScaleTouchListener loadAgainListener = new PressScaleTouchListener()
    {
        @Override
        public void onPressed(View v, MotionEvent e)
        {

        }

        @Override
        public void onMoved(View v, MotionEvent e)
        {

        }

        @Override
        public void onCancelled(View v, MotionEvent e)
        {

        }

        @Override
        public void onReleased(View v, MotionEvent e)
        {
            // The current page view is switched to mode 1 before the request is sent.
            ThemePageView pageView = (ThemePageView) getPageView(currentPageIndex);
            if (pageView != null)
            {
                pageView.setLoadingMode(1);
            }

            // Reloads from page one, so a successful answer replaces the list instead of appending
            // to it.
            if (pageItems.get(0).type == ResType.FILTER)
            {
                requestPage = 1;
                MaterialApi.requestTemplateList(getContext(), getResourceReqPageType(), new int[]{-1, -2}, requestPage,
                        pageSize, resDetailListener, ThemeResDetialList.class);

            }
        }
    };

    /**
     * Attached to a page view's recycler whenever that view's adapter is created, in
     * instantiateItem or in onPageSelected.
     */
    RecylerViewV2.RefreshCallback refreshListener = new RecylerViewV2.RefreshCallback()
    {
        @Override
        public void loadMore()
        {
            if (pageItems.get(0).type == ResType.FILTER)
            {
                // The page number moves forward before the request. If the request fails, the
                // error callbacks move it back.
                requestPage += 1;
                MaterialApi.requestTemplateList(getContext(), getResourceReqPageType(), new int[]{-1, -2}, requestPage,
                        pageSize, resDetailListener, ThemeResDetialList.class);

            }
        }

        @Override
        public void refresh()
        {
            if (pageItems.get(0).type == ResType.FILTER)
            {
                // A pull-to-refresh restarts paging. The next successful response replaces the
                // list instead of appending to it.
                requestPage = 1;
                MaterialApi.requestTemplateList(getContext(), getResourceReqPageType(), new int[]{-1, -2}, requestPage,
                        pageSize, resDetailListener, ThemeResDetialList.class);
            }
            // Page 0 is set to mode 0 at once, because the refresh control already shows progress
            // while the request runs.
            ThemePageView pageView = (ThemePageView) getPageView(0);
            if (pageView != null)
            {
                pageView.setLoadingMode(0);
            }
        }
    };
    /**
     * Set true by onPreRequest and false by every outcome callback. While it is true, a page with
     * no items is put in mode 1 instead of mode 2.
     */
    private boolean requesting = false;

    /**
     * Casts the site to ThemePageSite, so any other site type fails here. The views and the
     * download listener are set up now, but no page content exists until onEnter calls initPages.
     */
    public ThemePage(Context context, BaseSite site)
    {
        super(context, site);
        shopSite = (ThemePageSite) site;
        setBackgroundColor(ThemeColors.getWhiteColor());
        recycledViews = new ArrayList<>();
        initViews();
        registerDownloadListener();
    }

    /**
     * 设置分类列表
     *
     */
    private void initPages(ResType type)
    {
        // A new list each time, so the pager count follows whatever this call adds.
        pageItems = new ArrayList<>();

        // Called before the first request of the page is sent.
        MaterialApi.applyApiConfig(getContext());

        manageButton.setVisibility(View.GONE);

        // Only FILTER builds a group and sends a request. A null or other type leaves the pager
        // with no pages.
        if (type == ResType.FILTER)
        {
            filterGroup = new ResGroup<>();
            filterList = new ArrayList<>();
            filterGroup.items = filterList;
            filterGroup.type = ResType.FILTER;
            pageItems.add(filterGroup);

            MaterialApi.requestTemplateList(getContext(), getResourceReqPageType(), new int[]{-1, -2}, requestPage,
                    pageSize, resDetailListener, ThemeResDetialList.class);
        }
    }

    /**
     * Compares two stored version strings to decide if the red dot shows. No new version hides it.
     * A new version with no stored old one shows it. If both exist, the dot shows only when they
     * differ, so "3" against "2" shows it and "3" against "3" hides it. markVersionRead copies the
     * new value over the old one.
     */
    private void updateNewFilterRedDot()
    {
        if (TextUtils.isEmpty(PrefsStore.getString(getContext(), "new_store_filter_version")))
        {
            redDot.setVisibility(GONE);
        }
        else
        {
            if (TextUtils.isEmpty(PrefsStore.getString(getContext(), "old_store_filter_version")))
            {
                redDot.setVisibility(VISIBLE);
            }
            else if (!PrefsStore.getString(getContext(), "old_store_filter_version").equals(PrefsStore.getString(getContext(), "new_store_filter_version")))
            {
                redDot.setVisibility(VISIBLE);
            }
            else
            {
                redDot.setVisibility(GONE);
            }
        }
    }

    /**
     * 移除event hub侦听
     */
    private void removeDownloadListener()
    {
        // The null check and reset mean a second call does nothing. This lets
        // registerDownloadListener call it first every time.
        if (resDownListener != null)
        {
            EventHub.removeListener(resDownListener);
            resDownListener = null;
        }
    }

    protected EventHub.HubListener resDownListener;

    /**
     * 注册event hub侦听，下载完成时刷新对应条目
     */
    protected void registerDownloadListener()
    {
        // Any listener this page registered before is removed first, so at most one of them stays
        // in the hub.
        removeDownloadListener();
        resDownListener = new EventHub.HubListener()
        {
            @Override
            public void onHubEvent(int what, Object[] args)
            {
                switch (what)
                {
                    case 101:
                        // Events with anything other than exactly one ResDownMsg argument are
                        // ignored.
                        if (args == null || args.length != 1 || args[0] == null || !(args[0] instanceof ResDownMsg))
                            return;

                        ResDownMsg msg = (ResDownMsg) args[0];
                        // Only messages asking for a refresh, whose resource type equals the
                        // current page's group type, reach the adapter.
                        if (msg.isNeed_refresh())
                        {
                            ResGroup group = pageItems.get(currentPageIndex);
                            if (group == null || msg.getResType() == null || !group.type.equals(msg.getResType()))
                                return;
                            View view = getPageView(currentPageIndex);
                            if (view != null)
                            {
                                // Redraws the row at selectedItemPos, the last tapped item, not a
                                // row looked up from the message.
                                ThemeListAdapter adapter = (ThemeListAdapter) ((ThemePageView) view).recyclerView.getInnerAdapter();
                                if (adapter != null)
                                    adapter.notifyItemChanged(selectedItemPos);
                            }
                        }
                        break;
                }
            }
        };
        EventHub.addListener(resDownListener);
    }

    /**
     * Builds a vertical column holding the title bar, the tab row and the pager. The column is
     * added with FrameLayout params, and showIntroPage later adds the detail page on top of it.
     */
    private void initViews()
    {
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentLayout, contentLayoutParams);

        titleBar = new RelativeLayout(getContext());
        titleBar.setId(R.id.title_bar);
        titleBar.setBackgroundColor(ThemeColors.getWhiteColor());
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(132));
        // The bar is pushed below the status bar only when the display reports an offset for it.
        titleBarParams.topMargin += (DisplayUtils.hasStatusBarOffset ? DisplayUtils.statusBarHeight : 0);

        contentLayout.addView(titleBar, titleBarParams);

        backButton = new ImageView(getContext());
        ThemeColors.applyShadowColor(getContext(), backButton);
        backButton.setId(R.id.iv_back);
        backButton.setImageResource(R.drawable.ic_theme_page_back);
        // Horizontal insets here and in the margins below use fitHeight1080, while vertical sizes
        // use fitWidth1920.
        int pad = DimensionScaler.fitHeight1080(30);
        backButton.setPadding(pad, DimensionScaler.fitWidth1920(24), pad, DimensionScaler.fitWidth1920(24));
        backButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(backButton, backButtonParams);
        IconWord backWord = IconWord.of(backButton, R.string.back); // its word, right of it (a tap on the word acts on the back)
        backWord.setTextColor(ThemeColors.getBlackColor());
        RelativeLayout.LayoutParams wordLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wordLp.addRule(RelativeLayout.RIGHT_OF, R.id.iv_back);
        wordLp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(backWord, wordLp);

        // Hidden when created and hidden again by initPages; its click branch does nothing.
        manageButton = new ImageView(getContext());
        manageButton.setId(View.generateViewId());
        manageButton.setImageResource(R.drawable.ic_manage);
        manageButton.setOnClickListener(clickListener);
        manageButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams manageButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        manageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        manageButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        manageButtonParams.setMargins(0, 0, DimensionScaler.fitHeight1080(30), 0);
        titleBar.addView(manageButton, manageButtonParams);

        // The tab row holds one tab, for filters, which maps to pager page 0.
        LinearLayout topTabLayout = new LinearLayout(getContext());
        topTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams topTabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topTabParams.setMargins(DimensionScaler.fitHeight1080(40), DimensionScaler.fitWidth1920(15), 0, 0);
        contentLayout.addView(topTabLayout, topTabParams);

        filterTab = new RelativeLayout(getContext());
        filterTab.setId(View.generateViewId());
        filterTab.setOnClickListener(clickListener);
        LinearLayout.LayoutParams filterTabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, // as wide as its word: 252 px cut it on a narrow screen
                ViewGroup.LayoutParams.WRAP_CONTENT);

        topTabLayout.addView(filterTab, filterTabParams);

        filterTitle = new TextView(getContext());
        filterTitle.setId(View.generateViewId());
        filterTitle.setText(R.string.Filters);
        filterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        filterTitle.setTextColor(ThemeColors.getBlackColor());
        filterTitle.setGravity(Gravity.CENTER);
        // The right padding makes room for the red dot, which hangs from the tab's right edge.
        // With a margin of 70 and a width of 20 the dot covers 70 to 90 units from that edge, and
        // the padding covers 84 of them.
        filterTitle.setPadding(0, 0, DimensionScaler.fitHeight1080(84), 0);
        RelativeLayout.LayoutParams filterTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DimensionScaler.fitWidth1920(150));
        filterTab.addView(filterTitle, filterTitleParams);

        redDot = new View(getContext());
        redDot.setId(View.generateViewId());
        redDot.setBackgroundResource(R.drawable.shape_red_radius_10);
        redDot.setVisibility(View.GONE);
        RelativeLayout.LayoutParams redDotParams = new RelativeLayout.LayoutParams(DimensionScaler.fitHeight1080(20), DimensionScaler.fitWidth1920(20));
        redDotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        redDotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        redDotParams.setMargins(0, DimensionScaler.fitWidth1920(26), DimensionScaler.fitHeight1080(70), 0);
        filterTab.addView(redDot, redDotParams);
        // Must run after redDot exists, since it sets that view's visibility from the stored
        // versions.
        updateNewFilterRedDot();

        pager = new ViewPager(getContext());
        pager.setId(View.generateViewId());
        // The adapter is set before pageItems exists; getCount returns 0 until initPages fills it.
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(pager, pagerParams);

    }

    /**
     * Shared by the back button, the manage button and the filter tab, which are told apart by
     * identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view == backButton)
            {
                onBack();
            }
            else if (view == manageButton)
            {
            }
            else if (view == filterTab)
            {
                // The filter tab always selects page 0, its only page.
                pager.setCurrentItem(0);
            }
        }
    };

    /**
     * 主题详情回调
     */
    private ThemeIntroSite introCallback = new ThemeIntroSite(getContext())
    {
        @Override
        public void startWithParams(Context context, HashMap<String, Object> params)
        {
            // A missing map becomes an empty one, so the puts below always have a target.
            if (null == params)
                params = new HashMap<>();
            boolean bNeedRefresh = false;
            if (params.containsKey("need_refresh"))
                bNeedRefresh = (boolean) params.get("need_refresh");
            // A true value from the detail page wins; otherwise this page's own flag is sent. For
            // example, false from the detail page and needRefresh true sends true, and an absent
            // key also sends needRefresh.
            params.put("need_refresh", bNeedRefresh ? bNeedRefresh : needRefresh);

            if (introPage != null)
            {
                removeView(introPage);
                introPage.onPagePause();
                introPage = null;
            }

            // The merged params go to the shop site, which decides where to go next.
            if (shopSite != null)
                shopSite.startWithParams(getContext(), params);
        }

        @Override
        public void start(Context context, HashMap<String, Object> params)
        {
            if (introPage != null)
            {
                removeView(introPage);
                introPage.onPagePause();
                introPage = null;
            }

            // Routes the detail page's result through this page's own notify 73 handling, which
            // may update needRefresh and redraw the tapped row.
            onNotify(73, params);
        }
    };

    /**
     * Opens the detail page for a tapped theme and records its position for later redraws.
     */
    private ThemeListAdapter.OnItemClickListener itemClickListener = new ThemeListAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(View v, ThemeItem data, int index)
        {
            selectedItemPos = index;

            HashMap<String, Object> params = new HashMap<>();
            params.put("data", data);
            params.put("need_refresh", needRefresh);
            // With a source view, its on-screen corner and height go into the params with hasAnim
            // set. Without a view, none of these keys are present.
            if (null != v)
            {
                int[] screenPos = new int[2];
                v.getLocationOnScreen(screenPos);
                params.put("hasAnim", true);
                params.put("centerX", screenPos[0]);
                params.put("centerY", screenPos[1]);
                params.put("viewH", v.getHeight());
            }
            showIntroPage(params);
        }
    };

    /**
     * Pages are ThemePageView objects tagged with their position. Views that the pager destroys go
     * into a pool and are reused.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter()
    {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Clearing the tag stops getPageView from matching a view the pager has dropped. The
            // view is pooled only while the pool list exists.
            if (object instanceof ThemePageView)
            {
                ThemePageView view = (ThemePageView) object;
                container.removeView(view);

                if (recycledViews != null)
                {
                    view.setTag(null);
                    recycledViews.add(view);
                }
            }
        }

        @Override
        public int getCount()
        {
            // Zero until initPages runs and after onPagePause clears the list.
            return pageItems == null ? 0 : pageItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ThemePageView recycledView = null;
            // Reuses the oldest pooled view first.
            if (recycledViews.size() > 0)
            {
                recycledView = recycledViews.remove(0);
            }

            // A view taken from the pool skips this block and keeps the adapter it already has. A
            // new view gets an adapter only if it is the current page; other pages get one in
            // onPageSelected.
            if (recycledView == null)
            {
                recycledView = new ThemePageView(getContext());
                recycledView.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recycledView.setLoadingAgainTouchLisenner(loadAgainListener);
                if (currentPageIndex == position)
                {
                    ThemeListAdapter adapter = new ThemeListAdapter(getContext());
                    recycledView.recyclerView.setAdapter(adapter);
                    recycledView.recyclerView.setRefreshCB(refreshListener);
                    adapter.setOnItemClickListener(itemClickListener);

                    adapter.setItems(pageItems.get(position).items);
                    adapter.notifyDataSetChanged();

                    // Picks the loading mode from the request state and the item count. In flight
                    // with no items gives 1. Idle with no items gives 2, and idle with items gives
                    // 0. In flight with items leaves the mode as it is.
                    if (pageItems.get(0).type == ResType.FILTER)
                    {
                        if (requesting)
                        {
                            if (pageItems.get(position).items == null || pageItems.get(position).items.size() <= 0)
                            {
                                recycledView.setLoadingMode(1);
                            }
                        }
                        else
                        {
                            if (pageItems.get(position).items == null || pageItems.get(position).items.size() <= 0)
                            {
                                recycledView.setLoadingMode(2);
                            }
                            else
                            {
                                recycledView.setLoadingMode(0);
                            }
                        }
                    }

                }
            }
            // The tag is the position key that getPageView searches for.
            recycledView.setTag(Integer.valueOf(position));
            container.addView(recycledView);
            return recycledView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // The page object returned by instantiateItem is the view itself.
            return view == object;
        }
    };

    /**
     * Receives every theme-list request sent by this page. onPreRequest sets requesting, and each
     * outcome callback clears it.
     */
    ReqListener<ThemeResDetialList> resDetailListener = new ReqListener<ThemeResDetialList>()
    {
        @Override
        public void onSuccess(ThemeResDetialList responseObj)
        {
            requesting = false;
            if (null != responseObj)
            {
                List<ThemeResDetial> list = responseObj.getList();
                // Only a non-empty list changes the stored data. An empty or missing list falls
                // through to the branches that mark the end of the list.
                if (list != null && list.size() > 0)
                {
                    // A first-page answer starts a new list. A page-one reply of 5 drops what was
                    // shown, while a page-two reply of 5 appends to reach 10.
                    if (requestPage == 1)
                    {
                        filterList = new ArrayList<>();
                        filterGroup.items = filterList;
                    }

                    // The database is opened once for the whole batch and closed after the loop. A
                    // null handle skips only the save step.
                    SQLiteDatabase db = ThemeFilterResMgr.getInstance().getDatabase();
                    AppUserMode mode = SettingStorage.getAppUserMode();
                    for (int i = 0; i < list.size(); i++)
                    {
                        ThemeResDetial themeResDetail = list.get(i);
                        if (themeResDetail != null)
                        {
                            // Each detail is converted for the current user mode, has its unlock
                            // state updated and is stored before it becomes a list item.
                            ThemeFilterRes theme = ThemeFilterResMgr.getInstance().themeFilterResFromDetail(themeResDetail,mode);
                            ThemeFilterResMgr.getInstance().updateUnlockState(getContext(), db, theme);
                            if (db != null)
                            {
                                ThemeFilterResMgr.getInstance().saveTheme(db, theme);
                            }
                            ThemeItem themeItem = new ThemeItem();
                            themeItem.setTheme(theme, ResType.FILTER);
                            themeItem.resources = new ArrayList<>();
                            // A theme with filter ids gets its status from checkResources on its
                            // locally stored resources. A theme without ids gets status 201.
                            if (null != theme && theme.m_filter_ids != null && theme.m_filter_ids.length > 0)
                            {
                                themeItem.status = ResUtils.checkResources(ThemeFilterResMgr.getInstance().queryResourcesByIds(getContext(), db, theme.m_filter_ids), null);
                            }
                            else
                            {
                                themeItem.status = 201;
                            }

                            if (filterGroup != null && filterGroup.items != null)
                            {
                                filterGroup.items.add(themeItem);
                            }
                        }
                    }
                    ThemeFilterResMgr.getInstance().closeDatabase();
                    // Saves the ids of the first page so networkInvalid can rebuild it offline.
                    // The join here and the parse there both pass 10 and must keep using the same
                    // format.
                    if (requestPage == 1)
                    {
                        if (null != filterGroup.items && filterGroup.items.size() > 0)
                        {
                            int[] ids = new int[filterGroup.items.size()];
                            for (int i = 0; i < filterGroup.items.size(); i++)
                            {
                                ids[i] = filterGroup.items.get(i).themeRes.m_id;
                            }
                            PrefsStore.putString(getContext(), "theme_filter_page_one_ids", ResourceUtils.joinIntArray(ids, 10));
                            PrefsStore.getInstance().save(getContext());
                        }

                    }
                    ThemePageView themePageView = null;
                    // Page one ends the pull-to-refresh state and calls finishRefreshFallback,
                    // while later pages end the load-more state and call finishRefresh. Both pass
                    // the number of themes received and set mode 0.
                    if (requestPage == 1)
                    {
                        themePageView = (ThemePageView) getPageView(0);
                        if (null != themePageView)
                        {
                            themePageView.recyclerView.setRefreshIng(false);
                            if (null != themePageView.recyclerView.getInnerAdapter())
                            {
                                ThemeListAdapter adapter = (ThemeListAdapter) themePageView.recyclerView.getInnerAdapter();
                                adapter.setItems(pageItems.get(0).items);
                                themePageView.recyclerView.finishRefreshFallback(list.size());
                            }
                            themePageView.setLoadingMode(0);
                        }
                        // Makes the pager re-read getCount after the data has changed.
                        if (pagerAdapter != null)
                        {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        themePageView = (ThemePageView) getPageView(0);
                        if (null != themePageView)
                        {
                            themePageView.recyclerView.setLoading(false);
                            if (null != themePageView.recyclerView.getInnerAdapter())
                            {
                                ThemeListAdapter adapter = (ThemeListAdapter) themePageView.recyclerView.getInnerAdapter();
                                adapter.setItems(pageItems.get(0).items);
                                themePageView.recyclerView.finishRefresh(list.size());
                            }
                            themePageView.setLoadingMode(0);
                        }
                        if (pagerAdapter != null)
                        {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
                else
                {
                    // No new themes: the adapter keeps the items it already holds, and the
                    // recycler is told there is nothing more to load.
                    ThemePageView themePageView = (ThemePageView) getPageView(0);
                    if (null != themePageView)
                    {
                        if (null != themePageView.recyclerView.getInnerAdapter())
                        {
                            ThemeListAdapter adapter = (ThemeListAdapter) themePageView.recyclerView.getInnerAdapter();
                            adapter.setItems(pageItems.get(0).items);
                        }
                        themePageView.recyclerView.setLoading(false);
                        themePageView.recyclerView.finishRefresh(0);
                        themePageView.recyclerView.getRecylerView().setNoMore(true);
                        themePageView.setLoadingMode(0);
                    }
                    if (pagerAdapter != null)
                    {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }
            else
            {
                // A null response is handled the same way as an empty list.
                ThemePageView themePageView = (ThemePageView) getPageView(0);
                if (null != themePageView)
                {
                    if (null != themePageView.recyclerView.getInnerAdapter())
                    {
                        ThemeListAdapter adapter = (ThemeListAdapter) themePageView.recyclerView.getInnerAdapter();
                        adapter.setItems(pageItems.get(0).items);
                    }
                    themePageView.recyclerView.setLoading(false);
                    themePageView.recyclerView.finishRefresh(0);
                    themePageView.recyclerView.getRecylerView().setNoMore(true);
                    themePageView.setLoadingMode(0);
                }
                if (pagerAdapter != null)
                {
                    pagerAdapter.notifyDataSetChanged();
                }
            }

        }

        // The page number steps back only past page one, so a failed load of page 3 sets it to 2
        // and the next loadMore asks for 3 again.
        @Override
        public void onException(int code, String message)
        {
            requesting = false;
            if (requestPage > 1)
                requestPage -= 1;
            ThemePageView pageView = (ThemePageView) getPageView(0);
            if (pageView != null)
            {
                // The tip is raised only while a refresh or load is showing and the network check
                // reports no connection. It is shown only while this page is the current one. The
                // dialog is created once and reused.
                if ((pageView.recyclerView.isRefreshing() || pageView.recyclerView.isLoading()) && !NetworkUtils.CacheChecker.isAvailable(getContext()))
                {
                    if (networkTipDialog == null)
                    {
                        networkTipDialog = AlbumTipDialog.obtain(getContext(), 2);
                        networkTipDialog.setTipText(getResources().getString(R.string.network_worse));
                    }
                    if (ActivityProvider.getCurrentPage(getContext()) instanceof ThemePage)
                        networkTipDialog.show();
                }
                pageView.recyclerView.setRefreshIng(false);
                // Items already loaded stay on screen. With none, the page switches to mode 2.
                if (pageItems.get(0).items != null && pageItems.get(0).items.size() > 0)
                {
                    if (null != pageView.recyclerView.getInnerAdapter())
                    {
                        ThemeListAdapter adapter = (ThemeListAdapter) pageView.recyclerView.getInnerAdapter();
                        adapter.setItems(pageItems.get(0).items);
                        pageView.recyclerView.finishRefreshFallback(0);
                    }
                }
                else
                {
                    if (null != pageView.recyclerView.getInnerAdapter())
                    {
                        pageView.recyclerView.finishRefreshFallback(0);
                    }
                    pageView.setLoadingMode(2);
                }
            }
        }

        @Override
        public void onPreRequest()
        {
            // Marks a request in flight so new or selected pages with no items show mode 1.
            requesting = true;
        }

        // Handles a transport failure the same way onException handles an error reply.
        @Override
        public void onFailure(Call call, Throwable t)
        {
            requesting = false;
            if (requestPage > 1)
                requestPage -= 1;
            ThemePageView pageView = (ThemePageView) getPageView(0);
            if (pageView != null)
            {
                if ((pageView.recyclerView.isRefreshing() || pageView.recyclerView.isLoading()) && !NetworkUtils.CacheChecker.isAvailable(getContext()))
                {
                    if (networkTipDialog == null)
                    {
                        networkTipDialog = AlbumTipDialog.obtain(getContext(), 2);
                        networkTipDialog.setTipText(getResources().getString(R.string.network_worse));
                    }
                    if (ActivityProvider.getCurrentPage(getContext()) instanceof ThemePage)
                        networkTipDialog.show();
                }
                pageView.recyclerView.setRefreshIng(false);
                if (pageItems.get(0).items != null && pageItems.get(0).items.size() > 0)
                {
                    if (null != pageView.recyclerView.getInnerAdapter())
                    {
                        ThemeListAdapter adapter = (ThemeListAdapter) pageView.recyclerView.getInnerAdapter();
                        adapter.setItems(pageItems.get(0).items);
                        pageView.recyclerView.finishRefreshFallback(0);
                    }
                }
                else
                {
                    if (null != pageView.recyclerView.getInnerAdapter())
                    {
                        pageView.recyclerView.finishRefreshFallback(0);
                    }
                    pageView.setLoadingMode(2);
                }
            }
        }

        @Override
        public void onExpire()
        {
            // Only the in-flight flag is cleared; the views are not changed.
            requesting = false;
        }

        @Override
        public void networkInvalid()
        {
            requesting = false;
            // Only page one has a cached fallback: the ids saved by the last successful first-page
            // load.
            if (requestPage == 1)
            {
                SQLiteDatabase db = ThemeFilterResMgr.getInstance().getDatabase();
                // Parses the saved id string with the same argument used when it was joined, then
                // loads those themes from the local database.
                int[] ids = ResourceUtils.parseIntArray(PrefsStore.getString(getContext(), "theme_filter_page_one_ids"), 10);
                ArrayList<ThemeFilterRes> themeList = ThemeFilterResMgr.getInstance().queryThemesByIds(getContext(), db, ids);
                if (null != themeList && themeList.size() > 0)
                {

                    // As with a first-page reply, the cached themes replace the list instead of
                    // being appended.
                    filterList = new ArrayList<>();
                    filterGroup.items = filterList;

                    for (ThemeFilterRes theme : themeList)
                    {
                        ThemeItem themeItem = new ThemeItem();

                        themeItem.resources = new ArrayList<>();
                        // Status is worked out from local resource rows, with the same rule as in
                        // onSuccess.
                        if (theme.m_filter_ids != null && theme.m_filter_ids.length > 0)
                        {
                            themeItem.status = ResUtils.checkResources(ThemeFilterResMgr.getInstance().queryResourcesByIds(getContext(), db, theme.m_filter_ids), null);
                        }
                        else
                        {
                            themeItem.status = 201;
                        }

                        themeItem.setTheme(theme, ResType.FILTER);

                        if (filterGroup != null && filterGroup.items != null)
                        {
                            filterGroup.items.add(themeItem);
                        }

                        // Each pass hands the list built so far to the adapter and reports the
                        // full cached count. The last pass leaves every cached theme on screen.
                        ThemePageView pageView = (ThemePageView) getPageView(0);
                        if (pageView != null)
                        {
                            if ((pageView.recyclerView.isRefreshing() || pageView.recyclerView.isLoading()) && !NetworkUtils.CacheChecker.isAvailable(getContext()))
                            {
                                if (networkTipDialog == null)
                                {
                                    networkTipDialog = AlbumTipDialog.obtain(getContext(), 2);
                                    networkTipDialog.setTipText(getResources().getString(R.string.network_worse));
                                }
                                if (ActivityProvider.getCurrentPage(getContext()) instanceof ThemePage)
                                    networkTipDialog.show();
                            }
                            pageView.recyclerView.setRefreshIng(false);
                            if (null != pageView.recyclerView.getInnerAdapter())
                            {
                                ThemeListAdapter adapter = (ThemeListAdapter) pageView.recyclerView.getInnerAdapter();
                                adapter.setItems(pageItems.get(0).items);
                                pageView.recyclerView.finishRefreshFallback(themeList.size());
                            }
                            pageView.setLoadingMode(0);
                        }
                    }
                }
                else
                {
                    // No cached themes: the refresh state ends and the page shows mode 2.
                    ThemePageView pageView = (ThemePageView) getPageView(0);
                    if (pageView != null)
                    {
                        if ((pageView.recyclerView.isRefreshing() || pageView.recyclerView.isLoading()) && !NetworkUtils.CacheChecker.isAvailable(getContext()))
                        {
                            if (networkTipDialog == null)
                            {
                                networkTipDialog = AlbumTipDialog.obtain(getContext(), 2);
                                networkTipDialog.setTipText(getResources().getString(R.string.network_worse));
                            }
                            if (ActivityProvider.getCurrentPage(getContext()) instanceof ThemePage)
                                networkTipDialog.show();
                        }
                        pageView.recyclerView.setRefreshIng(false);
                        if (null != pageView.recyclerView.getInnerAdapter())
                        {
                            pageView.recyclerView.finishRefreshFallback(0);
                        }
                        pageView.setLoadingMode(2);
                    }
                }
                // Closes the database opened for the page-one fallback.
                ThemeFilterResMgr.getInstance().closeDatabase();
            }
            else
            {
                // Later pages have no cached ids, so the page number steps back, the refresh state
                // is stopped and the loaded list stays as it is.
                requestPage -= 1;
                // The list stays as it is; only the refresh state and the tip are handled.
                ThemePageView pageView = (ThemePageView) getPageView(0);
                if (pageView != null)
                {
                    if ((pageView.recyclerView.isRefreshing() || pageView.recyclerView.isLoading()) && !NetworkUtils.CacheChecker.isAvailable(getContext()))
                    {
                        if (networkTipDialog == null)
                        {
                            networkTipDialog = AlbumTipDialog.obtain(getContext(), 2);
                            networkTipDialog.setTipText(getResources().getString(R.string.network_worse));
                        }
                        if (ActivityProvider.getCurrentPage(getContext()) instanceof ThemePage)
                            networkTipDialog.show();
                    }
                    pageView.recyclerView.setRefreshIng(false);
                    if (null != pageView.recyclerView.getInnerAdapter())
                    {
                        pageView.recyclerView.finishRefreshFallback(0);
                    }
                }
            }

        }
    };

    /**
     * Keeps adapters and loading modes in step with the selected page and marks the filter version
     * as seen.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // Stops the list's fling on the page being dragged so it does not keep moving during
            // the swipe.
            View cView = getPageView(position);
            if (cView != null && cView instanceof ThemePageView)
            {
                ((ThemePageView) cView).recyclerView.getRecylerView().stopScroll();
            }
        }

        @Override
        public void onPageSelected(int position)
        {
            // Selecting a page of type FILTER hides the red dot and stores the version as seen.
            markVersionRead(position, pageItems.get(position).type);

            View cView = getPageView(position);
            if (cView != null)
            {
                ThemePageView pageView = (ThemePageView) cView;

                pageView.recyclerView.getRecylerView().stopScroll();
                ThemeListAdapter adapter = (ThemeListAdapter) pageView.recyclerView.getInnerAdapter();

                // Pages created while not current have no adapter yet; it is made here with the
                // same listeners as in instantiateItem.
                if (adapter == null)
                {
                    adapter = new ThemeListAdapter(getContext());
                    pageView.recyclerView.setAdapter(adapter);
                    pageView.recyclerView.setRefreshCB(refreshListener);
                    adapter.setOnItemClickListener(itemClickListener);

                    adapter.setItems(pageItems.get(position).items);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    adapter.setItems(pageItems.get(position).items);
                    adapter.notifyDataSetChanged();

                    // The loading mode is worked out again only for page 0 with an existing
                    // adapter, by the same rules as instantiateItem.
                    if (position == 0)
                    {
                        if (requesting)
                        {
                            if (pageItems.get(position).items == null || pageItems.get(position).items.size() <= 0)
                            {
                                pageView.setLoadingMode(1);
                            }
                        }
                        else
                        {
                            if (pageItems.get(position).items == null || pageItems.get(position).items.size() <= 0)
                            {
                                pageView.setLoadingMode(2);
                            }
                            else
                            {
                                pageView.setLoadingMode(0);
                            }
                        }
                    }
                }

                // The index moves only when the selected page's view was found among the pager's
                // children.
                currentPageIndex = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    /**
     * Copies the new filter version into the old slot and saves it. After that,
     * updateNewFilterRedDot finds them equal and keeps the dot hidden. Types other than FILTER
     * change nothing.
     */
    private void markVersionRead(int position, ResType type)
    {
        if (null != type && type == ResType.FILTER)
        {
            filterTitle.setTextColor(ThemeColors.getBlackColor());
            redDot.setVisibility(View.GONE);
            String version = PrefsStore.getString(getContext(), "new_store_filter_version");
            PrefsStore.putString(getContext(), "old_store_filter_version", version);
            PrefsStore.getInstance().save(getContext());
        }
    }

    /**
     * Keeps at most one detail page. An existing one is removed and paused first, and the new one
     * is entered before it is added on top of the list.
     */
    private void showIntroPage(HashMap<String, Object> params)
    {
        if (introPage != null)
        {
            removeView(introPage);
            introPage.onPagePause();
            introPage = null;
        }

        introPage = new ThemeIntroPage(getContext(), introCallback);
        introPage.onEnter(params);
        addView(introPage);
    }

    /**
     * Edge-swipe state set on touch down and read on touch up by dispatchTouchEvent.
     */
    private boolean edgeSwipeActive = false;
    private float touchStartX = 0f;

    /**
     * A touch that starts in the left tenth of the screen on page 0 and lifts more than a tenth of
     * the width further right goes back. With no detail page open, 1080 px gives 108, so a touch
     * from x 50 lifted at 200 travels 150 and goes back. The event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (currentPageIndex == 0)
                {
                    if (ev.getX() <= (DisplayUtils.getScreenWidth() / 10))
                    {
                        edgeSwipeActive = true;
                        touchStartX = ev.getX();
                    }
                    else
                    {
                        edgeSwipeActive = false;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                final float curX = ev.getX();
                if (edgeSwipeActive && ((curX - touchStartX) > (DisplayUtils.getScreenWidth() / 10)) && introPage == null)
                {
                    onBack();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads the resource type from key_res_type; a missing or non-ResType value becomes null and
     * builds no pages. Pages are built before the pager is notified and set to page 0.
     */
    @Override
    public void onEnter(HashMap<String, Object> params)
    {
        ResType fromType = null;

        if (params != null)
        {
            Object tmpObj = params.get("key_res_type");
            if (tmpObj != null && tmpObj instanceof ResType)
                fromType = (ResType) tmpObj;
        }

        currentPageIndex = 0;
        initPages(fromType);
        // Entering with FILTER marks the current filter version as seen at once.
        markVersionRead(currentPageIndex, fromType);

        if (pagerAdapter != null)
        {
            pagerAdapter.notifyDataSetChanged();
        }
        pager.setCurrentItem(currentPageIndex);
    }

    /**
     * An open detail page handles back itself. Otherwise the shop site is started with the current
     * refresh flag.
     */
    @Override
    public void onBack()
    {
        if (introPage != null)
            introPage.onBack();
        else
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put("need_refresh", needRefresh);
            shopSite.start(getContext(), params);
        }
    }

    /**
     * Notify 73 takes need_refresh from the params. When it is true, the last tapped row on the
     * current page is redrawn.
     */
    @Override
    public void onNotify(int notifyID, HashMap<String, Object> params)
    {
        super.onNotify(notifyID, params);
        if (notifyID == 73)
        {
            if (params != null && params.containsKey("need_refresh"))
            {
                needRefresh = (boolean) params.get("need_refresh");
                if (needRefresh)
                {
                    View cView = getPageView(currentPageIndex);
                    if (cView != null)
                    {
                        ThemeListAdapter adapter = (ThemeListAdapter) ((ThemePageView) cView).recyclerView.getInnerAdapter();
                        if (adapter != null)
                            adapter.notifyItemChanged(selectedItemPos);
                    }
                }
            }
        }
    }

    /**
     * Finds a page view by scanning the pager's children for a matching position tag. It returns
     * null when the page is not attached or its tag was cleared on destroy.
     */
    public View getPageView(int pageIndex)
    {
        if (null != pager)
        {
            int count = pager.getChildCount();
            for (int i = 0; i < count; i++)
            {
                View v = pager.getChildAt(i);
                if (v.getTag() != null && (int) v.getTag() == pageIndex)
                {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    public void onPageDestroy()
    {
        super.onPageDestroy();
    }

    @Override
    public void onPageResume()
    {
        super.onPageResume();
    }

    /**
     * Unregisters the download listener, drops the request and refresh callbacks, releases every
     * page adapter, then detaches and clears the pager and its data. The page cannot be shown
     * again after this.
     */
    @Override
    public void onPagePause()
    {
        removeDownloadListener();

        if (resDetailListener != null)
            resDetailListener = null;

        if (refreshListener != null)
            refreshListener = null;

        if (pager != null)
        {
            int size = pager.getChildCount();
            for (int i = 0; i < size; i++)
            {
                // Every child of the pager is cast to ThemePageView.
                ThemePageView view = (ThemePageView) pager.getChildAt(i);
                ThemeListAdapter adapter = (ThemeListAdapter) view.recyclerView.getInnerAdapter();
                if (adapter != null)
                {
                    // The click listener is removed before release so a released adapter cannot
                    // open a detail page.
                    adapter.setOnItemClickListener(null);
                    adapter.release();
                    adapter.notifyDataSetChanged();
                }
            }

            pager.setAdapter(null);
            pager.removeOnPageChangeListener(pageChangeListener);
            pager.removeAllViews();
            pager = null;
            pageChangeListener = null;
            pagerAdapter = null;
        }

        if (pageItems != null)
        {
            pageItems.clear();
            pageItems = null;
        }

        removeAllViews();
        clearFocus();

        super.onPagePause();
    }

    /**
     * An open detail page sees the result first; the return value still comes from the base class.
     */
    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent intent)
    {
        if (introPage != null)
        {
            introPage.onPageResult(requestCode, resultCode, intent);
        }
        return super.onPageResult(requestCode, resultCode, intent);
    }

    /**
     * 根据用户模式获取对应的素材接口类型
     */
    private int getResourceReqPageType(){
        // Female user mode asks for list type 1; every other mode asks for 7.
        if (SettingStorage.getAppUserMode() == AppUserMode.female)
            return 1;
        else
            return 7;
    }
}
