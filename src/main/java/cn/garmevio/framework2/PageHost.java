/*
 * Navigation contract through which pages ask their hosting activity to open, replace, switch or
 * leave pages, and to look up page classes. BaseFrameworkActivity implements it by forwarding to
 * its PageManager. AppSessionTracker keeps the most recently resumed host.
 */
package cn.garmevio.framework2;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import java.util.HashMap;

public interface PageHost
{
	IPage getCurrentPage();

	/**
	 * BaseFrameworkActivity ignores this call once it is finishing and zeroes the request code
	 * below API 17.
	 */
	void startPage(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode);

	void startPageAnimated(Context context, boolean fromRight, Class<? extends BaseSite> site, HashMap<String, Object> params, AnimatorHolder ah);

	void startPageWithFlags(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int flags);

	void goBack(Context context, HashMap<String, Object> params, int direction);

	void replacePage(Context context, boolean fromUp, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode);

	void openPage(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode);

	String getPageTitle(Context context);

	Class getPageClass(Class<? extends BaseSite> site);

	void switchPage(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode);

	IPage findPage(Class<? extends IPage> page_class);
}
