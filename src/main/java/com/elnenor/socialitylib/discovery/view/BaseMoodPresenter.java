/*
 * Abstract base that ties the shared presenter type to the MoodView callbacks; it adds only a
 * constructor that takes a Context.
 */
package com.elnenor.socialitylib.discovery.view;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class BaseMoodPresenter extends BasePresenter<MoodView> {
    public BaseMoodPresenter(Context context) {
        super(context);
    }
}
