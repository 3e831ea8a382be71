/*
 * Abstract adapter joining ICmdProtocolCallback, IDialogCallback and IJoinActivityDialogCallback
 * with do-nothing bodies, so a subclass overrides only the callbacks it needs. Every method shown
 * is empty except isShowingProgressDialog, which reports false, so callers see no progress dialog
 * unless a subclass overrides it.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.support.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;

import java.util.HashMap;

public abstract class AbsCmdProtocolCBAdapter implements ICmdProtocolCallback, IDialogCallback, IJoinActivityDialogCallback {
    @Override
    public void showProgressDialog() {

    }

    @Override
    public boolean isShowingProgressDialog() {
        return false;
    }

    @Override
    public void dismissProgressDialog() {

    }

    @Override
    public void  Release() {

    }

    /**
     * Ignores type, class, params and payload; a subclass that opens pages must override this.
     */
    @Override
    public void OpenPage(Context context, int type, @Nullable Class<? extends BaseSite> clz, @Nullable HashMap<String, Object> params, @Nullable String ...payload) {

    }

    @Override
    public void OpenSystemWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {

    }

    @Override
    public void OpenInnerWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> params) {

    }

    @Override
    public void GoToShare(Context context, @Nullable String ...payload) {

    }

    @Override
    public void onJoinActivity(ActivitySetInfoBeen been) {

    }

    @Override
    public void onJoinACDismissDialog() {

    }

}
