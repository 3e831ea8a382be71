/*
 * Routes static navigation, finishing, overlay and permission calls to a PageHost. getHost chooses
 * the host, and hostContext chooses the Context handed to it. Many of the public methods are
 * aliases that forward to openSite, goBack, backTo, switchPage or finishWithResult, so a change to
 * one of those changes all of its aliases. Popups, overlays and permissions need a
 * BaseFrameworkActivity host. Other hosts get a plain push or nothing.
 */
package com.elnenor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.framework2.PageHost;
import cn.garmevio.framework2.permission.PermissionCallback;

import java.util.HashMap;

/**
 * Static navigation facade for sites and pages. Each call goes to the page host that the given
 * context is, or else to the most recently resumed one that AppCore tracks; with neither, it does
 * nothing.
 *
 * Open:   openSite/openPage/open/startSite (push), popupSite (push, the page below stays shown),
 *         openSite(ctx, fromRight, ...) (replace the current page), switchPage/switchTo (replace),
 *         openPageWithAnimator, openPageWithFlag.
 * Back:   back/backPage/backSite/goBack/siteBack/onBack/navigate/exitPage/startDefaultSite close the
 *         current page and hand params to the one below; backTo/backToSite/jumpTo go back to (or
 *         open) a site of the given class.
 * Finish: finishWithResult/finishActivity/setResultAndFinish/exit/backTo(ctx, code, data).
 */
public class ActivityProvider
{
	/**
	 * A context that is itself a PageHost wins. Otherwise the host comes from AppCore, and the
	 * result is null when AppCore has no instance or no top activity.
	 */
	@Nullable
	public static PageHost getHost(Context context)
	{
		if(context instanceof PageHost)
		{
			return (PageHost)context;
		}
		return AppCore.getInstance() != null ? AppCore.getInstance().getTopFrameworkActivity() : null;
	}

	/**
	 * The returned context is the one the host works against: the given context when it is the
	 * host, else the host itself when it is a Context, else the given context unchanged. With a
	 * null host this is the given context, which may itself be null.
	 */
	@Nullable
	private static Context hostContext(Context context, PageHost host)
	{
		if(context instanceof PageHost) return context;
		return host instanceof Context ? (Context)host : context;
	}

	// ------------------------------------------------------------------ open

	public static void openSite(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode)
	{
		PageHost host = getHost(context);
		if(host != null) host.openPage(hostContext(context, host), site, params, requestCode);
	}

	/**
	 * Replaces the current page (the first page of an activity, or the boot page).
	 */
	public static void openSite(Context context, boolean fromRight, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode)
	{
		// The same lookup as the push overload, but the host replaces its current page, and
		// fromRight is passed on for the transition.
		PageHost host = getHost(context);
		if(host != null) host.replacePage(hostContext(context, host), fromRight, site, params, requestCode);
	}

	public static void openPage(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode)
	{
		openSite(context, site, params, requestCode);
	}

	public static void open(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode)
	{
		openSite(context, site, params, requestCode);
	}

	public static void startSite(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode)
	{
		openSite(context, site, params, requestCode);
	}

	public static void popupSite(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode)
	{
		PageHost host = getHost(context);
		// Only a BaseFrameworkActivity can push with the flag set to true. Any other host falls
		// back to an ordinary openPage, so the page below is not kept shown there.
		if(host instanceof BaseFrameworkActivity)
		{
			((BaseFrameworkActivity)host).pushPage(hostContext(context, host), true, site, params, requestCode);
		}
		else if(host != null)
		{
			host.openPage(hostContext(context, host), site, params, requestCode);
		}
	}

	public static void openPageWithAnimator(Context context, boolean fromRight, Class<? extends BaseSite> site, HashMap<String, Object> params, AnimatorHolder holder)
	{
		PageHost host = getHost(context);
		if(host != null) host.startPageAnimated(hostContext(context, host), fromRight, site, params, holder);
	}

	public static void openPageWithFlag(Context context, boolean fromRight, Class<? extends BaseSite> site, HashMap<String, Object> params, int flags)
	{
		// A null site returns before any host lookup. The other open methods pass a null site
		// straight to the host.
		if(site == null) return;
		PageHost host = getHost(context);
		if(host != null) host.startPageWithFlags(hostContext(context, host), site, params, flags);
	}

	public static void switchPage(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int flags)
	{
		PageHost host = getHost(context);
		if(host != null) host.switchPage(hostContext(context, host), site, params, flags);
	}

	public static void switchTo(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int flags)
	{
		switchPage(context, site, params, flags);
	}

	// ------------------------------------------------------------------ back

	public static void goBack(Context context, HashMap<String, Object> params, int direction)
	{
		PageHost host = getHost(context);
		// direction is passed to the host untouched. Every back alias below ends here, so they all
		// behave alike.
		if(host != null) host.goBack(hostContext(context, host), params, direction);
	}

