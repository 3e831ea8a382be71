/*
 * Callback that receives the server response after a greeting is saved.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.BaseModel;

public interface GreetingView extends MvpView {
    void onGreetingSaved(BaseModel saveResult);
}
