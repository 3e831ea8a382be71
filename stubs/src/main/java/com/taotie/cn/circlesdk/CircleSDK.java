// Stand-in for the CircleSDK (com.taotie.cn): no Circle app is installed here, so a callback carries no result and the receiving activity just closes.
package com.taotie.cn.circlesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class CircleSDK
{
	public static ICIRCLEAPI createApi(Context context, int appId)
	{
		return new ICIRCLEAPI()
		{
			@Override
			public void handleCallBackMessage(Intent intent, Activity activity)
			{
				if(activity != null) activity.finish();
			}
		};
	}
}
