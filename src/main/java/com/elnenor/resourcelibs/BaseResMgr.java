/*
 * Base for resource managers that load one resource array from three sources: a local store, the
 * sdcard, and the cloud with a timed cache. Each source has a sync_ method guarded by its own lock
 * that hands off to an abstract sync_raw_ or decode hook, and an asyn_ method that runs the same
 * call in a Runnable on a shared five-thread pool. After a background load the Runnable posts the
 * result to the CallbackHolder and, when its event flag is set and the subclass gives a nonzero
 * event id, broadcasts it through EventCenter. Each cloud write stamps mCacheTime, so
 * sync_ac_GetCloudRes fetches fresh cloud data only once the interval has passed or Invalidate was
 * called.
 */
package com.elnenor.resourcelibs;

import android.content.Context;

import cn.garmevio.framework.EventCenter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseResMgr<ResType, ResArrType> implements ResArray<ResType, ResArrType> {


	
	////////////////////////////////////ThreadBus
	protected static final Object BUS_LOCK = new Object();
	/**
	 * Static, so every manager instance shares it; at most five loads run at once and further
	 * tasks wait in the pool's queue.
	 */
	protected static final ExecutorService sThreadBus = Executors.newFixedThreadPool(5);
	/**
	 * BUS_LOCK only serializes submission; the submitted tasks still run in parallel on the pool
	 * threads.
	 */
	public static void ThreadExecute(Runnable runnable)
	{
		synchronized (BUS_LOCK)
		{
			sThreadBus.execute(runnable);
		}

	}
	//////////////////////////////////// 

	
	
	////////////////////////////////////local
	public final Object LOCAL_LOCK = new Object();
	

	/**
	 * Serialized on LOCAL_LOCK, so one manager runs at most one local load at a time; subclasses
	 * override this to add caching.
	 */
	public ResArrType sync_GetLocalRes(Context context, DataFilter filter)
	{
		synchronized (LOCAL_LOCK)
		{
			return sync_raw_GetLocalRes(context, filter);
		}
		
	}
		
	protected class LocalRunnable implements Runnable
	{
		private Context mContext;
		private DataFilter mFilter;
		private CallbackHolder<ResArrType> mHolder;

		public LocalRunnable(Context context, DataFilter filter,
				CallbackHolder<ResArrType> holder)
		{
			mContext = context;
			mFilter = filter;
			mHolder = holder;
		}

		@Override
		public void run()
		{
			// Calls the overridable sync_GetLocalRes, so a subclass override such as the memory
			// cache is also used from the pool thread.
			ResArrType resArr = sync_GetLocalRes(mContext, mFilter);
			if(mHolder != null)
			{
				// Unlike the cloud runnable, a null result is still posted here.
				mHolder.PostMsg(resArr);
				if(mHolder.GetEventFlag())
				{
					int eventId = GetLocalEventId();
					// An id of 0 means the subclass wants no broadcast for this source.
					if(eventId != 0)
					{
						EventCenter.sendEvent(eventId, resArr);
					}
				}
			}
		}
	}
	
	public void asyn_GetLocalRes(Context context, DataFilter filter,
			CallbackHolder<ResArrType> holder)
	{
		ThreadExecute(new LocalRunnable(context, filter, holder));
	}
	////////////////////////////////////////
	
	
	////////////////////////////////////sdcard
	public final Object SDCARD_LOCK = new Object();
	
	
	
	/**
	 * Only the raw read holds SDCARD_LOCK; sync_GetSdcardRes decodes outside it, so a save does
	 * not wait for decoding.
	 */
	protected Object sync_ReadSdcardData(Context context, DataFilter filter)
	{
		synchronized (SDCARD_LOCK)
		{
			return sync_raw_ReadSdcardData(context, filter);
		}	
	}
	
	
	public ResArrType sync_GetSdcardRes(Context context, DataFilter filter)
	{
	
		Object data = sync_ReadSdcardData(context, filter);

		return sync_DecodeSdcardRes(context, filter, data);
	}
	
	protected class SdcardRunnable implements Runnable
	{
		private Context mContext;
		private DataFilter mFilter;
		private CallbackHolder<ResArrType> mHolder;

		public SdcardRunnable(Context context, DataFilter filter,
				CallbackHolder<ResArrType> holder)
		{
			mContext = context;
			mFilter = filter;
			mHolder = holder;
		}

		@Override
		public void run()
		{
			ResArrType resArr = sync_GetSdcardRes(mContext, mFilter);
			if(mHolder != null)
			{
				mHolder.PostMsg(resArr);
				if(mHolder.GetEventFlag())
				{
					int eventId = GetSdcardEventId();
					if(eventId != 0)
					{
						EventCenter.sendEvent(eventId, resArr);
					}
				}
			}
		}
	}
	
	public void asyn_GetSdcardRes(Context context, DataFilter filter,
			CallbackHolder<ResArrType> holder)
	{
		ThreadExecute(new SdcardRunnable(context, filter, holder));
	}
	
	
	/**
	 * Shares SDCARD_LOCK with the raw read, so a save and a read of the same manager never
	 * overlap.
	 */
	public void sync_SaveSdcardRes(Context context, ResArrType resArr)
	{
		synchronized (SDCARD_LOCK)
		{
			sync_raw_SaveSdcardRes(context, resArr);
		}
		
	}
	
	
	////////////////////////////////////////
	
	
	
	////////////////////////////////////cloud
	public final Object CACHE_LOCK = new Object();
	/**
	 * CLOUD_LOCK covers a whole fetch, cache write and decode; CACHE_LOCK covers only the cache
	 * data and mCacheTime. Calls here take CLOUD_LOCK before CACHE_LOCK, never the reverse.
	 */
	public final Object CLOUD_LOCK = new Object();
	

	
	
	

	
	protected Object sync_ReadCloudCacheData(Context context, DataFilter filter)
	{
		synchronized (CACHE_LOCK)
		{
			return sync_raw_ReadCloudCacheData(context, filter);
		}
	}
	
	protected void sync_WriteCloudData(Context context, DataFilter filter, Object data)
	{
		synchronized (CACHE_LOCK)
		{
			sync_raw_WriteCloudData(context, filter, data);
			
			//缓冲时间更新
			mCacheTime = System.currentTimeMillis();
		}
	}
	
	
	/**
	 * Always reads the cloud and writes the raw data to the cache, even with justSave; justSave
	 * only skips decoding and returns null.
	 */
	public ResArrType sync_GetCloudRes(Context context, DataFilter filter, boolean justSave)
	{
	
		synchronized (CLOUD_LOCK)
		{
			Object data = sync_raw_ReadCloudData(context, filter);
			
			sync_WriteCloudData(context, filter, data);
			
			if (justSave)
			{
				return null;
			}
			
			return sync_DecodeCloudRes(context, filter, data);	
		}
		
	}
	
	
	/**
	 * Decodes whatever the cache holds without checking its age; the sync_ac_ and sync_ar_
	 * variants decide when to refresh.
	 */
	public ResArrType sync_GetCloudCacheRes(Context context, DataFilter filter)
	{

		Object data = sync_ReadCloudCacheData(context, filter);
		
		return sync_DecodeCloudRes(context, filter, data);
	}
	
	
	/**
	 * 0 means never fetched or invalidated; CacheInvalidate then sees the current time itself as
	 * the age, far over any interval, and reports stale.
	 */
	protected long mCacheTime = 0;
	
	protected long GetUpdateInterval()
	{
		// 1000 * 60 * 30 = 1,800,000 ms, i.e. 30 minutes; subclasses may override it.
		return 1000 * 60 * 30;
	}
	
	
	protected boolean CacheInvalidate()
	{
		synchronized (CACHE_LOCK)
		{
			long time = System.currentTimeMillis() - mCacheTime;
			// A negative age means the clock moved back past the stamp, which also counts as
			// stale. Example: stamp 1,000,000 and now 2,900,000 give 1,900,000 > 1,800,000, so
			// stale.
			if (time < 0 || time > GetUpdateInterval())
				return true;
			return false;
		}
		
	}
	
	/**
	 * Forces the next sync_ac_ or sync_ar_ call to fetch from the cloud.
	 */
	public void Invalidate()
	{
		synchronized (CACHE_LOCK)
		{
			mCacheTime = 0;
		}
	}
	
	/**
	 * Holding CLOUD_LOCK across check and fetch stops two threads from both fetching: the second
	 * waits, then finds the new stamp and reads the cache. The nested sync_GetCloudRes relocks
	 * CLOUD_LOCK, which Java allows.
	 */
	public ResArrType sync_ac_GetCloudRes(Context context, DataFilter filter, boolean justSave)
	{
		synchronized (CLOUD_LOCK)
		{
			if (CacheInvalidate())
			{
				return sync_GetCloudRes(context, filter, justSave);
			}
			else
			{
				if (justSave)
					return null;
				else
					return sync_GetCloudCacheRes(context, filter);
			}	
		}
		
	}
	
	protected class CloudRunnable implements Runnable
	{
		private Context mContext;
		private DataFilter mFilter;
		private boolean mJustSave;
		private CallbackHolder<ResArrType> mHolder;

		public CloudRunnable(Context context, DataFilter filter,
				boolean justSave, CallbackHolder<ResArrType> holder)
		{
			mContext = context;
			mFilter = filter;
			mJustSave = justSave;
			mHolder = holder;
		}

		@Override
		public void run()
		{
			ResArrType resArr = sync_ac_GetCloudRes(mContext, mFilter, mJustSave);
			// A null result, as from justSave, is neither posted nor broadcast.
			if(mHolder != null && resArr != null)
			{
				mHolder.PostMsg(resArr);
				if(mHolder.GetEventFlag())
				{
					int eventId = GetCloudEventId();
					if(eventId != 0)
					{
						EventCenter.sendEvent(eventId, resArr);
					}
				}
			}
		}
	}
	
	public void asyn_ac_GetCloudRes(Context context, DataFilter filter,
			boolean justSave, CallbackHolder<ResArrType> holder)
	{
		ThreadExecute(new CloudRunnable(context, filter, justSave, holder));
	}
	
	/**
	 * Returns cached data at once even when stale; staleness is checked before the read, and if
	 * stale a background fetch sends its result to holder.
	 */
	public ResArrType sync_ar_GetCloudCacheRes(Context context, DataFilter filter, CallbackHolder<ResArrType> holder)
	{
		boolean needUpdate = CacheInvalidate();
		ResArrType resArr = sync_GetCloudCacheRes(context, filter);
		
		//后台缓存更新
		if (needUpdate)
		{
			asyn_ac_GetCloudRes(context, filter, false, holder);
		}

		
		return resArr;
		
	}
	
	public ResArrType sync_ar_GetCloudCacheRes(Context context, DataFilter filter)
	{
		return sync_ar_GetCloudCacheRes(context, filter, null);
	}
	
	
	////////////////////////////////////////

	
	

	//////////////////////////////////// event
	protected abstract int GetLocalEventId();
	/**
	 * Each event id may return 0 to turn off the EventCenter broadcast for its source.
	 */
	protected abstract int GetSdcardEventId();
	protected abstract int GetCloudEventId();
	//////////////////////////////////// 

	
	
	//////////////////////////////////// 子类实现
	protected abstract ResArrType sync_raw_GetLocalRes(Context context, DataFilter filter);
	
	
	protected abstract Object sync_raw_ReadSdcardData(Context context, DataFilter filter);
	
	protected abstract ResArrType sync_DecodeSdcardRes(Context context, DataFilter filter, Object data);
	
	protected abstract void sync_raw_SaveSdcardRes(Context context, ResArrType resArr);
	
	
	
	
	/**
	 * Its result goes both to the cache writer and to the decoder in sync_GetCloudRes.
	 */
	protected abstract Object sync_raw_ReadCloudData(Context context, DataFilter filter);
	
	protected abstract Object sync_raw_ReadCloudCacheData(Context context, DataFilter filter);
	
	protected abstract void sync_raw_WriteCloudData(Context context, DataFilter filter, Object data);
	
	/**
	 * Decodes fresh cloud data and data read back from the cache alike, so it must accept both
	 * forms.
	 */
	protected abstract ResArrType sync_DecodeCloudRes(Context context, DataFilter filter, Object data);
	//////////////////////////////////// 
	
}
