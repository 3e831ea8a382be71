/*
 * Callbacks that MoodPresenter uses to deliver a loaded mood, a liked mood with its updated count,
 * or an error message.
 */
package com.elnenor.socialitylib.discovery.view;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;

public interface MoodView extends MvpView {
    void showError(String message);

    void showMood(MoodInfo moodInfo);

    void showLikedMood(MoodInfo moodInfo);
}
