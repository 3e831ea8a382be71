/*
 * Shows a paged list of activity entries kept in a local album database and refreshed from the
 * network. onEnter first fills the list from the database, then requests page 1 with pendingReload
 * set, so the first non-empty response replaces the stored rows and the list is rebuilt from the
 * database. Pull-to-refresh and load-more go through refreshListener to loadFirstPage or
 * loadNextPage. Every response lands in dataCallback, which clears the RecylerViewV2 refresh and
 * loading flags, adjusts pageIndex, and either rebuilds from the database or appends. Tapping an
 * item records its position so onNotify can swap in an updated entry returned by the detail page.
 */
package com.elnenor.specialActivity.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.album.tool.AlbumDBManager;
import com.elnenor.camera21.R;
import com.elnenor.camera21.widget.TitleBar;
import com.elnenor.content.widget.ErrorPageView;
import com.elnenor.content.widget.RecylerViewV2;
import com.elnenor.content.widget.ScrollTitleBar;
import com.elnenor.framework.MyApplication;
import com.elnenor.home.adapter.ActivitySetAdapter;
import com.elnenor.theme.ThemeColors;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.setting.listener.RecyclerItemListener;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;
import com.elnenor.specialActivity.bean.SpecialListInfo;
import com.elnenor.specialActivity.site.ActivitySetPageSite;
import com.elnenor.specialActivity.net.SpecialReq;
import com.elnenor.specialActivity.net.ActivityCallback;
import com.elnenor.specialActivity.net.SpecialMgr;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.ToastUtils;
import com.baidu.mobstat.StatService;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 构图线活动集合页
 */
public class ActivitySetPage extends SlideClosePage implements RecyclerItemListener {
    /**
     * Navigates back and opens topic details; the site passed to the constructor must be a
     * ActivitySetPageSite or the constructor's cast throws.
     */
    private ActivitySetPageSite navigator;

    private RecylerViewV2 recyclerView;
    private ActivitySetAdapter adapter;
    private ErrorPageView errorPage;

    /**
     * Handed to every fetchSpecialList call; the no-argument constructor binds it to the looper of
     * the thread that builds the page.
     */
    private Handler handler = new Handler();
    /**
     * The adapter receives this same list instance in buildLayout, so it is only changed in place
     * (clear, addAll, set) and each change is followed by a notify call.
     */
    private List<ActivitySetInfoBeen> activities = new ArrayList<>();
    /**
     * One-based page number sent with each request; page size is fixed at 10. Refreshes reset it
     * to 1, loadNextPage increments it, and a load-more without network decrements it again.
     */
    private int pageIndex = 1;
    /**
     * Set by onEnter and cleared by the first successful response with a non-empty result list,
     * which is then handled as a full replacement of the stored rows.
     */
    private boolean pendingReload = false;

    public ActivitySetPage(Context context, BaseSite site) {
        super(context, site);
        navigator = (ActivitySetPageSite) site;
        // These page-start statistics are paired with the page-end calls in onPageClose.
        StatService.onPageStart(MyApplication.getInstance(), getResources().getResourceEntryName(R.integer.活动集合页));
        MyBeautyStat.onPageStart(R.string.主页_构图线挑战_主页面);
        buildLayout();
    }

    @Override
    public void onEnter(HashMap<String, Object> params) {
        // Cached rows are shown at once, or the empty state if there are none. pendingReload is
        // set before the request goes out, so its response is handled as the initial sync.
        reloadFromAlbum();
        pendingReload = true;
        loadFirstPage();
    }

