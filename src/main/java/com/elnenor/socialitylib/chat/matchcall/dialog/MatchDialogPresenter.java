/*
 * Abstract base presenter binding BasePresenter to MatchDialogView; MatchRequestPresenter
 * implements the match requests.
 */
package com.elnenor.socialitylib.chat.matchcall.dialog;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class MatchDialogPresenter extends BasePresenter<MatchDialogView> {

    public MatchDialogPresenter(Context context) {
        super(context);
    }
}
