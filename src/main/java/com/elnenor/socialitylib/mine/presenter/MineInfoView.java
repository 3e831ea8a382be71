package com.elnenor.socialitylib.mine.presenter;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.ReportData;

import java.util.ArrayList;

/**
 * What MineInfoPresenter reports back to the me page.
 */
public interface MineInfoView {

    interface Callback {
        /** fromCache is false for a result from the server. */
        void showMineInfo(MineInfo info, boolean fromCache);

        void onVoiceDeleted();

        void onError(int errCode, String errMsg);

        void onModelLoaded(BaseModel model);

        void onReportLoaded(ArrayList<ReportData> data);
    }
}
