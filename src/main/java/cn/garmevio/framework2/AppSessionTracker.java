/*
 * Tracks foreground sessions of the app through activity lifecycle callbacks that init registers.
 * It counts started activities, and it treats the app as backgrounded when that count drops to
 * zero. At that point it persists a stop time and posts a delayed timeout. If that timeout is
 * delivered, endSession reports onSessionChanged(false). If the app returns after the timeout
 * without the message having run, onActivityStarted detects the gap and reports
 * onSessionChanged(true). It also persists the first-run time and the version code, and keeps a
 * static, capped list of PageManagers keyed for reuse by recreated activities.
 */
package cn.garmevio.framework2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.garmevio.dlg.DlgFactory;
import cn.garmevio.tianutils.FileUtils2;
import com.elnenor.init.AppInitializer;

import java.util.ArrayList;

/**
 * app会话持续跟踪
 * 用于过滤频繁后退后进的会话
 */
public class AppSessionTracker
{
	/**
	 * Calls endSession when the timeout posted on going to background is delivered. It is built
	 * with the no-argument Handler constructor, so it is bound to the looper of the thread that
	 * constructs the tracker.
	 */
	protected class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_TIMEOUT:
				{
					endSession();
				}
				break;
			}
		}
	}

	/**
	 * Pairs a key written into an activity's saved bundle with the PageManager held in memory, so
	 * a recreated activity in the same process can take back the same manager.
	 */
	public static class SavedState
	{
		public SavedState(String key, PageManager pageManager)
		{
			this.key = key;
			this.pageManager = pageManager;
		}

		public String key;
		public PageManager pageManager;
	}

	/**
	 * Used only as the message code for the session timeout, sent and removed on the one handler.
	 */
	protected final static int MSG_TIMEOUT = 500;
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	protected static AppSessionTracker instance;

	protected Activity topActivity;
	protected PageHost topFrameworkActivity;
	/**
	 * Started-but-not-stopped activities, clamped at zero; the transitions between 0 and 1 mark
	 * going to the foreground and to the background.
	 */
	protected int activityCount = 0;
	protected Handler handler = new MyHandler();
	/**
	 * Cached copy of the persisted value; 0 means not loaded, so the getter reads preferences
	 * again.
	 */
	protected long lastRunTime;
	/**
	 * Start time of the current session; 0 means no session is open.
	 */
	protected long curRunTime;
	protected Application app;
	/**
	 * Time the last activity stopped; 0 means not yet loaded from preferences.
	 */
	protected long stopTime;
	/**
	 * Set by getFirstRunTime when no first-run time was stored, and cleared once every activity is
	 * destroyed.
	 */
	protected boolean firstRun;
	protected Application.ActivityLifecycleCallbacks lifecycleCallbacks;
	/** activities created and not yet destroyed, for finishAll */
	protected final ArrayList<Activity> activities = new ArrayList<>();

	/**
	 * Static and shared by every activity, ordered oldest first; saveState caps it at 10 entries.
	 */
	protected static ArrayList<SavedState> savedStates = new ArrayList<>();

	/**
	 * Removes and returns the first entry whose key matches, or returns null when the key is null
	 * or unknown.
	 */
	public synchronized static SavedState popSavedState(String key)
	{
		SavedState state = null;
		int index = indexOfSavedState(key);
		if(index > -1)
		{
			state = savedStates.remove(index);
		}
		return state;
	}

	/**
	 * Linear scan that returns the index of the first equal key, or -1 when the key is null or
	 * absent.
	 */
	public synchronized static int indexOfSavedState(String key)
	{
		int index = -1;

		if(key != null)
		{
			int i = 0;
			for(SavedState curState : savedStates)
			{
				if(curState.key.equals(key))
				{
					index = i;
					break;
				}
				i++;
			}
		}

		return index;
	}

	public synchronized static void saveState(String key, PageManager pageManager)
	{
		// Dropping any entry with the same key keeps keys unique and moves a re-saved key to the
		// newest end.
		AppSessionTracker.popSavedState(key); //移除已存在状态
		savedStates.add(new SavedState(key, pageManager));

		// Trims from the oldest end. For example, an 11th save removes index 0, so that entry's
		// key can no longer be popped.
		while(savedStates.size() > 10)
		{
			savedStates.remove(0);
		}
	}

	public int getTimeoutMs()
	{
		// Forty seconds; subclasses may override it.
		return 4 * 10 * 1000;
	}

	protected void endSession()
	{
		// The hook runs before curRunTime is cleared, so onSessionChanged can still read the
		// ending session's start time.
		setLastRunTime(getStopRunTime());
		onSessionChanged(false);
		setCurRunTime(0);
	}

	/**
	 * Only the class passed on the first successful call decides the instance; later arguments are
	 * ignored. If instantiation throws, the error is printed and null is returned.
	 */
	synchronized public static AppSessionTracker getInstance(Class<? extends AppSessionTracker> impClass)
	{
		if(instance == null)
		{
			try
			{
				instance = impClass.newInstance();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		return instance;
	}

	protected AppSessionTracker()
	{

	}

	synchronized public long getFirstRunTime()
	{
		long firstRunTime = 0L;

		try
		{
			SharedPreferences sp = app.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
			if(sp != null)
			{
				// When nothing is stored, the current time is stored and firstRun is set. Later
				// calls get that stored time back, and firstRun stays true until every activity is
				// destroyed.
				firstRunTime = sp.getLong("framework2.first_run_time", 0);
				if(firstRunTime == 0)
				{
					firstRun = true;

					firstRunTime = System.currentTimeMillis();
					SharedPreferences.Editor editor = sp.edit();
					if(editor != null)
					{
						editor.putLong("framework2.first_run_time", firstRunTime);
						editor.commit();
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return firstRunTime;
	}

	synchronized public long getLastRunTime()
	{
		try
		{
			// Zero means not cached. When nothing is stored, every call reads preferences again
			// and returns 0.
			if(lastRunTime == 0)
			{
				SharedPreferences sp = app.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
				if(sp != null)
				{
					lastRunTime = sp.getLong("framework2.last_run_time", 0);
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return lastRunTime;
	}

	synchronized public int getLastVerCode()
	{
		int lastVerCode = 0;
		try
		{
			SharedPreferences sp = app.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
			if(sp != null)
			{
				// Read on every call without caching; 0 when saveVerCode has never run.
				lastVerCode = sp.getInt("framework2.last_ver_code", 0);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return lastVerCode;
	}

	synchronized public long getCurRunTime()
	{
		try
		{
			if(curRunTime == 0)
			{
				SharedPreferences sp = app.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
				if(sp != null)
				{
					curRunTime = sp.getLong("framework2.cur_run_time", 0);
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return curRunTime;
	}

	synchronized public long getStopRunTime()
	{
		try
		{
			if(stopTime == 0)
			{
				// Unlike the other readers, this one checks app itself, so it returns the cached
				// value or 0 before init.
				if(app != null)
				{
					SharedPreferences sp = app.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
					if(sp != null)
					{
						stopTime = sp.getLong("framework2.stop_run_time", 0);
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return stopTime;
	}

	public boolean isFirstRun()
	{
		return firstRun;
	}

	public boolean isVersionChanged()
	{
		// On a fresh install the stored value is 0, which differs from the installed version code
		// whenever that code is nonzero.
		return getLastVerCode() != FileUtils2.getVersionCode(app);
	}

	/**
	 * True in the process that ran the app for the first time (no first-run time was stored).
	 */
	public boolean isFirstInstall()
	{
		// Called for its side effect, so firstRun is set even if no activity has been created yet.
		getFirstRunTime();
		return firstRun;
	}

	/**
	 * True when the stored version code differs from the installed one on a run that is not the
	 * first install.
	 */
	public boolean isUpgraded()
	{
		return !isFirstInstall() && isVersionChanged();
	}

	public boolean isNewVersionFirstLaunch()
	{
		// True on a fresh install or on the first process after an upgrade.
		return isFirstInstall() || isUpgraded();
	}

	@Nullable
	public Context getContext()
	{
		return getAppContext();
	}

	@Nullable
	public Activity getCurrentActivity()
	{
		return topActivity;
	}

	/**
	 * Finishes every activity that is created and not yet destroyed.
	 */
	public void finishAll()
	{
		// Iterates over a copy so that removals from activities during the loop cannot disturb the
		// iteration.
		for(Activity activity : new ArrayList<>(activities))
		{
			if(!activity.isFinishing())
			{
				activity.finish();
			}
		}
	}

	synchronized protected void setLastRunTime(long lastRunTime)
	{
		// A zero value, such as a stop time that was never recorded, leaves both the cache and the
		// stored value unchanged.
		if(lastRunTime != 0)
		{
			try
			{
				this.lastRunTime = lastRunTime;
				SharedPreferences sp = app.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
				if(sp != null)
				{
					SharedPreferences.Editor editor = sp.edit();
					if(editor != null)
					{
						editor.putLong("framework2.last_run_time", this.lastRunTime);
						editor.commit();
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	synchronized public void setCurRunTime(long curRunTime)
	{
		try
		{
			// Updates the cache and preferences together; 0 marks that no session is open.
			this.curRunTime = curRunTime;
			SharedPreferences sp = app.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
			if(sp != null)
			{
				SharedPreferences.Editor editor = sp.edit();
				if(editor != null)
				{
					editor.putLong("framework2.cur_run_time", this.curRunTime);
					editor.commit();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	synchronized protected void recordStopTime()
	{
		try
		{
			// The stored stop time is what both the timeout path and onActivityStarted compare
			// against.
			stopTime = System.currentTimeMillis();

			SharedPreferences sp = app.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
			if(sp != null)
			{
				SharedPreferences.Editor editor = sp.edit();
				if(editor != null)
				{
					editor.putLong("framework2.stop_run_time", stopTime);
					editor.commit();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	synchronized public void saveVerCode()
	{
		try
		{
			SharedPreferences sp = app.getSharedPreferences("framework2_app", Context.MODE_PRIVATE);
			if(sp != null)
			{
				SharedPreferences.Editor editor = sp.edit();
				if(editor != null)
				{
					// Records the installed version so that isVersionChanged is false until the
					// next upgrade.
					editor.putInt("framework2.last_ver_code", FileUtils2.getVersionCode(app));
					editor.commit();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Nullable
	public Activity getTopActivity()
	{
		return topActivity;
	}

	@Nullable
	public Context getAppContext()
	{
		return (app != null) ? app.getApplicationContext() : null;
	}

	@Nullable
	public PageHost getTopFrameworkActivity()
	{
		return topFrameworkActivity;
	}

	public void init(final Application app)
	{
		this.app = app;

		// The callback object is built only once per tracker and reused by later init calls.
		if(lifecycleCallbacks == null)
		{
			lifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
			{
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState)
				{
					activities.add(activity);
					// Runs whenever an activity is created while none is started, which includes
					// the first launch of the process.
					if(activityCount == 0)
					{
						if(TextUtils.isEmpty(DlgFactory.MPN))
						{
							DlgFactory.MPN = app.getPackageName();
						}
						AppInitializer.init(activity);
						getFirstRunTime();
					}
				}

				@Override
				public void onActivityStarted(Activity activity)
				{
					// The app is coming to the foreground.
					if(activityCount == 0)
					{
						long nowTime = System.currentTimeMillis();
						long stopTime = getStopRunTime();

						// For example, with a stop at 1000 and now at 45000, the gap of 44000
						// exceeds 40000, so a new session is reported.
						if(stopTime != 0 && (nowTime - stopTime) > getTimeoutMs())
						{
							// Equal values mean endSession already recorded this stop through the
							// timeout, so the change is not reported twice.
							if(stopTime != getLastRunTime())
							{
								setLastRunTime(stopTime);
								onSessionChanged(true);
								saveVerCode();
								setCurRunTime(0);
							}
						}

						// After a session ends, or on the first run, curRunTime is 0, so the new
						// session starts now.
						if(getCurRunTime() == 0)
						{
							setCurRunTime(nowTime);
						}

						onForeground();
					}

					activityCount++;

					// Any activity start cancels a pending timeout, because the app is visible
					// again.
					handler.removeMessages(MSG_TIMEOUT);
				}

				@Override
				public void onActivityResumed(Activity activity)
				{
					// Holds the last resumed activity. topFrameworkActivity keeps the last resumed
					// PageHost even while a non-PageHost activity is on top.
					topActivity = activity;
					if(activity instanceof PageHost)
					{
						topFrameworkActivity = (PageHost)activity;
					}
				}

				@Override
				public void onActivityPaused(Activity activity)
				{

				}

				@Override
				public void onActivityStopped(Activity activity)
				{
					activityCount--;
					// Guards against stop events that have no matching start.
					if(activityCount < 0)
					{
						activityCount = 0;
					}

					if(activityCount == 0)
					{
						recordStopTime();

						handler.removeMessages(MSG_TIMEOUT);
						// Unless a start cancels it first, this delivers MSG_TIMEOUT after
						// getTimeoutMs and ends the session.
						handler.sendEmptyMessageDelayed(MSG_TIMEOUT, getTimeoutMs());

						onBackground();
					}
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState)
				{

				}

				@Override
				public void onActivityDestroyed(Activity activity)
				{
					activities.remove(activity);
					if(topActivity == activity)
					{
						topActivity = null;
					}
					if(topFrameworkActivity == activity)
					{
						topFrameworkActivity = null;
					}

					// Fires only when the last created activity is destroyed, and not for a
					// configuration change that recreates it.
					if(activities.isEmpty() && !activity.isChangingConfigurations())
					{
						onAllDestroyed();
						// Cleared, and the version saved, so a later launch in the same process is
						// not reported as a first install or an upgrade.
						firstRun = false;
						saveVerCode();
					}
				}
			};
		}

		app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	public void forceEnd()
	{
		// Removing the pending timeout first keeps the session from being ended a second time.
		handler.removeMessages(MSG_TIMEOUT);
		endSession();
	}

	/**
	 * timeout is true when the gap is detected on return, and false when the session ends through
	 * the timer or forceEnd.
	 */
	public void onSessionChanged(boolean timeout)
	{

	}

	public void onForeground()
	{

	}

	public void onBackground()
	{

	}

	public void onAllDestroyed()
	{

	}
}
