/*
 * Callbacks a match presenter uses to report a pairing result, a server-side match error, or a
 * failed request.
 */
package com.elnenor.socialitylib.chat.matchcall.dialog;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.voicecall.MatchingPoolInfo;

public interface MatchDialogView extends MvpView {
    public void onMatchSuccess(MatchingPoolInfo matchInfo);
    public void onMatchError(MatchingPoolInfo.ErrorInfo errorInfo);
    public void onMatchCancelled();
}
