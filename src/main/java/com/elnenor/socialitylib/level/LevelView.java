/*
 * View contract for level screens: the presenter hands each loaded LevelInfo to showLevelInfo.
 */
package com.elnenor.socialitylib.level;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.levelinfo.LevelInfo;

public interface LevelView extends MvpView {

    void showLevelInfo(LevelInfo info);

}
