package com.elnenor.admasterlibs;

import android.content.Context;

import cn.garmevio.pocointerfacelibs.IPOCO;

/**
 * What the ad requests need from the app: the ad server's URL, the user, the channel and the
 * versions sent with each request.
 */
public interface IAd extends IPOCO
{
	String GetAdUrl(Context context);

	String GetUserAgentString(Context context);

	String GetAdUserId(Context context);

	String GetAdAppChannel(Context context);

	/** The version sent to the ad server; when empty, GetAppVer is sent. */
	String GetAdAppVer();

	/** The app name sent with an ad's upload requests. */
	String GetAdAppName(Context context);

	/** The API an upload asks its share link from when the ad names none. */
	String GetAdDefPostApi(Context context);
}
