/*
 * Callbacks for the topic search screen. They cover server-loaded recommended and hot lists, a
 * search title, and cached maps keyed by string for recent, recommended and past searches. They
 * also cover search results, separate general and search error displays, and an empty state.
 */
package com.elnenor.socialitylib.topic.presenter;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.topic.TopicSearchInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface TopicSearchView extends MvpView {
    void showRecommendTopics(ArrayList<TopicSearchInfo> topics);

    void showHotTopics(ArrayList<TopicSearchInfo> topics);

    void showSearchTitle(String search_title);

    void showRecommendSearches(LinkedHashMap<String,TopicSearchInfo> topics);
    void showRecentSearches(LinkedHashMap<String,TopicSearchInfo> topics);

    void showCachedSearchResults(LinkedHashMap<String,TopicSearchInfo> topics);

    void showSearchResults(ArrayList<TopicSearchInfo> topics);

    void showError(String message);

    void showSearchError(int code, String message);

    void showEmptyState();
}
