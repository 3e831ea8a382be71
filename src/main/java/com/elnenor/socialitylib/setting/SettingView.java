/*
 * Callback through which a presenter hands loaded SettingInfo to a settings screen.
 */
package com.elnenor.socialitylib.setting;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.settinginfo.SettingInfo;

public interface SettingView extends MvpView
{
    void showSettingInfo(SettingInfo settingInfo);
}
