/*
 * Ties BasePresenterV2 to MatchCallView for MatchPoolPresenter; it only forwards the context to
 * the parent.
 */
package com.elnenor.socialitylib.chat.matchcall;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenterV2;

/**
 * 语音匹配接口
 */

public abstract class MatchCallPresenterV2 extends BasePresenterV2<MatchCallView> {

    public MatchCallPresenterV2(Context context) {
        super(context);
    }

}
