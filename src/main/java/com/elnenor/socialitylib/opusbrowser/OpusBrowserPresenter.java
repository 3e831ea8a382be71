/*
 * Abstract presenter base that ties the opus browser presenters to OpusBrowserView through
 * BasePresenter and passes the context up.
 */
package com.elnenor.socialitylib.opusbrowser;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class OpusBrowserPresenter extends BasePresenter<OpusBrowserView> {

    OpusBrowserPresenter(Context context) {
        super(context);
    }
}
