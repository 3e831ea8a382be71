/*
 * Drives a topic search screen. Cached recent, recommended and past results come from AppCache.
 * Topic rankings and search results come from the server on an IO thread and reach the
 * TopicSearchView on the main thread. Cached maps are passed to the view only when they hold at
 * least one entry, and for cached search results an empty or missing map shows the empty state
 * instead. The one piece of state, searchTitlePending, makes the rank response show the search
 * title at most once per presenter.
 */
package com.elnenor.socialitylib.topic.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.api.ApiConfig;
import app.dialog.AppCache;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.topic.TopicRankInfo;
import com.elnenor.socialitylib.bean.topic.TopicSearchInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicSearchPresenter extends TopicSearchBasePresenter {
    /**
     * Starts true and is cleared the first time a rank response carries a non-empty search title,
     * so later rank loads do not show it again.
     */
    private boolean searchTitlePending=true;
    public TopicSearchPresenter(Context context) {
        super(context);
    }

    public void loadCachedRecentSearches() {
        // The cache value is cast only if it is a LinkedHashMap. Any other value, including null,
        // is treated as no cache.
        LinkedHashMap<String, TopicSearchInfo> hotSearch = AppCache.getTopicHot(context) instanceof LinkedHashMap ? (LinkedHashMap<String, TopicSearchInfo>) AppCache.getTopicHot(context) : null;
        // A missing or empty map leaves the view untouched, unlike loadCachedSearchResults, which
        // shows the empty state.
        if (hotSearch != null && hotSearch.size() >= 1)
            getView().showRecentSearches(hotSearch);
    }

    public void loadCachedRecommendSearches() {
        LinkedHashMap<String, TopicSearchInfo> recommendSearch = AppCache.getTopicRecommend(context) instanceof LinkedHashMap ? (LinkedHashMap<String, TopicSearchInfo>) AppCache.getTopicRecommend(context) : null;
        if (recommendSearch != null && recommendSearch.size() >= 1)
            getView().showRecommendSearches(recommendSearch);
    }

    @SuppressLint("CheckResult")
    public void loadTopicRank(int recommendNum, int hotNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recommendNum", recommendNum);
            jsonObject.put("hotNum", hotNum);
            getDataManager().getTopicRank(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<TopicRankInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<TopicRankInfo> model) throws Exception {
                            // Recommended and hot lists are shown on every successful response;
                            // only the title is gated.
                            getView().showRecommendTopics(model.getData().recommend);
                            getView().showHotTopics(model.getData().hot);
                            if (searchTitlePending && !TextUtils.isEmpty(model.getData().search_title)) {
                                searchTitlePending = false;
                                getView().showSearchTitle(model.getData().search_title);
                            }
                        }

                        @Override
                        protected void onFailure(TopicRankInfo data, int code, String errMessage) {
                            getView().showError(errMessage);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    public void searchTopics(final String title, final int page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("page", page);
            jsonObject.put("page_size", 10);
            getDataManager().searchTopic(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<ArrayList<TopicSearchInfo>>() {
                        @Override
                        protected void onSuccess(BaseModel<ArrayList<TopicSearchInfo>> model) throws Exception {
                            ArrayList<TopicSearchInfo> result = model.getData();
                            // An empty first page is reported as a search error with the
                            // response's own code and message. An empty later page is still passed
                            // to showSearchResults. For example, page 1 with no hits shows the
                            // error, but page 3 with no hits shows an empty list.
                            if (page == 1 && result.size() < 1) {
                                getView().showSearchError(model.getCode(), model.getMessage());
                            } else {
                                getView().showSearchResults(result);
                            }
                        }

                        @Override
                        protected void onFailure(ArrayList<TopicSearchInfo> data, int code, String errMessage) {
                            getView().showSearchError(code, errMessage);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadCachedSearchResults(final int type) {
        Object temp;
        LinkedHashMap<String, TopicSearchInfo> recommendSearch = null;
        // Type 101 reads the search history, and any other type reads the publish history.
        if (type == 101 ){
            temp = AppCache.getTopicHistory(context);
            if (temp instanceof LinkedHashMap)
                recommendSearch = (LinkedHashMap<String, TopicSearchInfo>) AppCache.getTopicHistory(context);
        }else{
            temp = AppCache.getTopicPublishHistory(context);
            if (temp instanceof LinkedHashMap)
                recommendSearch = (LinkedHashMap<String, TopicSearchInfo>) AppCache.getTopicPublishHistory(context);
        }
        // Unlike the other cached loaders, this one always calls the view, with either the results
        // or the empty state.
        if (recommendSearch != null && recommendSearch.size() >= 1)
            getView().showCachedSearchResults(recommendSearch);
        else
            getView().showEmptyState();
    }
}
