package com.elnenor.specialActivity.page;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.AnimationDialog;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.album.tool.AlbumDBManager;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.album.ui.SquareLoadingView;
import com.elnenor.camera.util.ActionGuard;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.BottomButtonView;
import com.elnenor.content.widget.ReflashView;
import com.elnenor.content.widget.ShareView;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.framework.MyApplication;
import com.elnenor.share.ShareHelper;
import com.elnenor.specialActivity.adapter.MaleSolicitationOrderPageAdapter;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.specialActivity.net.SpecialReq;
import com.elnenor.specialActivity.net.ActivityCallback;
import com.elnenor.specialActivity.net.SpecialMgr;
import com.elnenor.specialActivity.site.MaleSolicitationOrderPageSite;
import com.elnenor.specialActivity.utils.QrcodeBitmapUtil;
import com.elnenor.specialActivity.weight.ActivityHeadView;
import com.elnenor.specialActivity.weight.ActivityItemView;
import com.elnenor.specialActivity.weight.ActivityLoadingFooter;
import com.elnenor.specialActivity.weight.ChallengeDialog;
import com.elnenor.specialActivity.weight.HtmlUtils;
import com.elnenor.specialActivity.weight.RecyclerViewItemDecoration;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.BitmapLoader;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.ImageLoaderUtils;
import com.elnenor.utils.NetworkUtils;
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
 * The page is itself the adapter's item listener, so every tap on an entry lands in one of the
 * on...Click methods further down, with position being the entry's index in articles rather than
 * its position in the wrapped list.
 */
public class MaleSolicitationOrderPage2 extends SlideClosePage implements MaleSolicitationOrderPageAdapter.ItemActionListener {
    public static HashMap<String, Object> extraParams = new HashMap<>();
    private LRecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private LRecyclerViewAdapter wrapperAdapter;
    private MaleSolicitationOrderPageAdapter adapter;
    private ActivityHeadView headView;
    private ActivityLoadingFooter loadingFooter;
    private BottomButtonView bottomButton;
    /**
     * Handler on the constructing thread; it is passed to the request and bitmap-loading calls and
     * carries the delayed first load, the delayed control re-enable and the delayed loading-state
     * resets.
     */
    private Handler handler = new Handler();
    /**
     * True from the moment a page-1 load starts until a requestCallback handler finishes it. Pull
     * refresh and the tab switches skip while it is set, and requestCallback reads it to tell a
     * refresh result from a load-more result.
     */
    private boolean refreshing;
    /**
     * Set by loadMoreListener before its network check, so isNetworkUnavailable sees it, and
     * cleared by the request callbacks; while set, onScrolled starts no further load-more.
     */
    private boolean loadingMore;
    /**
     * Starts as an empty bean so header code can run before any data arrives. prepareTopic
     * prefills it from topicInfo, a cache read replaces it with the stored detail, and deletes and
     * likes edit its string counts in place.
     */
    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean = new SpecialDetailBean.DataBean.ResultBean.DetailBean();
    /**
     * The adapter is constructed with this same instance, and the code only ever mutates it in
     * place: cleared and refilled on cache reads, appended to on load-more, and edited by likes
     * and deletes.
     */
    private ArrayList<SpecialDetailBean.DataBean.ResultBean.ArticleListBean> articles = new ArrayList<>();
    /**
     * Copy of articles.size() taken after each fill or append; it is what the refresh and
     * load-more completions pass to refreshComplete.
     */
    private int itemCount;
    /**
     * Number of the last page fetched. Any finished or failed refresh sets it to 1, and each
     * load-more page that arrives advances it by one.
     */
    private int pageIndex = 1;
    /**
     * Topic record handed in by the previous page. On back it receives the current detail values
     * through syncTopicInfo, is saved to the album database and returned to the site.
     */
    private ActivitySetInfoBeen topicInfo;
    private ImageView backButton;
    private ImageView shareButton;
    /**
     * Times of the last two taps on the top shade. The first tap compares against 0 and never
     * counts; a gap under 300 ms between two taps counts as a double tap.
     */
    private long previousClickTime;
    private long lastClickTime;
    /**
     * Path of the generated entry share image. It is built on the first target tap in
     * sharePageListener and cleared only when back closes the share page, so reopening the page
     * for another entry builds a new image.
     */
    private String shareImagePath;

    /**
     * The site must be a MaleSolicitationOrderPageSite or the cast throws. Both statistics page
     * starts here are paired with page-end handling; MyBeautyStat's is ended in onPageClose.
     */
    public MaleSolicitationOrderPage2(Context context, BaseSite site) {
        super(context, site);
        pageSite = (MaleSolicitationOrderPageSite) site;
        MyBeautyStat.onPageStart(R.string.主页_构图线挑战_构图挑战详情页);
        StatService.onPageStart(MyApplication.getInstance(), getResources().getResourceEntryName(R.integer.活动主页));
    }

    private MaleSolicitationOrderPageSite pageSite;

    /**
     * Returns at once when articles already holds entries, so re-entering a filled page keeps its
     * list and builds no second set of views. Otherwise it reads the topic record, the topic id,
     * and the two origin flags, builds the views, and runs loadData 300 ms later on handler.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (articles != null && articles.size() > 0) {
            return;
        }
        if (params != null) {
            if (params.containsKey("key_topic_been")) {
                topicInfo = (ActivitySetInfoBeen) params.get("key_topic_been");
            }
            // The id may arrive as a String or an Integer; any other type, or null, leaves topicId
            // unset, and getTopId then falls back to the id in detailBean.
            if (params.containsKey("key_topic_id")) {
                Object topicIdObj = params.get("key_topic_id");
                if (topicIdObj != null) {
                    if (topicIdObj instanceof String) {
                        topicId = (String) topicIdObj;
                    } else if (topicIdObj instanceof Integer) {
                        topicId = Integer.toString((int) topicIdObj);
                    }
                }
            }
            // Both flags are unboxed directly, so when present their values must be Boolean
            // objects.
            if (params.containsKey("key_from_web_open_app")) {
                fromWebOpenApp = (boolean) params.get("key_from_web_open_app");
            }
            if (params.containsKey("from_preview_page")) {
                fromPreviewPage = (boolean) params.get("from_preview_page");
            }
        }
        initViews();
        // Cleared before loading so activityCallback accepts the cache results that follow.
        destroyed = false;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 300);
    }

    /**
     * A finished slide gesture is handled exactly like a back press, so an open share page or
     * share panel is closed first instead of leaving the page.
     */
    @Override
    protected void onSlideClosed() {
        onBack();
    }

    private String topicId;
    private boolean fromWebOpenApp;
    private boolean fromPreviewPage;

    /**
     * Back first closes the share page, then the share view panel; each consumes the press. The
     * share view panel is checked whether or not sharePage has been created.
     */
    @Override
    public void onBack() {
        if (sharePage != null && sharePage.getIsShowing()) {
            sharePage.animatePanel(false);
            shareImagePath = null;
            return;
        }
        if (shareView != null && shareView.getShown()) {
            shareView.setShown(false);
            return;
        }
        // A web launch sets the shared static layoutMode to 2; initViews treats any non-zero value
        // as a request to open on the newest tab, so the next page instance starts there.
        if (fromWebOpenApp) {
            layoutMode = 2;
        }

        MyBeautyStat.onClick(R.string.构图挑战页_构图挑战详情_退出构图挑战详情);
        // Copies the current detail, including counts changed by likes and deletes, into topicInfo
        // before it is stored and returned. With a null topicInfo this copy does nothing.
        syncTopicInfo(detailBean, topicInfo);
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_topic_been", topicInfo);
        // Only a true flag is forwarded; without it the key is simply absent from the result map.
        if (fromPreviewPage) {
            params.put("from_preview_page", true);
        }
        AlbumDBManager.update(getContext(), topicInfo);
        pageSite.onBack(getContext(), params);
    }

    /**
     * The order matters: prepareTopic puts cached values on screen first, and refreshData then
     * asks the network for page 1, whose result later replaces them through the cache.
     */
    private void loadData() {
        prepareTopic();
        refreshData();
    }

    /**
     * A database record with the same topic id replaces the passed-in one, and its fields prefill
     * detailBean so the header can show a title and counts before any cache or network result.
     * refreshing is set before the cache read so pull refresh and tab taps wait for the network
     * load.
     */
    private void prepareTopic() {
        if (topicInfo != null) {
            ActivitySetInfoBeen cachedTopic = AlbumDBManager.getActivityByTopicID(getContext(), topicInfo.getTopic_id());
            if (cachedTopic != null) {
                topicInfo = cachedTopic;
            }
            syncTopicInfo(topicInfo, detailBean);
        }
        refreshing = true;
        // getType reads the header's selected tab, so this cache read uses the same newest or
        // hottest list that refreshData requests right after.
        switch (getType()) {
            case 1:
                loadCachedDetail(SpecialMgr.ActivityType.ACTIVITY_TYPE_NEW);
                break;
            case 2:
                loadCachedDetail(SpecialMgr.ActivityType.ACTIVITY_TYPE_HOT);
                break;
        }
    }

