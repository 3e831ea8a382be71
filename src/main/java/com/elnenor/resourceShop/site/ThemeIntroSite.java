/*
 * A BaseSite created with id 73 whose page is a ThemeIntroPage bound to this site. start goes back
 * through ActivityProvider.onBack with 1. startWithParams is empty here, so subclasses must
 * override it for it to do anything.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import com.elnenor.framework.ActivityProvider;
import com.elnenor.resourceShop.ThemeIntroPage;

import java.util.HashMap;

public class ThemeIntroSite extends BaseSite
{
    public ThemeIntroSite()
    {
        super(73);
    }

    /**
     * The context is not used. Both constructors are identical.
     */
    public ThemeIntroSite(Context context)
    {
        super(73);
    }

    public void start(Context context,HashMap<String, Object> params){
        ActivityProvider.onBack(context,params,1);
    }

	/**
	 * Does nothing in this class, so calling it on a plain ThemeIntroSite has no effect.
	 */
	public void startWithParams(Context context, HashMap<String, Object> params) {

	}

    @Override
    public IPage createPage(Context context) {
        return new ThemeIntroPage(context,this);
    }
}
