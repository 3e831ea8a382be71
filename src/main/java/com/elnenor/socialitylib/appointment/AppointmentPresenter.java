/*
 * Abstract presenter for the appointment screen, tied to AppointmentView through BasePresenter.
 * Its constructor and operations are package-private, so only a subclass in this package can
 * create and implement it.
 */
package com.elnenor.socialitylib.appointment;

import android.content.Context;

import androidx.annotation.IntRange;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class AppointmentPresenter extends BasePresenter<AppointmentView> {
    AppointmentPresenter(Context context) {
        super(context);
    }
    abstract void loadMineInfo();

    abstract void loadOppSexList();
    abstract void loadMatchLikes();

    abstract void sendLike(String toUserID,String likeType);

    abstract void saveMatchSettings();

    /**
     * isLoadMore is limited to 0 or 1 by the IntRange lint annotation, which does not check the
     * value at runtime.
     */
    abstract void requestOppSex(int type, String matchID, @IntRange(from=0,to=1) int isLoadMore);

    abstract void switchMatchType(int type);
}
