/*
 * Reads on/off switch resources from a local cache and filters them by SwitchType. getSwitches
 * returns the cached list synchronously, narrowed to one switch. requestSwitches hands the cached
 * list to a listener at once and again after a fresh list has been saved through the resource
 * manager. Both paths pass every cached entry through BitmapUtil.applyResource before returning.
 */
package com.elnenor.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.ResultCallback;
import app.callback.Callback2;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.BitmapUtil;
import cn.garmevio.resource.ResItem;

import com.elnenor.resource.UpdateSwitchCache;
import com.elnenor.resource.UpdateSwitchRes;

import java.util.ArrayList;

public class UpdateSwitchMaster
{
	/**
	 * Each constant pairs a flag, matched against UpdateSwitchRes.id, with a type matched against
	 * switch_type; all five use the type other.
	 */
	public static enum SwitchType
	{
		lock_third_login_gate("5", "other")//锁定三方视频登录开关
		,lock_app_one_click_login("6", "other")//锁定app一键登登录开关
		,lock_social_gate("Social", "other")//锁定登录界面社交模块
		,lock_haopin_gate("haopin", "other")//锁定登录界面通过好拍用户登录
		,lock_camhomme_gate("camhomme","other")//锁定登录界面通过heicheers用户登录
		;

		private final String m_flag;
		private final String m_type;

		private SwitchType(String flag, String type)
		{
			m_flag = flag;
			m_type = type;
		}

		@NonNull
		public String GetFlag()
		{
			return m_flag;
		}
		@NonNull
		public String GetType()
		{
			return m_type;
		}
	}

	public static interface SwitchListener
	{
		public void onSwitchesLoaded(ArrayList<UpdateSwitchRes> switches);
	}

	protected Context context;
	protected SwitchListener listener;
	/**
	 * Cleared by release together with the listener.
	 */
	protected ResultCallback<ArrayList<UpdateSwitchRes>> request;

	public UpdateSwitchMaster(Context context)
	{
		this.context = context;
	}

	//立即返回本地缓存的开关配置
	private ArrayList<UpdateSwitchRes> loadSwitches(Context context)
	{
		// The callback only saves a non-empty refreshed list; it does not reapply it or change the
		// list this method returns.
		ArrayList<UpdateSwitchRes> cached = UpdateSwitchCache.getInstance().getWithCallback(context, null, new ResultCallback<>(updatedList->
		{
			if (updatedList != null && updatedList.size() > 0)
			{
				BaseRes[] resArr = updatedList.toArray(new BaseRes[updatedList.size()]);
				com.elnenor.resource.ResourceManager.getInstance().save(resArr, true, null);
			}
		}));
		applySwitches(cached);
		return cached;
	}

	/**
	 * Returns null for null or empty input but an empty list when nothing matches, so callers must
	 * handle both. Example: lock_social_gate keeps only entries whose switch_type is other and
	 * whose id is Social; null entries and entries with an empty type or id are skipped.
	 */
	public static ArrayList<UpdateSwitchRes> filterSwitches(@NonNull Context context, ArrayList<UpdateSwitchRes> switches, @NonNull SwitchType type)
	{
		if (null == switches || 0 == switches.size())
			return null;

		ArrayList<UpdateSwitchRes> filter = new ArrayList<>();
		for(UpdateSwitchRes res : switches)
		{
			if (res == null)
				continue;

			if (TextUtils.isEmpty(res.switch_type))
				continue;

			if(res.switch_type.equals(type.GetType()))
			{
				if (TextUtils.isEmpty(res.id))
					continue;
				if(res.id.equals(type.GetFlag()))
				{
					filter.add(res);
				}
			}
		}

		return filter;
	}

	protected void applySwitches(ArrayList<UpdateSwitchRes> switches)
	{
		if (switches != null && switches.size() > 0)
		{
			for(UpdateSwitchRes res : switches)
			{
				//保存配置项
				BitmapUtil.applyResource(res, false);
			}
		}
	}

	/**
	 * The result reflects the cache as it stood at call time; a refresh arriving later is saved
	 * but not returned.
	 */
	public ArrayList<UpdateSwitchRes> getSwitches(@NonNull Context context, @NonNull SwitchType type)
	{
		ArrayList<UpdateSwitchRes> switches = loadSwitches(context);
		return filterSwitches(context, switches, type);
	}

	public UpdateSwitchMaster requestSwitches(SwitchListener listener)
	{
		this.listener = listener;
		request = new ResultCallback<>(new Callback2<ArrayList<UpdateSwitchRes>>()
		{
			@Override
			public void onResult(ArrayList<UpdateSwitchRes> updatedList)
			{
				// A non-empty update notifies only from onAllLoaded; if saving ends in
				// onAllFailed, the listener keeps just the cached list.
				if (updatedList != null && updatedList.size() > 0)
				{
					//通知更新开关
					BaseRes[] resArr = updatedList.toArray(new BaseRes[updatedList.size()]);
					com.elnenor.resource.ResourceManager.getInstance().save(resArr, true, new BitmapUtil.ResEventListener()
					{
						@Override
						public void onItemStart(int total, ResItem res)
						{

						}

						@Override
						public void onItemLoaded(int total, ResItem res)
						{

						}

						@Override
						public void onProgress(int total, ResItem res[], int progress)
						{

						}

						@Override
						public void onAllFailed(int total, ResItem res[])
						{

						}

						@Override
						public void onAllLoaded(int total, ResItem res[])
						{
							notifyListener(updatedList);
						}

						@Override
						public void onItemError(int total, ResItem res, int resultCode)
						{

						}
					});
				}
				else
				{
					//通知已有配置
					notifyListener(updatedList);
				}
			}
		});
		// new Handler() binds to the calling thread's Looper and throws on a thread without one,
		// so requestSwitches must be called from such a thread.
		request.setHandler(new Handler());
		ArrayList<UpdateSwitchRes> cached = UpdateSwitchCache.getInstance().getWithCallback(context, null, request);
		applySwitches(cached);
		// The listener is called before this method returns, possibly with null or an empty list,
		// and may be called a second time later.
		notifyListener(cached);
		return this;
	}

	/** The page is closing: an update still on its way notifies nobody. */
	public void release()
	{
		listener = null;
		request = null;
	}

	/**
	 * Listeners must accept null, since both the cached list and an empty update are passed on as
	 * they are.
	 */
	protected void notifyListener(ArrayList<UpdateSwitchRes> switches)
	{
		if (listener != null)
			listener.onSwitchesLoaded(switches);
	}
}
