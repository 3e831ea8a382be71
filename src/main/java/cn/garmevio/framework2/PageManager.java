package cn.garmevio.framework2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BasePage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.TempFileCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Page stack of one BaseFrameworkActivity. Each entry is a site and the page it created; the top
 * entry is the current page. The listener puts the page views into the activity's container.
 * A back hands its params to the page below through onNotify(pageType of the closed site); a
 * start of a site class already in the stack goes back to it and hands them through onEvent (and
 * onNotify, for the pages it closed).
 */
public class PageManager
{
	public interface PageListener
	{
		void addPage(BasePage page, int orderRoot);

		void setTouchLocked(boolean disable);

		void hidePage(BasePage page);

		void showPage(BasePage page);

		void removeAllPages();

		void removePage(BasePage page);
	}

	protected static class Entry
	{
		BaseSite site;
		IPage page;
		int requestCode;
		/** a popup keeps the page below it shown */
		boolean popup;
	}

	protected PageListener listener;
	protected final ArrayList<Entry> stack = new ArrayList<>();
	protected boolean started;
	protected boolean resumed;

	public PageManager(PageListener listener)
	{
		this.listener = listener;
	}

	public void setPageListener(PageListener listener)
	{
		this.listener = listener;
	}

	// ---------------------------------------------------------------- queries

