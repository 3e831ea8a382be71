/*
 * Both entry points go back through ActivityProvider.onBack with 0, where the base intro site
 * passes 1. The parameters are ignored otherwise.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class ThemeIntroFrameSite extends ThemeIntroSite {

	@Override
	public void start(Context context, HashMap<String, Object> params) {
		ActivityProvider.onBack(context,params,0);
	}

	@Override
	public void startWithParams(Context context, HashMap<String, Object> params) {
		start(context,params);
	}

}
