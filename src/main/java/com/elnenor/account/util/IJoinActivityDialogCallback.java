/*
 * Command callback that also receives the chosen activity record to join and dialog dismissal.
 */
package com.elnenor.account.util;

import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;

public interface IJoinActivityDialogCallback extends ICmdProtocolCallback{

    public void onJoinActivity(ActivitySetInfoBeen been);

    public void onJoinACDismissDialog();
}