	public static void back(Context context, HashMap<String, Object> params, int direction)
	{
		goBack(context, params, direction);
	}

	public static void backPage(Context context, HashMap<String, Object> params, int direction)
	{
		goBack(context, params, direction);
	}

	public static void backSite(Context context, HashMap<String, Object> params, int direction)
	{
		goBack(context, params, direction);
	}

	public static void siteBack(Context context, HashMap<String, Object> params, int direction)
	{
		goBack(context, params, direction);
	}

	public static void onBack(Context context, HashMap<String, Object> params, int direction)
	{
		goBack(context, params, direction);
	}

	public static void navigate(Context context, HashMap<String, Object> params, int direction)
	{
		goBack(context, params, direction);
	}

	public static void exitPage(Context context, HashMap<String, Object> params, int direction)
	{
		goBack(context, params, direction);
	}

	public static void startDefaultSite(Context context, HashMap<String, Object> params, int direction)
	{
		goBack(context, params, direction);
	}

	/**
	 * Goes back to the topmost site of that class, or opens it when the stack holds none.
	 */
	public static void backTo(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode)
	{
		PageHost host = getHost(context);
		// The host's startPage decides whether to pop back to an existing site or to open a new
		// one.
		if(host != null) host.startPage(hostContext(context, host), site, params, requestCode);
	}

	public static void backToSite(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode)
	{
		backTo(context, site, params, requestCode);
	}

	public static void jumpTo(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int requestCode)
	{
		backTo(context, site, params, requestCode);
	}

	// ------------------------------------------------------------------ finish

	public static void finishWithResult(Context context, int resultCode, Intent data)
	{
		PageHost host = getHost(context);
		// host may be null here, and then target is the given context itself. Example: from a
		// plain Activity with no framework host, target is that Activity, so it gets setResult and
		// finish.
		Context target = hostContext(context, host);
		// The framework activity check comes first because it is also an Activity and must take
		// its own finishWithResult path.
		if(target instanceof BaseFrameworkActivity)
		{
			((BaseFrameworkActivity)target).finishWithResult(target, resultCode, data);
		}
		else if(target instanceof Activity)
		{
			((Activity)target).setResult(resultCode, data);
			((Activity)target).finish();
		}
	}

	public static void finishActivity(Context context, int resultCode, Intent data)
	{
		finishWithResult(context, resultCode, data);
	}

	public static void setResultAndFinish(Context context, int resultCode, Intent data)
	{
		finishWithResult(context, resultCode, data);
	}

	public static void exit(Context context, int resultCode, Intent data)
	{
		finishWithResult(context, resultCode, data);
	}

	public static void backTo(Context context, int resultCode, Intent data)
	{
		finishWithResult(context, resultCode, data);
	}

	// ------------------------------------------------------------------ queries

	@Nullable
	public static IPage getCurrentPage(Context context)
	{
		PageHost host = getHost(context);
		return host != null ? host.getCurrentPage() : null;
	}

	@Nullable
	public static IPage getTopPage(Context context)
	{
		return getCurrentPage(context);
	}

	@Nullable
	public static IPage getActivity(Context context)
	{
		return getCurrentPage(context);
	}

	@Nullable
	public static View getRootView(Activity activity)
	{
		// A null activity, or one without a window yet, gives null instead of failing on the
		// window call.
		if(activity == null || activity.getWindow() == null) return null;
		return activity.getWindow().getDecorView();
	}

	// ------------------------------------------------------------------ overlay, permissions

	public static void attachView(Context context, View view, ViewGroup.LayoutParams lp)
	{
		PageHost host = getHost(context);
		if(host instanceof BaseFrameworkActivity && view != null)
		{
			// Non-frame params keep only their width and height. Null params give -1 for both,
			// which is MATCH_PARENT, so the overlay fills the host.
			FrameLayout.LayoutParams flp = lp instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams)lp
					: new FrameLayout.LayoutParams(lp != null ? lp.width : -1, lp != null ? lp.height : -1);
			((BaseFrameworkActivity)host).addOverlay(view, flp);
		}
	}

	public static void dismissDialogs(Context context)
	{
		PageHost host = getHost(context);
		// Only overlays added through addOverlay are cleared. With any other host, or none,
		// nothing happens.
		if(host instanceof BaseFrameworkActivity)
		{
			((BaseFrameworkActivity)host).clearOverlay();
		}
	}

	public static void requestPermissions(Context context, @NonNull String[] permissions, @NonNull PermissionCallback callback)
	{
		PageHost host = getHost(context);
		// With a host that is not a BaseFrameworkActivity, or with no host, the request is dropped
		// and callback is not called here.
		if(host instanceof BaseFrameworkActivity)
		{
			((BaseFrameworkActivity)host).requestPermissions(permissions, callback);
		}
	}
}
