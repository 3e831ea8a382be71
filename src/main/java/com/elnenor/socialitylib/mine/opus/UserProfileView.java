/*
 * The view side of UserProfilePresenter: it shows the fetched profile or receives the error code
 * and message.
 */
package com.elnenor.socialitylib.mine.opus;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.mine.MineInfo;

public interface UserProfileView extends MvpView {

    void showUserProfile(MineInfo mineInfo, boolean isRefresh);

    void onProfileError(int code, String message);
}
