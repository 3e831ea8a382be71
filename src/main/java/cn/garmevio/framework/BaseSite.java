/*
 * Describes a page destination: its page type, a values map and an extras map, a factory for its
 * IPage and how it is popped. Popping defaults to remove.
 */
package cn.garmevio.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class BaseSite
{
	public HashMap<String, Object> values = new HashMap<String, Object>();
	/**
	 * Unlike values, extras is not initialised and starts as null.
	 */
	public HashMap<String, Object> extras;
	public int pageType;

	public enum PopupType
	{
		remove,
		gone,
	}

	public BaseSite(int pageType)
	{
		this.pageType = pageType;
	}

	public int getPageType()
	{
		return this.pageType;
	}

	public abstract IPage createPage(Context context);

	public PopupType getPopupType()
	{
		return PopupType.remove;
	}

	public static BaseSite createSite(Class<? extends BaseSite> siteClass)
	{
		BaseSite site = null;
		try
		{
			// newInstance needs an accessible no-argument constructor; if construction fails, the
			// error is printed and null is returned.
			site = siteClass.newInstance();
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
		return site;
	}
}
