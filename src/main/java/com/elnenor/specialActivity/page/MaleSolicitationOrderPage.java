/*
 * Shows one activity's detail page. The top is a header built from the activity's HTML content,
 * cover and counters. Below it is a staggered grid of submitted works, plus a bottom button and
 * two share panels. onEnter reads the topic and entry flags and initViews builds the views; 200 ms
 * later refreshHeader shows cached rows through refreshUI and cacheCallback, then
 * SpecialReqRefresh asks the server for page 1. A successful refresh is written to SpecialMgr's
 * cache and read back through that same cache path, while load-more pages are appended by
 * reLoadData with pageIndex counting pages. The shared refreshing and loadingMore flags keep one
 * request of each kind in flight and decide how each response is applied.
 */
package com.elnenor.specialActivity.page;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.AnimationDialog;
import cn.garmevio.tianutils.AnimationView;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.album.tool.AlbumDBManager;
import com.elnenor.album.ui.SquareLoadingView;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.BottomButtonView;
import com.elnenor.content.widget.ReflashView;
import com.elnenor.content.widget.ShareView;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.setting.SettingInfoMgr;
import com.elnenor.share.ShareTools;
import com.elnenor.specialActivity.adapter.MaleSolicitationOrderPageAdapter;
import com.elnenor.specialActivity.site.MaleSolicitationOrderPageSite;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.specialActivity.net.SpecialMgr;
import com.elnenor.specialActivity.net.ReqListener;
import com.elnenor.specialActivity.net.SpecialReq;
import com.elnenor.specialActivity.utils.QrcodeBitmapUtil;
import com.elnenor.specialActivity.weight.ChallengeDialog;
import com.elnenor.specialActivity.weight.ActivityHeadView;
import com.elnenor.specialActivity.weight.ActivityItemView;
import com.elnenor.specialActivity.weight.ActivityLoadingFooter;
import com.elnenor.specialActivity.weight.HtmlUtils;
import com.elnenor.specialActivity.weight.RecyclerViewItemDecoration;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimaUtils;
import com.elnenor.utils.ImageLoadUtils;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.SkinColorUtils;
import com.elnenor.utils.AnimationClickAdapter;
import com.elnenor.utils.ScreenUtils;
import com.elnenor.utils.ToastUtils;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动详情页
 */
public class MaleSolicitationOrderPage extends SlideClosePage implements MaleSolicitationOrderPageAdapter.ItemActionListener {

    /**
     * Pull-to-refresh list. Its adapter is wrapperAdapter, which puts headView before the rows, so
     * a row's adapter position is not its articleList index and is converted with
     * getAdapterPosition(false, index).
     */
    private LRecyclerView recyclerView;
    /**
     * Span count is 2 for the double-column layout and 1 for single-column.
     * findLastCompletelyVisibleItemPositions returns one entry per span, and the scroll listener
     * and showInternetDlg use that array length to tell the two layouts apart.
     */
    private StaggeredGridLayoutManager gridLayoutManager;
    private MaleSolicitationOrderPageAdapter pageAdapter;
    private LRecyclerViewAdapter wrapperAdapter;
    /**
     * Placeholder block that refreshActivityInfo adds inside headView when the activity has no
     * works. It is null whenever it is not attached, so at most one is ever added.
     */
    private LinearLayout emptyLayout;
    private ActivityHeadView headView;
    private ActivityLoadingFooter loadMoreFooter;
    private ImageView backButton, shareButton;
    private BottomButtonView bottomButton;
    private ProgressDialog progressDialog;
    /**
     * Activity summary taken from the entry map, from the album database or from the first detail
     * response. Like, delete and onNotify edit its like and article counters locally, and onBack
     * writes it to the database and hands it to the previous page.
     */
    private ActivitySetInfoBeen activityInfo;
    /**
     * Latest server detail of the activity. It is null until the first cache or network result;
     * while it is null, joining, challenging and activity sharing do nothing or only show a toast.
     */
    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean;
    private ManDialog networkDialog, deleteDialog, loginDialog;
    private ShareView shareView;
    private SharePage sharePage;
    private ShareTools shareTools;
    public static HashMap<String, Object> mParams = new HashMap<>();
    /**
     * Shared by all instances. Nonzero makes initViews start on the newest tab and makes scrolling
     * hide the like tip; zero starts on the hottest tab and hides the share tip. onBack sets it to
     * 2 when the page was opened from the web.
     */
    public static int mode;
    /**
     * Row index read by the delete dialog's confirm handler. That handler is created once with the
     * dialog and reused, so the index has to live in a field rather than be captured.
     */
    private int deletePosition;
    /**
     * Row whose share button opened sharePage; its nickname goes into the share image when the
     * image is first built.
     */
    private int clickedPosition;
    /**
     * articleList size after the last refreshData or reLoadData, passed to refreshComplete
     * whenever a refresh or load-more ends, including early exits.
     */
    private int itemCount;
    /**
     * Times of the last two taps on the top strip, compared for the 300 ms double tap.
     */
    private long previousClickTime;
    private long lastClickTime;
    /**
     * Frames of the like animation used in single-column mode; the list is rebuilt on each
     * initViews.
     */
    public static ArrayList<AnimationDialog.AnimFrameData> addLikedatas;
    /**
     * Frames of the like animation used in double-column mode.
     */
    private ArrayList<AnimationDialog.AnimFrameData> doubleLikeFrames;
    /**
     * Avatar and cover of the clicked work, used for the work share image, and the activity cover,
     * used for activity-level sharing. Glide fills each one asynchronously, so each stays at its
     * earlier value until its load finishes.
     */
    private Bitmap avatarBitmap, coverBitmap, shareBitmap;
    /**
     * Path of the generated work share image. It is built on the first share-target tap, and
     * onBack clears it when sharePage closes so that the next opening builds it for the newly
     * clicked work.
     */
    private String qrCodePath;
    /**
     * Join or challenge dialog. Every dialog listener outcome sets it back to null, so the next
     * tap creates a fresh dialog.
     */
    private ChallengeDialog actionDialog;
    /**
     * Topic id from the entry map. When it is not empty it takes precedence over activityInfo's id
     * in every request and cache key.
     */
    private String topicId;
    private final MaleSolicitationOrderPageSite baseSite;

    /**
     * True from the start of a page-1 request until its response is handled. It blocks overlapping
     * pulls and tab switches, and it tells requestCallback to cache the response instead of
     * appending it.
     */
    private boolean refreshing;
    /**
     * True while a next-page request is in flight. requestCallback appends only when it is set,
     * and the scroll trigger checks it so that one scroll does not fire several requests.
     */
    private boolean loadingMore;
    /**
     * Main-thread handler given to the request and image helpers for their callbacks, and used for
     * the delayed touch re-enable.
     */
    private Handler handler = new Handler();
    /**
     * Rows shown by pageAdapter. It is cleared and refilled from cache on refresh, appended on
     * load-more, and edited in place by like, delete and onNotify.
     */
    ArrayList<SpecialDetailBean.DataBean.ResultBean.ArticleListBean> articleList = new ArrayList<>();
    /**
     * Last page requested. It is 1 after a refresh and is incremented just before each load-more
     * request.
     */
    int pageIndex = 1;
    /**
     * Map handed to the site when the join or challenge dialog leads to camera or album. It is
     * cleared and refilled just before each dialog opens.
     */
    private HashMap<String, Object> dialogParams = new HashMap<>();
    /**
     * While true, onInterceptTouchEvent takes every touch from the children. It is set from the
     * first attach of shareView until its open animation ends, and while a delete request runs.
     */
    private boolean interceptTouch;
    /**
     * Set from the entry map. When true, onBack sets the static mode to 2.
     */
    private Boolean fromWebOpenApp = false;
    /**
     * Set while the challenge images are being preloaded, so that further challenge taps are
     * ignored. It is cleared when loading completes or fails.
     */
    private boolean pking = false;
    /**
     * When true, onBack passes "from_preview_page" back to the previous page.
     */
    private boolean fromPreviewPage = false;

