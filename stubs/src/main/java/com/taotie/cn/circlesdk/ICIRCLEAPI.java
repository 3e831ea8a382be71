// Stand-in for the CircleSDK (com.taotie.cn) share-callback API: the callback intent is handled by finishing the receiving activity.
package com.taotie.cn.circlesdk;

import android.app.Activity;
import android.content.Intent;

public interface ICIRCLEAPI
{
	void handleCallBackMessage(Intent intent, Activity activity);
}
