/*
 * Makes startWithParams behave exactly like start, which is ThemeIntroSite's onBack with 1.
 */
package com.elnenor.resourceShop.site;

import android.content.Context;

import java.util.HashMap;

public class ThemeIntroDefaultSite extends ThemeIntroSite {

	@Override
	public void startWithParams(Context context, HashMap<String, Object> params){
		start(context,params);
	}
}
