/*
 * Callbacks that deliver the VIP page and level info; both privilege activities implement them.
 */
package com.elnenor.socialitylib.mine.vip;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.levelinfo.LevelInfo;
import com.elnenor.socialitylib.bean.vip.VipPage;

public interface VipPrivilegeView extends MvpView {

    void onVipPageLoaded(VipPage vipPage);
    void onLevelInfoLoaded(LevelInfo levelInfo);
}
