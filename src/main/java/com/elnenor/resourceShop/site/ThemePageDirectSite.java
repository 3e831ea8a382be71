/*
 * Same theme page as ThemePageSite, but both start and startWithParams call
 * ActivityProvider.onBack with 0 instead of 1. The parameters are passed through untouched.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import com.elnenor.framework.ActivityProvider;

import java.util.HashMap;

public class ThemePageDirectSite extends ThemePageSite {

	@Override
	public void start(Context context, HashMap<String, Object> params) {
		ActivityProvider.onBack(context, params, 0);
	}

	@Override
	public void startWithParams(Context context, HashMap<String, Object> params) {
		ActivityProvider.onBack(context, params, 0);
	}

	
}