    /**
     * Copies fields between the two record types in whichever direction the runtime types of the
     * arguments give. Any other pairing, or a null argument, copies nothing. Counts are strings in
     * the detail bean and longs in the topic record.
     */
    private void syncTopicInfo(Object src, Object dst) {
        if (src == null || dst == null) {
            return;
        }
        if (src instanceof ActivitySetInfoBeen && dst instanceof SpecialDetailBean.DataBean.ResultBean.DetailBean) {
            ActivitySetInfoBeen activitySetInfo = (ActivitySetInfoBeen) src;
            SpecialDetailBean.DataBean.ResultBean.DetailBean detail = (SpecialDetailBean.DataBean.ResultBean.DetailBean) dst;
            detail.setTopicId(activitySetInfo.getTopic_id());
            detail.setTitle(activitySetInfo.getTitle());
            detail.setCoverImgUrl(activitySetInfo.getCover_img_url());
            // Counts become decimal strings, e.g. a like_num of 42 becomes "42".
            detail.setLikeNum("" + activitySetInfo.getLike_num());
            detail.setArticleNum("" + activitySetInfo.getArticle_num());
            detail.setContent(activitySetInfo.getContent());
            detail.setTimeRange(activitySetInfo.getTime_range());
            detail.setLabel(activitySetInfo.getLabel());
            detail.setReadNum(activitySetInfo.getReadNum());

            // Fresh user and status beans are built on each call, so earlier values in detail are
            // replaced rather than merged.
            SpecialDetailBean.DataBean.ResultBean.DetailBean.UserInfoBean userInfo = new SpecialDetailBean.DataBean.ResultBean.DetailBean.UserInfoBean();
            userInfo.setUserId(activitySetInfo.getUser_id());
            userInfo.setNickname(activitySetInfo.getNickname());
            userInfo.setSex(activitySetInfo.getSex());
            userInfo.setAvatar(activitySetInfo.getAvatar());
            detail.setUserInfo(userInfo);

            SpecialDetailBean.DataBean.ResultBean.DetailBean.StatusBeanX status = new SpecialDetailBean.DataBean.ResultBean.DetailBean.StatusBeanX();
            status.setStatusCode(activitySetInfo.getStatus_code());
            status.setStatusText(activitySetInfo.getStatus_text());
            detail.setStatus(status);
        }
        if (src instanceof SpecialDetailBean.DataBean.ResultBean.DetailBean && dst instanceof ActivitySetInfoBeen) {
            SpecialDetailBean.DataBean.ResultBean.DetailBean detail = (SpecialDetailBean.DataBean.ResultBean.DetailBean) src;
            ActivitySetInfoBeen activitySetInfo = (ActivitySetInfoBeen) dst;

            activitySetInfo.setTopic_id(detail.getTopicId());
            activitySetInfo.setTitle(detail.getTitle());
            activitySetInfo.setCover_img_url(detail.getCoverImgUrl());
            // An empty or null count becomes 0; any other text must parse as a long, or
            // Long.parseLong throws NumberFormatException.
            activitySetInfo.setLike_num(TextUtils.isEmpty(detail.getLikeNum()) ? 0 : Long.parseLong(detail.getLikeNum()));
            activitySetInfo.setArticle_num(TextUtils.isEmpty(detail.getArticleNum()) ? 0 : Long.parseLong(detail.getArticleNum()));
            activitySetInfo.setContent(detail.getContent());
            activitySetInfo.setTime_range(detail.getTimeRange());
            activitySetInfo.setLabel(detail.getLabel());
            activitySetInfo.setReadNum(detail.getReadNum());

            // A detail without user info sets all four user fields of the record to null.
            activitySetInfo.setUser_id(detail.getUserInfo() != null ? detail.getUserInfo().getUserId() : null);
            activitySetInfo.setNickname(detail.getUserInfo() != null ? detail.getUserInfo().getNickname() : null);
            activitySetInfo.setSex(detail.getUserInfo() != null ? detail.getUserInfo().getSex() : null);
            activitySetInfo.setAvatar(detail.getUserInfo() != null ? detail.getUserInfo().getAvatar() : null);

            // Without a status bean the record gets code 4, the code updateHeader labels with
            // activity_closed, together with the activity_finished text.
            activitySetInfo.setStatus_code(detail.getStatus() != null ? detail.getStatus().getStatusCode() : 4);
            activitySetInfo.setStatus_text(detail.getStatus() != null ? detail.getStatus().getStatusText()
                    : getContext().getString(R.string.activity_finished));
        }
    }

    /**
     * Empty or null gives 0; otherwise the text must be a decimal long or parsing throws. Used
     * here for the string counts held in detailBean.
     */
    private long parseId(String string) {
        return TextUtils.isEmpty(string) ? 0 : Long.parseLong(string);
    }

    /**
     * The id passed in onEnter wins over the one in detailBean; with neither present the result is
     * 0. A non-empty id must be decimal text that fits an int.
     */
    private int getTopId() {
        if (!TextUtils.isEmpty(topicId)) {
            return Integer.valueOf(topicId);
        }
        return TextUtils.isEmpty(detailBean.getTopicId()) ? 0 : Integer.valueOf(detailBean.getTopicId());
    }

