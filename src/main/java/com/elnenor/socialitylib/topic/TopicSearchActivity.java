/*
 * Runs a topic search screen where the user types a query or taps a tag to pick a topic. The
 * presenter delivers paged search results and tag lists back through the TopicSearchView
 * callbacks, which fill the result list and three tag rows: history, suggested and hot. Three
 * LruCache maps keyed by title mirror those rows, and each change is persisted through AppCache.
 * pageFrom picks the outcome: 102 returns the chosen title as the "topic" result and can offer the
 * typed query as a new topic, while other values open TopicActivity. onCreate must call findViews
 * before initData, and initRecyclerView before bindListeners.
 */
package com.elnenor.socialitylib.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.stat.StatHelper;

import lib.social.core.IdRes;
import lib.social.core.LayoutRes;
import lib.social.core.StringRes;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.AppCache;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.topic.TopicSearchInfo;
import com.elnenor.socialitylib.discovery.adapter.ItemClickListener;
import com.elnenor.socialitylib.mine.WrapperLinearLayoutManager;
import com.elnenor.socialitylib.topic.presenter.TopicSearchPresenter;
import com.elnenor.socialitylib.topic.presenter.TopicSearchView;
import com.elnenor.socialitylib.topic.adapter.TopicSearchAdapter;
import com.elnenor.socialitylib.topic.view.TopicTagView;
import com.elnenor.socialitylib.ui.widget.AmendEditText;
import com.elnenor.socialitylib.ui.widget.LoadMoreRecyclerView;
import com.google.android.material.internal.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class TopicSearchActivity extends BaseActivityV2 implements View.OnClickListener, TopicSearchView {
    /**
     * Read from the page_in extra in initData; only 101 and 102 are ever tested, so another value
     * takes the non-102 branch wherever the check is == 102 and the non-101 branch wherever it is
     * == 101.
     */
    private int pageFrom = 101;   //默认页面来源是详情页的 topic 搜索，102代表发布动态页面的 topic 搜索
    private TextView backView;
    private ImageView clearInputView;
    private AmendEditText inputView;
    private View emptyView;

    private TextView historyTitle;
    private ImageView clearHistoryView;
    private FlowLayout historyLayout;

    private TextView suggestTitle;   //推荐标题
    private FlowLayout suggestLayout;  //大家都查的内容
    private TextView followTitle; // 热门标题
    private FlowLayout followLayout;

    private LoadMoreRecyclerView resultList;

    /**
     * Next page to request. It is reset to 1 for each new query and increases only when a page
     * returns items, so while it is 1 no first page has arrived yet.
     */
    private int pageNo = 1;
    /**
     * The same list instance is handed to resultAdapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<TopicSearchInfo> resultData;
    private TopicSearchAdapter resultAdapter;
    /**
     * All three caches are keyed by title, so a repeated title replaces its entry and becomes most
     * recent instead of adding a duplicate; snapshots list entries from least to most recently
     * used.
     */
    private LruCache<String, TopicSearchInfo> recentCache;
    private LruCache<String, TopicSearchInfo> suggestCache; // 大家都查的缓存
    private LruCache<String, TopicSearchInfo> followCache;  // 热门缓存


    /**
     * Capacity of recentCache both at start and when history is cleared in onClick.
     */
    private int cacheSize = 5;
    private TopicSearchPresenter presenter;
    /**
     * Set when a request is sent and cleared by showSearchResults or showSearchError; only the
     * keyboard search action checks it.
     */
    private boolean isSearching;
    private String topicTitle; // 输入框默认显示的话题提示

    /**
     * Every edit, including setText(null) from the clear button, restarts the search at page 1
     * with an empty result list; it is removed in onDestroy.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            pageNo = 1;
            resultData.clear();
            resultAdapter.notifyDataSetChanged();
            if (s.length() > 0) {
                isSearching = true;
                resultList.setVisibility(View.VISIBLE);
                clearInputView.setVisibility(View.VISIBLE);
                presenter.searchTopics(s.toString(), pageNo);
            } else {
                // With empty text the list, clear button and empty view are hidden, but no request
                // is made and isSearching is left unchanged.
                clearInputView.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Must run after findViews because it sets the hint on inputView; only the 101 mode uses the
     * passed topic title.
     */
    private void initData() {
        Intent intent = getIntent();
        pageFrom = intent.getIntExtra("page_in", 101);
        resultData = new ArrayList<TopicSearchInfo>();
        // Capacities are 5 for history, 6 for suggested and 20 for hot; once full, putting a new
        // title evicts the least recently used one.
        recentCache = new LruCache<String, TopicSearchInfo>(cacheSize);
        suggestCache = new LruCache<String, TopicSearchInfo>(6);
        followCache = new LruCache<String, TopicSearchInfo>(20);
        if (pageFrom == 101 && intent.getStringExtra("topic_title") != null) {
            topicTitle = intent.getStringExtra("topic_title").substring(6); // 去掉前 6 个字符的前缀
            inputView.setHint(topicTitle);
        }
    }

    /**
     * The adapter gets the application context and shares resultData, the list the click listener
     * indexes by position.
     */
    private void initRecyclerView() {
        resultList.setLayoutManager(new WrapperLinearLayoutManager(this));
        resultAdapter = new TopicSearchAdapter(this.getApplicationContext(), resultData);
        resultList.setAdapter(resultAdapter);
    }

    // 用户点选话题后保存记录，并跳转话题页或返回选中的话题
    private void selectTopic(TopicSearchInfo item, String title) {
        // 这里的 title 其实是 item.title
        recentCache.put(title, item);
        // Both branches persist the history snapshot to a separate AppCache store per mode and
        // finish the activity; only 102 hands the title back to the caller.
        if (pageFrom == 102) {
            AppCache.saveTopicPublishHistory(this.getApplicationContext(), recentCache.snapshot());
            setResult(RESULT_OK, new Intent().putExtra("topic", title));
            ViewUtils.hideSoftInput(this);
            finish();
        } else {
            TopicActivity.launch(this, title);
            AppCache.saveTopicHistory(this.getApplicationContext(), recentCache.snapshot());
            finish();
        }
        // Redraws the history row from recentCache's own snapshot; re-putting the same keys in the
        // same order keeps the cache order, and the reversal in showCachedSearchResults shows the
        // newest pick first.
        showCachedSearchResults((LinkedHashMap<String, TopicSearchInfo>) recentCache.snapshot());
    }

    /**
     * Puts the title as most recent, then writes the whole cache snapshot, not just the new item.
     */
    private void saveFollowCache(TopicSearchInfo item, String title) {
        followCache.put(title, item);
        AppCache.saveTopicHot(this.getApplicationContext(), followCache.snapshot());
    }

    private void saveSuggestCache(TopicSearchInfo item, String title) {
        suggestCache.put(title, item);
        AppCache.saveTopicRecommend(this.getApplicationContext(), suggestCache.snapshot());
    }

    /**
     * Called last in onCreate because the callbacks it triggers fill the caches and tag rows built
     * earlier; the history load receives pageFrom, the same value that picks the history store in
     * selectTopic and onClick.
     */
    public void initPresenter() {
        presenter = new TopicSearchPresenter(this);
        presenter.attachView(this);
        presenter.loadTopicRank(10, 20);
        presenter.loadCachedSearchResults(pageFrom);
        presenter.loadCachedRecommendSearches();
        presenter.loadCachedRecentSearches();
    }

    /**
     * 101 routes to TOPIC_SEARCH and any other value to PUBLISH_TOPIC_SEARCH, always with request
     * code 1001; page_in is read back in initData.
     */
    public static void start(Context context, int pageFrom) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_in", pageFrom);
        ActivityRouter.startForResult(context, pageFrom == 101 ? ActivityRoutes.TOPIC_SEARCH : ActivityRoutes.PUBLISH_TOPIC_SEARCH, params, 1001);
    }

    /**
     * Same as start, plus topic_title, which initData shortens and shows as the input hint only
     * when pageFrom is 101.
     */
    public static void startWithTitle(Context context, int pageFrom, String topic_title) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_in", pageFrom);
        params.put("topic_title", topic_title);
        ActivityRouter.startForResult(context, pageFrom == 101 ? ActivityRoutes.TOPIC_SEARCH : ActivityRoutes.PUBLISH_TOPIC_SEARCH, params, 1001);
    }

    /**
     * 以下为 View 的结果回调
     */
    @Override
    public void showSearchTitle(String title) {
    }

    /**
     * Status -1 only stops loading and disables load-more; any other status replaces the results
     * with the empty view in mode 101, or with a single create entry holding the typed text
     * otherwise.
     */
    @Override
    public void showSearchError(int status, String error) {
        isSearching = false;
        resultList.setHasMore(false);
        resultList.finishLoading();
        if (status != -1) {
            resultData.clear();
            if (pageFrom == 101) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                resultList.setLoadTexVISI(true);
                TopicSearchInfo item = new TopicSearchInfo();
                item.isCreate = true;
                item.title = inputView.getText().toString();
                resultData.add(item);
            }
            resultList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void showRecommendSearches(LinkedHashMap<String, TopicSearchInfo> suggest) {
        suggestTitle.setVisibility(View.VISIBLE);
        suggestLayout.setVisibility(View.VISIBLE);
        ArrayList<TopicSearchInfo> items = new ArrayList<TopicSearchInfo>(suggest.values());
        for (int i = 0, size = items.size(); i < size; i++) {
            TopicSearchInfo item = items.get(i);
            suggestCache.put(item.title, item);
        }
        /* 布局顺序反过来 */
        Collections.reverse(items);
        fillTagGroup(suggestLayout, items, 0xFFF7F5FF, 0xFF8D73E0, 2);
    }

    // 大家都在查
    @Override
    public void showRecommendTopics(ArrayList<TopicSearchInfo> topics) {
        if (topics != null && topics.size() >= 1) {
            /* 先把最后一个添加到缓存，第一个最后添加，后续存数据就会存到第一个位置去，就会出现个逆序的效果 */
            for (int i = topics.size() - 1; i >= 0; --i) {
                saveSuggestCache(topics.get(i), topics.get(i).title);
            }
            suggestTitle.setVisibility(View.VISIBLE);
            suggestLayout.setVisibility(View.VISIBLE);
            // The tags are drawn in server order; a snapshot saved from [A, B, C] lists C, B, A,
            // and reversing it as the other show callbacks do gives back A, B, C.
            fillTagGroup(suggestLayout, topics, 0xFFF7F5FF, 0xFF8D73E0, 2);
        } else {
            suggestTitle.setVisibility(View.GONE);
        }
    }

    // 热门话题
    @Override
    public void showHotTopics(ArrayList<TopicSearchInfo> tops) {
        if (tops != null && tops.size() >= 1) {
            /* 先把最后一个添加到缓存，第一个最后添加，后续存数据就会存到第一个位置去，就会出现个逆序的效果 */
            for (int i = tops.size() - 1; i >= 0; --i) {
                saveFollowCache(tops.get(i), tops.get(i).title);
            }
            followTitle.setVisibility(View.VISIBLE);
            followLayout.setVisibility(View.VISIBLE);
            fillTagGroup(followLayout, tops, 0xFFFFF7F1, 0xFFF67D24, 3);
        } else {
            followTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the history row; the suggested and hot rows keep their state.
     */
    @Override
    public void showEmptyState() {
        historyTitle.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        clearHistoryView.setVisibility(View.GONE);
    }

    @Override
    public void showRecentSearches(LinkedHashMap<String, TopicSearchInfo> results) {
        followTitle.setVisibility(View.VISIBLE);
        followLayout.setVisibility(View.VISIBLE);
        ArrayList<TopicSearchInfo> items = new ArrayList<TopicSearchInfo>(results.values());
        for (int i = 0, size = items.size(); i < size; i++) {
            TopicSearchInfo item = items.get(i);
            followCache.put(item.title, item);
        }

        /* 布局顺序反过来 */
        Collections.reverse(items);
        fillTagGroup(followLayout, items, 0xFFFFF7F1, 0xFFF67D24, 3);
    }

    @Override
    public void showCachedSearchResults(LinkedHashMap<String, TopicSearchInfo> items) {
        historyTitle.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.VISIBLE);
        clearHistoryView.setVisibility(View.VISIBLE);
        ArrayList<TopicSearchInfo> itemList = new ArrayList<TopicSearchInfo>(items.values());
        for (int i = 0, size = itemList.size(); i < size; i++) {
            TopicSearchInfo item = itemList.get(i);
            recentCache.put(item.title, item);
        }

        /* 布局顺序反过来 */
        Collections.reverse(itemList);
        fillTagGroup(historyLayout, itemList, 0xFFF6F6F6, 0xFF343434, 1);
    }

    @Override
    public void showSearchResults(ArrayList<TopicSearchInfo> results) {
        isSearching = false;
        resultList.setVisibility(View.VISIBLE);
        resultList.finishLoading();
        if (results != null && results.size() >= 1) {
            resultList.setHasMore(true);
            emptyView.setVisibility(View.GONE);
            // On the first page in mode 102 a create entry for the typed text is put at the top
            // unless the top result already has that title. Typing "cat" with top result "cats"
            // gives cat (create), cats, and so on; with top result "cat" nothing is added.
            if (pageFrom == 102) {
                if (pageNo == 1) {
                    // Reads only the typed text, so a search run on the hint alone never gets a
                    // create entry.
                    String query = TextUtils.isEmpty(inputView.getText()) ? "" : inputView.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        if (!query.equals(results.get(0).title)) {
                            TopicSearchInfo item = new TopicSearchInfo();
                            item.isCreate = true;
                            item.title = query;
                            // This inserts into the presenter's list itself before it is appended.
                            results.add(0, item);
                        }
                    }
                }
            }

            int insertIndex = resultData.size();
            resultData.addAll(results);
            resultList.getAdapter().notifyDataSetChanged();
            // Advanced only after rows are appended, so the next load-more asks for the following
            // page.
            pageNo += 1;
        } else {
            resultList.setHasMore(false);
        }
    }

    /* UI */
    public void findViews() {
        backView = (TextView) findViewById(IdRes.tv_back);
        ConstraintLayout fixedLayout = (ConstraintLayout) findViewById(IdRes.cl_search_bar);
        /* 位于输入框内右侧的清除按钮 */
        clearInputView = (ImageView) findViewById(IdRes.iv_clear_input);

        historyTitle = (TextView) findViewById(IdRes.tv_history_title);
        clearHistoryView = (ImageView) findViewById(IdRes.iv_clear_history);
        historyLayout = (FlowLayout) findViewById(IdRes.fl_history);
        /*大家都在查*/
        suggestTitle = (TextView) findViewById(IdRes.tv_suggest_title);
        suggestLayout = (FlowLayout) findViewById(IdRes.fl_suggest);
        /*热门话题*/
        followTitle = (TextView) findViewById(IdRes.tv_hot_title);
        followLayout = (FlowLayout) findViewById(IdRes.fl_hot);

        inputView = (AmendEditText) findViewById(IdRes.et_input);
        // Limits typed queries to 15 characters.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        resultList = (LoadMoreRecyclerView) findViewById(IdRes.rv_result);
        emptyView = findViewById(IdRes.empty_view);
    }

    /**
     * resultAdapter must already exist, so initRecyclerView has to run before this.
     */
    public void bindListeners() {
        backView.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        clearHistoryView.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        clearInputView.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));

        backView.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        clearInputView.setOnClickListener(this);

        inputView.addTextChangedListener(inputWatcher);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // isSearching blocks a second submit
                // while a request is pending; showSearchResults and showSearchError clear it. With
                // empty input, the hint (the topic title passed in) is searched instead.
                if (!isSearching && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isSearching = true;
                    pageNo = 1;
                    resultData.clear();
                    resultAdapter.notifyDataSetChanged();
                    String hint = TopicSearchActivity.this.inputView.getHint().toString();
                    String txt = !TextUtils.isEmpty(inputView.getText()) ? inputView.getText().toString() : hint;
                    presenter.searchTopics(txt, pageNo);
                    return true;
                }
                return false;
            }
        });
        /* 监听上拉加载更多 */
        resultList.setOnLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While pageNo is 1 no first page has loaded, so scrolling cannot request page 1 a
                // second time.
                if (pageNo == 1) {
                    return;
                }
                // Uses the same hint fallback as the search action, guarded against a null hint.
                String txt = TextUtils.isEmpty(inputView.getText()) && inputView.getHint() != null ? inputView.getHint().toString() : inputView.getText().toString();
                presenter.searchTopics(txt, pageNo);
            }
        });
        /* 监听搜索结果项点击 */
        resultAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position indexes resultData directly, so a create entry passes the typed text
                // as the chosen topic.
                TopicSearchInfo item = resultData.get(position);
                String title = item.title;
                selectTopic(item, title);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each branch returns, so only one action runs per click.
        if (view == backView) {
            ViewUtils.hideSoftInput(this);
            onBackPressed();
            return;
        }
        if (view == clearHistoryView) {
            historyTitle.setVisibility(View.GONE);
            clearHistoryView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            clearTagGroup(historyLayout);
            if (pageFrom == 102) {
                AppCache.clearTopicPublishHistory(this.getApplicationContext());
            } else {
                AppCache.clearTopicHistory(this.getApplicationContext());
            }
            // A fresh cache replaces the old one so later picks do not save the cleared titles
            // again.
            recentCache = new LruCache<String, TopicSearchInfo>(cacheSize);
            return;
        }
        if (view == clearInputView) {
            // Clearing the text goes through inputWatcher, which hides the result list and the
            // clear button.
            inputView.setText(null);
            return;
        }
    }

    /**
     * Rebuilds the row from scratch. mode chooses the stat event logged on a tap (1 history, 2
     * suggested, 3 hot, each split by pageFrom) before the tag selects its topic like a result
     * row. Positions index the list as passed, so callers pass the already reversed copy.
     */
    public void fillTagGroup(ViewGroup group, ArrayList<TopicSearchInfo> items, int backgroudColor, int textColor, final int mode) {
        group.removeAllViews();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            TopicTagView tagView = new TopicTagView(this.getApplicationContext());
            // Padding is scaled to the screen width so tags keep the same proportions on every
            // device.
            tagView.setContentPadding(ViewUtils.scaleToScreenWidth(24), ViewUtils.scaleToScreenWidth(12), ViewUtils.scaleToScreenWidth(26), ViewUtils.scaleToScreenWidth(12));
            tagView.setTextColor(textColor);
            tagView.setTagBackgroudColor(backgroudColor);
            tagView.setTextSize(13);
            tagView.setText(items.get(i).title);
            tagView.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
            group.addView(tagView);
            final int position = i;
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (mode) {
                        case 1:
                            if (pageFrom == 102) {
                                StatHelper.onEventRes(getApplicationContext(), StringRes.stat_publish_topic_history);
                            } else {
                                StatHelper.onEventRes(getApplicationContext(), StringRes.stat_topic_search_history);
                            }
                            break;
                        case 2:
                            if (pageFrom == 102) {
                                StatHelper.onEventRes(getApplicationContext(), StringRes.stat_publish_topic_suggest);
                            } else {
                                StatHelper.onEventRes(getApplicationContext(), StringRes.stat_topic_search_suggest);
                            }
                            break;
                        case 3:
                            if (pageFrom == 102) {
                                StatHelper.onEventRes(getApplicationContext(), StringRes.stat_publish_topic_hot);
                            } else {
                                StatHelper.onEventRes(getApplicationContext(), StringRes.stat_topic_search_hot);
                            }
                            break;
                    }
                    String title = items.get(position).title;
                    selectTopic(items.get(position), title);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_topic_search_x2);
        StatusBarUtil.fitStatusBarLight(this);
        findViews();
        initData();
        initRecyclerView();
        bindListeners();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the watcher and detaching the presenter first stops text events and callbacks
        // from touching views and caches that are cleared below.
        inputView.removeTextChangedListener(inputWatcher);
        presenter.detachView();
        /* 清空标签并解除点击监听 */
        clearTagGroup(historyLayout);
        clearTagGroup(suggestLayout);
        clearTagGroup(followLayout);
        resultData.clear();
        recentCache = null;
        suggestCache = null;
        followCache = null;
    }

    /**
     * Casts every child to TopicTagView, which holds because only fillTagGroup adds children to
     * these rows.
     */
    public void clearTagGroup(FlowLayout group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            ((TopicTagView) group.getChildAt(i)).setOnClickListener(null);
        }
        group.removeAllViews();
    }
}
