/*
 * Actions that CmdProtocol delegates: opening a page class with an extras map and the raw
 * parameters, sharing, opening a URL in the system or in-app browser, and releasing resources.
 */
package com.elnenor.account.util;

import android.content.Context;
import android.support.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

public interface ICmdProtocolCallback {

    public void OpenPage(Context context, int cmd, @Nullable Class<? extends BaseSite> site, @Nullable HashMap<String, Object> params, @Nullable String... string_params);

    public void GoToShare(Context context, @Nullable String... string_params);

    public void OpenSystemWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> params);

    public void OpenInnerWeb(Context context, @Nullable String url, @Nullable HashMap<String, Object> params);

    public void Release();

}