	protected Entry top()
	{
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	public IPage getCurrentPage()
	{
		Entry e = top();
		return e != null ? e.page : null;
	}

	public BaseSite getCurrentSite()
	{
		Entry e = top();
		return e != null ? e.site : null;
	}

	/**
	 * Number of pages that are built (sites restored from a saved state have none until restore).
	 */
	public int getPageCount()
	{
		int n = 0;
		for(Entry e : stack)
		{
			if(e.page != null) n++;
		}
		return n;
	}

	/**
	 * Index of the current page in the stack (0 for the first page), -1 when the stack is empty.
	 */
	public int getCurrentIndex()
	{
		return stack.size() - 1;
	}

	public int getDocCount()
	{
		return getPageCount();
	}

	public ArrayList<BaseSite> getSiteList()
	{
		ArrayList<BaseSite> list = new ArrayList<>();
		for(Entry e : stack)
		{
			list.add(e.site);
		}
		return list;
	}

	public ArrayList<BaseSite> getPages()
	{
		return getSiteList();
	}

	public String getPageTitle(Context context)
	{
		Entry e = top();
		return e != null ? e.site.getClass().getSimpleName() : null;
	}

	public Class getPageClass(Class<? extends BaseSite> siteClass)
	{
		for(int i = stack.size() - 1; i >= 0; i--)
		{
			Entry e = stack.get(i);
			if(siteClass.isInstance(e.site) && e.page != null)
			{
				return e.page.getClass();
			}
		}
		return null;
	}

	public IPage findPage(Class<? extends IPage> pageClass)
	{
		for(int i = stack.size() - 1; i >= 0; i--)
		{
			IPage page = stack.get(i).page;
			if(pageClass.isInstance(page))
			{
				return page;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- navigation

	protected Entry create(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int requestCode)
	{
		BaseSite site = BaseSite.createSite(siteClass);
		if(site == null) return null;
		// Pages read their params without a null check, so an open without params gets an empty map.
		site.extras = params != null ? params : new HashMap<String, Object>();
		Entry e = new Entry();
		e.site = site;
		e.requestCode = requestCode;
		e.page = site.createPage(context);
		return e;
	}

	protected void enter(Entry e, int order)
	{
		stack.add(e);
		if(e.page != null)
		{
			if(listener != null) listener.addPage(e.page, order);
			e.page.onEnter(e.site.extras);
			if(started) e.page.onPageStart();
			if(resumed) e.page.onPageResume();
		}
	}

	/**
	 * The page stays in the stack: it gets the pages' pause hook (onPageDestroy, paired with
	 * onPageShow); onPagePause is their close hook, which close() calls.
	 */
	protected void hide(Entry e, boolean keepShown)
	{
		if(e == null || e.page == null) return;
		if(resumed) e.page.onPageDestroy();
		if(!keepShown)
		{
			e.page.onPageHide();
			if(listener != null) listener.hidePage(e.page);
		}
	}

	protected void show(Entry e)
	{
		if(e == null || e.page == null) return;
		if(listener != null) listener.showPage(e.page);
		e.page.onPageShow();
		if(resumed) e.page.onPageResume();
	}

	protected void close(Entry e)
	{
		stack.remove(e);
		if(e.page != null)
		{
			e.page.onPagePause();
			if(started) e.page.onPageStop();
			e.page.onPageClose();
			e.page.onPageDestroy();
			if(listener != null) listener.removePage(e.page);
			TempFileCache.releasePage(e.page);
		}
	}

	public void openPage(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int requestCode)
	{
		pushPage(context, false, siteClass, params, requestCode);
	}

	/**
	 * keepAlive: the page below stays shown (a popup over it).
	 */
	public void pushPage(Context context, boolean keepAlive, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int requestCode)
	{
		Entry e = create(context, siteClass, params, requestCode);
		if(e == null) return;
		e.popup = keepAlive;
		hide(top(), keepAlive);
		enter(e, -1);
	}

	/**
	 * Goes back to the topmost site of that class when the stack holds one (the pages above it
	 * close and it gets onEvent with params); otherwise opens it.
	 */
	public void startPage(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int requestCode)
	{
		int index = -1;
		for(int i = stack.size() - 1; i >= 0; i--)
		{
			if(siteClass.isInstance(stack.get(i).site))
			{
				index = i;
				break;
			}
		}
		if(index < 0)
		{
			openPage(context, siteClass, params, requestCode);
			return;
		}
		int closedType = -1;
		while(stack.size() - 1 > index)
		{
			Entry closed = top();
			closedType = closed.site.getPageType();
			close(closed);
		}
		Entry target = top();
		if(closedType != -1)
		{
			show(target);
		}
		if(target.page != null) target.page.onEvent(closedType, params != null ? params : new HashMap<String, Object>());
		// the pages closed on the way hand their result back as a back does
		if(target.page != null && closedType != -1) target.page.onNotify(closedType, params != null ? params : new HashMap<String, Object>());
	}

	public void startPageWithFlags(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int flags)
	{
		openPage(context, siteClass, params, flags);
	}

	public void startPageAnimated(Context context, boolean fromRight, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, final AnimatorHolder ah)
	{
		if(ah == null)
		{
			openPage(context, siteClass, params, 0);
			return;
		}
		final Entry e = create(context, siteClass, params, 0);
		if(e == null) return;
		final Entry prev = top();
		int order = ah.getAddType() == AnimatorHolder.AddType.pre ? 0 : -1;
		if(prev != null && prev.page != null && resumed) prev.page.onPageDestroy();
		enter(e, order);
		if(prev == null || prev.page == null || e.page == null)
		{
			return;
		}
		if(listener != null) listener.setTouchLocked(true);
		ah.playCrossFade(prev.page, e.page, new AnimatorHolder.AnimatorCallback()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onEnd()
			{
				if(stack.contains(prev) && prev.page != null)
				{
					prev.page.onPageHide();
					if(listener != null) listener.hidePage(prev.page);
				}
				if(listener != null) listener.setTouchLocked(false);
			}
		});
	}

	/**
	 * Closes the current page and opens the new one in its place.
	 */
	public void replacePage(Context context, boolean fromRight, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int requestCode)
	{
		Entry e = create(context, siteClass, params, requestCode);
		if(e == null) return;
		Entry cur = top();
		if(cur != null)
		{
			close(cur);
		}
		enter(e, -1);
	}

	public void switchPage(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params, int flags)
	{
		replacePage(context, false, siteClass, params, flags);
	}

	/**
	 * Closes the current page; the page below gets onNotify(pageType of the closed site, params).
	 * Backing out of the last page finishes the activity.
	 */
	public void goBack(Context context, HashMap<String, Object> params, int direction)
	{
		Entry cur = top();
		if(cur == null || stack.size() < 2)
		{
			if(context instanceof BaseFrameworkActivity)
			{
				((BaseFrameworkActivity)context).finishWithResult(context, Activity.RESULT_CANCELED, null);
			}
			else if(context instanceof Activity)
			{
				((Activity)context).finish();
			}
			return;
		}
		close(cur);
		Entry prev = top();
		if(prev.page == null)
		{
			prev.page = prev.site.createPage(context);
			if(listener != null) listener.addPage(prev.page, -1);
			prev.page.onEnter(prev.site.extras);
			if(started) prev.page.onPageStart();
		}
		show(prev);
		prev.page.onNotify(cur.site.getPageType(), params != null ? params : new HashMap<String, Object>());
	}

	// ---------------------------------------------------------------- saved state

	/**
	 * Builds the pages of the kept sites again (the activity was recreated with this manager).
	 */
	public void restorePageStack(Context context, Bundle savedInstanceState)
	{
		if(listener != null) listener.removeAllPages();
		for(int i = 0; i < stack.size(); i++)
		{
			Entry e = stack.get(i);
			e.page = e.site.createPage(context);
			if(e.page == null) continue;
			if(listener != null) listener.addPage(e.page, -1);
			e.page.onEnter(e.site.extras);
			if(savedInstanceState != null) e.page.onPageRestoreState(savedInstanceState);
			if(i < stack.size() - 1 && !stack.get(i + 1).popup)
			{
				e.page.onPageHide();
				if(listener != null) listener.hidePage(e.page);
			}
		}
	}

	public void restore(Context context, Bundle savedInstanceState)
	{
		restorePageStack(context, savedInstanceState);
	}

	public void restoreState(Context context, Bundle savedInstanceState)
	{
		restorePageStack(context, savedInstanceState);
	}

	public void onSaveInstanceState(Bundle outState)
	{
		for(Entry e : stack)
		{
			if(e.page != null) e.page.onPageSaveState(outState);
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	}

	// ---------------------------------------------------------------- activity events

	public void onStart(Activity activity)
	{
		started = true;
		IPage page = getCurrentPage();
		if(page != null) page.onPageStart();
	}

	public void onRestart(Activity activity)
	{
		IPage page = getCurrentPage();
		if(page != null) page.onPageRestart();
	}

	public void onResume(Activity activity)
	{
		resumed = true;
		IPage page = getCurrentPage();
		if(page != null) page.onPageResume();
	}

	/**
	 * The pages take onPagePause as their leaving (they release their helpers, threads and views
	 * there; it comes when a page is closed or covered), so another activity in front, such as
	 * WeChat answering a sign-in, leaves the current page as it is.
	 */
	public void onPause(Activity activity)
	{
		resumed = false;
	}

	public void onStop(Activity activity)
	{
		started = false;
		IPage page = getCurrentPage();
		if(page != null) page.onPageStop();
	}

	/**
	 * The pages die with the activity; the sites stay for a recreated activity.
	 */
	public void onDestroy(Activity activity)
	{
		for(int i = stack.size() - 1; i >= 0; i--)
		{
			Entry e = stack.get(i);
			if(e.page != null)
			{
				e.page.onPagePause();
				e.page.onPageDestroy();
				TempFileCache.releasePage(e.page);
				e.page = null;
			}
		}
	}

	public void release()
	{
		stack.clear();
		TempFileCache.releaseActivity(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		IPage page = getCurrentPage();
		return page != null && page.onPageKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		IPage page = getCurrentPage();
		return page != null && page.onPageKeyUp(keyCode, event);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		IPage page = getCurrentPage();
		if(page != null) page.onPageResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		IPage page = getCurrentPage();
		if(page != null) page.onPageRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
