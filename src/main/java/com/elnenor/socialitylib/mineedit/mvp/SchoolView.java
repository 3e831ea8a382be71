/*
 * View callback that receives the school data, with its list possibly filled from the local file.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.mine.SchoolData;

public interface SchoolView extends MvpView {
    void showSchoolData(SchoolData schoolData);
}
