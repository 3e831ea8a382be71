/*
 * Callbacks MeetMePresenter drives: whole or appended user pages, load errors, toasts, and per-row
 * ignore and restore results keyed by list position.
 */
package com.elnenor.socialitylib.discovery.presenter;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;

import java.util.ArrayList;

public interface MeetMeView extends MvpView {
    void showUsers(ArrayList<OpusDetailInfo.OpusUserinfo> list);

    void appendUsers(ArrayList<OpusDetailInfo.OpusUserinfo> list);

    void showLoadError(String msg);

    void onRefreshDone();

    void showToast(String msg);

    void onIgnored(int position);

    void onRestored(int position);
}
