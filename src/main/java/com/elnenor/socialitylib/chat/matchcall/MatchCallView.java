/*
 * Callbacks the match-call presenters make on the main thread. MatchCallDataPresenter uses the
 * deduct, match-info, error and quit callbacks, and MatchPoolPresenter uses the two join
 * callbacks.
 */
package com.elnenor.socialitylib.chat.matchcall;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.voicecall.MatchingPoolInfo;
import com.elnenor.socialitylib.bean.voicecall.VoiceMatchInfo;

/**
 * 语音匹配调用接口
 */

public interface MatchCallView extends MvpView {

    void onDeductSuccess(BaseModel<Object> model);

    void onVoiceMatchInfo(VoiceMatchInfo info, int position);

    void onRequestError(int code, String error);

    void onQuitSuccess();

    /**
     * fromOthers receives the fromFemaleRadio flag that was passed to MatchPoolPresenter.joinPool.
     */
    void onJoinPoolSuccess(MatchingPoolInfo info, boolean fromOthers);

    void onJoinFailed(String msg);

}
