/*
 * VoiceCallView is the callback contract VoiceCallPresenter uses to deliver match, report and
 * call-record results, plus cancel confirmation, to the screen.
 */
package com.elnenor.socialitylib.chat.voice;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.bean.voicecall.VoiceMatchInfo;

import java.util.ArrayList;

public interface VoiceCallView extends MvpView {
    /**
     * requestId receives the type that the caller passed to requestVoiceMatch.
     */
    void onVoiceMatched(VoiceMatchInfo voiceMatchInfo, int requestId);
    void showReports(ArrayList<ReportData> list);

    void onReportsFailed(ArrayList<ReportData> list,int code, String message);
    void onRecordSaved(BaseModel<Object> baseModel);
    void onRecordFailed(int code, String message);
    void onCancelSuccess();
}
