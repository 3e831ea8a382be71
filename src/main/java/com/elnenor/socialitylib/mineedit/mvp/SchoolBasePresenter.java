/*
 * Abstract presenter base for SchoolView; the constructor is package-private, so subclasses must
 * be in this package.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class SchoolBasePresenter extends BasePresenter<SchoolView> {

    SchoolBasePresenter(Context context) {
        super(context);
    }
}
