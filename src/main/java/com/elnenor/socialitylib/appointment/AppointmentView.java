/*
 * View contract for the appointment screen: the presenter pushes match candidates with a size,
 * likes, the user's own info and a remaining count, and signals loading, errors, an empty result,
 * refresh state and the end of a request.
 */
package com.elnenor.socialitylib.appointment;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchLikeInfo;
import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;

public interface AppointmentView extends MvpView {

    void showOppSexInfo(MatchOppSexInfo matchOppSexInfo,int size);

    void showLikeInfo(MatchLikeInfo matchLikeInfo);

    void finishRequest();

    void showLoading();

    void showError(int code, String msg);

    void showEmpty();

    void showMineInfo(MineInfo mineInfo);

    void showRemaining(int remaining);

    void setRefreshing(boolean isForce);
}
