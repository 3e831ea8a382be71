/*
 * Callbacks OpusDetailPresenter drives: the loaded detail, status and delete results, the hide
 * message, the raw report response, and two separate error channels.
 */
package com.elnenor.socialitylib.discovery.presenter;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;

public interface OpusDetailView extends MvpView {
    void showOpusDetail(OpusDetailInfo detailInfo);

    void showDetailError(String errMsg, int errCode);

    void onStatusSet(int opusId);

    void showError(String errMsg);

    void showDeleteSuccess(String message);

    void showDeleteError(String message);

    void showReportResult(BaseModel<Object> baseModel);

    void showError2(String errMsg);

    void showHideResult(String message);
}
