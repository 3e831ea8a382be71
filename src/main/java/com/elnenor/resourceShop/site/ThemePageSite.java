/*
 * A BaseSite created with id 74 whose page is a ThemePage holding this site instance. start and
 * startWithParams are identical here, both calling ActivityProvider.onBack with 1. Subclasses
 * change only these two methods.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.ActivityProvider;
import com.elnenor.resourceShop.ThemePage;

import java.util.HashMap;

public class ThemePageSite extends BaseSite
{
    public ThemePageSite()
    {
        super(74);
    }

    @Override
    public IPage createPage(Context context)
    {
        return new ThemePage(context, ThemePageSite.this);
    }

    public void start(Context context, HashMap<String, Object> params)
    {
        ActivityProvider.onBack(context, params, 1);
    }

    public void startWithParams(Context context, HashMap<String, Object> params)
    {
        ActivityProvider.onBack(context, params, 1);
    }

}
