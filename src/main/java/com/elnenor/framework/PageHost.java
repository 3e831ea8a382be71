/*
 * Contract for a page host: its site, readiness, page implementation, user mode, and key-based
 * page data and values, where page data may be null.
 */
package com.elnenor.framework;

import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;

import com.elnenor.setting.AppUserMode;

public interface PageHost<Site extends BaseSite> {
    Site getSite();
    boolean isReady();
    IPageImpl getIPageImpl();

    @Nullable
    Object getPageData(String key);

    Object getPageValue(String key);

    void setPageValue(String key, Object value);

    AppUserMode getAppuserMode();
}
