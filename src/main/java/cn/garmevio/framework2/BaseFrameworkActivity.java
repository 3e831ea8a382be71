/*
 * Activity base that hosts a stack of pages in one window and forwards navigation and lifecycle
 * events to a PageManager. When shouldInit allows, onCreate runs through runInit a fixed sequence:
 * initSite, initViews, initPageManager, initExtras, restorePages. Views come first because the
 * page listener adds pages to pageContainer. Lifecycle forwarding waits for initialized, and
 * navigation calls are dropped once finishWithResult has set finishing. On save, the PageManager
 * is parked in AppSessionTracker under a random key kept in the bundle, and initPageManager takes
 * it back on recreation.
 */
package cn.garmevio.framework2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.garmevio.dlg.DlgFactory;
import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BasePage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.permission.PermissionCallback;
import cn.garmevio.framework2.permission.PermissionManager;
import cn.garmevio.tianutils.ActivityUtils;
import com.elnenor.init.AppInitializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public abstract class BaseFrameworkActivity<T extends BaseActivitySite> extends AppCompatActivity implements PageHost
{
	/**
	 * Static, so each flag runs at most once per process.
	 */
	public final static SparseBooleanArray runOnceFlags = new SparseBooleanArray();

	public static void runOnce(int flag, Runnable runnable)
	{
		// The flag is set before running, so a nested call with the same flag from inside the
		// runnable is skipped.
		if(!runOnceFlags.get(flag))
		{
			runOnceFlags.put(flag, true);
			runnable.run();
		}
	}

	/**
	 * The unit that runInit executes; an override of runInit can wrap or defer it.
	 */
	public interface InitTask
	{
		void execute();
	}

	@Override
	public IPage getCurrentPage()
	{
		return pageManager.getCurrentPage();
	}
	/**
	 * Built in initSite from the Class stored in the intent extra; null if the extra is absent or
	 * instantiation fails.
	 */
	protected T site;
	protected PageManager pageManager;
	protected FrameLayout rootLayout;
	protected FrameLayout pageContainer;
	protected FrameLayout overlayContainer;
	/**
	 * Set at the start of the init task; every lifecycle forward below checks it.
	 */
	protected boolean initialized = false;
	/**
	 * Written by the page manager through the listener; while true, the container swallows touch
	 * and key events.
	 */
	protected boolean touchLocked = false;
	/**
	 * Set once by finishWithResult and never reset.
	 */
	protected boolean finishing = false;
	protected PermissionManager permissionHelper = new PermissionManager();

	protected abstract String getAppPackage(Context context);

	@Override
	public void startPage(Context context, Class<? extends BaseSite> pageSite, HashMap<String, Object> params, int requestCode)
	{
		if(finishing)return;

		// Below API 17 the request code is forced to 0. The other navigation methods apply the
		// same rule to flags, direction or the animator.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			requestCode = 0;

		}

		// When the activity is finished here because no pages are left, no page is started.
		if(launchIfEmpty(context))
		{
			return;
		}

		pageManager.startPage(context, pageSite, params, requestCode);
	}

	@Override
	public void startPageAnimated(Context context, boolean fromRight, Class<? extends BaseSite> pageSite, HashMap<String, Object> params, AnimatorHolder ah)
	{
		if(finishing)return;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			ah = null;
		}

		pageManager.startPageAnimated(context, fromRight, pageSite, params, ah);
	}

	@Override
	public void startPageWithFlags(Context context, Class<? extends BaseSite> pageSite, HashMap<String, Object> params, int flags)
	{
		if(finishing)return;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			flags = 0;
		}

		pageManager.startPageWithFlags(context, pageSite, params, flags);
	}

	@Override
	public void goBack(Context context, HashMap<String, Object> params, int direction)
	{
		if(finishing)return;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			direction = 0;
		}

		pageManager.goBack(context, params, direction);
	}

	@Override
	public void replacePage(Context context, boolean fromRight, Class<? extends BaseSite> pageSite, HashMap<String, Object> params, int requestCode)
	{
		if(finishing)return;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			requestCode = 0;
		}

		pageManager.replacePage(context, fromRight, pageSite, params, requestCode);
	}

	@Override
	public void openPage(Context context, Class<? extends BaseSite> pageSite, HashMap<String, Object> params, int requestCode)
	{
		if(finishing)return;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			requestCode = 0;
		}

		pageManager.openPage(context, pageSite, params, requestCode);
	}

	public void addOverlay(View view, FrameLayout.LayoutParams lp)
	{
		if(view != null && lp != null)
		{
			// Only a view with no parent is added, and it replaces any current overlay, so at most
			// one overlay is shown at a time.
			if(view.getParent() == null)
			{
				clearOverlay();
				overlayContainer.addView(view, lp);
			}
		}
	}

	public void clearOverlay()
	{
		if(overlayContainer != null)
		{
			overlayContainer.removeAllViews();
		}
	}

	synchronized public void requestPermissions(final String[] permissions, @NonNull final PermissionCallback callback)
	{
		permissionHelper.request(this, permissions, callback);
	}

	/**
	 * True only when this activity is not the task root and its intent is the MAIN action with the
	 * LAUNCHER category.
	 */
	public boolean isLauncherTask()
	{
		boolean lt = isTaskRoot();
		boolean result = false;
		if(!lt)
		{
			Intent intent = getIntent();
			if(intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction()))
			{
				result = true;
			}
		}
		return result;
	}

	protected boolean shouldInit(Bundle savedInstanceState)
	{
		// Returning false skips the whole init task, and then every lifecycle forward does
		// nothing.
		return true;
	}

	protected void initSite(@Nullable Bundle savedInstanceState)
	{
		// The key is the hash of BaseFrameworkActivity itself, so this block runs once per process
		// for all subclasses, unlike runOncePerClass.
		runOnce(BaseFrameworkActivity.class.hashCode(), new Runnable()
		{
			@Override
			public void run()
			{
				DlgFactory.MPN = getAppPackage(BaseFrameworkActivity.this);

				// Posted 10 ms later on a handler bound to the current thread's looper.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if(!ActivityUtils.isValid(BaseFrameworkActivity.this))
						{
							DlgFactory.CreateDlg1(BaseFrameworkActivity.this);
						}

						AppInitializer.init(BaseFrameworkActivity.this);
					}
				}, 10);
			}
		});

		try
		{
			Intent intent = getIntent();
			if(intent != null)
			{
				// The extra holds a Class, which is instantiated through its no-argument
				// constructor with an unchecked cast to T.
				Serializable ser = intent.getSerializableExtra("framework2.site.class");
				if(ser != null)
				{
					site = (T)((Class)ser).newInstance();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The listener maps page add, remove, show and hide onto pageContainer, and touch locking onto
	 * touchLocked.
	 */
	protected void initPageManager(@Nullable Bundle savedInstanceState)
	{
		//page管理器
		final PageManager.PageListener pageListener = new PageManager.PageListener()
		{
			@Override
			public void addPage(BasePage page, int orderRoot)
			{
				//添加到View树中
				{
					// A view can have only one parent, and a page from a reused manager may still
					// be attached to the old activity's container.
					ViewParent vp = page.getParent();
					if(vp instanceof ViewGroup)
					{
						ViewGroup vg = (ViewGroup)vp;
						vg.removeView(page);
					}
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					page.setLayoutParams(lp);
				}

				int max = pageContainer.getChildCount();
				// An index from 0 to childCount inserts the page at that stacking position;
				// anything else appends it on top. With 3 children, 1 inserts it second, while -1
				// or 5 appends it.
				if(orderRoot >= 0 && orderRoot <= max)
				{
					pageContainer.addView(page, orderRoot);
				}
				else
				{
					pageContainer.addView(page);
				}
			}

			@Override
			public void setTouchLocked(boolean disable)
			{
				touchLocked = disable;
			}

			@Override
			public void hidePage(BasePage page)
			{
				page.setVisibility(View.GONE);
			}

			@Override
			public void showPage(BasePage page)
			{
				page.setVisibility(View.VISIBLE);
			}

			@Override
			public void removeAllPages()
			{
				pageContainer.removeAllViews();
			}

			@Override
			public void removePage(BasePage page)
			{
				pageContainer.removeView(page);
			}
		};

		// The same manager object comes back only while the process is alive and the key is still
		// in the capped list; otherwise a new manager is made.
		if(savedInstanceState != null)
		{
			String key = savedInstanceState.getString("framework2.save.key", null);
			if(key != null)
			{
				AppSessionTracker.SavedState ss = AppSessionTracker.popSavedState(key);
				if(ss != null)
				{
					pageManager = ss.pageManager;
				}
			}
		}

		if(pageManager == null)
		{
			pageManager = new PageManager(pageListener);
		}
		else
		{
			// A reused manager is pointed at this activity's listener, so its pages go into the
			// new container.
			pageManager.setPageListener(pageListener);
		}
	}

	protected void initExtras(@Nullable Bundle savedInstanceState)
	{

	}

	protected void initViews(@Nullable Bundle savedInstanceState)
	{
		// Two full-size layers; the overlay layer is added second, so it draws above the pages.
		rootLayout = new FrameLayout(this);

		//页面容器
		pageContainer = new FrameLayout(this)
		{
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev)
			{
				// While locked, the container intercepts every touch, so no page receives it.
				if(touchLocked)
				{
					return true;
				}
				return super.onInterceptTouchEvent(ev);
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh)
			{
				super.onSizeChanged(w, h, oldw, oldh);

				onContainerSizeChanged(w, h, oldw, oldh);
			}
		};
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(pageContainer, lp);

		//顶层容器，用于承放dialog之类的
		overlayContainer = new FrameLayout(this);
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(overlayContainer, lp);

		setContentView(rootLayout);
	}

	/**
	 * 没有页面时结束Activity，返回true表示已结束
	 */
	protected boolean launchIfEmpty(Context context)
	{
		boolean finish = false;
		// For example, with 0 pages and 1 site the activity finishes, and with 0 pages and 2 sites
		// it does not.
		if(pageManager.getPageCount() == 0 && (pageManager.getSiteList() == null || (pageManager.getSiteList() != null && pageManager.getSiteList().size() < 2)))
		{
			finish = true;
			finishWithResult(context, RESULT_CANCELED, null);
		}
		return finish;
	}

	/**
	 * 每个类，只执行一次
	 * @param task
	 */
	protected final void runOncePerClass(Runnable task)
	{
		// Keyed by the runtime class's hash, so each subclass runs its task once per process.
		runOnce(this.getClass().hashCode(), task);
	}

	protected void runInit(InitTask task)
	{
		task.execute();
	}

	public void finishWithResult(Context context, int result, Intent data)
	{
		// Only the first call sets the result and finishes; later calls are ignored.
		if(finishing)return;

		finishing = true;

		setResult(result, data);
		finish();
	}

	public void pushPage(Context context, boolean keepAlive, Class<? extends BaseSite> pageSite, HashMap<String, Object> params, int requestCode)
	{
		if(finishing)return;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			requestCode = 0;
		}

		pageManager.pushPage(context, keepAlive, pageSite, params, requestCode);
	}

	public T getSite()
	{
		return site;
	}

	@Override
	public String getPageTitle(Context context)
	{
		return pageManager.getPageTitle(context);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(initialized)pageManager.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onContainerSizeChanged(int width, int height, int old_width, int old_height)
	{

	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(shouldInit(savedInstanceState))
		{
			runInit(new InitTask()
			{
				@Override
				public void execute()
				{
					// initViews must come before initPageManager, whose listener adds pages to
					// pageContainer, and restorePages needs the manager.
					initialized = true;
					initSite(savedInstanceState);
					initViews(savedInstanceState);
					initPageManager(savedInstanceState);
					initExtras(savedInstanceState);
					restorePages(BaseFrameworkActivity.this, savedInstanceState, true);
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		if(initialized)
		{
			// The manager is released only when finishWithResult set finishing, so a manager
			// parked by onSaveInstanceState for recreation stays usable.
			pageManager.onDestroy(this);
			if(finishing)
			{
				pageManager.release();
			}
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(initialized)
		{
			// A touch lock also consumes every key event before the page manager sees it.
			if(touchLocked || pageManager.onKeyDown(keyCode, event))
			{
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(initialized)
		{
			if(touchLocked || pageManager.onKeyUp(keyCode, event))
			{
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		if(initialized)
		{
			setIntent(intent);
			// Called with hasActivity false, which this base implementation ignores; subclasses
			// can override restorePages to react to the new intent.
			restorePages(this, null, false);
		}
	}

	@Override
	protected void onPause()
	{
		if(initialized)pageManager.onPause(this);

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		if(initialized)pageManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The permission helper receives every result, even before initialization.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void restorePages(Context context, Bundle savedInstanceState, boolean hasActivity)
	{
		if(hasActivity)
		{
			ArrayList<BaseSite> siteList = pageManager.getSiteList();
			// Restores the stack only when the manager already has sites, as a reused manager
			// does.
			if(siteList != null && siteList.size() > 0)
			{
				pageManager.restorePageStack(context, savedInstanceState);
			}
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if(initialized)pageManager.onRestart(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if(initialized)pageManager.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(initialized)pageManager.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if(initialized)
		{
			// Each save uses a fresh key. Because saveState keeps only 10 entries, an old key may
			// later find nothing.
			String key = UUID.randomUUID().toString();
			AppSessionTracker.saveState(key, pageManager);
			outState.putString("framework2.save.key", key);
			pageManager.onSaveInstanceState(outState);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if(initialized)pageManager.onStart(this);
	}

	@Override
	protected void onStop()
	{
		if(initialized)pageManager.onStop(this);

		super.onStop();
	}

	@Override
	public void switchPage(Context context, Class<? extends BaseSite> pageSite, HashMap<String, Object> params, int flags)
	{
		if(finishing)return;

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			flags = 0;
		}

		pageManager.switchPage(context, pageSite, params, flags);
	}

	@Override
	public IPage findPage(Class<? extends IPage> page_class)
	{
		return pageManager.findPage(page_class);
	}

	@Override
	public Class getPageClass(Class<? extends BaseSite> page_class)
	{
		return pageManager.getPageClass(page_class);
	}

	public PageManager getPageManager()
	{
		return pageManager;
	}
}