    /**
     * Returns true when there is no connection and false otherwise, and may show the shared
     * network dialog as a side effect. The dialog appears only while this page is on top and,
     * during load-more, only when the list is scrolled to within two positions of its end.
     */
    public boolean isNetworkUnavailable() {
        if (!NetworkUtils.LoginStatus.isConnected(getContext())) {
            if (networkDialog == null) {
                networkDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                networkDialog.setTitleTip(getResources().getString(R.string.network_worse));
            }
            if (FrameworkUtils.getTopPage(getContext()) instanceof MaleSolicitationOrderPage2) {
                if (!loadingMore) {
                    networkDialog.show();
                } else {
                    // With two columns the larger of the two last fully visible positions counts.
                    // E.g. 30 layout items and last positions 27 and 28 give 30 - 28 = 2, so the
                    // dialog shows; had the larger been 27, the gap of 3 keeps it hidden.
                    int[] last = layoutManager.findLastCompletelyVisibleItemPositions(null);
                    if (last.length == 2) {
                        int lastPositionOnScreen = Math.max(last[0], last[1]);
                        if (layoutManager.getItemCount() - lastPositionOnScreen <= 2) {
                            networkDialog.show();
                        }
                    } else if (last.length == 1) {
                        int lastPositionOnScreen = last[0];
                        if (layoutManager.getItemCount() - lastPositionOnScreen <= 2) {
                            networkDialog.show();
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a new dialog on each call rather than keeping one in a field.
     */
    private void showActivityFinished() {
        ManDialog activityFinishedDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
        activityFinishedDialog.setTitleTip(getResources().getString(R.string.activity_finished));
        activityFinishedDialog.show();
    }

    /**
     * Builds the whole view tree in code: the list fills the page, and the back, share, bottom and
     * shade views are added after it so they draw above it. The listener fields it wires up are
     * all set by field initializers, which run at construction, before onEnter calls this.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setBackgroundColor(ThemeColors.getBackgroundColor());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = new LRecyclerView(getContext());
        // Two columns by default; addArticles and appendPage later set the span count from the
        // layoutmode tag. GAP_HANDLING_NONE keeps the layout manager from moving items between
        // columns to close gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the articles list itself, and the LRecyclerView wrapper adds header and
        // footer rows around it, so a list index has to be converted with getAdapterPosition
        // before notifying or looking up the wrapper.
        adapter = new MaleSolicitationOrderPageAdapter(getContext(), articles, this);
        wrapperAdapter = new LRecyclerViewAdapter(adapter);

        headView = new ActivityHeadView(getContext());
        // The static layoutMode picks the first tab: any non-zero value opens on newest, zero on
        // hottest.
        if (layoutMode != 0) {
            headView.selectNewest();
        } else {
            headView.selectHottest();
        }
        // All four header controls share clickListener, which tells them apart by view identity.
        headView.getChangeLayout().setOnTouchListener(clickListener);
        headView.getRl_theHot().setOnTouchListener(clickListener);
        headView.getRl_theLast().setOnTouchListener(clickListener);
        headView.getErrorView().getmReloadView().setOnTouchListener(clickListener);

        loadingFooter = new ActivityLoadingFooter(getContext());
        // The footer is the one loadMoreListener completes directly when the list is empty.
        recyclerView.setLoadMoreFooter(loadingFooter);
        recyclerView.setRefreshHeader(new ReflashView(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // The topic header becomes the wrapper's header row, so it scrolls with the entries.
        wrapperAdapter.addHeaderView(headView);
        RecyclerViewItemDecoration recyclerViewItemDecoration = new RecyclerViewItemDecoration(DimenUtils.toPx(40));
        recyclerView.addItemDecoration(recyclerViewItemDecoration);
        recyclerView.setAdapter(wrapperAdapter);
        addView(recyclerView, params);
        recyclerView.setOnRefreshListener(refreshListener);
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        // Pull-to-refresh stays off until a result arrives: addArticles enables it for a non-empty
        // list, and the request callbacks enable it on success or on errors outside the error
        // view.
        recyclerView.setPullRefreshEnabled(false);

        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backButton = new ImageView(getContext());
        backButton.setOnTouchListener(clickListener);
        backButton.setImageResource(R.drawable.ic_return);
        backParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The top margin adds the status bar height only on notched screens, so both buttons sit
        // below the cutout; the share button repeats the same calculation.
        backParams.topMargin = DimenUtils.toPx(35) + (ShareData.m_HasNotch ?
                ShareData.GetStatusBarHeight2((Activity) getContext()) : 0);
        backParams.leftMargin = DimenUtils.toPx(32);
        addView(backButton, backParams);

        shareButton = new ImageView(getContext());
        shareButton.setImageResource(R.drawable.ic_content_share);
        shareButton.setOnTouchListener(clickListener);
        FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareParams.gravity = Gravity.RIGHT | Gravity.TOP;
        shareParams.topMargin = DimenUtils.toPx(35) + (ShareData.m_HasNotch ?
                ShareData.GetStatusBarHeight2((Activity) getContext()) : 0);
        shareParams.rightMargin = DimenUtils.toPx(32);
        addView(shareButton, shareParams);

        bottomButton = new BottomButtonView(getContext());
        bottomButton.setOnTouchListener(bottomTouchListener);
        // Alpha 0xE5 of 0xFF, about 90% opaque, so list content shows faintly beneath the button.
        bottomButton.setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getBackgroundColor(), 0xE5));
        bottomButton.setText(getContext().getString(R.string.immediately_join_in));
        bottomButton.setTextSize(15);
        bottomButton.setTextColor(ThemeColors.getPrimaryColor());
        bottomButton.setIcon(R.drawable.ic_bluecam);
        // Hidden until updateHeader finds a status code from 1 to 4 and calls setBottomButton,
        // which makes it visible.
        bottomButton.setVisibility(GONE);
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.toPx(150));
        btnParams.gravity = Gravity.BOTTOM;
        addView(bottomButton, btnParams);

        // An invisible strip across the top of the page; alpha 0 hides it from view but it still
        // receives taps.
        FrameLayout.LayoutParams shadeParams = new FrameLayout.LayoutParams(DimenUtils.toPx(700), DimenUtils.toPxByHeight(114));
        View shade = new View(getContext());
        shade.setAlpha(0f);
        shadeParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addView(shade, shadeParams);
        // 双击顶部透明区域时滚动回顶部
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previousClickTime = lastClickTime;
                lastClickTime = System.currentTimeMillis();
                // E.g. taps at 1000 ms and 1200 ms give a gap of 200, under 300, so the list
                // scrolls to the top. Both times are then reset so a third quick tap starts a new
                // pair instead of counting again.
                if (lastClickTime - previousClickTime < 300) {
                    previousClickTime = lastClickTime = 0;
                    messageHandler.sendEmptyMessage(2);
                }
            }
        });

        // The panel is built here but added to the page only on the first share tap.
        shareView = new ShareView(getContext());
        shareHelper = new ShareHelper(getContext());
        shareView.setShareViewOnClickListener(shareClickListener);
        shareView.setAnimatorCallBack(new ShareView.AnimatorCallback() {
            @Override
            public void onOpenFinished() {
                // Releases the touch block that the share tap set with shareShowing.
                shareShowing = false;
            }

            @Override
            public void close() {
                // Slide-to-close comes back once the panel closes; the share tap turned it off.
                setIsSlideEnable(true);
            }
        });
    }

    /**
     * Handles results from other pages: a delete or like change made on the detail page for the
     * entry at to_detail_pos, a login done for this activity, or a null map, which resets to the
     * newest tab and reloads. It then fades out the tip on the view at layout position 2.
     */
    @Override
    public void onNotify(int siteID, HashMap<String, Object> params) {
        super.onNotify(siteID, params);
        if (params != null) {
            // Both branches need pk_data and to_detail_pos, the keys onPicClick sent; the
            // page_form_delete value chooses between removing that entry and replacing it.
            if (params.containsKey("page_form_delete")) {
                boolean fromDelete = (boolean) params.get("page_form_delete");
                if (fromDelete) {
                    if (params.containsKey("pk_data") && params.containsKey("to_detail_pos")) {
                        int position = (int) params.get("to_detail_pos");
                        if (articles.size() > position && position > -1 && detailBean != null) {
                            long articleNum = parseId(detailBean.getArticleNum());
                            //先自减
                            detailBean.setArticleNum(String.valueOf(articleNum - 1));
                            //重新计算
                            int likeCount = TextUtils.isEmpty(articles.get(position).getStats().getLikeCount())
                                    || articles.get(position).getStats().getLikeCount().equals("0")
                                    ? 0 : Integer.valueOf(articles.get(position).getStats().getLikeCount());
                            // The entry's like total is its stored count plus one when the user
                            // has liked it, and that total is taken off the topic's like count.
                            // E.g. stored "5" with isLike 1 takes 6 off a topic total of 100,
                            // leaving 94.
                            if (articles.get(position).getActions().getIsLike() == 1) {
                                likeCount++;
                            }
                            //重新计算总数
                            long activityLikesNum = parseId(detailBean.getLikeNum());
                            detailBean.setLikeNum(String.valueOf(activityLikesNum - likeCount));
                            updateHeader();
                            // The removed entry is also dropped from the cached list for the
                            // current tab, so a later cache read does not bring it back.
                            if (this.articles.size() != 0 && position < this.articles.size()) {
                                deleteArticleCache(this.articles.remove(position));
                            }
                            // A full data-set change, since every row after the removed one moves
                            // up by one.
                            wrapperAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (params.containsKey("pk_data") && params.containsKey("to_detail_pos")) {
                        int position = (int) params.get("to_detail_pos");
                        if (position < articles.size() && position > -1 && detailBean != null) {
                            SpecialDetailBean.DataBean.ResultBean.ArticleListBean temp = (SpecialDetailBean.DataBean.ResultBean.ArticleListBean) params.get("pk_data");
                            // likeflag -1 leaves both the counts and the entry untouched; 0 lowers
                            // the topic's like count by one and 1 raises it; any other value keeps
                            // the count but still replaces the entry.
                            int fromFlag = (int) params.get("likeflag");
                            if (fromFlag != -1) {
                                switch (fromFlag) {
                                    case 0:
                                        long articleNum = parseId(detailBean.getLikeNum());
                                        detailBean.setLikeNum(String.valueOf(articleNum - 1));
                                        break;
                                    case 1:
                                        articleNum = parseId(detailBean.getLikeNum());
                                        detailBean.setLikeNum(String.valueOf(articleNum + 1));
                                        break;
                                }
                                updateHeader();
                                // The returned entry replaces the one at the same index, and only
                                // that row is redrawn, at its wrapper position.
                                articles.set(position, temp);
                                if (wrapperAdapter != null) {
                                    wrapperAdapter.notifyItemChanged(wrapperAdapter.getAdapterPosition(false, position));
                                }
                            }
                        }
                    }
                }
            } else if (params.containsKey("key_login_for_activity_success")) {
                // After a login for this activity, page 1 is fetched again so the request carries
                // the new user id and token.
                refreshing = true;
                refreshData();
                updateHeader();
            }
        } else {
            // A null map scrolls to the top, switches the header to newest and reloads page 1;
            // before initViews has built the list it does nothing.
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
                headView.selectNewest();
                refreshing = true;
                refreshData();
                updateHeader();
            }
        }

        // When layoutMode is non-zero the like tip is hidden outright, otherwise the share tip;
        // showTipAnimation then fades whichever tip is still visible and records it in TagMgr.
        if (articles.size() > 0) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (staggeredGridLayoutManager != null && staggeredGridLayoutManager.findViewByPosition(2) instanceof ActivityItemView) {
                ActivityItemView item = (ActivityItemView) staggeredGridLayoutManager.findViewByPosition(2);
                if (item != null) {
                    if (layoutMode != 0) {
                        if (item.getTipGood_Rl().getVisibility() == VISIBLE) {
                            item.getTipGood_Rl().setVisibility(GONE);
                        }
                    } else {
                        if (item.getTipShare_Rl().getVisibility() == VISIBLE) {
                            item.getTipShare_Rl().setVisibility(GONE);
                        }
                    }
                    showTipAnimation(item);
                }
            }
        }
    }

    /**
     * True when the header's error container is visible. The request callbacks then report into it
     * instead of using the network dialog or enabling pull refresh.
     */
    private boolean isErrorShowing() {
        return headView != null && headView.getErrorView() != null && headView.getErrorView().getVisibility() == VISIBLE;
    }

    /**
     * This setter and setReloadVisible check the whole chain from headView down, so before
     * initViews they do nothing.
     */
    private void setErrorViewVisible(boolean visible) {
        if (headView != null && headView.getErrorView() != null
                && headView.getErrorView().getmErrorView() != null) {
            headView.getErrorView().getmErrorView().setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void setReloadVisible(boolean visible) {
        if (headView != null && headView.getErrorView() != null
                && headView.getErrorView().getmReloadView() != null) {
            headView.getErrorView().getmReloadView().setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private ChallengeDialog challengeDialog;
    private ProgressDialog deleteProgress;
    private ManDialog networkDialog;
    private ManDialog loginDialog;
    private ManDialog deleteDialog;
    private ShareView shareView;
    private SharePage sharePage;
    private ShareHelper shareHelper;
    /**
     * Entry index for the open share page; sharePageListener reads it when building the share
     * image.
     */
    private int selectedPosition;
    /**
     * Entry index from the latest delete tap. The delete dialog and its listener are built once,
     * so confirm reads this field rather than a captured position.
     */
    private int deletePosition;
    /**
     * While true, onInterceptTouchEvent takes every touch from the children. It covers the share
     * panel's opening animation and a running delete.
     */
    private boolean shareShowing;
    /**
     * Filled in the background by Glide: coverBitmap in updateHeader for topic shares, the other
     * two in onShareClick for the entry share image. Until a load completes the field keeps its
     * previous value, null at first.
     */
    private Bitmap coverBitmap, avatarBitmap, articleCoverBitmap;
    /**
     * Set while onPkClick loads an entry's two images; further challenge taps are ignored until
     * that load succeeds or fails.
     */
    private boolean compositing;

    /**
     * Ignored while a refresh runs. Offline, it ends the pull indicator and resets the page index
     * without sending a request.
     */
    OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!refreshing) {
                if (isNetworkUnavailable()) {
                    recyclerView.refreshComplete(itemCount);
                    pageIndex = 1;
                    refreshing = false;
                    return;
                }
                refreshing = true;
                refreshData();
            }
        }
    };

    /**
     * loadingMore is set before the network check so isNetworkUnavailable applies its near-the-end
     * rule. With an empty list there is nothing to page after, so the footer is completed at once.
     */
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!loadingMore) {
                loadingMore = true;
                if (isNetworkUnavailable()) {
                    recyclerView.refreshComplete(itemCount);
                    loadingMore = false;
                    return;
                }
                if (articles.size() != 0) {
                    loadNextPage();
                } else {
                    loadingFooter.onComplete();
                    loadingMore = false;
                }
            }
        }
    };

    /**
     * Shared by refresh, load-more and the like and dislike requests; the refreshing and
     * loadingMore flags tell it which request it is finishing. Every handler except the empty
     * onComplete re-enables the header controls 250 ms later.
     */
    ActivityCallback<Object> requestCallback = new ActivityCallback<Object>() {

        @Override
        public void onNetworkError() {
            setTouchListenerEnable(true);
            // When the error view is up, the failure shows there with the reload control.
            // Otherwise pull refresh is enabled so the user can retry, and the network dialog
            // appears only for an empty list while this page is on top.
            if (isErrorShowing()) {
                headView.getErrorView().setLoading(false);
                headView.getErrorView().setmErrorViewText(getResources().getString(R.string.loading_fail));
                setErrorViewVisible(true);
                setReloadVisible(true);
            } else {
                recyclerView.setPullRefreshEnabled(true);
                if (articles.size() == 0 && FrameworkUtils.getTopPage(getContext()) instanceof MaleSolicitationOrderPage2) {
                    if (networkDialog == null) {
                        networkDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                        networkDialog.setTitleTip(getContext().getString(R.string.network_worse));
                    }
                    networkDialog.show();
                }
            }
            // A failed refresh resets pageIndex to 1, so a later load-more asks for page 2.
            if (refreshing) {
                recyclerView.refreshComplete(itemCount);
                pageIndex = 1;
                refreshing = false;
            }
            if (loadingMore) {
                recyclerView.refreshComplete(itemCount);
                loadingMore = false;
            }
        }

        @Override
        public void onSuccess(Object response) {
            setTouchListenerEnable(true);
            recyclerView.setPullRefreshEnabled(true);
            // Only a SpecialDetailBean response updates the page; any other response changes
            // nothing beyond the two re-enables above.
            if (response != null && response instanceof SpecialDetailBean) {
                SpecialDetailBean bean = (SpecialDetailBean) response;
                if (headView.getErrorView().getVisibility() != GONE) {
                    headView.getErrorView().setLoading(false);
                    headView.getErrorView().setVisibility(GONE);
                }
                // A refresh result is not shown directly: it is written to the cache for the
                // current tab and user, and loadCachedDetail reads it back, so activityCallback
                // rebuilds the list and header from the stored copy.
                if (refreshing) {
                    recyclerView.refreshComplete(itemCount);
                    String userId = null;
                    if (AccountUtils.isLogin(getContext())) {
                        String[] memberInfo = AccountUtils.getLoginInfo(getContext());
                        if (memberInfo != null) {
                            userId = memberInfo[0];
                        }
                    }
                    String activityId = null;
                    if (bean.getData() != null && bean.getData().getResult() != null && bean.getData().getResult().getDetail() != null) {
                        activityId = bean.getData().getResult().getDetail().getTopicId();
                    }
                    switch (getType()) {
                        case 1:
                            SpecialMgr.cacheSpecialDetail(bean, userId, activityId, SpecialMgr.ActivityType.ACTIVITY_TYPE_NEW);
                            //重新读缓存
                            loadCachedDetail(SpecialMgr.ActivityType.ACTIVITY_TYPE_NEW);
                            break;
                        case 2:
                            SpecialMgr.cacheSpecialDetail(bean, userId, activityId, SpecialMgr.ActivityType.ACTIVITY_TYPE_HOT);
                            loadCachedDetail(SpecialMgr.ActivityType.ACTIVITY_TYPE_HOT);
                            break;
                    }
                    // pageIndex returns to 1 because the list now holds only page 1.
                    pageIndex = 1;
                    refreshing = false;
                }
                // A load-more page is appended and pageIndex advances to that page's number. A
                // result with no article list marks the list as having no more pages.
                if (loadingMore) {
                    appendPage(bean);
                    pageIndex++;
                    recyclerView.refreshComplete(itemCount);
                    if (bean.getData() == null || bean.getData().getResult() == null || bean.getData().getResult().getArticleList() == null) {
                        recyclerView.setNoMore(true);
                    }
                    loadingMore = false;
                }
            }
        }

        // Server-reported failure. In the error view the server's message is shown, falling back
        // to loading_fail when it is empty.
        @Override
        public void onFailure(int code, String msg) {
            setTouchListenerEnable(true);
            if (refreshing) {
                recyclerView.refreshComplete(itemCount);
                pageIndex = 1;
                refreshing = false;
            }
            if (loadingMore) {
                recyclerView.refreshComplete(itemCount);
                loadingMore = false;
            }
            if (headView.getErrorView().getVisibility() != GONE) {
                headView.getErrorView().setLoading(false);
                headView.getErrorView().setmErrorViewText(TextUtils.isEmpty(msg) ?
                        getResources().getString(R.string.loading_fail) : msg);
                headView.getErrorView().getmReloadView().setVisibility(View.VISIBLE);
                headView.getErrorView().getmErrorView().setVisibility(View.VISIBLE);
            } else {
                recyclerView.setPullRefreshEnabled(true);
            }
        }

        @Override
        public void onComplete() {

        }

        // Same steps as onFailure, but the error view gets the loading_fail text.
        @Override
        public void onException() {
            setTouchListenerEnable(true);
            if (refreshing) {
                recyclerView.refreshComplete(itemCount);
                pageIndex = 1;
                refreshing = false;
            }
            if (loadingMore) {
                recyclerView.refreshComplete(itemCount);
                loadingMore = false;
            }
            if (headView.getErrorView().getVisibility() != GONE) {
                headView.getErrorView().setLoading(false);
                headView.getErrorView().setmErrorViewText(getResources().getString(R.string.loading_fail));
                headView.getErrorView().getmReloadView().setVisibility(View.VISIBLE);
                headView.getErrorView().getmErrorView().setVisibility(View.VISIBLE);
            } else {
                recyclerView.setPullRefreshEnabled(true);
            }
        }
    };
    /**
     * Receives cache reads from loadCachedDetail. A success rebuilds articles from scratch and,
     * unless the page has closed, adopts the cached detail and redraws the header; a miss only
     * redraws the header from the current detailBean, which prepareTopic may have prefilled.
     */
    SpecialMgr.CacheCallback activityCallback = new SpecialMgr.CacheCallback() {
        @Override
        public void onSuccess(Object response) {
            if (headView.getErrorView().getVisibility() != GONE) {
                headView.getErrorView().setLoading(false);
                headView.getErrorView().setVisibility(GONE);
            }
            if (response != null && response instanceof SpecialDetailBean) {
                SpecialDetailBean activityDetailBeen = (SpecialDetailBean) response;
                SpecialDetailBean.DataBean data = activityDetailBeen.getData();
                SpecialDetailBean.DataBean.ResultBean.DetailBean detail = null;
                if (data != null && data.getResult() != null) {
                    detail = data.getResult().getDetail();
                }
                // Cleared first because addArticles appends.
                articles.clear();
                addArticles(data);
                if (detail != null) {
                    if (!destroyed) {
                        MaleSolicitationOrderPage2.this.detailBean = detail;
                        updateHeader();
                    }
                }
            }
        }

        @Override
        public void onFailure() {
            if (!destroyed) {
                updateHeader();
            }
        }
    };
    /**
     * Set by onPageClose and cleared in onEnter; while set, cache results do not replace
     * detailBean or redraw the header.
     */
    private boolean destroyed = false;
    /**
     * Handles message 2 from the shade double tap by scrolling to the top and bringing back the
     * top buttons. It is also the handler passed to the cache manager's read and remove calls.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    recyclerView.smoothScrollToPosition(0);
                    recyclerView.computeScroll();
                    backButton.setVisibility(VISIBLE);
                    shareButton.setVisibility(VISIBLE);
                    AnimUtils.animate(shareButton, 100, 0f, 1f, 0f, 0f, null);
                    AnimUtils.animate(backButton, 100, 0f, 1f, 0f, 0f, null);
                    headerVisible = true;
                    break;
            }
            return true;
        }
    });
    /**
     * One listener for the share, back, tab, reload and layout controls, told apart by view
     * identity. The tab branches run only when the tapped tab is not already selected and no
     * refresh runs, and they disable the controls until a request callback re-enables them.
     */
    private AnimationClickListener clickListener = new AnimationClickListener() {

        @Override
        public void onAnimationClick(View view) {
            if (view == shareButton) {
                MyBeautyStat.onClick(R.string.构图挑战页_构图挑战详情_分享);
                if (shareView != null) {
                    // The panel is added once. shareShowing blocks touches until onOpenFinished,
                    // and slide-to-close stays off until the panel's close callback.
                    if (shareView.getParent() == null) {
                        shareShowing = true;
                        addView(shareView);
                    }
                    shareView.setShown(true);
                    setIsSlideEnable(false);
                }
            } else if (view == backButton) {
                onBack();
            } else if (view == headView.getRl_theHot() && !headView.isHottestSelected() && !refreshing) {
                setTouchListenerEnable(false);
                headView.selectHottest();
                refreshing = true;
                refreshData();
            } else if (view == headView.getRl_theLast() && headView.isHottestSelected() && !refreshing) {
                setTouchListenerEnable(false);
                headView.selectNewest();
                refreshing = true;
                refreshData();
            }

            // The reload control hides the error text and reload button, shows the loading state
            // and requests page 1 again.
            if (view == headView.getErrorView().getmReloadView()) {
                headView.getErrorView().getmErrorView().setVisibility(GONE);
                headView.getErrorView().getmReloadView().setVisibility(GONE);
                headView.getErrorView().setLoading(true);
                refreshData();
            }

            // Toggles between one and two spans and redraws all rows. The head view's setter writes
            // the choice to the layoutmode tag, which the next addArticles or appendPage reads for
            // the span count.
            if (view == headView.getChangeLayout()) {
                if (!headView.isSingleRowMode()) {
                    headView.setSingleRowMode();
                    adapter.setFullWidth(true);
                    layoutManager.setSpanCount(1);
                    notifyItemsChanged();
                } else {
                    headView.setDoubleRowMode();
                    adapter.setFullWidth(false);
                    layoutManager.setSpanCount(2);
                    notifyItemsChanged();
                }
                // A layout toggle also brings back the top buttons if scrolling had hidden them.
                if (!headerVisible) {
                    setTopButtonsVisible(true);
                }
            }
        }

        // Stores the flag on the listener; setClickEnable reaches it only through this method.
        @Override
        public void setUiEnabled(boolean uiEnabled) {
            this.ss_uiEnabled = uiEnabled;
        }
    };
    /**
     * Each choice passes dialogParams, filled by the bottom button or onPkClick, to the site, and
     * every outcome drops challengeDialog so the next tap builds a fresh dialog of the right type.
     */
    private ChallengeDialog.ChallengeDialogListener dialogListener = new ChallengeDialog.ChallengeDialogListener() {

        // The camera is opened only through runGuarded, after ActionGuard's check passes.
        @Override
        public void onCameraClick() {
            runGuarded(getContext(), dialogParams);
            challengeDialog = null;
        }

        @Override
        public void onAlbumClick() {
            pageSite.toAlum(getContext(), dialogParams);
            challengeDialog = null;
        }

        @Override
        public void onCancel() {
            challengeDialog = null;
        }
    };
    /**
     * Gives press feedback on down and acts on up or outside. It returns true for every event, so
     * the button's own click handling never runs.
     */
    private OnTouchListener bottomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == bottomButton) {
                        bottomButton.setBackgroundColor(getResources().getColor(R.color.white_80));
                        int color = ColorUtils.setAlphaComponent(ThemeColors.getPrimaryColor(), 0x66);
                        bottomButton.setTextColor(color);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    if (v == bottomButton) {
                        bottomButton.setBackgroundColor(ThemeColors.getBackgroundColor());
                        int color = ThemeColors.getPrimaryColor();
                        bottomButton.setTextColor(color);
                        // The map is cleared so an entry left by an earlier challenge tap is not
                        // passed to the join dialog.
                        dialogParams.clear();
                        if (detailBean != null) {
                            dialogParams.put("activity_data", detailBean);
                            // An existing dialog is not shown again; only its listener is set
                            // below.
                            if (challengeDialog == null) {
                                challengeDialog = ChallengeDialog.create((Activity) getContext(),
                                        ChallengeDialog.TYPE_JOIN);
                                challengeDialog.show();
                                StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动主页_立即参与)), getResources().getResourceEntryName(R.integer.活动主页_立即参与));
                                MyBeautyStat.onClick(R.string.构图挑战页_构图挑战详情_立即参与);
                            }
                            challengeDialog.setDlgListener(dialogListener);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * Whether the back and share buttons are shown; the scroll and click handlers consult it so
     * each show or hide runs once per change.
     */
    private boolean headerVisible = true;
    /**
     * On each scroll step it may start load-more, fades the tip at layout position 2, and hides or
     * shows the top buttons by scroll direction.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Load-more starts while scrolling down when the last fully visible position is within
            // 4 of the item count in two columns, or within 3 in one. E.g. 30 items and last
            // positions 25 and 26 give 4 and trigger it.
            int[] last = layoutManager.findLastCompletelyVisibleItemPositions(null);
            if (last.length == 2) {
                int lastPositionOnScreen = Math.max(last[0], last[1]);
                if (!loadingMore && dy > 0 && (layoutManager.getItemCount() - lastPositionOnScreen) <= 4 && loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            } else if (last.length == 1) {
                int lastPositionOnScreen = last[0];
                if (!loadingMore && dy > 0 && (layoutManager.getItemCount() - lastPositionOnScreen) <= 3 &&  loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }

            // Same tip handling as at the end of onNotify, repeated on every scroll step.
            if (articles.size() > 0) {
                ActivityItemView activityLogItemView = (ActivityItemView) layoutManager.findViewByPosition(2);
                if (activityLogItemView != null) {
                    if (layoutMode != 0) {
                        if (activityLogItemView.getTipGood_Rl().getVisibility() == VISIBLE) {
                            activityLogItemView.getTipGood_Rl().setVisibility(GONE);
                        }
                    } else {
                        if (activityLogItemView.getTipShare_Rl().getVisibility() == VISIBLE) {
                            activityLogItemView.getTipShare_Rl().setVisibility(GONE);
                        }
                    }
                    showTipAnimation(activityLogItemView);
                }
            }

            // A step of more than 10 px down hides the top buttons and more than 10 px up shows
            // them; smaller steps change nothing, so slight movements do not toggle them.
            if (dy > 10) {
                if (headerVisible) {
                    setTopButtonsVisible(false);
                }
            } else if (dy < -10) {
                if (!headerVisible) {
                    setTopButtonsVisible(true);
                }
            }
        }
    };

    /**
     * While shareShowing is set the page claims every touch, so list rows and buttons receive
     * nothing; otherwise normal dispatch applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shareShowing) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Redraws the header from detailBean and sets the bottom button from the status code. It runs
     * after count changes, cache reads and refreshes, and each call with a cover url starts a new
     * bitmap load that replaces coverBitmap.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void updateHeader() {
        if (detailBean != null) {
            headView.getTv_Title().setText(detailBean.getTitle());
            headView.setGoodCount(detailBean.getLikeNum());
            headView.setcommentCount(detailBean.getReadNum());
            // The image view gets the cover through ImageLoaderUtils, while the separate Glide
            // load keeps a bitmap copy for the topic shares in shareClickListener.
            if (!TextUtils.isEmpty(detailBean.getCoverImgUrl())) {
                ImageLoaderUtils.displayImage(getContext(), detailBean.getCoverImgUrl(), headView.getmCoverImg(), R.drawable.ic_man_empty);
                Glide.with(getContext()).asBitmap().load(detailBean.getCoverImgUrl()).into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(Object resource, Transition glideAnimation) {
                        onBitmapReady((Bitmap) resource, glideAnimation);
                    }

                    public void onBitmapReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        coverBitmap = resource;
                    }
                });
            }
            // The time row shows only with a time range; otherwise it is hidden.
            if (!TextUtils.isEmpty(detailBean.getTimeRange())) {
                headView.setTime(getContext().getString(R.string.activity_time) + "：" + detailBean.getTimeRange());
                headView.getTv_Time().setVisibility(VISIBLE);
            } else {
                headView.getTv_Time().setVisibility(GONE);
            }
            // The description is set only when content, css and js are all present; otherwise the
            // previous text stays.
            if (!TextUtils.isEmpty(detailBean.getContent()) && !TextUtils.isEmpty(detailBean.getCss()) && !TextUtils.isEmpty(detailBean.getJs())) {
                String text = HtmlUtils.getFullHtmlData(detailBean.getContent(), detailBean.getCss(), detailBean.getJs());
                headView.setContent(text);
            }
            // The empty state needs both a zero article count and an empty list; either one
            // non-zero shows the tab selector instead.
            if (parseId(detailBean.getArticleNum()) == 0 && articles.size() == 0) {
                headView.getRl_selecter().setVisibility(GONE);
                headView.showEmptyView(true);
            } else {
                headView.getRl_selecter().setVisibility(VISIBLE);
                headView.showEmptyView(false);
            }
        }
        // Codes 1 to 4 give join, not started, finished and closed, and only 1 enables the button.
        // Other codes leave the button as it was, which is hidden before the first matching call.
        if (detailBean != null && detailBean.getStatus() != null) {
            switch (detailBean.getStatus().getStatusCode()) {
                case 1:
                    setBottomButton(getContext().getString(R.string.immediately_join_in), true);
                    break;
                case 2:
                    setBottomButton(getContext().getString(R.string.activity_unstart), false);
                    break;
                case 3:
                    setBottomButton(getContext().getString(R.string.activity_finished), false);
                    break;
                case 4:
                    setBottomButton(getContext().getString(R.string.activity_closed), false);
                    break;
            }
        }
    }

    /**
     * isPlaying gives the primary colour and camera icon; otherwise the text turns grey and the
     * icon is hidden. The button becomes visible either way, and its enabled and clickable state
     * follow the flag.
     */
    private void setBottomButton(String string, boolean isPlaying) {
        if (bottomButton != null) {
            if (isPlaying) {
                bottomButton.setTextColor(ThemeColors.getPrimaryColor());
                bottomButton.setIcon(R.drawable.ic_bluecam);
            } else {
                bottomButton.setTextColor(getResources().getColor(R.color.page_malesolicitation_808080));
                bottomButton.getIcon().setVisibility(View.GONE);
            }
            bottomButton.setText(string);
            bottomButton.setVisibility(View.VISIBLE);
            bottomButton.setEnabled(isPlaying);
            bottomButton.setClickable(isPlaying);
        }
    }

    /**
     * Asks for page 1 with 20 entries for the selected tab. Logged-in users send their id and
     * token, the first two login-info entries; guests and short login info send nulls. The result
     * arrives in requestCallback.
     */
    public void refreshData() {
        refreshing = true;
        String userId = null;
        String token = null;
        if (AccountUtils.isLogin(getContext())) {
            String[] memberInfo = AccountUtils.getLoginInfo(getContext());
            if (memberInfo != null && memberInfo.length > 1) {
                userId = memberInfo[0];
                token = memberInfo[1];
            }
        }
        SpecialReq.getSpecialDetailInfo(getContext(), userId, token, getTopId(), getType(), 1, 20, handler, requestCallback);
    }

    /**
     * The next page number is requested and pageIndex advances only when that page arrives, so
     * the first load-more asks for page 2. Refresh completion and refresh failures reset it to 1.
     */
    private void loadNextPage() {
        // Same credentials rule as refreshData, with a 20-entry page size to match.
        String userId = null;
        String token = null;
        if (AccountUtils.isLogin(getContext())) {
            String[] memberInfo = AccountUtils.getLoginInfo(getContext());
            if (memberInfo != null && memberInfo.length > 1) {
                userId = memberInfo[0];
                token = memberInfo[1];
            }
        }
        SpecialReq.getSpecialDetailInfo(getContext(), userId, token, getTopId(), getType(), pageIndex + 1, 20, handler, requestCallback);
    }


    /**
     * Appends the result's entries, applies the saved layout mode and redraws the rows; callers
     * clear the list first for a full reload. Data without a result leaves everything unchanged,
     * including the span count.
     */
    public void addArticles(SpecialDetailBean.DataBean data) {
        if (data != null && data.getResult() != null) {
            if (data.getResult().getArticleList() != null) {
                List<SpecialDetailBean.DataBean.ResultBean.ArticleListBean> orders =
                        data.getResult().getArticleList();
                articles.addAll(orders);
            }
            // "1" in the layoutmode tag gives one full-width column; anything else, including the
            // default "0", gives two.
            if (TagMgr.GetTagValue(getContext(), "layoutmode", "0").equals("1")) {
                headView.setSingleRowMode();
                adapter.setFullWidth(true);
                layoutManager.setSpanCount(1);
            } else {
                headView.setDoubleRowMode();
                adapter.setFullWidth(false);
                layoutManager.setSpanCount(2);
            }

            // itemCount is taken after the append so it counts every entry on the page.
            itemCount = articles.size();
            if (articles.size() != 0) {
                recyclerView.setPullRefreshEnabled(true);
            }
            if (wrapperAdapter != null) {
                notifyItemsChanged();
            }
        }
    }

    /**
     * Appends one load-more page and reports only the inserted range, so rows already on screen
     * are not rebound. E.g. 20 entries plus a 20-entry page insert 20 rows starting at the wrapper
     * position of index 20. A page without entries inserts nothing but still reapplies the layout
     * mode.
     */
    public void appendPage(SpecialDetailBean activityCommonBean) {
        int originCount = 0;
        List<SpecialDetailBean.DataBean.ResultBean.ArticleListBean> temps = null;
        if (activityCommonBean.getData() != null && activityCommonBean.getData().getResult() != null
                && activityCommonBean.getData().getResult().getArticleList() != null) {
            temps = activityCommonBean.getData().getResult().getArticleList();
            // The old size is taken before addAll because it is the index where the new rows
            // start.
            originCount = articles.size();
            articles.addAll(temps);
        } else {
            originCount = articles.size();
        }
        if (TagMgr.GetTagValue(getContext(), "layoutmode", "0").equals("1")) {
            headView.setSingleRowMode();
            adapter.setFullWidth(true);
            layoutManager.setSpanCount(1);
        } else {
            headView.setDoubleRowMode();
            adapter.setFullWidth(false);
            layoutManager.setSpanCount(2);
        }

        itemCount = articles.size();
        if (wrapperAdapter != null) {
            if (temps != null) {
                wrapperAdapter.notifyItemRangeInserted(wrapperAdapter.getAdapterPosition(false, originCount), temps.size());
            }
        }
    }

    /**
     * Skips an empty inner adapter, where there is no range to redraw.
     */
    private void notifyItemsChanged() {
        if (wrapperAdapter != null && wrapperAdapter.getInnerAdapter() != null && wrapperAdapter.getInnerAdapter().getItemCount() > 0) {
            wrapperAdapter.getInnerAdapter().notifyItemRangeChanged(0, wrapperAdapter.getInnerAdapter().getItemCount());
        }
    }

    /**
     * Reads the stored detail for this topic, tab and user, null when logged out; the answer
     * arrives in activityCallback through messageHandler.
     */
    public void loadCachedDetail(SpecialMgr.ActivityType type) {
        String topId = String.valueOf(getTopId());
        String userId = null;
        if (AccountUtils.isLogin(getContext())) {
            String[] memberInfo = AccountUtils.getLoginInfo(getContext());
            if (memberInfo != null && memberInfo.length > 0) {
                userId = memberInfo[0];
            }
        }
        SpecialMgr.loadDetailFromCache(userId, topId, type, messageHandler, activityCallback);
    }

    /**
     * Maps the header's tab to the request type, 2 for hottest and 1 for newest, and logs a
     * statistics event on every call, so each refresh, cache read and cache removal adds one.
     */
    public int getType() {
        int result;
        if (headView.isHottestSelected()) {
            result = 2;
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动主页_最热)), getResources().getResourceEntryName(R.integer.活动主页_最热));
        } else {
            result = 1;
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动主页_最新)), getResources().getResourceEntryName(R.integer.活动主页_最新));
        }
        return result;
    }

    /**
     * The change happens 250 ms later on handler rather than at once.
     */
    private void setTouchListenerEnable(final boolean enable) {
        if (handler != null) {
            handler.postDelayed(() -> setClickEnable(enable), 250);
        }
    }

    private void setClickEnable(boolean enable) {
        if (clickListener != null) {
            clickListener.setUiEnabled(enable);
        }
    }

    /**
     * Showing makes the buttons visible before a 100 ms fade in; hiding starts a 150 ms animation
     * and sets them GONE in the same step.
     */
    private void setTopButtonsVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(VISIBLE);
            shareButton.setVisibility(VISIBLE);
            AnimUtils.animate(shareButton, 100, 0f, 1f, 0f, 0f, null);
            AnimUtils.animate(backButton, 100, 0f, 1f, 0f, 0f, null);
            headerVisible = true;
        } else {
            AnimUtils.animate(backButton, 150, 1f, 0f, 0f, 0f, null);
            AnimUtils.animate(shareButton, 150, 1f, 0f, 0f, 0f, null);
            backButton.setVisibility(GONE);
            shareButton.setVisibility(GONE);
            headerVisible = false;
        }
    }

    /**
     * Reused map handed to the challenge dialog's choices; each join or challenge tap clears and
     * refills it, so it holds only the latest request.
     */
    private HashMap<String, Object> dialogParams = new HashMap<>();

    /**
     * Opens the camera through the site only when ActionGuard grants the check; a denial does
     * nothing here.
     */
    private void runGuarded(Context context, final HashMap<String, Object> params) {
        ActionGuard.check(context, new ActionGuard.ActionCallback() {
            @Override
            public boolean onGranted() {
                if (pageSite != null) {
                    pageSite.toCamera(getContext(), params);
                }
                return true;
            }

            @Override
            public boolean onDenied() {
                return false;
            }
        });
    }

    private int getScrolledDistance() {
        View firstView = recyclerView.getChildAt(0);
        int firstItemPosition[] = new int[2];
        layoutManager.findFirstVisibleItemPositions(firstItemPosition);
        int visibleItemCount = firstView.getHeight();
        int firstItemBottom = layoutManager.getDecoratedBottom(firstView);
        return (firstItemPosition[0] + 1) * visibleItemCount -
                firstItemBottom;
    }

    /**
     * Fades out the like tip if visible, else the share tip, from its current alpha to 0 over 3
     * seconds and hides it at 0. The matching goodtips or sharetips tag is set to "1" and the tag
     * store saved, marking that tip as shown.
     */
    private void showTipAnimation(ActivityItemView item) {
        ValueAnimator animator = null;
        if (item.getTipGood_Rl().getVisibility() == VISIBLE) {
            RelativeLayout goodTiPRl = item.getTipGood_Rl();
            animator = ValueAnimator.ofFloat(goodTiPRl.getAlpha(), 0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    goodTiPRl.setAlpha((Float) animation.getAnimatedValue());
                    if ((Float) animation.getAnimatedValue() == 0) {
                        goodTiPRl.setVisibility(GONE);
                    }
                }
            });
            TagMgr.SetTagValue(getContext(), "goodtips", "1");
        } else if (item.getTipShare_Rl().getVisibility() == VISIBLE) {
            RelativeLayout goodTiPRl = item.getTipShare_Rl();
            animator = ValueAnimator.ofFloat(goodTiPRl.getAlpha(), 0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    goodTiPRl.setAlpha((Float) animation.getAnimatedValue());
                    if ((Float) animation.getAnimatedValue() == 0) {
                        goodTiPRl.setVisibility(GONE);
                    }
                }
            });
            TagMgr.SetTagValue(getContext(), "sharetips", "1");
        }
        // The tag store is saved even when neither tip was visible.
        TagMgr.getInstance().Save(getContext());
        if (animator != null) {
            animator.setDuration(3000);
            animator.start();
        }
    }

    /**
     * Starts a challenge against an entry. A finished or closed activity only shows a notice.
     * Otherwise dialogParams gets the activity and the entry, and the dialog opens at once or, for
     * an entry with a composition line, after its compose and material images have loaded.
     */
    @Override
    public void onPkClick(View v, int position, RecyclerView.ViewHolder holder) {
        MyBeautyStat.onClick(R.string.构图挑战页_构图挑战详情_挑战ta);
        if (detailBean != null && detailBean.isActivityEndOrClose()) {
            showActivityFinished();
            return;
        }
        if (detailBean == null || articles.size() == 0) {
            return;
        }
        // A load still running for an earlier tap blocks this one.
        if (compositing) {
            return;
        }
        dialogParams.clear();
        dialogParams.put("activity_data", detailBean);
        dialogParams.put("pk_data", articles.get(position));
        // A dialog left from an earlier tap is reused; dialogListener drops it after any choice,
        // so a fresh one is built next time.
        if (challengeDialog == null) {
            challengeDialog = ChallengeDialog.create((Activity) getContext(), ChallengeDialog.TYPE_PK);
        }
        if (articles.get(position).getComposition_line() != null) {
            // The loading state starts at 0.1 so the square shows progress at once; onProgress
            // below moves it only for values above 0.2.
            if (v instanceof SquareLoadingView) {
                ((SquareLoadingView) v).setCurrentProgress(0.1f);
            } else {
                ((ActivityItemView) v).setLoading(true);
            }
            compositing = true;
            ArrayList<String> urls = new ArrayList<>();
            urls.add(articles.get(position).getComposition_line().getComposeImg());
            urls.add(articles.get(position).getComposition_line().getMaterialImg());
            BitmapLoader.loadBitmaps(getContext(), urls, Integer.MIN_VALUE, Integer.MIN_VALUE, handler, new BitmapLoader.BitmapLoadCallback() {
                @Override
                public void onSuccess(ArrayList<Bitmap> bitmaps) {
                    // The dialog opens only if it is not already open and this page is still on
                    // top.
                    if (challengeDialog != null && !challengeDialog.isShowing() && FrameworkUtils.getTopPage(getContext()) instanceof MaleSolicitationOrderPage2) {
                        challengeDialog.show();
                    }
                    // The loading state is cleared 400 ms later, while compositing is released at
                    // once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (v instanceof SquareLoadingView) {
                                ((SquareLoadingView) v).setCurrentProgress(0f);
                            } else if (v instanceof ActivityItemView) {
                                ((ActivityItemView) v).setLoading(false);
                            }
                        }
                    }, 400);
                    compositing = false;
                }

                @Override
                public void onFailure(int code) {
                    if (v instanceof SquareLoadingView) {
                        ((SquareLoadingView) v).setCurrentProgress(0f);
                    } else if (v instanceof ActivityItemView) {
                        ((ActivityItemView) v).setLoading(false);
                    }
                    compositing = false;
                    // Called for its side effect: when offline it may show the network dialog.
                    isNetworkUnavailable();
                }

                @Override
                public void onProgress(float progress) {
                    if (progress > 0.2 && v instanceof SquareLoadingView) {
                        ((SquareLoadingView) v).setCurrentProgress(progress);
                    }
                }

                @Override
                public void onStart() {

                }
            });
        } else {
            if (challengeDialog != null && !challengeDialog.isShowing() && FrameworkUtils.getTopPage(getContext()) instanceof MaleSolicitationOrderPage2) {
                challengeDialog.show();
            }
        }
        StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动详情页_PK)), getResources().getResourceEntryName(R.integer.活动详情页_PK));
        // The listener is attached on every tap, also when an existing dialog is reused.
        challengeDialog.setDlgListener(dialogListener);
    }

    /**
     * The action button's current text decides the action: the delete label asks for confirmation,
     * the challenge label forwards to onPkClick, and any other text does nothing. Non-entry views
     * are ignored.
     */
    @Override
    public void onPkAndDeleteClick(View v, int position, RecyclerView.ViewHolder holder) {
        deletePosition = position;
        if (v instanceof ActivityItemView) {
            ActivityItemView itemView = (ActivityItemView) v;
            if (itemView.getTv_delete().getText().equals(getContext().getString(R.string.lineChallenge_delete))) {
                // The dialog and its listener are built once; confirm reads deletePosition, which
                // every tap updates first.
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
                if (FrameworkUtils.getTopPage(getContext()) instanceof MaleSolicitationOrderPage2) {
                    deleteDialog.show();
                }
            } else if (itemView.getTv_delete().getText().equals(getContext().getString(R.string.lineChallenge_pk))) {
                onPkClick(v, position, holder);
            }
        }
    }

    /**
     * Deletes on the server only entries whose isDel flag is 1; other values and out-of-range
     * positions do nothing. A non-cancelable progress dialog and shareShowing block input until a
     * callback dismisses them.
     */
    private void deleteArticle(final int position) {
        if (position != -1 && articles.size() != 0 && position < articles.size()) {
            switch (articles.get(position).getActions().getIsDel()) {
                case 1:
                    if (deleteProgress == null) {
                        deleteProgress = new ProgressDialog(getContext());
                        deleteProgress.setCancelable(false);
                        deleteProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        deleteProgress.setMessage(getContext().getString(R.string.lineChallenge_is_deleting));
                    }
                    deleteProgress.show();
                    shareShowing = true;
                    SpecialReq.deleteArticle(getContext(), NoticeSettings.getInstance(getContext()).getUserId(true), NoticeSettings.getInstance(getContext()).getAccessToken(true), articles.get(position).getArtId(), handler, new ActivityCallback<Object>() {
                        @Override
                        public void onNetworkError() {
                            dismissDeleteProgress();
                            // The network dialog is built on first use and shown only while this
                            // page is on top.
                            if (networkDialog == null) {
                                networkDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                                networkDialog.setTitleTip(getContext().getString(R.string.network_worse));
                            }
                            if (FrameworkUtils.getTopPage(getContext()) instanceof MaleSolicitationOrderPage2) {
                                networkDialog.show();
                            }
                        }

                        @Override
                        public void onSuccess(Object response) {
                            dismissDeleteProgress();
                            // The like total is read before the entry leaves the list. E.g. stored
                            // "3" with isLike 1 takes 4 off the topic's like count, and the
                            // article count drops by one.
                            int likeCount = 0;
                            if (!TextUtils.isEmpty(articles.get(position).getStats().getLikeCount())
                                    && !articles.get(position).getStats().getLikeCount().equals("0")) {
                                likeCount = Integer.valueOf(articles.get(position).getStats().getLikeCount());
                            }
                            if (articles.get(position).getActions().getIsLike() == 1) {
                                likeCount++;
                            }
                            // The entry leaves the list and the cache for the current tab before
                            // the header totals change.
                            SpecialDetailBean.DataBean.ResultBean.ArticleListBean temp = articles.remove(position);
                            notifyItemsChanged();
                            deleteArticleCache(temp);
                            // The following rows are redrawn only when the removed row was not the
                            // last one.
                            if (position != articles.size()) {
                                wrapperAdapter.notifyItemRangeChanged(wrapperAdapter.getAdapterPosition(false, position),
                                        articles.size() - position);
                            }
                            long articleNum = parseId(detailBean.getArticleNum());
                            detailBean.setArticleNum(String.valueOf(articleNum - 1));
                            long activityLikesNum = parseId(detailBean.getLikeNum());
                            detailBean.setLikeNum(String.valueOf(activityLikesNum - likeCount));
                            updateHeader();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Failures only toast; the entry stays in the list and the counts are
                            // unchanged.
                            dismissDeleteProgress();
                            ToastUtils.show(getContext(), getContext().getString(R.string.lineChallenge_fail_delete));
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onException() {
                            dismissDeleteProgress();
                            ToastUtils.show(getContext(), getContext().getString(R.string.lineChallenge_fail_delete));
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes one entry from the cached list for this topic, the current tab and the user, null
     * when logged out, with no completion callback.
     */
    private void deleteArticleCache(SpecialDetailBean.DataBean.ResultBean.ArticleListBean article) {
        if (article == null) {
            return;
        }
        String topId = String.valueOf(getTopId());
        String userId = null;
        if (AccountUtils.isLogin(getContext())) {
            String[] memberInfo = AccountUtils.getLoginInfo(getContext());
            if (memberInfo != null && memberInfo[0] != null) {
                userId = memberInfo[0];
            }
        }
        SpecialMgr.ActivityType type = getType() == 1 ? SpecialMgr.ActivityType.ACTIVITY_TYPE_NEW
                : SpecialMgr.ActivityType.ACTIVITY_TYPE_HOT;
        SpecialMgr.removeArticle(article.getArtId(), userId, topId, type, messageHandler, null);
    }

    /**
     * shareShowing is reset only when the dialog was showing, ending the touch block deleteArticle
     * set.
     */
    private void dismissDeleteProgress() {
        if (deleteProgress != null && deleteProgress.isShowing()) {
            deleteProgress.dismiss();
            deleteProgress.cancel();
            deleteProgress = null;
            shareShowing = false;
        }
    }

    /**
     * Guards against a second like tap while one is in flight; cleared 300 ms after
     * updateLikeState, or at once on the offline and login-dialog paths.
     */
    private boolean likeInProgress = false;

    /**
     * For a logged-in user with a connection, sends like when the entry is not liked, or dislike
     * when it is liked and the tap came from an ImageView, and changes the local count once the
     * animation ends. A logged-out user gets the login dialog.
     */
    @Override
    public void onGoodClick(final View v, int position, RecyclerView.ViewHolder holder, ActivityItemView item) {
        if (likeInProgress) {
            return;
        }
        MyBeautyStat.onClick(R.string.构图挑战页_构图挑战详情_点赞);
        likeInProgress = true;
        if (AccountUtils.isLogin(getContext())) {
            if (!NetworkUtils.LoginStatus.isConnected(getContext())) {
                if (networkDialog == null) {
                    networkDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                }
                networkDialog.setTitleTip(getContext().getString(R.string.network_worse));
                networkDialog.show();
                likeInProgress = false;
                return;
            }

            String[] memberInfo = AccountUtils.getLoginInfo(getContext());
            if (memberInfo != null) {
                if (articles.get(position).getActions().getIsLike() == 0) {
                    // The request and the animation run side by side; the local count changes at
                    // animation end whatever the request returns, and the request's result goes to
                    // requestCallback.
                    SpecialReq.ArticleLike(getContext(), memberInfo[0], memberInfo[1], articles.get(position).getArtId(), handler, requestCallback);
                    adapter.playLikeAnimation(item, new AnimationDialog.Callback() {
                        @Override
                        public void OnAnimationEnd() {
                            updateLikeState(position, true);
                        }

                        @Override
                        public void OnClick() {

                        }
                    });
                } else if (v instanceof ImageView) {
                    SpecialReq.ArticleDislike(getContext(), memberInfo[0], memberInfo[1], articles.get(position).getArtId(), handler, requestCallback);
                    adapter.resetLikeAnimation(item, new Animation.AnimationListener() {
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
            }
        } else {
            if (loginDialog == null) {
                loginDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_TAKE_ACTIVITY);
                loginDialog.setRightTextTip(getContext().getString(R.string.go_login));
                loginDialog.setDialogItemClickListener(new ManDialog.OnDialogItemClick() {
                    @Override
                    public void onConfirm(ManDialog dialog) {
                        HashMap<String, Object> params = new HashMap<>();
                        // The login type tells the login page why it was opened.
                        params.put("key_login_for_what_type", "thumbs_up");
                        pageSite.toLogin(getContext(), params);
                    }

                    @Override
                    public void onCancel(ManDialog dialog) {
                    }
                });
                loginDialog.setTitleTip(getContext().getString(R.string.get_more_after_login));
            }
            if (FrameworkUtils.getTopPage(getContext()) instanceof MaleSolicitationOrderPage2) {
                loginDialog.show();
                likeInProgress = false;
            }
        }
    }

    /**
     * Updates the entry's flag and count text and redraws only its visible row. Liking "5" gives
     * "6" and empty or "0" gives "1"; unliking "5" gives "4", while empty or "0" stores an empty
     * string, which the row shows as 0. The header is redrawn from detailBean, whose like total
     * this method leaves as it is.
     */
    private void updateLikeState(int position, Boolean isLiked) {
        String likeCountStr = articles.get(position).getStats().getLikeCount();
        String likeStatus = "";
        boolean isThumbsUp = isLiked;
        if (isThumbsUp) {
            StatService.onEvent(getContext(), String.valueOf(getResources().getInteger(R.integer.活动主页_点赞)), getResources().getResourceEntryName(R.integer.活动主页_点赞));
            articles.get(position).getActions().setIsLike(1);
            if (TextUtils.isEmpty(likeCountStr) || likeCountStr.equals("0")) {
                likeStatus = "1";
            } else {
                int count = Integer.parseInt(likeCountStr) + 1;
                likeStatus = "" + count;
            }
        } else {
            articles.get(position).getActions().setIsLike(0);
            if (TextUtils.isEmpty(likeCountStr) || likeCountStr.equals("0")) {
                // 喜欢数为空或为0时不需要操作
            } else {
                int count = Integer.parseInt(likeCountStr) - 1;
                likeStatus = "" + count;
            }
        }
        articles.get(position).getStats().setLikeCount(likeStatus);
        // A row that is not laid out gives null and is skipped here.
        View article = layoutManager.findViewByPosition(wrapperAdapter.getAdapterPosition(false, position));
        if (article instanceof ActivityItemView) {
            String likeCount = articles.get(position).getStats().getLikeCount();
            adapter.setLikeCount((ActivityItemView) article, !TextUtils.isEmpty(likeCount) ? Integer.valueOf(likeCount) : 0, true);
        }
        updateHeader();
        // Posted on the view itself, releasing the like guard 300 ms after the count changes.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                likeInProgress = false;
            }
        }, 300);
    }

    /**
     * Opens the share page for one entry. The avatar and cover loads only store bitmaps; the share
     * image is built from them when a target is tapped, so a tap before they finish uses whatever
     * has arrived. The page is created and added once and reused for later entries.
     */
    @Override
    public void onShareClick(View v, final int position, RecyclerView.ViewHolder holder) {
        MyBeautyStat.onClick(R.string.构图挑战页_挑战作品大图页_分享);

        Glide.with(getContext()).asBitmap().load(articles.get(position).getUserInfo().getAvatar()).into(new SimpleTarget() {

            @Override
            public void onResourceReady(Object resource, Transition glideAnimation) {
                onBitmapReady((Bitmap) resource, glideAnimation);
            }

            public void onBitmapReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                avatarBitmap = resource;
            }
        });
        Glide.with(getContext()).asBitmap().load(articles.get(position).getCoverImgUrl()).into(new SimpleTarget() {

            @Override
            public void onResourceReady(Object resource, Transition glideAnimation) {
                onBitmapReady((Bitmap) resource, glideAnimation);
            }

            public void onBitmapReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                articleCoverBitmap = resource;
            }
        });
        this.selectedPosition = position;
        if (sharePage == null) {
            sharePage = new SharePage(getContext());
            sharePage.setShareViewOnClickListener(sharePageListener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(sharePage, params);
        }
        sharePage.animatePanel(true);
    }

    /**
     * Opens the entry's detail page with the pk_data and to_detail_pos keys that onNotify reads
     * when that page reports a delete or like change.
     */
    @Override
    public void onPicClick(View v, int position, RecyclerView.ViewHolder holder) {
        MyBeautyStat.onClick(R.string.构图挑战页_构图挑战详情_打开作品大图);
        HashMap<String, Object> params = new HashMap<>();
        params.put("pk_data", articles.get(position));
        params.put("to_detail_pos", position);
        params.put("activity_data", detailBean);
        pageSite.toDetailPage(getContext(), params);
    }

    /**
     * For that one request code, and only when the user is now logged in, page 1 is fetched again.
     * Every result is also passed on to shareHelper.
     */
    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 65281 && AccountUtils.isLogin(getContext())) {
            refreshing = true;
            refreshData();
            updateHeader();
        }
        shareHelper.onActivityResult(requestCode, resultCode, data);
        return super.onPageResult(requestCode, resultCode, data);
    }

    /**
     * Stops scroll handling, ends page statistics, releases shareHelper and sets destroyed, so
     * late cache results leave detailBean and the header alone.
     */
    @Override
    public void onPageClose() {
        super.onPageClose();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        MyBeautyStat.onPageEnd(R.string.主页_构图线挑战_构图挑战详情页);
        if (shareHelper != null) {
            shareHelper.clear();
            shareHelper = null;
        }
        destroyed = true;
    }

    /**
     * Static, so it outlives this page: onBack sets 2 for a web launch, any non-zero value makes
     * later pages open on the newest tab, and it also decides which tip is hidden outright.
     */
    public static int layoutMode = 0;
    /**
     * Shares one entry as an image. The image, built from the two entry bitmaps, the author's
     * nickname and the topic's share title, content and url, is reused for later taps until back
     * closes the share page. Each target checks the connection first and toasts share_fail_tips
     * when no image path came back.
     */
    private SharePage.ShareClickListener sharePageListener = new SharePage.ShareClickListener() {
        @Override
        public void onShareClick(View view) {
            if (TextUtils.isEmpty(shareImagePath)) {
                shareImagePath = QrcodeBitmapUtil.CreateActivityQRCode(getContext(), avatarBitmap,
                        articles.get(selectedPosition).getUserInfo().getNickname(),
                        detailBean.getShareDetail().getTitle(), articleCoverBitmap,
                        detailBean.getShareDetail().getContent(),
                        detailBean.getShareDetail().getShareUrl());
            }
            // ShareHelper result codes: 0 records the share and shows success, 1 shows cancelled,
            // 2 shows failed; the same mapping repeats for every target below.
            switch (view.getId()) {
                case R.id.btn_shareWeixin:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareImagePath)) {
                        shareHelper.shareImageToWeixin(getContext(), shareImagePath, true, new ShareHelper.ShareCallback() {
                            @Override
                            public void result(int result) {
                                switch (result) {
                                    case 0:
                                        MyBeautyStat.onShare(MyBeautyStat.BlogType.微信好友, R.string.主页_构图线挑战_构图挑战大图页);
                                        ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail_tips));
                    }
                    break;
                case R.id.btn_shareWeixinFriend:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareImagePath)) {
                        shareHelper.shareImageToWeixin(getContext(), shareImagePath, false, new ShareHelper.ShareCallback() {
                            @Override
                            public void result(int result) {
                                switch (result) {
                                    case 0:
                                        MyBeautyStat.onShare(MyBeautyStat.BlogType.朋友圈, R.string.主页_构图线挑战_构图挑战大图页);
                                        ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail_tips));
                    }
                    break;
                case R.id.btn_shareQQzone:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareImagePath)) {
                        // QQ zone and Sina first need a login through shareHelper; after a
                        // successful login the same share runs, and a failed login does nothing.
                        if (ShareHelper.isQzoneLoggedIn(getContext())) {
                            shareHelper.shareImageToQzone(getContext(), shareImagePath, new ShareHelper.ShareCallback() {
                                @Override
                                public void result(int result) {
                                    switch (result) {
                                        case 0:
                                            MyBeautyStat.onShare(MyBeautyStat.BlogType.QQ空间, R.string.主页_构图线挑战_构图挑战大图页);
                                            ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                            break;
                                        case 1:
                                            ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                            break;
                                        case 2:
                                            ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                            break;
                                    }
                                }
                            });
                        } else {
                            shareHelper.loginQzone(getContext(), false, new ShareHelper.ShareLoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    shareHelper.shareImageToQzone(getContext(), shareImagePath, new ShareHelper.ShareCallback() {
                                        @Override
                                        public void result(int result) {
                                            switch (result) {
                                                case 0:
                                                    MyBeautyStat.onShare(MyBeautyStat.BlogType.QQ空间, R.string.主页_构图线挑战_构图挑战大图页);
                                                    ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                                    break;
                                                case 1:
                                                    ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                                    break;
                                                case 2:
                                                    ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onLoginFail() {

                                }
                            });
                        }
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail_tips));
                    }
                    break;
                case R.id.btn_shareQQ:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareImagePath)) {
                        shareHelper.shareImageToQQ(getContext(), shareImagePath, new ShareHelper.ShareCallback() {
                            @Override
                            public void result(int result) {
                                switch (result) {
                                    case 0:
                                        MyBeautyStat.onShare(MyBeautyStat.BlogType.QQ好友, R.string.主页_构图线挑战_构图挑战大图页);
                                        ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail_tips));
                    }
                    break;
                case R.id.btn_shareSina:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareImagePath)) {
                        if (ShareHelper.isSinaLoggedIn(getContext())) {
                            shareHelper.shareImageToSina(getContext(), shareImagePath, detailBean.getTitle() + detailBean.getShareDetail().getShareUrl(), new ShareHelper.ShareCallback() {
                                @Override
                                public void result(int result) {
                                    switch (result) {
                                        case 0:
                                            MyBeautyStat.onShare(MyBeautyStat.BlogType.微博, R.string.主页_构图线挑战_构图挑战大图页);
                                            ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                            break;
                                        case 1:
                                            ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                            break;
                                        case 2:
                                            ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                            break;
                                    }
                                }
                            });
                        } else {
                            shareHelper.loginSina(getContext(), new ShareHelper.ShareLoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    shareHelper.shareImageToSina(getContext(), shareImagePath, detailBean.getShareDetail().getTitle() + detailBean.getShareDetail().getShareUrl(), new ShareHelper.ShareCallback() {
                                        @Override
                                        public void result(int result) {
                                            switch (result) {
                                                case 0:
                                                    MyBeautyStat.onShare(MyBeautyStat.BlogType.微博, R.string.主页_构图线挑战_构图挑战大图页);
                                                    ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                                    break;
                                                case 1:
                                                    ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                                    break;
                                                case 2:
                                                    ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onLoginFail() {

                                }
                            });
                        }
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail_tips));
                    }
                    break;
                case R.id.btn_shareinstagram:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    // Instagram and Twitter shares take no result callback here, so the statistic
                    // is recorded on launch and no result toast follows.
                    if (!TextUtils.isEmpty(shareImagePath)) {
                        shareHelper.shareToInstagram(getContext(), shareImagePath);
                        MyBeautyStat.onShare(MyBeautyStat.BlogType.instagram, R.string.主页_构图线挑战_构图挑战大图页);
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail_tips));
                    }
                    break;
                case R.id.btn_shareTwitter:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareImagePath)) {
                        shareHelper.shareToTwitter(getContext(), shareImagePath, "");
                        MyBeautyStat.onShare(MyBeautyStat.BlogType.twitter, R.string.主页_构图线挑战_构图挑战大图页);
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail_tips));
                    }
                    break;
                case R.id.btn_shareCircle:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareImagePath)) {
                        shareHelper.shareToCircle(getContext(), shareImagePath, null, new ShareHelper.ShareCallback() {
                            @Override
                            public void result(int result) {
                                switch (result) {
                                    case 0:
                                        MyBeautyStat.onShare(MyBeautyStat.BlogType.在一起, R.string.主页_构图线挑战_构图挑战大图页);
                                        ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail_tips));
                    }
                    break;
            }
        }
    };
    /**
     * Shares the topic itself from the share panel. Sina and WeChat use coverBitmap from
     * updateHeader, while Twitter, QQ and QQ zone pass the share detail's image url. Every target
     * needs a connection, and unfinish_loading is shown when detailBean is null.
     */
    private ShareView.OnShareClickListener shareClickListener = new ShareView.OnShareClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btn_shareSina:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (detailBean != null) {
                        if (ShareHelper.isSinaLoggedIn(getContext())) {
                            shareHelper.shareToSina(getContext(), coverBitmap, detailBean.getTitle() + detailBean.getShareDetail().getShareUrl(), new ShareHelper.ShareCallback() {
                                @Override
                                public void result(int result) {
                                    switch (result) {
                                        case 0:
                                            MyBeautyStat.onShare(MyBeautyStat.BlogType.微博, R.string.主页_构图线挑战_构图挑战详情页);
                                            ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                            break;
                                        case 1:
                                            ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                            break;
                                        case 2:
                                            ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                            break;
                                    }
                                }
                            });
                        } else {
                            shareHelper.loginSina(getContext(), new ShareHelper.ShareLoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    shareHelper.shareToSina(getContext(), coverBitmap, detailBean.getShareDetail().getTitle() + detailBean.getShareDetail().getShareUrl(), new ShareHelper.ShareCallback() {
                                        @Override
                                        public void result(int result) {
                                            switch (result) {
                                                case 0:
                                                    MyBeautyStat.onShare(MyBeautyStat.BlogType.微博, R.string.主页_构图线挑战_构图挑战详情页);
                                                    ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                                    break;
                                                case 1:
                                                    ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                                    break;
                                                case 2:
                                                    ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onLoginFail() {

                                }
                            });
                        }
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.unfinish_loading));
                    }
                    break;
                case R.id.btn_shareTwitter:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (detailBean != null) {
                        MyBeautyStat.onShare(MyBeautyStat.BlogType.twitter, R.string.主页_构图线挑战_构图挑战详情页);
                        shareHelper.shareToTwitter(getContext(), detailBean.getShareDetail().getShareImgUrl(), detailBean.getShareDetail().getTitle() + detailBean.getShareDetail().getShareUrl());
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.unfinish_loading));
                    }
                    break;
                case R.id.btn_shareWeixin:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (detailBean != null) {
                        // The boolean is true for the btn_shareWeixin target and false for
                        // btn_shareWeixinFriend, matching the entry-image shares in
                        // sharePageListener.
                        shareHelper.shareWebToWeixin(getContext(), coverBitmap,
                                detailBean.getShareDetail().getShareUrl(), detailBean.getTitle(),
                                detailBean.getShareDetail().getContent(), true,
                                new ShareHelper.ShareCallback() {
                                    @Override
                                    public void result(int result) {
                                        switch (result) {
                                            case 0:
                                                MyBeautyStat.onShare(MyBeautyStat.BlogType.微信好友, R.string.主页_构图线挑战_构图挑战详情页);
                                                ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                                break;
                                            case 1:
                                                ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                                break;
                                            case 2:
                                                ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                                break;
                                        }
                                    }
                                });
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.unfinish_loading));
                    }
                    break;
                case R.id.btn_shareWeixinFriend:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (detailBean != null) {
                        shareHelper.shareWebToWeixin(getContext(), coverBitmap,
                                detailBean.getShareDetail().getShareUrl(), detailBean.getTitle(),
                                detailBean.getShareDetail().getContent(), false,
                                new ShareHelper.ShareCallback() {
                                    @Override
                                    public void result(int result) {
                                        switch (result) {
                                            case 0:
                                                MyBeautyStat.onShare(MyBeautyStat.BlogType.朋友圈, R.string.主页_构图线挑战_构图挑战详情页);
                                                ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                                break;
                                            case 1:
                                                ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                                break;
                                            case 2:
                                                ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                                break;
                                        }
                                    }
                                });
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.unfinish_loading));
                    }
                    break;
                case R.id.btn_shareQQ:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (detailBean != null) {
                        shareHelper.shareWebToQQ(getContext(), detailBean.getShareDetail().getTitle(),
                                detailBean.getShareDetail().getContent(), detailBean.getShareDetail().getShareImgUrl(),
                                detailBean.getShareDetail().getShareUrl(), new ShareHelper.ShareCallback() {
                            @Override
                            public void result(int result) {
                                switch (result) {
                                    case 0:
                                        MyBeautyStat.onShare(MyBeautyStat.BlogType.QQ好友, R.string.主页_构图线挑战_构图挑战详情页);
                                        ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                        break;
                                    case 1:
                                        ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                        break;
                                    case 2:
                                        ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                        break;
                                }
                            }
                        });
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.unfinish_loading));
                    }
                    break;
                case R.id.btn_shareQQzone:
                    if (isNetworkUnavailable()) {
                        return;
                    }
                    if (detailBean != null) {
                        if (ShareHelper.isQzoneLoggedIn(getContext())) {
                            shareHelper.shareWebToQzone(getContext(), detailBean.getShareDetail().getContent(),
                                    detailBean.getShareDetail().getShareImgUrl(),
                                    detailBean.getShareDetail().getTitle(),
                                    detailBean.getShareDetail().getShareUrl(), new ShareHelper.ShareCallback() {
                                @Override
                                public void result(int result) {
                                    switch (result) {
                                        case 0:
                                            MyBeautyStat.onShare(MyBeautyStat.BlogType.QQ空间, R.string.主页_构图线挑战_构图挑战详情页);
                                            ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                            break;
                                        case 1:
                                            ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                            break;
                                        case 2:
                                            ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                            break;
                                    }
                                }
                            });
                        } else {
                            shareHelper.loginQzone(getContext(), false, new ShareHelper.ShareLoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    shareHelper.shareWebToQzone(getContext(), detailBean.getShareDetail().getContent(),
                                            detailBean.getShareDetail().getShareImgUrl(),
                                            detailBean.getShareDetail().getTitle(),
                                            detailBean.getShareDetail().getShareUrl(), new ShareHelper.ShareCallback() {
                                        @Override
                                        public void result(int result) {
                                            switch (result) {
                                                case 0:
                                                    MyBeautyStat.onShare(MyBeautyStat.BlogType.QQ空间, R.string.主页_构图线挑战_构图挑战详情页);
                                                    ToastUtils.show(getContext(), getContext().getString(cn.garmevio.bloglibs.R.string.share_success));
                                                    break;
                                                case 1:
                                                    ToastUtils.show(getContext(), getContext().getString(R.string.share_cancel));
                                                    break;
                                                case 2:
                                                    ToastUtils.show(getContext(), getContext().getString(R.string.share_fail));
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onLoginFail() {

                                }
                            });
                        }
                    } else {
                        ToastUtils.show(getContext(), getContext().getString(R.string.unfinish_loading));
                    }
                    break;
                // The close control hides the panel; the panel's close callback then turns
                // slide-to-close back on.
                case R.id.iv_closeShare:
                    shareView.setShown(false);
                    break;
            }
        }
    };
}
