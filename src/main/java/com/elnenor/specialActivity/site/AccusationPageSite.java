/*
 * Binds AccusationPage to a BaseSite built with the code 38, and its back action hands the params
 * to MyFramework.SITE_Back with 0 as the last argument, where most sibling sites pass 1.
 */
package com.elnenor.specialActivity.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.MyFramework;
import com.elnenor.specialActivity.page.AccusationPage;

import java.util.HashMap;

public class AccusationPageSite extends BaseSite
{
    public AccusationPageSite()
    {
        super(38);
    }

    @Override
    public IPage createPage(Context context)
    {
        return new AccusationPage(context,this);
    }

    public void onBack(Context context, HashMap<String, Object> params) {
        MyFramework.SITE_Back(context, params, 0);
    }
}
