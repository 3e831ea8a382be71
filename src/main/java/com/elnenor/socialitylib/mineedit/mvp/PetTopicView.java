/*
 * Two display callbacks for a screen: one receives a list of hot chat topics and the other a list
 * of pet entries.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;

import java.util.ArrayList;

public interface PetTopicView extends MvpView {
    void showHotTopics(ArrayList<HotChatTopic> hotChatTopics);
    void showPetList(ArrayList<EditPetList> editPetLists);
}
