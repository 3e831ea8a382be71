/*
 * Reads the app config on IntentService's background worker thread and, only when the config
 * reports a zero result code and a nonzero face detection expiry, stores that expiry as a string
 * tag value.
 */
package com.elnenor.home.service;

import android.app.IntentService;
import android.content.Intent;
import androidx.annotation.Nullable;

import cn.garmevio.system.TagMgr;

import com.elnenor.config.AppConfigProvider;
import com.elnenor.home.info.AppConfigInfo;
import com.elnenor.home.info.HomeScreenInfo;

import java.util.ArrayList;
import java.util.List;

public class AppConfigService extends IntentService {
	public static boolean s_IsNeed_delete_all = false;
	public static int s_RemoteImageCount = -1;

	public static List<HomeScreenInfo>  s_DownSuccessList = new ArrayList<HomeScreenInfo>();


	/**
	 * homescreen.txt
	 * */
	public static final String HOME_SCREEN_FILE = "homescreen.txt";
	public static final String STR_SPLIT = ",";

	public AppConfigService() {
		super("GetAppConfigService");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		// IntentService queues intents and handles them one at a time, so overlapping starts never
		// run this sync concurrently.
		syncFaceDetectionExpiry();
	}

	// Stores the face detection expiry from the app config as a tag value
	private void syncFaceDetectionExpiry() {
		AppConfigInfo configInfo = AppConfigProvider.getAppConfigInfo(getApplicationContext());
		// Any failed check returns early, leaving whatever tag value was stored before unchanged.
		if (configInfo == null
				|| configInfo.mRec_Code != 0
				|| configInfo.face_detection_expires == 0L) {
			return;
		}
		TagMgr.SetTagValue(getApplicationContext(),
				"ULSeeSdkOutOfDate",
				String.valueOf(configInfo.face_detection_expires));
		TagMgr.getInstance().Save(getApplicationContext());
	}
}
