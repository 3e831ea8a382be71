/*
 * Receives a status text and, after a successful publish, the full server response.
 */
package com.elnenor.socialitylib.mine.opus;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;

public interface PublishView extends MvpView {
    void showMessage(String s);

    void onPublished(BaseModel<Object> ret);
}
