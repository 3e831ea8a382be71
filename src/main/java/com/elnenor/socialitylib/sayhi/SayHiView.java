/*
 * Callbacks that SharePresenter calls after a share is reported and after invite data loads.
 */
package com.elnenor.socialitylib.sayhi;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.levelinfo.InviteInfo;

public interface SayHiView extends MvpView {
    void onShareFinished();

    void onInviteInfoLoaded(InviteInfo info);
}
