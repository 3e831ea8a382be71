/*
 * Callbacks a publish presenter uses to deliver results to the screen: an error message,
 * recommended topics or mood info.
 */
package com.elnenor.socialitylib.publish;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.topic.TopicSearchInfo;

import java.util.ArrayList;

public interface PublishView extends MvpView {

    void showError(String message);

    void showTopics(ArrayList<TopicSearchInfo> topics);

    void showMood(MoodInfo info);

}
