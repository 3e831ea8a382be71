package com.elnenor.admaster;

import android.content.Context;

import app.ads.AdManager;
import app.ads.BootAdLoader;

import com.elnenor.admasterlibs.data.AbsAdRes;
import com.elnenor.admasterlibs.data.AbsClickAdRes;

import java.util.ArrayList;

/**
 * Ads of one position (GetPos), taken from the ad loader (app.ads.AdManager): Run makes the
 * loaded ads available at once and refreshes them from the ad server in the background.
 */
public class HomeAd
{
	protected final Context context;
	protected ArrayList<AbsAdRes> ads;

	public HomeAd(Context context)
	{
		this.context = context.getApplicationContext();
	}

	/**
	 * Position key of the ads.
	 */
	protected String GetPos()
	{
		return "home";
	}

	public void Run(final BootAdLoader.Callback callback)
	{
		ads = current();
		final String pos = GetPos();
		new Thread(() -> {
			AdManager.refresh(context, pos);
			if(callback != null) callback.onLoaded(AdManager.get(pos));
		}, "home_ad_" + pos).start();
	}

	/**
	 * The ads of the position whose show window contains now (all of them when they have none).
	 */
	public ArrayList<AbsAdRes> GetAdRes(Context context)
	{
		ArrayList<AbsAdRes> out = new ArrayList<>();
		ArrayList<AbsAdRes> list = ads != null ? ads : current();
		long now = System.currentTimeMillis();
		for(AbsAdRes res : list)
		{
			if(res.mEndTime == 0 || (res.mBeginTime <= now && now < res.mEndTime))
			{
				out.add(res);
			}
		}
		return out;
	}

	public void Clear()
	{
		ads = null;
	}

	private ArrayList<AbsAdRes> current()
	{
		ArrayList<AbsClickAdRes> list = AdManager.getAll(GetPos());
		return list != null ? new ArrayList<AbsAdRes>(list) : new ArrayList<AbsAdRes>();
	}
}
