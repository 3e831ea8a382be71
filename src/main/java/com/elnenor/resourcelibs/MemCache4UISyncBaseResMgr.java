/*
 * Keeps an in-memory copy per source on top of BaseResMgr: local, sdcard and cloud-cache reads
 * return the held array and call the base loader only when it is null or empty. A fresh cloud
 * fetch replaces mCloudResArr through the main thread, where sync_ui_CloudResChange sees the old
 * and new arrays just before the swap.
 */
package com.elnenor.resourcelibs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class  MemCache4UISyncBaseResMgr<ResType, ResArrType> extends BaseResMgr<ResType, ResArrType>
{
	////////////////////////////////////
	public final Object LOCAL_MEM_LOCK = new Object();
	public final Object SDCARD_MEM_LOCK = new Object();
	public final Object CLOUD_MEM_LOCK = new Object();
	
	protected ResArrType mLocalResArr;
	protected ResArrType mSdcardResArr;
	protected ResArrType mCloudResArr;
	
	/**
	 * Bound to the main looper, so posted Runnables run on the UI thread whichever pool thread
	 * posts them.
	 */
	public static final Handler sUiHandler = new Handler(Looper.getMainLooper());
	
	@Override
	public ResArrType sync_GetLocalRes(Context context, DataFilter filter)
	{
		synchronized (LOCAL_MEM_LOCK)
		{
			// An empty array counts as missing, so empty results trigger a reload on every call.
			if (mLocalResArr == null || this.GetResArrSize(mLocalResArr) <= 0)
			{
				mLocalResArr = super.sync_GetLocalRes(context, filter);
			}	
			return mLocalResArr;
		}
	}
	
	
	@Override
	public ResArrType sync_GetSdcardRes(Context context, DataFilter filter)
	{
		synchronized (SDCARD_MEM_LOCK)
		{
			if (mSdcardResArr == null || this.GetResArrSize(mSdcardResArr) <= 0)
			{
				mSdcardResArr = super.sync_GetSdcardRes(context, filter);
			}
			return mSdcardResArr;
		}

	}
	
	
	/**
	 * Empty hook run under CLOUD_LOCK with the new result before the UI swap is posted; with
	 * justSave it receives null.
	 */
	protected void sync_last_GetCloudRes(Context context, DataFilter filter, boolean justSave, ResArrType resArr)
	{
		
	}
	
	@Override
	public ResArrType sync_GetCloudRes(Context context, DataFilter filter, boolean justSave) 
	{
		synchronized (CLOUD_LOCK)
		{
			final ResArrType newArr = super.sync_GetCloudRes(context, filter, justSave);
			
			//扩展
			sync_last_GetCloudRes(context, filter, justSave, newArr);
			
			synchronized (CLOUD_MEM_LOCK)
			{
				// With justSave the base returns null, so the memory copy is left as it is.
				if (!justSave)
				{
					// Captured now so the UI callback receives the array held when this fetch
					// finished.
					final ResArrType oldArr = mCloudResArr;
					//在UI线程中通知数据变化并替换内存数据
					sUiHandler.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							synchronized (CLOUD_MEM_LOCK)
							{
								sync_ui_CloudResChange(oldArr, newArr);
								mCloudResArr = newArr;
							}
							
						}
					});	
				}
			}
			
			
			return newArr;	
		}

	}
	
	
	protected abstract void sync_ui_CloudResChange(ResArrType oldArr, ResArrType newArr);
	
	@Override
	public ResArrType sync_GetCloudCacheRes(Context context, DataFilter filter)
	{	
		synchronized (CLOUD_MEM_LOCK)
		{
			if (mCloudResArr == null || this.GetResArrSize(mCloudResArr) <= 0)
			{
				mCloudResArr = super.sync_GetCloudCacheRes(context, filter);
			}
			
			return mCloudResArr;
		}
	}
	
	
	////////////////////////////////////
}
