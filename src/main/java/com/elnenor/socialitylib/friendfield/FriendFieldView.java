/*
 * Callbacks that FriendFieldPresenter calls on the main thread to deliver the field list, the
 * profile, load and save errors, and a successful save.
 */
package com.elnenor.socialitylib.friendfield;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;

import java.util.ArrayList;

public interface FriendFieldView extends MvpView {
    void showFieldList(ArrayList<FriendFieldInfo> fieldList);

    void onLoadError(int code);

    void onMineInfoLoaded(MineInfo data);

    void showError(int code, String msg);

    void onSaveSuccess();
}