    /**
     * Pull-to-refresh handler, ignored while a refresh runs. When offline, the pull indicator
     * closes at once and pageIndex resets to 1. When online, refreshing is set before the request,
     * so a second pull or a tab switch during it is ignored.
     */
    OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!refreshing) {
                if (showInternetDlg()) {
                    recyclerView.refreshComplete(itemCount);
                    pageIndex = 1;
                    refreshing = false;
                    return;
                }
                refreshing = true;
                SpecialReqRefresh();
            }
        }
    };
    /**
     * Next-page handler, called both by the list footer and by the scroll listener's early
     * trigger.
     */
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!loadingMore) {
                // The flag is set before the network check. That way showInternetDlg sees a
                // load-more in progress and shows its dialog only when the list is near its end.
                loadingMore = true;
                if (showInternetDlg()) {
                    recyclerView.refreshComplete(itemCount);
                    loadingMore = false;
                    return;
                }
                // With no rows there is no page to follow, so the footer is closed and the flag
                // released without a request.
                if (articleList.size() != 0) {
                    loadMoreData();
                } else {
                    loadMoreFooter.onComplete();
                    loadingMore = false;
                }
            }
        }
    };

    /**
     * Shared by page-1 requests, load-more requests and the like and unlike requests from
     * onGoodClick. Every outcome re-enables the touch listener after 250 ms. onSuccess returns
     * after that step for any result that is not a SpecialDetailBean, so only detail results
     * change the page.
     */
    ReqListener<Object> requestCallback = new ReqListener<Object>() {
        @Override
        public void onSuccess(Object data) {
            setTouchListenerEnable(true);
            recyclerView.setPullRefreshEnabled(true);
            if (data == null || !(data instanceof SpecialDetailBean)) {
                return;
            }
            // A visible error view in the header means an earlier load failed; any detail result
            // hides it.
            if (headView.getErrorView().getVisibility() != View.GONE) {
                headView.getErrorView().setLoading(false);
                headView.getErrorView().setVisibility(View.GONE);
            }
            // A refresh response is not shown directly. It is stored in SpecialMgr's cache under
            // the user id, topic id and tab, and refreshUI reads it back, so cacheCallback clears
            // and rebuilds articleList. A guest is keyed with a null user id.
            if (refreshing) {
                recyclerView.refreshComplete(itemCount);
                String userId = null;
                if (AccountUtils.isUserLogin(getContext())) {
                    String[] userInfo = AccountUtils.getLoginInfo(getContext());
                    if (userInfo != null) {
                        userId = userInfo[0];
                    }
                }
                SpecialDetailBean temp = (SpecialDetailBean) data;
                String topicId = null;
                if (temp.getData() != null && temp.getData().getResult() != null && temp.getData().getResult().getDetail() != null) {
                    topicId = temp.getData().getResult().getDetail().getTopicId();
                }
                // getType returns 1 for the newest tab and 2 for the hottest. The response is
                // therefore cached under the tab selected when it arrives, and each call also
                // records a statistics event.
                switch (getType()) {
                    case 1:
                        SpecialMgr.cacheSpecialDetail(temp, userId, topicId, SpecialMgr.ActivityType.ACTIVITY_TYPE_NEW);
                        refreshUI(SpecialMgr.ActivityType.ACTIVITY_TYPE_NEW);
                        break;
                    case 2:
                        SpecialMgr.cacheSpecialDetail(temp, userId, topicId, SpecialMgr.ActivityType.ACTIVITY_TYPE_HOT);
                        refreshUI(SpecialMgr.ActivityType.ACTIVITY_TYPE_HOT);
                        break;
                }
                pageIndex = 1;
                refreshing = false;
            }
            // When the page was entered without a summary, one is built from the first detail.
            // Empty like and article counts become 0, and a missing status becomes code 4 with its
            // own text. Long.parseLong throws NumberFormatException on a count that is not
            // decimal.
            if (activityInfo == null) {
                SpecialDetailBean.DataBean temp = ((SpecialDetailBean) data).getData();
                if (temp != null && temp.getResult() != null && temp.getResult().getDetail() != null) {
                    SpecialDetailBean.DataBean.ResultBean.DetailBean detail = temp.getResult().getDetail();
                    ActivitySetInfoBeen bean = new ActivitySetInfoBeen();
                    bean.setTopic_id(detail.getTopicId());
                    bean.setTitle(detail.getTitle());
                    bean.setCover_img_url(detail.getCoverImgUrl());
                    bean.setLike_num(TextUtils.isEmpty(detail.getLikeNum()) ? 0 : Long.parseLong(detail.getLikeNum()));
                    bean.setArticle_num(TextUtils.isEmpty(detail.getArticleNum()) ? 0 : Long.parseLong(detail.getArticleNum()));
                    bean.setUser_id(detail.getUserInfo() != null ? detail.getUserInfo().getUserId() : null);
                    bean.setNickname(detail.getUserInfo() != null ? detail.getUserInfo().getNickname() : null);
                    bean.setSex(detail.getUserInfo() != null ? detail.getUserInfo().getSex() : null);
                    bean.setAvatar(detail.getUserInfo() != null ? detail.getUserInfo().getAvatar() : null);
                    bean.setContent(detail.getContent());
                    bean.setStatus_code(detail.getStatus() != null ? detail.getStatus().getStatusCode() : 4);
                    bean.setStatus_text(detail.getStatus() != null ? detail.getStatus().getStatusText() : "活动已结束");
                    bean.setTime_range(detail.getTimeRange());
                    bean.setLabel(detail.getLabel());
                    bean.setReadNum(detail.getReadNum());
                    activityInfo = bean;
                }
            }
            // detailBean keeps its previous value when the response has no result. When a result
            // is present it is replaced by the result's detail, even if that detail is null.
            SpecialDetailBean tempBean = (SpecialDetailBean) data;
            detailBean = tempBean.getData() != null && tempBean.getData().getResult() != null
                    ? tempBean.getData().getResult().getDetail()
                    : detailBean;
            if (detailBean != null) {
                // The header renders content, CSS and script joined into one HTML document by
                // HtmlUtils.
                String temp = HtmlUtils.getFullHtmlData(detailBean.getContent(), detailBean.getCss(), detailBean.getJs());
                headView.setContent(temp);
                ImageLoadUtils.loadImageViewLoding(getContext(), detailBean.getCoverImgUrl(), headView.getmCoverImg(), R.drawable.ic_man_empty, R.drawable.ic_man_empty);
                // The cover is also loaded as a bitmap for activity-level sharing; shareBitmap
                // keeps its earlier value until Glide delivers it.
                Glide.with(getContext()).asBitmap().load(detailBean.getCoverImgUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        shareBitmap = resource;
                    }
                });
                // An empty time range hides the time row instead of showing a bare label.
                if (!TextUtils.isEmpty(detailBean.getTimeRange())) {
                    headView.setTime("活动时间：" + detailBean.getTimeRange());
                } else {
                    headView.getTv_Time().setVisibility(View.GONE);
                }
                headView.getRl_selecter().setVisibility(View.VISIBLE);
                // Runs after detailBean is set, because refreshActivityInfo picks the bottom
                // button state from detailBean's status.
                refreshActivityInfo();
                headView.setcommentCount(detailBean.getReadNum());
                if (activityInfo != null) {
                    activityInfo.setReadNum(detailBean.getReadNum());
                }
            }
            // Load-more results are appended. A response without an article list marks the end, so
            // the list stops asking for more pages.
            if (loadingMore) {
                reLoadData((SpecialDetailBean) data);
                recyclerView.refreshComplete(itemCount);
                if (((SpecialDetailBean) data).getData() == null || ((SpecialDetailBean) data).getData().getResult() == null || ((SpecialDetailBean) data).getData().getResult().getArticleList() == null) {
                    recyclerView.setNoMore(true);
                }
                loadingMore = false;
            }
        }

        // Closes whichever indicator is open. A refresh resets to page 1; a failed load-more steps
        // pageIndex back one page, never below 1. For example, a failed request for page 3 leaves
        // pageIndex at 2, so the next load-more asks for page 3 again.
        @Override
        public void onFailure() {
            setTouchListenerEnable(true);
            if (refreshing) {
                recyclerView.refreshComplete(itemCount);
                pageIndex = 1;
                refreshing = false;
            }
            if (loadingMore) {
                recyclerView.refreshComplete(itemCount);
                pageIndex = Math.max(1, pageIndex - 1);
                loadingMore = false;
            }
            // When the header's error view is visible, it switches from loading to the failure
            // text with its reload button. Otherwise pull-to-refresh is re-enabled.
            if (headView.getErrorView().getVisibility() != View.GONE) {
                headView.getErrorView().setLoading(false);
                headView.getErrorView().setmErrorViewText(getResources().getString(R.string.loading_fail));
                headView.getErrorView().getmReloadView().setVisibility(VISIBLE);
                headView.getErrorView().getmErrorView().setVisibility(VISIBLE);
            } else {
                recyclerView.setPullRefreshEnabled(true);
            }
        }

        @Override
        public void onPreRequest() {

        }

        // Handled exactly like onFailure; the error code and message are not used.
        @Override
        public void onException(int i, String s) {
            setTouchListenerEnable(true);
            if (refreshing) {
                recyclerView.refreshComplete(itemCount);
                pageIndex = 1;
                refreshing = false;
            }
            if (loadingMore) {
                recyclerView.refreshComplete(itemCount);
                pageIndex = Math.max(1, pageIndex - 1);
                loadingMore = false;
            }
            if (headView.getErrorView().getVisibility() != View.GONE) {
                headView.getErrorView().setLoading(false);
                headView.getErrorView().setmErrorViewText(getResources().getString(R.string.loading_fail));
                headView.getErrorView().getmReloadView().setVisibility(VISIBLE);
                headView.getErrorView().getmErrorView().setVisibility(VISIBLE);
            } else {
                recyclerView.setPullRefreshEnabled(true);
            }
        }

        // Offline result. If the header error view is showing, it gets the failure text and reload
        // button. Otherwise, when no rows are loaded and this page is on top, the shared network
        // dialog is created once and shown. The refresh and load-more flags are then reset as in
        // onFailure.
        @Override
        public void networkInvalid() {
            setTouchListenerEnable(true);
            if (isErrorShowing()) {
                headView.getErrorView().setLoading(false);
                headView.getErrorView().setmErrorViewText(getResources().getString(R.string.loading_fail));
                showErrorView(true);
                showReloadButton(true);
            } else {
                recyclerView.setPullRefreshEnabled(true);
                if (articleList.size() == 0 && SiteNavigator.GetTopPage(getContext()) instanceof MaleSolicitationOrderPage) {
                    if (networkDialog == null) {
                        networkDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                        networkDialog.setTitleTip("网络不好，请检查你的网络设置");
                    }
                    networkDialog.show();
                }
            }
            if (refreshing) {
                recyclerView.refreshComplete(itemCount);
                pageIndex = 1;
                refreshing = false;
            }
            if (loadingMore) {
                recyclerView.refreshComplete(itemCount);
                pageIndex = Math.max(1, pageIndex - 1);
                loadingMore = false;
            }
        }

        // Only the touch listener is re-enabled here.
        @Override
        public void onExpire() {
            setTouchListenerEnable(true);
        }
    };
    /**
     * Receives rows read from SpecialMgr's cache, both right after entering and after each
     * successful refresh has been cached. It replaces articleList entirely, sets detailBean and
     * the header content, and enables the tab selector and pull-to-refresh only when rows exist. A
     * null or non-detail result only hides the error view.
     */
    SpecialMgr.CacheCallback cacheCallback = new SpecialMgr.CacheCallback() {
        @Override
        public void onSuccess(Object bean) {
            if (headView.getErrorView().getVisibility() != View.GONE) {
                headView.getErrorView().setLoading(false);
                headView.getErrorView().setVisibility(View.GONE);
            }
            if (bean != null && bean instanceof SpecialDetailBean) {
                SpecialDetailBean.DataBean temp = ((SpecialDetailBean) bean).getData();
                SpecialDetailBean.DataBean.ResultBean.DetailBean detail = null;
                if (temp != null && temp.getResult() != null) detail = temp.getResult().getDetail();
                // Cleared first because refreshData only appends.
                articleList.clear();
                refreshData(temp);
                if (detail != null) {
                    detailBean = detail;
                    headView.setContent(HtmlUtils.getFullHtmlData(detailBean.getContent(), detailBean.getCss(), detailBean.getJs()));
                    if (articleList.size() != 0) {
                        headView.getRl_selecter().setVisibility(VISIBLE);
                        recyclerView.setPullRefreshEnabled(true);
                    }
                    refreshActivityInfo();
                }
            }
        }

        @Override
        public void onFailure() {

        }
    };
    /**
     * Also passed as the handler for SpecialMgr's cache load and article removal. Only message 2,
     * sent by the double tap on the top strip, is acted on, and every message is reported as
     * handled.
     */
    private Handler cacheHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Scrolls the list to the top and brings back the back and share buttons that
                    // scrolling down hid, fading them in over 100 ms.
                    recyclerView.smoothScrollToPosition(0);
                    recyclerView.computeScroll();
                    backButton.setVisibility(VISIBLE);
                    shareButton.setVisibility(VISIBLE);
                    AnimaUtils.pageANM(shareButton, 100, 0, 1, 0, 0, null);
                    AnimaUtils.pageANM(backButton, 100, 0, 1, 0, 0, null);
                    buttonsShown = true;
                    break;
            }
            return true;
        }
    });

    /**
     * Handles taps on the back and share buttons, the hottest and newest tabs, the header's reload
     * button and the layout toggle. setTouchEnabled stores the flag in the adapter's ss_uiEnabled
     * field.
     */
    private AnimationClickAdapter touchListener = new AnimationClickAdapter() {
        @Override
        public void setTouchEnabled(boolean ss_uiEnabled) {
            this.ss_uiEnabled = ss_uiEnabled;
        }

        @Override
        public void onAnimationClick(View v) {
            // The share view is attached on first use. Touches are intercepted until its open
            // animation ends, and slide-to-close stays off until the view closes.
            if (v == shareButton) {
                MyBeautyStat.onClickByRes(R.string.构图挑战页_构图挑战详情_分享);
                if(shareView!=null){
                    if (shareView.getParent() == null) {
                        interceptTouch = true;
                        addView(shareView);
                    }
                    shareView.setShown(true);
                    setIsSlideEnable(false);
                }
            } else if (v == backButton) {
                onBack();
            } else if (v == headView.getRl_theHot() && !headView.isHottestSelected()) {
                if (refreshing) return;
                setTouchListenerEnable(false);
                headView.selectHottest();
                refreshing = true;
                refreshUI(SpecialMgr.ActivityType.ACTIVITY_TYPE_HOT);
                SpecialReqRefresh();
            } else if (v == headView.getRl_theLast() && headView.isHottestSelected()) {
                if (refreshing) return;
                setTouchListenerEnable(false);
                headView.selectNewest();
                refreshing = true;
                refreshUI(SpecialMgr.ActivityType.ACTIVITY_TYPE_NEW);
                SpecialReqRefresh();
            }
            // Reload hides the error and reload views, shows loading and asks for page 1 again.
            // SpecialReqRefresh sets refreshing itself, so the response is cached and shown.
            if (v == headView.getErrorView().getmReloadView()) {
                headView.getErrorView().getmErrorView().setVisibility(View.GONE);
                headView.getErrorView().getmReloadView().setVisibility(View.GONE);
                headView.getErrorView().setLoading(true);
                SpecialReqRefresh();
            }
            // The toggle changes the header, the adapter mode and the span count (true means one
            // column). The header's setter stores it in the "layoutmode" tag, which a later
            // refreshData or reLoadData reads.
            if (v == headView.getChangeLayout()) {
                if (!headView.isSingleRowMode()) {
                    headView.setSingleRowMode();
                    pageAdapter.setFullWidth(true);
                    gridLayoutManager.setSpanCount(1);
                    wrapperAdapter.notifyDataSetChanged();
                } else {
                    headView.setDoubleRowMode();
                    pageAdapter.setFullWidth(false);
                    gridLayoutManager.setSpanCount(2);
                    wrapperAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Camera and album both pass dialogParams to the site. Every outcome drops actionDialog so
     * that the next tap builds a new dialog.
     */
    private ChallengeDialog.ChallengeDialogListener dialogListener = new ChallengeDialog.ChallengeDialogListener() {
        @Override
        public void onCameraClick() {
            baseSite.toCamera(getContext(), dialogParams);
            actionDialog = null;
        }

        @Override
        public void onAlbumClick() {
            baseSite.toAlum(getContext(), dialogParams);
            actionDialog = null;
        }

        @Override
        public void onCancel() {
            actionDialog = null;
        }
    };

    /**
     * Gives the bottom button its own pressed look instead of a click listener. Down darkens the
     * background and tints the text and icon with the main color at 40% alpha (255 × 0.4 = 102).
     * Up or outside restores the look and opens the join dialog. Every event is consumed.
     */
    private View.OnTouchListener bottomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (v == bottomButton) {
                        bottomButton.setBackgroundColor(Color.parseColor("#151515"));
                        int pressColor = ColorUtils.setAlphaComponent(MaleSolicitationOrderPage.this.getResources().getColor(R.color.camera_21_main_color), (int) (255 * 0.4f));
                        bottomButton.setTextColor(pressColor);
                        SkinColorUtils.AddSkinColor(getContext(), bottomButton.getIcon(), pressColor);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE: {
                    if (v == bottomButton) {
                        bottomButton.setBackgroundColor(Color.parseColor("#1a1a1a"));
                        bottomButton.setTextColor(getResources().getColor(R.color.camera_21_main_color));
                        SkinColorUtils.ClearSkinColor(getContext(), bottomButton.getIcon());
                        dialogParams.clear();
                        // Without detailBean nothing opens. The join dialog and its statistics are
                        // created only when none exists yet, but the listener is set on every
                        // release.
                        if (detailBean != null) {
                            dialogParams.put(ACTIVITY_DATA, detailBean);
                            if (actionDialog == null) {
                                actionDialog = ChallengeDialog.create((Activity) getContext(), ChallengeDialog.TYPE_JOIN);
                                actionDialog.show();
                                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动主页_立即参与)), MaleSolicitationOrderPage.this.getResources().getResourceEntryName(R.integer.活动主页_立即参与));
                                MyBeautyStat.onClickByRes(R.string.构图挑战页_构图挑战详情_立即参与);
                            }
                            actionDialog.setDlgListener(dialogListener);
                        }
                    }
                    break;
                }
            }
            return true;
        }
    };

    private boolean buttonsShown = true;

    /**
     * Starts load-more before the footer is reached, and hides or shows the floating buttons by
     * scroll direction.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The array has one entry per span, so its length shows the current layout: two for
            // double column, one for single column.
            int[] lastCompletePositions = gridLayoutManager.findLastCompletelyVisibleItemPositions(null);
            int lastVisibleItemPosition = 0;
            if (lastCompletePositions.length == 2) {
                //排列成两列
                lastVisibleItemPosition = Math.max(lastCompletePositions[0], lastCompletePositions[1]);
                // Example: with 24 items in the layout manager and last fully visible positions 19
                // and 21, 24 − 21 = 3 ≤ 4, so a downward scroll starts the next page.
                if (!loadingMore && dy > 0 && (gridLayoutManager.getItemCount() - lastVisibleItemPosition) <= 4) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            } else if (lastCompletePositions.length == 1) {
                //排列成一列
                lastVisibleItemPosition = lastCompletePositions[0];
                // The single-column layout uses a threshold of 3 instead of 4.
                if (!loadingMore && dy > 0 && (gridLayoutManager.getItemCount() - lastVisibleItemPosition) <= 3) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
            // The view at layout position 2 may carry a like tip or a share tip. Scrolling hides
            // the tip for the current mode at once, and hideTips fades the other if it is still
            // visible and records it as seen in TagMgr.
            if (articleList.size() > 0) {
                ActivityItemView itemView = (ActivityItemView) (gridLayoutManager.findViewByPosition(2));
                if (itemView != null) {
                    if (mode != 0) {
                        if (itemView.getTipGood_Rl().getVisibility() == VISIBLE) {
                            itemView.getTipGood_Rl().setVisibility(GONE);
                        }
                    } else {
                        if (itemView.getTipShare_Rl().getVisibility() == VISIBLE) {
                            itemView.getTipShare_Rl().setVisibility(GONE);
                        }
                    }
                    hideTips(itemView);
                }
            }
            //滑动整个RecyclerView距离>阈值,隐藏按钮，反之，出现。
            if (dy > 10) {
                // dy is this scroll step in pixels. A step of 15 hides the buttons and −15 shows
                // them, while steps within ±10 change nothing. buttonsShown keeps each animation
                // from repeating on every step.
                if (buttonsShown) {
                    AnimaUtils.pageANM(backButton, 150, 1, 0, 0, 0, null);
                    AnimaUtils.pageANM(shareButton, 150, 1, 0, 0, 0, null);
                    backButton.setVisibility(GONE);
                    shareButton.setVisibility(GONE);
                    buttonsShown = false;
                }
            } else if (dy < -10) {
                if (!buttonsShown) {
                    backButton.setVisibility(VISIBLE);
                    shareButton.setVisibility(VISIBLE);
                    AnimaUtils.pageANM(shareButton, 100, 0, 1, 0, 0, null);
                    AnimaUtils.pageANM(backButton, 100, 0, 1, 0, 0, null);
                    buttonsShown = true;
                }
            }
        }
    };
    int offset = 0;


    /**
     * site must be a MaleSolicitationOrderPageSite, because the cast throws ClassCastException
     * otherwise and baseSite handles every navigation. Page statistics start here and end in
     * onPageClose.
     */
    public MaleSolicitationOrderPage(Context context, BaseSite site) {
        super(context, site);
        baseSite = (MaleSolicitationOrderPageSite) site;
        setBackgroundColor(Color.BLACK);
        MyBeautyStat.onPageStartByRes(R.string.主页_构图线挑战_构图挑战详情页);
        StatService.onPageStart(getContext(), getResources().getResourceEntryName(R.integer.活动主页));
    }

    @Override
    public void onEnter(HashMap<String, Object> mapData) {
        // Returns at once when rows are already loaded, so entering again keeps the existing views
        // and data.
        if (articleList != null && articleList.size() > 0) {
            return;
        }
        if (mapData != null) {
            if (mapData.containsKey("key_topic_BEEN")) {
                activityInfo = (ActivitySetInfoBeen) mapData.get("key_topic_BEEN");
            }
            if (mapData.containsKey("key_topic_id")) {
                // The topic id may arrive as a String or an Integer. Other types leave topicId
                // unset, and activityInfo's id is used instead.
                Object obj = mapData.get("key_topic_id");
                if (obj != null) {
                    if (obj instanceof String) {
                        topicId = (String) obj;
                    } else if (obj instanceof Integer) {
                        topicId = Integer.toString((Integer) obj);
                    }
                }
            }
            if (mapData.containsKey("key_from_web_open_app")) {
                fromWebOpenApp = (Boolean) mapData.get("key_from_web_open_app");
            }
            if (mapData.containsKey("from_preview_page")) {
                fromPreviewPage = (boolean) mapData.get("from_preview_page");
            }
        }
        // initViews has to run before the delayed header refresh, which needs headView, the list
        // and the bottom button.
        initViews();
        //刷新头部
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHeader();
            }
        }, 200);
    }

    @Override
    protected void onSlideClosed() {
        onBack();
    }

    /**
     * Back closes open share panels first, one per press: the work share page, then the activity
     * share view. Only after that does it leave, writing activityInfo to the album database and
     * passing it back to the previous page.
     */
    @Override
    public void onBack() {
        if (sharePage != null && sharePage.getIsShowing()) {
            sharePage.animatePanel(false);
            // Clearing qrCodePath makes the next work share build a fresh image for whichever work
            // is clicked.
            qrCodePath = null;
            return;
        } else if (shareView.getShown()) {
            shareView.setShown(false);
            return;
        }
        if(fromWebOpenApp){
            mode = 2;
        }
        MyBeautyStat.onClickByRes(R.string.构图挑战页_构图挑战详情_退出构图挑战详情);
        HashMap<String, Object> map = new HashMap<>();
        map.put("key_topic_BEEN", activityInfo);
        if(fromPreviewPage){
            map.put("from_preview_page", true);
        }
        AlbumDBManager.update(getContext(), activityInfo);
        baseSite.onBack(getContext(), map);
    }

    /**
     * Shows the known summary at once, then shows the current tab's cached rows and requests page
     * 1. refreshing is set before both steps, so the network result is cached and reloaded rather
     * than appended.
     */
    private void refreshHeader() {
        if (activityInfo != null) {
            // The database copy replaces the entry summary only when the database has a record for
            // the same topic id.
            if (AlbumDBManager.getActivityByTopicID(getContext(), activityInfo.getTopic_id()) != null) {
                activityInfo = AlbumDBManager.getActivityByTopicID(getContext(), activityInfo.getTopic_id());
            }
            ImageLoadUtils.loadImageViewLoding(getContext(), activityInfo.cover_img_url, headView.getmCoverImg(), R.drawable.ic_man_empty, R.drawable.ic_man_empty);
            headView.getTv_Title().setText(activityInfo.getTitle());
            headView.setGoodCount(String.valueOf(activityInfo.getLike_num()));
            headView.setcommentCount(activityInfo.getReadNum());
            headView.setTime(activityInfo.getTime_range());
        }
        refreshing = true;
        switch (getType()) {
            case 1:
                refreshUI(SpecialMgr.ActivityType.ACTIVITY_TYPE_NEW);
                break;
            case 2:
                refreshUI(SpecialMgr.ActivityType.ACTIVITY_TYPE_HOT);
                break;
        }
        SpecialReqRefresh();
    }

    /**
     * 弹出网络设置提示对话框
     */
    public boolean showInternetDlg() {
        // Returns true when offline so that callers stop, and false with no dialog when online.
        // The dialog appears only while this page is on top. During a load-more it appears only
        // when the last fully visible item is within 2 of the end, so an early scroll-triggered
        // load-more fails quietly.
        if (!NetWorkUtils.isNetworkConnected(getContext())) {
            if (networkDialog == null) {
                networkDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                networkDialog.setTitleTip("网络不好，请检查你的网络设置");
            }
            if (SiteNavigator.GetTopPage(getContext()) instanceof MaleSolicitationOrderPage) {
                if (!loadingMore) {
                    networkDialog.show();
                } else {
                    int[] lastCompletePositions = gridLayoutManager.findLastCompletelyVisibleItemPositions(null);
                    int lastVisibleItemPosition = 0;
                    if (lastCompletePositions.length == 2) {
                        lastVisibleItemPosition = Math.max(lastCompletePositions[0], lastCompletePositions[1]);
                        if ((gridLayoutManager.getItemCount() - lastVisibleItemPosition) <= 2) {
                            networkDialog.show();
                        }
                    } else if (lastCompletePositions.length == 1) {
                        lastVisibleItemPosition = lastCompletePositions[0];
                        if ((gridLayoutManager.getItemCount() - lastVisibleItemPosition) <= 2) {
                            networkDialog.show();
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void showFinishedTip() {
        // A new dialog is created on each call, unlike the cached network dialog.
        ManDialog finishTipDlg = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
        finishTipDlg.setTitleTip(getResources().getString(R.string.activity_finished));
        finishTipDlg.show();
    }


    /**
     * Keys of the maps exchanged with the site and with the pages it opens; onNotify reads
     * PK_DATA, TO_DETAIL_POS, LIKE_FLAG and PAGE_FORM_DELETE back.
     */
    public static final String ACTIVITY_DATA = "activity_data";
    public static final String PK_DATA = "pk_data";
    public static final String LIKE_FLAG = "likeflag";
    public static final String TO_DETAIL_POS = "to_detail_pos";
    public static final String PAGE_FORM_DELETE = "page_form_delete";

    /**
     * Builds the views in z-order: the list, the back button, the share button, the bottom button
     * and the transparent top strip. Later children draw above earlier ones, so the buttons and
     * the strip sit over the list. Pull-to-refresh starts disabled and is enabled by the first
     * response.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        addLikedatas = new ArrayList<>();
        // Thirty frames for the single-column like animation; the next loop builds thirty for the
        // double-column one.
        for (int res : new int[]{R.mipmap._2x0000, R.mipmap._2x0001, R.mipmap._2x0002, R.mipmap._2x0003, R.mipmap._2x0004, R.mipmap._2x0005, R.mipmap._2x0006, R.mipmap._2x0007, R.mipmap._2x0008, R.mipmap._2x0009, R.mipmap._2x0010, R.mipmap._2x0011, R.mipmap._2x0012, R.mipmap._2x0013, R.mipmap._2x0014, R.mipmap._2x0015, R.mipmap._2x0016, R.mipmap._2x0017, R.mipmap._2x0018, R.mipmap._2x0019, R.mipmap._2x0020, R.mipmap._2x0021, R.mipmap._2x0022, R.mipmap._2x0023, R.mipmap._2x0024, R.mipmap._2x0025, R.mipmap._2x0026, R.mipmap._2x0027, R.mipmap._2x0028, R.mipmap._2x0029}) {
            AnimationDialog.AnimFrameData frameData = new AnimationDialog.AnimFrameData(res, 0, false);
            addLikedatas.add(frameData);
        }
        doubleLikeFrames = new ArrayList<>();
        for (int res : new int[]{R.mipmap._2x00000, R.mipmap._2x00001, R.mipmap._2x00002, R.mipmap._2x00003, R.mipmap._2x00004, R.mipmap._2x00005, R.mipmap._2x00006, R.mipmap._2x00007, R.mipmap._2x00008, R.mipmap._2x00009, R.mipmap._2x00010, R.mipmap._2x00011, R.mipmap._2x00012, R.mipmap._2x00013, R.mipmap._2x00014, R.mipmap._2x00015, R.mipmap._2x00016, R.mipmap._2x00017, R.mipmap._2x00018, R.mipmap._2x00019, R.mipmap._2x00020, R.mipmap._2x00021, R.mipmap._2x00022, R.mipmap._2x00023, R.mipmap._2x00024, R.mipmap._2x00025, R.mipmap._2x00026, R.mipmap._2x00027, R.mipmap._2x00028, R.mipmap._2x00029}) {
            AnimationDialog.AnimFrameData frameData = new AnimationDialog.AnimFrameData(res, 0, false);
            doubleLikeFrames.add(frameData);
        }
        shareView = new ShareView(getContext());
        shareView.setShareViewOnClickListener(shareViewListener);
        shareTools = new ShareTools(getContext());
        FrameLayout.LayoutParams recyclerViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new LRecyclerView(getContext());
        // Starts with two columns; refreshData and reLoadData later apply the stored layout mode.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps the layout manager from moving items between columns to close
        // gaps.
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setLayoutParams(recyclerViewParams);
        pageAdapter = new MaleSolicitationOrderPageAdapter(getContext(), articleList, this);
        wrapperAdapter = new LRecyclerViewAdapter(pageAdapter);
        headView = new ActivityHeadView(getContext());
        // The static mode picks the starting tab, and getType reads the tab back for every
        // request.
        if (mode != 0) {
            headView.selectNewest();
        } else {
            headView.selectHottest();
        }
        headView.getChangeLayout().setOnTouchListener(touchListener);
        headView.getRl_theHot().setOnTouchListener(touchListener);
        headView.getRl_theLast().setOnTouchListener(touchListener);
        headView.getErrorView().getmReloadView().setOnTouchListener(touchListener);
        loadMoreFooter = new ActivityLoadingFooter(getContext());
        recyclerView.setLoadMoreFooter(loadMoreFooter);
        recyclerView.setRefreshHeader(new ReflashView(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // headView becomes the wrapper's header, which is why row indices are converted to adapter
        // positions elsewhere.
        wrapperAdapter.addHeaderView(headView);
        RecyclerViewItemDecoration itemDecoration = new
                RecyclerViewItemDecoration(ScreenUtils.WidthPxxToPercent(40));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(wrapperAdapter);
        addView(recyclerView);
        recyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setOnLoadMoreListener(loadMoreListener);

        FrameLayout.LayoutParams backButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backButton = new ImageView(getContext());
        backButton.setOnTouchListener(touchListener);
        backButton.setImageResource(R.drawable.ic_return);
        backButtonParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Back and share buttons sit 35 scaled units below the top, plus the status-bar height on
        // notched screens.
        backButtonParams.topMargin = ScreenUtils.WidthPxxToPercent(35) + (ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2((Activity) getContext()) : 0);
        backButtonParams.leftMargin = ScreenUtils.WidthPxxToPercent(32);
        backButton.setLayoutParams(backButtonParams);
        addView(backButton);

        shareButton = new ImageView(getContext());
        shareButton.setImageResource(R.drawable.ic_content_share);
        shareButton.setOnTouchListener(touchListener);
        FrameLayout.LayoutParams shareButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareButtonParams.gravity = Gravity.TOP | Gravity.RIGHT;
        shareButtonParams.topMargin = ScreenUtils.WidthPxxToPercent(35) + (ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2((Activity) getContext()) : 0);
        shareButtonParams.rightMargin = ScreenUtils.WidthPxxToPercent(32);
        shareButton.setLayoutParams(shareButtonParams);
        addView(shareButton);

        // The bottom button stays hidden until refreshActivityInfo sees a status code.
        FrameLayout.LayoutParams bottomButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.WidthPxxToPercent(150));
        bottomButtonParams.gravity = Gravity.BOTTOM;
        bottomButton = new BottomButtonView(getContext());
        bottomButton.setOnTouchListener(bottomTouchListener);
        bottomButton.setBackgroundColor(Color.parseColor("#1a1a1a"));
        bottomButton.setText("立即参与");
        bottomButton.setTextSize(15);
        bottomButton.setTextColor(getResources().getColor(R.color.camera_21_main_color));
        bottomButton.setIcon(R.drawable.ic_bluecam);
        bottomButton.setLayoutParams(bottomButtonParams);
        bottomButton.setVisibility(GONE);
        addView(bottomButton);

        // A transparent strip across the top, 700 by 114 scaled units, catches the double tap.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.WidthPxxToPercent(700), ScreenUtils.HeightPxxToPercent(114));
        View touchView = new View(getContext());
        touchView.setAlpha(0);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        touchView.setLayoutParams(params);
        addView(touchView);

        // double tap on the top area scrolls the list back to the top
        touchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps at 1000 ms and 1200 ms differ by 200 < 300, so the list scrolls
                // up. Both times are then reset to 0, so a third quick tap starts a new pair
                // instead of scrolling again.
                previousClickTime = lastClickTime;
                lastClickTime = System.currentTimeMillis();
                if ((lastClickTime - previousClickTime) < 300) {
                    lastClickTime = 0;
                    previousClickTime = 0;
                    cacheHandler.sendEmptyMessage(2);
                }
            }
        });
        // Touch interception set by the share button ends when the open animation finishes;
        // slide-to-close, turned off when the view opened, returns when it closes.
        shareView.setAnimatorCallBack(new ShareView.AnimatorCallback() {
            @Override
            public void onOpenFinished() {
                interceptTouch = false;
            }

            @Override
            public void close() {
                setIsSlideEnable(true);
            }
        });
        recyclerView.setPullRefreshEnabled(false);
    }

    /**
     * Handles maps sent back to this page. PAGE_FORM_DELETE false brings an edited work with a
     * like change, and true a work deleted elsewhere. A login success or a null map starts a fresh
     * refresh. Afterwards, any tip on the view at layout position 2 is hidden as in the scroll
     * listener.
     */
    @Override
    public void onNotify(int requestCode, HashMap<String, Object> map) {
        super.onNotify(requestCode, map);
        if (map != null) {
            if (map.containsKey(PAGE_FORM_DELETE)) {
                if (!(boolean) map.get(PAGE_FORM_DELETE)) {
                    if (map.containsKey(PK_DATA) && map.containsKey(TO_DETAIL_POS)) {
                        int pos = (int) map.get(TO_DETAIL_POS);
                        // The position must index an existing row and activityInfo must be set;
                        // otherwise the map is ignored.
                        if (pos < articleList.size() && pos > -1 && activityInfo != null) {
                            SpecialDetailBean.DataBean.ResultBean.ArticleListBean temp = (SpecialDetailBean.DataBean.ResultBean.ArticleListBean) map.get(PK_DATA);
                            // LIKE_FLAG 0 is an unlike and 1 a like, moving activityInfo's total
                            // by one. A value of -1 means no change, and then the row is not
                            // replaced either.
                            int gooded = (int) map.get(LIKE_FLAG);
                            if (gooded != -1) {
                                switch (gooded) {
                                    case 0:
                                        activityInfo.like_num -= 1;
                                        break;
                                    case 1:
                                        activityInfo.like_num += 1;
                                        break;
                                }
                                refreshActivityInfo();
                                articleList.set(pos, temp);
                                if (wrapperAdapter != null) {
                                    // Only the changed row is rebound, at its adapter position
                                    // after the header.
                                    wrapperAdapter.notifyItemChanged(wrapperAdapter.getAdapterPosition(false, pos));
                                }
                            }
                        }
                    }
                } else {
                    // Deleted elsewhere: the article count drops by one, and the like total drops
                    // by the work's count plus one when the viewer had liked it. For example, a
                    // count of "5" with isLike 1 subtracts 6. The row is then removed from the
                    // list and from the cache.
                    if (map.containsKey(PK_DATA) && map.containsKey(TO_DETAIL_POS)) {
                        int pos = (int) map.get(TO_DETAIL_POS);
                        if (articleList.size() > pos && pos > -1 && activityInfo != null) {
                            activityInfo.article_num -= 1;
                            int likeCount = 0;
                            if (!TextUtils.isEmpty(articleList.get(pos).getStats().getLikeCount()) && !articleList.get(pos).getStats().getLikeCount().equals("0")) {
                                likeCount = Integer.valueOf(articleList.get(pos).getStats().getLikeCount());
                            }
                            if (articleList.get(pos).getActions().getIsLike() == 1) {
                                likeCount += 1;
                            }
                            activityInfo.like_num -= likeCount;
                            refreshActivityInfo();
                            if (articleList.size() != 0 && pos < articleList.size()) {
                                deleteArticleCache(articleList.remove(pos));
                            }
                            wrapperAdapter.notifyDataSetChanged();

                        }
                    }
                }
            } else if (map.containsKey("key_login_for_activity_success")) {
                // Page 1 is requested again with the new login's id and token, and the header
                // counters are redrawn.
                refreshing = true;
                SpecialReqRefresh();
                refreshActivityInfo();
            }
        } else {
            // A null map scrolls to the top, switches to the newest tab and refreshes, once the
            // list exists.
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
                headView.selectNewest();
                refreshing = true;
                SpecialReqRefresh();
                refreshActivityInfo();
            }
        }
        if (articleList.size() > 0) {
            // Unlike the scroll listener, this checks the view type before casting.
            StaggeredGridLayoutManager gridLayoutManager1 = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (gridLayoutManager1.findViewByPosition(2) instanceof ActivityItemView) {
                ActivityItemView itemView = (ActivityItemView) (gridLayoutManager1.findViewByPosition(2));
                if (itemView != null) {
                    if (mode != 0) {
                        if (itemView.getTipGood_Rl().getVisibility() == VISIBLE) {
                            itemView.getTipGood_Rl().setVisibility(GONE);
                        }
                    } else {
                        if (itemView.getTipShare_Rl().getVisibility() == VISIBLE) {
                            itemView.getTipShare_Rl().setVisibility(GONE);
                        }
                    }
                    hideTips(itemView);
                }
            }
        }
    }

    /**
     * True only while the header's error view exists and is visible. networkInvalid uses it to
     * choose between the error text and the network dialog.
     */
    private boolean isErrorShowing() {
        return headView != null
                && headView.getErrorView() != null
                && headView.getErrorView().getVisibility() == View.VISIBLE;
    }

    private void showErrorView(boolean isShown) {
        if (headView != null
                && headView.getErrorView() != null
                && headView.getErrorView().getmErrorView() != null) {
            headView.getErrorView().getmErrorView().setVisibility(isShown ? VISIBLE : GONE);
        }
    }

    private void showReloadButton(boolean isShown) {
        if (headView != null
                && headView.getErrorView() != null
                && headView.getErrorView().getmReloadView() != null) {
            headView.getErrorView().getmReloadView().setVisibility(isShown ? VISIBLE : GONE);
        }
    }

    /**
     * While interceptTouch is set, this page takes every touch, so children receive none.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Copies activityInfo's title and counters to the header, shows or removes the empty-state
     * block, and sets the bottom button from detailBean's status. It is called after every counter
     * change.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void refreshActivityInfo() {
        if (activityInfo != null) {
            headView.getTv_Title().setText(activityInfo.getTitle());
            headView.setGoodCount(String.valueOf(activityInfo.getLike_num()));
            headView.setcommentCount(activityInfo.getReadNum());
            // The empty state appears only when the server's article count is 0 and no rows are
            // loaded. Otherwise any attached empty block is removed and its field cleared.
            if (activityInfo.getArticle_num() != 0 || (articleList != null && articleList.size() != 0)) {
                if (emptyLayout != null && headView != null) {
                    emptyLayout.setVisibility(GONE);
                    headView.removeView(emptyLayout);
                    emptyLayout = null;
                }
            } else {//第一个发布
                // The tab selector is hidden. The empty block is created once and added into
                // headView with a top margin of 220 scaled units.
                headView.getRl_selecter().setVisibility(GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = ScreenUtils.HeightPxxToPercent(220);
                if (articleList.size() != 0) {
                    params.bottomMargin = ScreenUtils.HeightPxxToPercent(120);
                }
                if (emptyLayout == null) {
                    emptyLayout = new LinearLayout(getContext());
                    emptyLayout.setOrientation(LinearLayout.VERTICAL);
                    emptyLayout.setGravity(Gravity.CENTER);
                    headView.addView(emptyLayout, params);
                    LinearLayout.LayoutParams rlparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView emptyText = new TextView(getContext());
                    emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    emptyText.setTextColor(Color.parseColor("#747474"));
                    emptyText.setText("发布作品，成为参与活动第一人");
                    emptyLayout.addView(emptyText, rlparams);
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageLayoutParams.topMargin = ScreenUtils.HeightPxxToPercent(22);
                    ImageView emptyImage = new ImageView(getContext());
                    emptyImage.setImageResource(R.drawable.ic_null_activity);
                    emptyLayout.addView(emptyImage, imageLayoutParams);
                }
            }
        }
        // Status 1 shows the join label. Statuses 2, 3 and 4 show their own label in grey, hide
        // the icon and remove the touch listener, so the button no longer opens the dialog. Other
        // codes leave the button as it is.
        if (detailBean != null && detailBean.getStatus() != null) {
            switch (detailBean.getStatus().getStatusCode()) {
                case 1:
                    bottomButton.setText("立即参与");
                    bottomButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    bottomButton.setText("活动未开始");
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.setTextColor(Color.parseColor("#808080"));
                    bottomButton.getIcon().setVisibility(View.GONE);
                    bottomButton.setOnTouchListener(null);
                    break;
                case 3:
                    bottomButton.setText("活动已结束");
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.setTextColor(Color.parseColor("#808080"));
                    bottomButton.getIcon().setVisibility(View.GONE);
                    bottomButton.setOnTouchListener(null);
                    break;
                case 4:
                    bottomButton.setText("活动已关闭");
                    bottomButton.setVisibility(View.VISIBLE);
                    bottomButton.setTextColor(Color.parseColor("#808080"));
                    bottomButton.getIcon().setVisibility(View.GONE);
                    bottomButton.setOnTouchListener(null);
                    break;
            }
        }
    }

    /**
     * Requests page 1 for the selected tab. The topic id comes from topicId, else activityInfo,
     * else 0, and it must be decimal text because Integer.valueOf throws otherwise. Login id and
     * token are sent only when both are present; a guest sends null for both.
     */
    public void SpecialReqRefresh() {
        refreshing = true;
        int topicId = 0;
        if (!TextUtils.isEmpty(this.topicId)) {
            topicId = Integer.valueOf(this.topicId);
        } else if (activityInfo != null) {
            topicId = TextUtils.isEmpty(activityInfo.getTopic_id()) ? 0 : Integer.valueOf(activityInfo.getTopic_id());
        }
        String poco2Id = null;
        String poco2Token = null;
        if (AccountUtils.isUserLogin(getContext())) {
            String[] temp = AccountUtils.getLoginInfo(getContext());
            if (temp != null && temp.length > 1) {
                poco2Id = temp[0];
                poco2Token = temp[1];
            }
        }
        // Page 1 with 20 rows; loadMoreData uses the same page size.
        SpecialReq.getSpecialDetailInfo(getContext(), poco2Id, poco2Token, topicId, getType(), 1, 20, handler, requestCallback);
    }

    /**
     * Uses the same topic id and login lookup as SpecialReqRefresh, but asks for the page after
     * pageIndex.
     */
    private void loadMoreData() {
        int topicId = 0;
        if (!TextUtils.isEmpty(this.topicId)) {
            topicId = Integer.parseInt(this.topicId);
        } else if (activityInfo != null) {
            topicId = TextUtils.isEmpty(activityInfo.getTopic_id()) ? 0 : Integer.parseInt(activityInfo.getTopic_id());
        }
        String poco2Id = null;
        String poco2Token = null;
        if (AccountUtils.isUserLogin(getContext())) {
            String[] temp = AccountUtils.getLoginInfo(getContext());
            if (temp != null && temp.length > 1) {
                poco2Id = temp[0];
                poco2Token = temp[1];
            }
        }
        // The pre-increment means the first load-more asks for page 2, since a refresh always
        // fetches page 1 with 20 rows. pageIndex goes back to 1 when a refresh succeeds or ends,
        // and steps back one when a load-more does not succeed.
        SpecialReq.getSpecialDetailInfo(getContext(), poco2Id, poco2Token, topicId, getType(), ++pageIndex, 20, handler, requestCallback);
    }

    /**
     * Appends the result's rows, reapplies the stored layout mode, records itemCount and redraws
     * the whole list. Callers clear articleList first when they want a full reload. Null data or a
     * missing result changes nothing.
     */
    public void refreshData(SpecialDetailBean.DataBean data) {
        if (data != null && data.getResult() != null) {
            if (data.getResult().getArticleList() != null) {
                List<SpecialDetailBean.DataBean.ResultBean.ArticleListBean> temp = data.getResult().getArticleList();
                articleList.addAll(temp);
            }
            // TagMgr's "layoutmode" value "1" means one column; any other value, including the
            // default "0", means two.
            String typeString = TagMgr.GetTagValue(getContext(), "layoutmode", "0");
            if (typeString.equals("1")) {
                headView.setSingleRowMode();
                pageAdapter.setFullWidth(true);
                gridLayoutManager.setSpanCount(1);
            } else {
                headView.setDoubleRowMode();
                pageAdapter.setFullWidth(false);
                gridLayoutManager.setSpanCount(2);
            }
            itemCount = articleList.size();
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends one page and notifies only the inserted range. Example: with 20 rows and 20 new
     * ones, start is 20, and 20 items are reported inserted from the adapter position of row 20,
     * after the header.
     */
    public void reLoadData(SpecialDetailBean tempBean) {
        List<SpecialDetailBean.DataBean.ResultBean.ArticleListBean> temp = null;
        int start = 0;
        if (tempBean.getData() != null && tempBean.getData().getResult() != null && tempBean.getData().getResult().getArticleList() != null) {
            temp = tempBean.getData().getResult().getArticleList();
            start = articleList.size();
            articleList.addAll(tempBean.getData().getResult().getArticleList());
        } else {
            start = articleList.size();
        }
        // Same layout-mode rule as refreshData, applied on every load-more.
        String typeString = TagMgr.GetTagValue(getContext(), "layoutmode", "0");
        if (typeString.equals("1")) {
            headView.setSingleRowMode();
            pageAdapter.setFullWidth(true);
            gridLayoutManager.setSpanCount(1);
        } else {
            headView.setDoubleRowMode();
            pageAdapter.setFullWidth(false);
            gridLayoutManager.setSpanCount(2);
        }
        itemCount = articleList.size();
        // Without an article list nothing is inserted and no notify is sent, though the layout
        // mode is still reapplied.
        if (wrapperAdapter != null && temp != null) {
            wrapperAdapter.notifyItemRangeInserted(wrapperAdapter.getAdapterPosition(false, start), temp.size());
        }
    }

    /**
     * Asks SpecialMgr for the cached detail of this topic, user and tab; the result arrives in
     * cacheCallback. A missing topic id uses "0", and a guest uses a null user id.
     */
    public void refreshUI(SpecialMgr.ActivityType type) {
        String topicId = "0";
        if (!TextUtils.isEmpty(this.topicId)) {
            topicId = this.topicId;
        } else if (activityInfo != null) {
            topicId = TextUtils.isEmpty(activityInfo.getTopic_id()) ? "0" : activityInfo.getTopic_id();
        }
        String userId = null;
        if (AccountUtils.isUserLogin(getContext())) {
            String[] userInfo = AccountUtils.getLoginInfo(getContext());
            if (userInfo != null && userInfo.length > 0) {
                userId = userInfo[0];
            }
        }
        SpecialMgr.loadDetailFromCache(userId, topicId, type, cacheHandler, cacheCallback);
    }

    /**
     * Returns 2 when the hottest tab is selected and 1 otherwise. It records a statistics event
     * for that tab on every call, including calls made while caching and deleting.
     */
    public int getType() {
        int type;
        if (headView.isHottestSelected()) {
            type = 2;
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动主页_最热)), getResources().getResourceEntryName(R.integer.活动主页_最热));
        } else {
            type = 1;
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动主页_最新)), getResources().getResourceEntryName(R.integer.活动主页_最新));
        }
        return type;
    }

    /**
     * Applies the flag 250 ms later on the main handler. Calls apply in the order they were
     * posted, so the last one posted wins.
     */
    private void setTouchListenerEnable(final boolean isEnable) {
        if (handler != null) {
            handler.postDelayed(() -> {
                if (touchListener != null) {
                    touchListener.setTouchEnabled(isEnable);
                }
            }, 250);
        }
    }

    /**
     * Estimates the scroll offset as the first child's height times (first visible position in
     * column 0 + 1), minus that child's decorated bottom. For example, height 300, position 2 and
     * bottom 120 give 900 − 120 = 780. The estimate holds only when the rows above share that
     * height, and it needs at least one child.
     */
    private int getScrolledDistance() {
        View firstVisibleItem = recyclerView.getChildAt(0);
        int[] firstVisibleItemPosition = new int[2];
        gridLayoutManager.findFirstVisibleItemPositions(firstVisibleItemPosition);
        int totalHeight = firstVisibleItem.getHeight();
        int bottom = gridLayoutManager.getDecoratedBottom(firstVisibleItem);
        return totalHeight * (firstVisibleItemPosition[0] + 1) - bottom;
    }

    /**
     * Fades the like tip if it is visible, else the share tip, from its current alpha to 0 over
     * 3000 ms, and makes it GONE at 0. It records that tip as seen under "goodtips" or
     * "sharetips". TagMgr is saved even when no tip was visible.
     */
    private void hideTips(ActivityItemView itemView) {
        ValueAnimator valueAnimator = null;
        if (itemView.getTipGood_Rl().getVisibility() == VISIBLE) {
            RelativeLayout temp = itemView.getTipGood_Rl();
            valueAnimator = ValueAnimator.ofFloat(temp.getAlpha(), 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    temp.setAlpha((Float) animation.getAnimatedValue());
                    if ((Float) animation.getAnimatedValue() == 0) {
                        temp.setVisibility(GONE);
                    }
                }
            });
            TagMgr.SetTagValue(getContext(), "goodtips", "1");
        } else if (itemView.getTipShare_Rl().getVisibility() == VISIBLE) {
            RelativeLayout temp = itemView.getTipShare_Rl();
            valueAnimator = ValueAnimator.ofFloat(temp.getAlpha(), 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    temp.setAlpha((Float) animation.getAnimatedValue());
                    if ((Float) animation.getAnimatedValue() == 0) {
                        temp.setVisibility(GONE);
                    }
                }
            });
            TagMgr.SetTagValue(getContext(), "sharetips", "1");
        }
        TagMgr.getInstance().Save(getContext());
        if (valueAnimator != null) {
            valueAnimator.setDuration(3000);
            valueAnimator.start();
        }

    }

    /**
     * Opens the challenge dialog for a work. An ended or closed activity only gets a tip. Without
     * detail or rows, or while an earlier preload runs, nothing happens. Works with composition
     * lines preload both images, with progress on the tapped view, before the dialog shows; other
     * works show the dialog at once.
     */
    @Override
    public void onPkClick(View view, int position, RecyclerView.ViewHolder holder) {
        MyBeautyStat.onClickByRes(R.string.构图挑战页_构图挑战详情_挑战ta);
        if (detailBean != null && detailBean.isActivityEndOrClose()) {
            showFinishedTip();
            return;
        }
        if (detailBean == null || articleList.size() == 0) return;
        // pking blocks a second preload while the first is still running.
        if (pking) return;
        dialogParams.clear();
        dialogParams.put(ACTIVITY_DATA, detailBean);
        // The chosen work travels with the activity detail to the camera or album step.
        dialogParams.put(PK_DATA, articleList.get(position));
        if (actionDialog == null) {
            actionDialog = ChallengeDialog.create((Activity) getContext(), ChallengeDialog.TYPE_PK);
        }
        if (articleList.get(position).getComposition_line() != null) {
            if (view instanceof SquareLoadingView) {
                ((SquareLoadingView) view).setCurrentProgress(0.1f);
            } else {
                ((ActivityItemView) view).setLoading(true);
            }
            // Progress starts at 0.1 so the tapped view shows activity at once; the two image URLs
            // are loaded as one group.
            pking = true;
            ArrayList<String> urls = new ArrayList<>();
            urls.add(articleList.get(position).getComposition_line().getComposeImg());
            urls.add(articleList.get(position).getComposition_line().getMaterialImg());
            ImageLoaderUtils.getImageBitmap(getContext(), urls, Integer.MIN_VALUE, Integer.MIN_VALUE, handler, new ImageLoaderUtils.ImageLoaderCallback1() {
                @Override
                public void callback(ArrayList<Bitmap> bitmaps) {
                    Runnable clearLoading = new Runnable() {
                        @Override
                        public void run() {
                            if (view instanceof SquareLoadingView) {
                                ((SquareLoadingView) view).setCurrentProgress(0f);
                            } else {
                                ((ActivityItemView) view).setLoading(false);
                            }
                        }
                    };
                    // The dialog shows only if it is not already showing and this page is still on
                    // top. The loading indicator is cleared 400 ms later, after the dialog is up;
                    // at once when no dialog shows.
                    if (actionDialog != null && !actionDialog.isShowing() && SiteNavigator.GetTopPage(getContext()) instanceof MaleSolicitationOrderPage) {
                        actionDialog.show();
                        postDelayed(clearLoading, 400);
                    } else {
                        clearLoading.run();
                    }
                    pking = false;
                }

                @Override
                public void loadGroupFaild() {

                }

                @Override
                public void loadGroupProgress(float progress) {
                    // Updates at 0.2 or below are skipped, so early small values do not replace
                    // the 0.1 start.
                    if (progress > 0.2) {
                        if (view instanceof SquareLoadingView) {
                            ((SquareLoadingView) view).setCurrentProgress(progress);
                        }
                    }
                }

                // On failure the indicator is cleared, pking released and showInternetDlg run,
                // which shows the network dialog only when offline.
                @Override
                public void loadFaild(int code) {
                    if (view instanceof SquareLoadingView) {
                        ((SquareLoadingView) view).setCurrentProgress(0f);
                    } else {
                        ((ActivityItemView) view).setLoading(false);
                    }
                    pking = false;
                    showInternetDlg();
                }
            });
        } else if (actionDialog != null && !actionDialog.isShowing() && SiteNavigator.GetTopPage(getContext()) instanceof MaleSolicitationOrderPage) {
            actionDialog.show();
        }
        StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动详情页_PK)), getResources().getResourceEntryName(R.integer.活动详情页_PK));
        // Set on every path that reaches here, including when the preload callback shows the
        // dialog later.
        actionDialog.setDlgListener(dialogListener);
    }

    /**
     * The same row button deletes or challenges depending on its label: "删除" asks for confirmation
     * and "挑战TA" goes to onPkClick. Other labels and views that are not ActivityItemView do
     * nothing.
     */
    @Override
    public void onPkAndDeleteClick(View view, int position, RecyclerView.ViewHolder holder) {
        deletePosition = position;
        if (view instanceof ActivityItemView) {
            ActivityItemView itemView = (ActivityItemView) view;
            if (itemView.getTv_delete().getText().equals("删除")) {
                // The delete dialog and its listener are created once. The listener reads
                // deletePosition, so the row tapped most recently is the one deleted.
                if (deleteDialog == null) {
                    deleteDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_ACTIVITY_DELETE);
                    deleteDialog.setDialogItemClickListener(new ManDialog.OnDialogItemClick() {
                        @Override
                        public void onConfirm(ManDialog dialog) {
                            deleteArticle(deletePosition);
                        }

                        @Override
                        public void onCancel(ManDialog dialog) {

                        }
                    });
                }
                // The dialog opens only while this page is on top.
                if (SiteNavigator.GetTopPage(getContext()) instanceof MaleSolicitationOrderPage) {
                    deleteDialog.show();
                }
            } else if (itemView.getTv_delete().getText().equals("挑战TA")) {
                onPkClick(view, position, holder);
            }
        }
    }

    /**
     * Deletes a work on the server only when the row's isDel flag is 1. Out-of-range positions and
     * other flag values do nothing. A non-cancelable spinner shows and touches are intercepted
     * until a response dismisses it.
     */
    private void deleteArticle(final int position) {
        if (position == -1 || articleList.size() == 0 || position >= articleList.size()) return;
        switch (articleList.get(position).getActions().getIsDel()) {
            case 1:
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("正在删除...");
                }
                progressDialog.show();
                interceptTouch = true;
                // The id and token come from SettingInfoMgr here, while the other requests read
                // them from AccountUtils.
                SpecialReq.deleteArticle(getContext(), SettingInfoMgr.GetSettingInfo(getContext()).GetPoco2Id(true), SettingInfoMgr.GetSettingInfo(getContext()).GetPoco2Token(true), articleList.get(position).getArtId(), handler, new ReqListener<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // The row's like total, its count plus one if the viewer had liked it, is
                        // read before the row is removed. The row then leaves the list and the
                        // cache, and the activity counters drop by one work and by those likes.
                        dismissDeleteProgress();
                        int likeCount = 0;
                        if (!TextUtils.isEmpty(articleList.get(position).getStats().getLikeCount()) && !articleList.get(position).getStats().getLikeCount().equals("0")) {
                            likeCount = Integer.valueOf(articleList.get(position).getStats().getLikeCount());
                        }
                        if (articleList.get(position).getActions().getIsLike() == 1) {
                            likeCount += 1;
                        }
                        SpecialDetailBean.DataBean.ResultBean.ArticleListBean tempBean = articleList.remove(position);
                        wrapperAdapter.notifyDataSetChanged();
                        deleteArticleCache(tempBean);
                        // When the removed row was not the last, the rows after it are rebound.
                        // For example, with 10 articles and position 3 deleted, 9 remain, so 6
                        // rows from position 3 are refreshed. The activity counters are adjusted
                        // in every case.
                        if (position != articleList.size()) {
                            wrapperAdapter.notifyItemRangeChanged(wrapperAdapter.getAdapterPosition(false, position), articleList.size() - position);
                        }
                        activityInfo.article_num -= 1;
                        activityInfo.like_num -= likeCount;
                        refreshActivityInfo();
                    }

                    @Override
                    public void onFailure() {
                        // A failed delete keeps the row and only shows a toast.
                        dismissDeleteProgress();
                        ToastUtils.show(getContext(), "删除失败");
                    }

                    @Override
                    public void onPreRequest() {

                    }

                    @Override
                    public void onException(int i, String s) {
                        dismissDeleteProgress();
                        ToastUtils.show(getContext(), "删除失败");
                    }

                    @Override
                    public void networkInvalid() {
                        // Offline: the spinner closes, releasing touches, and the shared network
                        // dialog shows only while this page is on top.
                        dismissDeleteProgress();
                        if (networkDialog == null) {
                            networkDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                            networkDialog.setTitleTip("网络不好，请检查你的网络设置");
                        }
                        if (SiteNavigator.GetTopPage(getContext()) instanceof MaleSolicitationOrderPage) {
                            networkDialog.show();
                        }
                    }

                    @Override
                    public void onExpire() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Removes the work from SpecialMgr's cache under the same user, topic and tab key used when
     * caching, so a later cache reload does not bring it back. A guest uses a null user id.
     */
    private void deleteArticleCache(SpecialDetailBean.DataBean.ResultBean.ArticleListBean temp) {
        if (temp != null) {
            String topicId = "0";
            if (!TextUtils.isEmpty(this.topicId)) {
                topicId = this.topicId;
            } else if (activityInfo != null) {
                topicId = activityInfo.getTopic_id();
            }
            String userId = null;
            if (AccountUtils.isUserLogin(getContext())) {
                String[] loginInfo = AccountUtils.getLoginInfo(getContext());
                if (loginInfo != null && loginInfo[0] != null) {
                    userId = loginInfo[0];
                }
            }
            SpecialMgr.ActivityType type = getType() == 1 ? SpecialMgr.ActivityType.ACTIVITY_TYPE_NEW : SpecialMgr.ActivityType.ACTIVITY_TYPE_HOT;
            SpecialMgr.removeArticle(temp.getArtId(), userId, topicId, type, cacheHandler, null);
        }
    }

    /**
     * Closes the delete spinner and releases the touch interception set in deleteArticle. It does
     * nothing when no spinner is showing.
     */
    private void dismissDeleteProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
            interceptTouch = false;
        }
    }

    /**
     * Set from a like tap until 300 ms after updateLikeState runs; taps in between are ignored.
     */
    private Boolean likeBusy = false;

    /**
     * Likes or unlikes a work. Guests get a login dialog and offline users the network dialog. A
     * like (isLike 0) sends the request and plays the frame animation for the current layout,
     * updating the row when it ends. An unlike needs the tapped view to be an ImageView, sends the
     * request and updates after a jump animation.
     */
    @Override
    public void onGoodClick(final View view, final int position, RecyclerView.ViewHolder holder, final ActivityItemView itemView) {
        if (likeBusy) {
            return;
        }
        MyBeautyStat.onClickByRes(R.string.构图挑战页_构图挑战详情_点赞);
        likeBusy = true;
        if (AccountUtils.isUserLogin(getContext())) {
            if (!NetWorkUtils.isNetworkConnected(getContext())) {
                if (networkDialog == null) {
                    networkDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                }
                networkDialog.setTitleTip("网络不好，请检查你的网络设置");
                networkDialog.show();
                likeBusy = false;
                return;
            }

            String[] info = AccountUtils.getLoginInfo(getContext());
            if (info == null) {
                likeBusy = false;
                return;
            }
            if (articleList.get(position).getActions().getIsLike() == 0) {
                // The response goes to requestCallback, which takes no action on non-detail
                // results; the row is updated from local state once the animation ends, not from
                // the response.
                SpecialReq.ArticleLike(getContext(), info[0], info[1], articleList.get(position).getArtId(), handler, requestCallback);
                itemView.getAv_good().setVisibility(VISIBLE);
                itemView.getIv_good().setVisibility(GONE);
                // Single-column rows play addLikedatas and double-column rows doubleLikeFrames.
                if (!!headView.isSingleRowMode()) {
                    itemView.getAv_good().SetData_xhdpi(addLikedatas, new AnimationView.Callback() {
                        @Override
                        public void OnAnimationEnd() {
                            updateLikeState(position, true);
                        }

                        @Override
                        public void OnClick() {

                        }
                    });
                } else {
                    itemView.getAv_good().SetData_xhdpi(doubleLikeFrames, new AnimationView.Callback() {
                        @Override
                        public void OnAnimationEnd() {
                            updateLikeState(position, true);
                        }

                        @Override
                        public void OnClick() {

                        }
                    });

                }
                itemView.getAv_good().Start();
            } else if (view instanceof ImageView) {
                SpecialReq.ArticleDislike(getContext(), info[0], info[1], articleList.get(position).getArtId(), handler, requestCallback);
                // The not-liked icon is set at once, in the size that matches the adapter's width
                // mode.
                if (pageAdapter.getFullWidth()) {
                    itemView.getIv_good().setImageResource(R.drawable.ic_no_good);
                } else {
                    itemView.getIv_good().setImageResource(R.drawable.ic_no_good_small);
                }
                AnimaUtils.jumpANIM(view, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        updateLikeState(position, false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        } else {
            // The login dialog is built once. Confirming asks the site to open login with a
            // thumbs-up reason; onNotify refreshes when the map carries
            // "key_login_for_activity_success".
            if (loginDialog == null) {
                loginDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_TAKE_ACTIVITY);
                loginDialog.setRightTextTip("去登录");
                loginDialog.setDialogItemClickListener(new ManDialog.OnDialogItemClick() {
                    @Override
                    public void onConfirm(ManDialog dialog) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("key_login_for_what_type", "thumbs_up");
                        baseSite.toLogin(getContext(), params);
                    }

                    @Override
                    public void onCancel(ManDialog dialog) {

                    }
                });
                loginDialog.setTitleTip("登录后才能查看和操作更多内容");
            }
            if (SiteNavigator.GetTopPage(getContext()) instanceof MaleSolicitationOrderPage) {
                loginDialog.show();
                likeBusy = false;
            }
        }

    }

    /**
     * Updates the row's liked flag and its like count, which is text. A like turns empty or "0"
     * into "1" and otherwise adds one ("7" becomes "8"). An unlike turns empty or "0" into "" and
     * otherwise subtracts one ("1" becomes "0", which then hides the count).
     */
    private void updateLikeState(int position, Boolean like) {
        String value = articleList.get(position).getStats().getLikeCount();
        String newValue = "";
        if (like) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动主页_点赞)), getResources().getResourceEntryName(R.integer.活动主页_点赞));
            articleList.get(position).getActions().setIsLike(1);
            newValue = TextUtils.isEmpty(value) || value.equals("0") ? "1" : newValue + (Integer.parseInt(value) + 1);
        } else {
            articleList.get(position).getActions().setIsLike(0);
            newValue = TextUtils.isEmpty(value) || value.equals("0") ? "" : newValue + (Integer.parseInt(value) - 1);
        }
        articleList.get(position).getStats().setLikeCount(newValue);
        // The row is found by adapter position, header offset included. A row that is not on
        // screen has no view, so only its data changes here.
        View itemView = gridLayoutManager.findViewByPosition(wrapperAdapter.getAdapterPosition(false, position));
        if (itemView instanceof ActivityItemView) {
            ActivityItemView tempItem = (ActivityItemView) itemView;
            tempItem.getIv_good().setVisibility(VISIBLE);
            tempItem.getAv_good().setVisibility(GONE);
            if (articleList.get(position).getActions().getIsLike() == 1) {
                if (pageAdapter.getFullWidth()) {
                    tempItem.getIv_good().setImageResource(R.drawable.ic_has_good);
                } else {
                    tempItem.getIv_good().setImageResource(R.drawable.ic_has_good_samll);
                }
            } else {
                if (pageAdapter.getFullWidth()) {
                    tempItem.getIv_good().setImageResource(R.drawable.ic_no_good);
                } else {
                    tempItem.getIv_good().setImageResource(R.drawable.ic_no_good_small);
                }
            }
            if (!TextUtils.isEmpty(articleList.get(position).getStats().getLikeCount()) && !articleList.get(position).getStats().getLikeCount().equals("0")) {
                tempItem.getTv_good_count().setVisibility(VISIBLE);
                tempItem.getTv_good_count().setText(articleList.get(position).getStats().getLikeCount());
            } else {
                tempItem.getTv_good_count().setVisibility(GONE);
            }
        }
        // Redraws the header from activityInfo, then frees likeBusy 300 ms later, so taps within
        // that window are ignored.
        refreshActivityInfo();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                likeBusy = false;
            }
        }, 300);
    }


    /**
     * Opens the work share page. The clicked work's avatar and cover load asynchronously into the
     * fields the share image is built from. The page is added once and reused.
     */
    @Override
    public void onShareClick(View view, int position, RecyclerView.ViewHolder holder) {
        MyBeautyStat.onClickByRes(R.string.构图挑战页_挑战作品大图页_分享);
        Glide.with(getContext()).asBitmap().load(articleList.get(position).getUserInfo().getAvatar()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                avatarBitmap = resource;
            }
        });
        Glide.with(getContext()).asBitmap().load(articleList.get(position).getCoverImgUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                coverBitmap = resource;
            }
        });
        clickedPosition = position;
        if (sharePage == null) {
            sharePage = new SharePage(getContext());
            sharePage.setShareViewOnClickListener(sharePageListener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(sharePage, params);
        }
        sharePage.animatePanel(true);
    }

    /**
     * Opens the work's detail page with the work, its row index and the activity detail; onNotify
     * reads the same PK_DATA and TO_DETAIL_POS keys from maps it receives.
     */
    @Override
    public void onPicClick(View view, int position, RecyclerView.ViewHolder holder) {
        MyBeautyStat.onClickByRes(R.string.构图挑战页_构图挑战详情_打开作品大图);
        HashMap<String, Object> params = new HashMap<>();
        params.put(PK_DATA, articleList.get(position));
        params.put(TO_DETAIL_POS, position);
        params.put(ACTIVITY_DATA, detailBean);
        baseSite.toDetailPage(getContext(), params);
    }

    /**
     * Activity-level sharing from shareView. Each target returns early when offline and shows a
     * toast while detailBean is null. The cover bitmap or share image URL is sent with the share
     * URL, title and text. Result code 0 records success statistics, while 1 and 2 show cancel and
     * failure toasts.
     */
    ShareView.OnShareClickListener shareViewListener = new ShareView.OnShareClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_closeShare:
                    shareView.setShown(false);
                    break;
                case R.id.btn_shareWeixin:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (detailBean != null) {
                        shareTools.sendUrlToWeiXin(shareBitmap, detailBean.getShareDetail().getShareUrl(), detailBean.getTitle(), detailBean.getShareDetail().getContent(), true, new ShareTools.SendCompletedListener() {
                            @Override
                            public void result(int code) {
                                switch (code) {
                                    case 0:
                                        MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.微信好友, R.string.主页_构图线挑战_构图挑战详情页);
                                        ToastUtils.show(getContext(), "分享成功");
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), "取消分享");
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), "分享失败");
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), "数据还没加载成功");
                    }
                    break;
                case R.id.btn_shareWeixinFriend:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (detailBean != null) {
                        shareTools.sendUrlToWeiXin(shareBitmap, detailBean.getShareDetail().getShareUrl(), detailBean.getTitle(), detailBean.getShareDetail().getContent(), false, new ShareTools.SendCompletedListener() {
                            @Override
                            public void result(int code) {
                                switch (code) {
                                    case 0:
                                        MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.朋友圈, R.string.主页_构图线挑战_构图挑战详情页);
                                        ToastUtils.show(getContext(), "分享成功");
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), "取消分享");
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), "分享失败");
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), "数据还没加载成功");
                    }
                    break;
                case R.id.btn_shareQQ:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (detailBean != null) {
                        shareTools.sendUrlToQQ(detailBean.getShareDetail().getTitle(),
                                detailBean.getShareDetail().getContent(),
                                detailBean.getShareDetail().getShareImgUrl(),
                                detailBean.getShareDetail().getShareUrl(), new ShareTools.SendCompletedListener() {
                                    @Override
                                    public void result(int code) {
                                        switch (code) {
                                            case 0:
                                                MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.QQ好友, R.string.主页_构图线挑战_构图挑战详情页);
                                                ToastUtils.show(getContext(), "分享成功");
                                                break;
                                            case 1:
                                                ToastUtils.show(getContext(), "取消分享");
                                                break;
                                            case 2:
                                                ToastUtils.show(getContext(), "分享失败");
                                                break;
                                        }
                                    }
                                });
                    } else {
                        ToastUtils.show(getContext(), "数据还没加载成功");
                    }
                    break;
                case R.id.btn_shareQQzone:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (detailBean != null) {
                        // When the target account is not bound, it is bound first and the same
                        // share is sent on success; a failed bind does nothing.
                        if (ShareTools.checkQzoneBindingStatus(getContext())) {
                            shareTools.sendUrlToQzone(detailBean.getShareDetail().getContent(), detailBean.getShareDetail().getShareImgUrl(), detailBean.getShareDetail().getTitle(), detailBean.getShareDetail().getShareUrl(), new ShareTools.SendCompletedListener() {
                                @Override
                                public void result(int code) {
                                    switch (code) {
                                        case 0:
                                            MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.QQ空间, R.string.主页_构图线挑战_构图挑战详情页);
                                            ToastUtils.show(getContext(), "分享成功");
                                            break;
                                        case 1:
                                            ToastUtils.show(getContext(), "取消分享");
                                            break;
                                        case 2:
                                            ToastUtils.show(getContext(), "分享失败");
                                            break;
                                    }
                                }
                            });
                        } else {
                            shareTools.bindQzone(false, new ShareTools.BindCompleteListener() {
                                @Override
                                public void success() {
                                    shareTools.sendUrlToQzone(detailBean.getShareDetail().getContent(), detailBean.getShareDetail().getShareImgUrl(), detailBean.getShareDetail().getTitle(), detailBean.getShareDetail().getShareUrl(), new ShareTools.SendCompletedListener() {
                                        @Override
                                        public void result(int code) {
                                            switch (code) {
                                                case 0:
                                                    MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.QQ空间, R.string.主页_构图线挑战_构图挑战详情页);
                                                    ToastUtils.show(getContext(), "分享成功");
                                                    break;
                                                case 1:
                                                    ToastUtils.show(getContext(), "取消分享");
                                                    break;
                                                case 2:
                                                    ToastUtils.show(getContext(), "分享失败");
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void fail() {
                                }
                            });
                        }
                    } else {
                        ToastUtils.show(getContext(), "数据还没加载成功");
                    }
                    break;
                case R.id.btn_shareSina:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (detailBean != null) {
                        if (ShareTools.checkSinaBindingStatus(getContext())) {
                            // This target takes the cover bitmap and the title joined directly
                            // with the share URL as one text.
                            shareTools.sendToSina(shareBitmap, detailBean.getTitle() + detailBean.getShareDetail().getShareUrl(), new ShareTools.SendCompletedListener() {
                                @Override
                                public void result(int code) {
                                    switch (code) {
                                        case 0:
                                            MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.微博, R.string.主页_构图线挑战_构图挑战详情页);
                                            ToastUtils.show(getContext(), "分享成功");
                                            break;
                                        case 1:
                                            ToastUtils.show(getContext(), "取消分享");
                                            break;
                                        case 2:
                                            ToastUtils.show(getContext(), "分享失败");
                                            break;
                                    }
                                }
                            });
                        } else {
                            shareTools.bindSina(new ShareTools.BindCompleteListener() {
                                @Override
                                public void success() {
                                    shareTools.sendToSina(shareBitmap,
                                            detailBean.getShareDetail().getTitle() + detailBean.getShareDetail().getShareUrl(),
                                            new ShareTools.SendCompletedListener() {
                                        @Override
                                        public void result(int code) {
                                            switch (code) {
                                                case 0:
                                                    MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.微博, R.string.主页_构图线挑战_构图挑战详情页);
                                                    ToastUtils.show(getContext(), "分享成功");
                                                    break;
                                                case 1:
                                                    ToastUtils.show(getContext(), "取消分享");
                                                    break;
                                                case 2:
                                                    ToastUtils.show(getContext(), "分享失败");
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void fail() {
                                }
                            });
                        }
                    } else {
                        ToastUtils.show(getContext(), "数据还没加载成功");
                    }
                    break;
                case R.id.btn_shareTwitter:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (detailBean != null) {
                        // This target has no completion callback, so the statistic is recorded
                        // when the share starts.
                        MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.twitter, R.string.主页_构图线挑战_构图挑战详情页);
                        shareTools.sendToTwitter(detailBean.getShareDetail().getShareImgUrl(), detailBean.getShareDetail().getTitle() + detailBean.getShareDetail().getShareUrl());
                    } else {
                        ToastUtils.show(getContext(), "数据还没加载成功");
                    }
                    break;
            }
        }
    };

    /**
     * Work-level sharing from sharePage. The share image is built from the clicked work's avatar,
     * nickname and cover plus the activity's share texts, and its path goes to the chosen target.
     * An empty path shows a retry toast.
     */
    SharePage.ShareClickListener sharePageListener = new SharePage.ShareClickListener() {
        @Override
        public void onShareClick(View view) {
            if (TextUtils.isEmpty(qrCodePath)) {
                // Built once per opening, before the target switch and the network check, so the
                // image already exists even when the first tap happens offline.
                qrCodePath = QrcodeBitmapUtil.CreateActivityQRCode(getContext(), avatarBitmap, articleList.get(clickedPosition).getUserInfo().getNickname(), detailBean.getShareDetail().getTitle(), coverBitmap, detailBean.getShareDetail().getContent(), detailBean.getShareDetail().getShareUrl());
            }
            switch (view.getId()) {
                case R.id.btn_shareWeixin:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(qrCodePath)) {
                        shareTools.sendToWeiXin(qrCodePath, true, new ShareTools.SendCompletedListener() {
                            @Override
                            public void result(int code) {
                                switch (code) {
                                    case 0:
                                        MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.微信好友, R.string.主页_构图线挑战_构图挑战大图页);
                                        ToastUtils.show(getContext(), "分享成功");
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), "取消分享");
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), "分享失败");
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), "分享失败，请稍后再试");
                    }
                    break;
                case R.id.btn_shareWeixinFriend:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(qrCodePath)) {
                        shareTools.sendToWeiXin(qrCodePath, false, new ShareTools.SendCompletedListener() {
                            @Override
                            public void result(int code) {
                                switch (code) {
                                    case 0:
                                        MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.朋友圈, R.string.主页_构图线挑战_构图挑战大图页);
                                        ToastUtils.show(getContext(), "分享成功");
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), "取消分享");
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), "分享失败");
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), "分享失败，请稍后再试");
                    }
                    break;
                case R.id.btn_shareQQ:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(qrCodePath)) {
                        shareTools.sendToQQ(qrCodePath, new ShareTools.SendCompletedListener() {
                            @Override
                            public void result(int code) {
                                switch (code) {
                                    case 0:
                                        MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.QQ好友, R.string.主页_构图线挑战_构图挑战大图页);
                                        ToastUtils.show(getContext(), "分享成功");
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), "取消分享");
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), "分享失败");
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), "分享失败，请稍后再试");
                    }
                    break;
                case R.id.btn_shareQQzone:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(qrCodePath)) {
                        // As in activity sharing, an unbound account is bound first and the image
                        // is sent on success.
                        if (ShareTools.checkQzoneBindingStatus(getContext())) {
                            shareTools.sendToQzone(qrCodePath, new ShareTools.SendCompletedListener() {
                                @Override
                                public void result(int code) {
                                    switch (code) {
                                        case 0:
                                            MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.QQ空间, R.string.主页_构图线挑战_构图挑战大图页);
                                            ToastUtils.show(getContext(), "分享成功");
                                            break;
                                        case 1:
                                            ToastUtils.show(getContext(), "取消分享");
                                            break;
                                        case 2:
                                            ToastUtils.show(getContext(), "分享失败");
                                            break;
                                    }
                                }
                            });
                        } else {
                            shareTools.bindQzone(false, new ShareTools.BindCompleteListener() {
                                @Override
                                public void success() {
                                    shareTools.sendToQzone(qrCodePath, new ShareTools.SendCompletedListener() {
                                        @Override
                                        public void result(int code) {
                                            switch (code) {
                                                case 0:
                                                    MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.QQ空间, R.string.主页_构图线挑战_构图挑战大图页);
                                                    ToastUtils.show(getContext(), "分享成功");
                                                    break;
                                                case 1:
                                                    ToastUtils.show(getContext(), "取消分享");
                                                    break;
                                                case 2:
                                                    ToastUtils.show(getContext(), "分享失败");
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void fail() {
                                }
                            });
                        }
                    } else {
                        ToastUtils.show(getContext(), "分享失败，请稍后再试");
                    }
                    break;
                case R.id.btn_shareSina:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(qrCodePath)) {
                        if (ShareTools.checkSinaBindingStatus(getContext())) {
                            shareTools.sendToSina(qrCodePath, detailBean.getTitle() + detailBean.getShareDetail().getShareUrl(), new ShareTools.SendCompletedListener() {
                                @Override
                                public void result(int code) {
                                    switch (code) {
                                        case 0:
                                            MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.微博, R.string.主页_构图线挑战_构图挑战大图页);
                                            ToastUtils.show(getContext(), "分享成功");
                                            break;
                                        case 1:
                                            ToastUtils.show(getContext(), "取消分享");
                                            break;
                                        case 2:
                                            ToastUtils.show(getContext(), "分享失败");
                                            break;
                                    }
                                }
                            });
                        } else {
                            shareTools.bindSina(new ShareTools.BindCompleteListener() {
                                @Override
                                public void success() {
                                    shareTools.sendToSina(qrCodePath,
                                            detailBean.getShareDetail().getTitle() + detailBean.getShareDetail().getShareUrl(),
                                            new ShareTools.SendCompletedListener() {
                                        @Override
                                        public void result(int code) {
                                            switch (code) {
                                                case 0:
                                                    MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.微博, R.string.主页_构图线挑战_构图挑战大图页);
                                                    ToastUtils.show(getContext(), "分享成功");
                                                    break;
                                                case 1:
                                                    ToastUtils.show(getContext(), "取消分享");
                                                    break;
                                                case 2:
                                                    ToastUtils.show(getContext(), "分享失败");
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void fail() {
                                }
                            });
                        }
                    } else {
                        ToastUtils.show(getContext(), "分享失败，请稍后再试");
                    }
                    break;
                case R.id.btn_shareTwitter:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(qrCodePath)) {
                        // Twitter and Instagram here have no completion callback, so their
                        // statistics are recorded as soon as the share starts.
                        shareTools.sendToTwitter(qrCodePath, "");
                        MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.twitter, R.string.主页_构图线挑战_构图挑战大图页);
                    } else {
                        ToastUtils.show(getContext(), "分享失败，请稍后再试");
                    }
                    break;
                case R.id.btn_shareinstagram:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(qrCodePath)) {
                        shareTools.sendToInstagram(qrCodePath);
                        MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.instagram, R.string.主页_构图线挑战_构图挑战大图页);
                    } else {
                        ToastUtils.show(getContext(), "分享失败，请稍后再试");
                    }
                    break;
                case R.id.btn_shareCircle:
                    if (showInternetDlg()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(qrCodePath)) {
                        shareTools.sendToCircle(qrCodePath, null, new ShareTools.SendCompletedListener() {
                            @Override
                            public void result(int code) {
                                switch (code) {
                                    case 0:
                                        MyBeautyStat.onShareCompleteByRes(MyBeautyStat.BlogType.在一起, R.string.主页_构图线挑战_构图挑战大图页);
                                        ToastUtils.show(getContext(), "分享成功");
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), "取消分享");
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), "分享失败");
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), "分享失败，请稍后再试");
                    }
                    break;
            }
        }
    };

    /**
     * Results from other activities go to shareTools first, for share targets that report back
     * through onActivityResult, then to the base page.
     */
    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        shareTools.onActivityResult(requestCode, resultCode, data);
        return super.onPageResult(requestCode, resultCode, data);
    }

    /**
     * Detaches the scroll listener and ends the page statistics started in the constructor.
     */
    @Override
    public void onPageClose() {
        super.onPageClose();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        MyBeautyStat.onPageEndByRes(R.string.主页_构图线挑战_构图挑战详情页);
    }
}
