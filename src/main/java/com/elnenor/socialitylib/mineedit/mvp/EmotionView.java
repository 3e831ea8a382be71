/*
 * Callbacks that EmotionPresenter calls on the main thread: the emotion list, the saved-emotion
 * result, the reloaded profile, and hiding the loading state after a failed save.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.MineInfo;

import java.util.ArrayList;

public interface EmotionView extends MvpView {
    void showEmotions(ArrayList<Emotion> emotions);

    void onEmotionSaved(BaseModel saveResult);

    void dismissLoading();

    void showMineInfo(MineInfo data);
}
