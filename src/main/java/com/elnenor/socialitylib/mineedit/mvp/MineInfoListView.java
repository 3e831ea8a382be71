/*
 * View callbacks that receive each profile option list loaded by MineInfoPresenter2. There is one
 * method per list type, and each list arrives on the main thread exactly as the server sent it.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.mine.BodyStamp;
import com.elnenor.socialitylib.bean.mine.EduLevel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.IntentUse;
import com.elnenor.socialitylib.bean.mine.JobsInfo;
import com.elnenor.socialitylib.bean.mine.Salary;
import com.elnenor.socialitylib.bean.mine.TradeInfo;

import java.util.ArrayList;

public interface MineInfoListView extends MvpView {
    /**
     * Receives the trade options; the chosen one is later passed to MineEditPresenter.setTrade.
     */
    void showTrades(ArrayList<TradeInfo> trades);

    void showEduLevels(ArrayList<EduLevel> eduLevels);

    /**
     * Receives the job options; the chosen one is later passed to MineEditPresenter.setJobs.
     */
    void showJobs(ArrayList<JobsInfo> jobs);

    void showIntentUses(ArrayList<IntentUse> intentUses);

    void showBodyStamps(ArrayList<BodyStamp> bodyStamps);

    void showEmotions(ArrayList<Emotion> emotions);

    void showSalaries(ArrayList<Salary> salaries);
}
