/*
 * View callback that receives the list of categories loaded for editing.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;

import java.util.ArrayList;

public interface MineCatView extends MvpView {
    void showMineCats(ArrayList<MineCatInfo> cats);
}
