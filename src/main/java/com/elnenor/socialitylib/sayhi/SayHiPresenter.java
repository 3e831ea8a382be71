/*
 * Abstract presenter for SayHiView that passes its context up to BasePresenter; SharePresenter
 * extends it.
 */
package com.elnenor.socialitylib.sayhi;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract  class SayHiPresenter extends BasePresenter<SayHiView> {

    public SayHiPresenter(Context context) {
        super(context);
    }

}
