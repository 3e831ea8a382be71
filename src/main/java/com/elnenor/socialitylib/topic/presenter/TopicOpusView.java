/*
 * Separate callbacks for the first and later pages of works, for the topic details that come with
 * a refresh, and for an error message.
 */
package com.elnenor.socialitylib.topic.presenter;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.topic.TopicInfo;

import java.util.ArrayList;

public interface TopicOpusView extends MvpView {
    void showFirstPage(ArrayList<OpusDetailInfo> listInfo);
    void showMorePage(ArrayList<OpusDetailInfo> listInfo);
    void showError3(String message);

    void showTopicInfo(TopicInfo info);
}
