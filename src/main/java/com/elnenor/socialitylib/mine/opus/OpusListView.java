/*
 * The view side of OpusListPresenter: it shows a loaded page of opus items or an error message.
 */
package com.elnenor.socialitylib.mine.opus;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;

import java.util.List;

public interface OpusListView extends MvpView {

    void showMessage(String s);

    void showOpusList(List<OpusDetailInfo> ret);
}