    @Override
    protected void onSlideClosed() {
        // Closing by drag goes through exitPage, so it records the same exit click as the back
        // button.
        exitPage();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void buildLayout() {
        // 根布局
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout rootView = new RelativeLayout(getContext());
        // On notched screens, top padding equal to the status bar height keeps the title bar below
        // the notch.
        if (ShareData.m_HasNotch) {
            rootView.setPadding(0, ShareData.GetStatusBarHeight2((Activity) getContext()), 0, 0);
        }
        // A clickable root consumes touches on empty areas, so they do not reach views underneath
        // the page.
        rootView.setClickable(true);
        rootView.setBackgroundColor(ThemeColors.getBackgroundColor());
        this.addView(rootView, rootParams);

        // 标题栏
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.scale(132));
        TitleBar titleBar = new TitleBar(getContext());
        titleBar.setId(R.id.title_bar);
        titleBar.findViewById(R.id.ic_return).setOnTouchListener(clickListener);
        rootView.addView(titleBar, titleParams);

        // 活动列表
        RelativeLayout.LayoutParams recyParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Depends on the id set on the title bar above; without that id the list would not be
        // placed below it.
        recyParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView = new RecylerViewV2(getContext());
        recyclerView.getRecylerView().setFooterViewHint("正在加载", "没有更多了", getResources().getString(R.string.no_Internet));
        recyclerView.setRefreshCB(refreshListener);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ActivitySetAdapter(getContext(), activities);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        ScrollTitleBar scrollTitleBar = new ScrollTitleBar(getContext());
        scrollTitleBar.setTitleText(getContext().getString(R.string.lineChallenge));
        // The scroll title bar is added as the list header, so it scrolls with the rows instead of
        // staying fixed.
        recyclerView.setHeadView(scrollTitleBar);

        rootView.addView(recyclerView, recyParams);

        // 错误页
        RelativeLayout.LayoutParams errParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorPage = new ErrorPageView(getContext());
        // Hidden at first; only showErrorState changes its visibility.
        errorPage.setVisibility(GONE);
        errorPage.getReloadText().setOnTouchListener(clickListener);
        rootView.addView(errorPage, errParams);

    }

    /**
     * Resets to page 1 and requests 10 entries using the stored user id and access token.
     */
    private void loadFirstPage() {
        pageIndex = 1;
        SpecialMgr.fetchSpecialList(getContext(),
                handler,
                NoticeSettings.getInstance(getContext()).getUserId(true),
                NoticeSettings.getInstance(getContext()).getAccessToken(true),
                pageIndex,
                10,
                dataCallback);
    }

    /**
     * The increment happens before the request. onNoNetwork undoes it, while onError and onFailure
     * leave it advanced and mark the footer as having no more items.
     */
    private void loadNextPage() {
        pageIndex++;
        SpecialMgr.fetchSpecialList(getContext(),
                handler,
                NoticeSettings.getInstance(getContext()).getUserId(true),
                NoticeSettings.getInstance(getContext()).getAccessToken(true),
                pageIndex,
                10,
                dataCallback);
    }

