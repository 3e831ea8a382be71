/*
 * Abstract base for presenters that drive a SettingView, passing the context on to BasePresenter.
 */
package com.elnenor.socialitylib.setting;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class SettingPresenter extends BasePresenter<SettingView>
{
    public SettingPresenter(Context context)
    {
        super(context);
    }
}
