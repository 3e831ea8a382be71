/*
 * Callbacks that AvatarPresenter calls on the main thread with the loaded avatar info or after a
 * failed load.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.mine.RegisterAvatarInfo;

public interface AvatarView2 extends MvpView {
    void showAvatarInfo(RegisterAvatarInfo avatarInfo);
    void onAvatarLoadFailed();

}