    private ActivityCallback<SpecialListInfo> dataCallback = new ActivityCallback<SpecialListInfo>() {
        @Override
        public void onNoNetwork() {
            // Example: page 2 is loaded and loadMore raises pageIndex to 3. With no network it
            // drops back to 2, so the next loadMore asks for page 3 again.
            if (recyclerView.isRefreshing()) {
                recyclerView.finishRefresh(10);
                pageIndex = 1;
                recyclerView.setRefreshIng(false);
            }
            if (recyclerView.isLoading()) {
                recyclerView.finishRefresh(10);
                pageIndex--;
                recyclerView.setLoading(false);
            }
            // With nothing to show, the error view appears with its error graphic (second argument
            // false). If rows are already listed and the error view is hidden, only a
            // network-error message is shown.
            if (activities.size() == 0) {
                showErrorState(true, false);
            }
            if (activities.size() != 0 && !isErrorVisible()) {
                AccountUtils.showNetworkError(getContext());
            }
        }

        @Override
        public void onSuccess(SpecialListInfo data) {
            // A null response or null DataBean changes nothing, including the refresh and loading
            // indicators.
            if (data != null) {
                SpecialListInfo.DataBean bean = data.getData();
                if (bean != null) {
                    // Any usable response hides the error view and turns pull-to-refresh back on,
                    // which reloadFromAlbum disables when the database is empty.
                    if (isErrorVisible()) {
                        showErrorState(false, false);
                        recyclerView.getRecylerView().setPullRefreshEnabled(true);
                    }
                    List<SpecialListInfo.DataBean.SpecialBean> beans = bean.getResult();
                    if (beans != null && beans.size() > 0) {
                        List<ActivitySetInfoBeen> activitySetInfoBeens = new ArrayList<>();
                        for (SpecialListInfo.DataBean.SpecialBean specialBean : beans) {
                            // Entries the converter returns as null are dropped; an all-null page
                            // still counts as non-empty here.
                            ActivitySetInfoBeen infoBeen = SpecialReq.SpecialBeenToActivityBeen(specialBean);
                            if (infoBeen != null) {
                                activitySetInfoBeens.add(infoBeen);
                            }
                        }
                        // The first response after onEnter replaces the stored rows only if at
                        // least one entry converted. The list is then rebuilt from the database,
                        // and the early return skips the refresh and load-more handling below.
                        if (pendingReload) {
                            pendingReload = false;
                            if (activitySetInfoBeens.size() > 0) {
                                AlbumDBManager.deleteAllActivitySetInfo(getContext());
                                AlbumDBManager.updateOrInsert(getContext(), activitySetInfoBeens);
                            }
                            if (recyclerView != null && recyclerView.isRefreshing()) {
                                recyclerView.finishRefresh(10);
                                pageIndex = 1;
                                recyclerView.setRefreshIng(false);
                            }
                            if (recyclerView != null && recyclerView.isLoading()) {
                                recyclerView.finishRefresh(10);
                                recyclerView.setLoading(false);
                            }
                            reloadFromAlbum();
                            return;
                        }
                        // For later responses, a refresh deletes the stored rows before inserting
                        // (when any entry converted) and resets the page, while a load-more keeps
                        // them.
                        boolean isRefresh = false;
                        boolean isLoadMore = false;
                        if (recyclerView.isRefreshing()) {
                            if (activitySetInfoBeens.size() > 0) {
                                AlbumDBManager.deleteAllActivitySetInfo(getContext());
                            }
                            recyclerView.finishRefresh(10);
                            pageIndex = 1;
                            recyclerView.setRefreshIng(false);
                            isRefresh = true;
                        }
                        if (recyclerView.isLoading()) {
                            recyclerView.finishRefresh(10);
                            recyclerView.setLoading(false);
                            isLoadMore = true;
                        }
                        if (activitySetInfoBeens.size() > 0) {
                            AlbumDBManager.updateOrInsert(getContext(), activitySetInfoBeens);
                            // A refresh, or a response that is neither a refresh nor a load-more
                            // (for example from the reload button), rebuilds from the database. A
                            // load-more appends directly: 10 rows plus a page of 10 gives 20, and
                            // the same 10 are also written to the database.
                            if (isRefresh || !isLoadMore) {
                                reloadFromAlbum();
                            } else if (isLoadMore) {
                                activities.addAll(activitySetInfoBeens);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // An empty result list leaves pendingReload set. On refresh, stored rows
                        // are cleared and the list is rebuilt, showing the empty state with
                        // pull-to-refresh off, and a message is shown. On load-more, the footer is
                        // marked as having no more items.
                        if (recyclerView.isRefreshing()) {
                            AlbumDBManager.deleteAllActivitySetInfo(getContext());
                            recyclerView.finishRefresh(10);
                            pageIndex = 1;
                            recyclerView.setRefreshIng(false);
                            reloadFromAlbum();
                            ToastUtils.show(getContext(), getContext().getString(R.string.has_not_pick_activity));
                        }
                        if (recyclerView.isLoading()) {
                            recyclerView.finishRefresh(10);
                            recyclerView.getRecylerView().setNoMore(true);
                            recyclerView.setLoading(false);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // Server errors end the indicators without a message; onFailure adds a failure message
            // first.
            stopLoading();
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onFailure() {
            ToastUtils.show(getContext(), getContext().getString(R.string.requet_fail));
            stopLoading();
        }

        // Shared by onError and onFailure. It ends whichever indicator is active, and a failed
        // load-more marks the footer as having no more items.
        private void stopLoading() {
            if (recyclerView != null) {
                if (recyclerView.isRefreshing()) {
                    pageIndex = 1;
                    recyclerView.finishRefresh(10);
                    recyclerView.setRefreshIng(false);
                }
                if (recyclerView.isLoading()) {
                    recyclerView.finishRefresh(10);
                    recyclerView.getRecylerView().setNoMore(true);
                    recyclerView.setLoading(false);
                }
            }
            // After the reload button put the error view into its loading form, this switches it
            // back to showing the error graphic.
            if (isErrorVisible()) {
                showErrorState(true, false);
            }
        }
    };

    private boolean isErrorVisible() {
        return errorPage != null && errorPage.getVisibility() == VISIBLE;
    }

    /**
     * The second argument picks the form of the view: true shows the loading state and hides the
     * error graphic, false does the reverse. The first argument sets the view's visibility.
     */
    private void showErrorState(boolean show, boolean isNetWorkError) {
        if (errorPage != null) {
            errorPage.setLoading(isNetWorkError);
            if (isNetWorkError) {
                errorPage.getErrorView().setVisibility(GONE);
            } else {
                errorPage.getErrorView().setVisibility(VISIBLE);
            }
            errorPage.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private RecylerViewV2.RefreshCallback refreshListener = new RecylerViewV2.RefreshCallback() {
        @Override
        public void refresh() {
            loadFirstPage();
        }

        @Override
        public void loadMore() {
            loadNextPage();
        }
    };

    private AnimationClickListener clickListener = new AnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            if (v.getId() == R.id.ic_return) {
                exitPage();
            }
            // Swaps the error graphic for the loading state and refetches page 1. pendingReload is
            // not set here, so a success goes through the ordinary branch and rebuilds from the
            // database.
            if (v == errorPage.getReloadText()) {
                errorPage.getErrorView().setVisibility(GONE);
                errorPage.setLoading(true);
                loadFirstPage();
            }
        }
    };

    /**
     * The database is the source for the list. When it is empty, the error view shows in its
     * loading form and pull-to-refresh stays off until a successful response turns it back on.
     */
    private void reloadFromAlbum() {
        activities.clear();
        activities.addAll(AlbumDBManager.getActivitySetList(getContext()));
        if (activities.size() == 0) {
            showErrorState(true, true);
            recyclerView.getRecylerView().setPullRefreshEnabled(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Index of the last tapped item, set by onItemClick and read by onNotify; it is 0 until the
     * first tap.
     */
    private int currentPosition;

    @Override
    public void onNotify(int type, HashMap<String, Object> params) {
        super.onNotify(type, params);
        // Replaces the entry at the last tapped index with the bean returned under the same key
        // that onItemClick sends. The bounds check covers a list that shrank after the tap, and
        // the index is converted to the wrapping adapter's position before notifying.
        if (params != null && params.containsKey("key_topic_been")) {
            ActivitySetInfoBeen bean = (ActivitySetInfoBeen) params.get("key_topic_been");
            if (activities.size() > 0 && currentPosition >= 0 && currentPosition < activities.size()) {
                activities.set(currentPosition, bean);
                LRecyclerViewAdapter lRecyclerViewAdapter = recyclerView.getLRecyclerViewAdapter();
                if (lRecyclerViewAdapter != null) {
                    lRecyclerViewAdapter.notifyItemChanged(lRecyclerViewAdapter.getAdapterPosition(false, currentPosition));
                }
            }
        }
    }

    @Override
    public void onBack() {
        exitPage();
    }

    @Override
    public int getSlideDragWidth() {
        // Dragging past three fifths of the width closes the page; for example, 1080 * 3 / 5 = 648
        // px.
        return getWidth() * 3 / 5;
    }

    /**
     * Common exit for back, the return icon and slide-to-close: it records the exit click, then
     * asks the navigator to go back.
     */
    private void exitPage() {
        MyBeautyStat.onClick(R.string.构图挑战页_构图挑战_退出构图挑战页);
        navigator.onBack(getContext(), null);
    }

    @Override
    public void onPageClose() {
        super.onPageClose();
        StatService.onPageEnd(MyApplication.getInstance(), getResources().getResourceEntryName(R.integer.活动集合页));
        MyBeautyStat.onPageEnd(R.string.主页_构图线挑战_主页面);
    }

    @Override
    public void onItemClick(View view, int position, RecyclerView.ViewHolder viewHolder) {
        // Ignores positions outside the list. The tapped index is stored so that onNotify can
        // later replace this entry.
        if (position >= 0 && position <= activities.size() - 1) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动集合页_活动入口)), getResources().getResourceEntryName(R.integer.活动集合页_活动入口));
            MyBeautyStat.onClick(R.string.构图挑战页_构图挑战_打开构图挑战详情);
            currentPosition = position;
            ActivitySetInfoBeen bean = activities.get(position);
            HashMap<String, Object> params = new HashMap<>();
            params.put("key_topic_been", bean);
            navigator.toMaleSolicitationOrderPage(getContext(), params);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }


}
