/*
 * Callbacks the opus list presenter uses: deliver a page of loaded items, or report that paging
 * has ended.
 */
package com.elnenor.socialitylib.opusbrowser;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;

import java.util.List;

public interface OpusBrowserView extends MvpView {

    void showOpusList(List<OpusDetailInfo> newList);

    void onNoMoreData();
}
