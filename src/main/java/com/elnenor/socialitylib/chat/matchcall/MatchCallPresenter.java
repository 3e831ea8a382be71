/*
 * Ties BasePresenter to MatchCallView, so subclasses get a typed view; it only forwards the
 * context.
 */
package com.elnenor.socialitylib.chat.matchcall;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

/**
 * 语音匹配接口
 */

public abstract class MatchCallPresenter extends BasePresenter<MatchCallView> {

    public MatchCallPresenter(Context context) {
        super(context);
    }

}
