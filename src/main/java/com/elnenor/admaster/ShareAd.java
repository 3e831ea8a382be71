/*
 * Home ad whose GetPos reports the "share" placement key.
 */
package com.elnenor.admaster;

import android.content.Context;

//分享
public class ShareAd extends HomeAd
{
	public ShareAd(Context context)
	{
		super(context);
	}

	@Override
	protected String GetPos()
	{
		return "share";
	}
}
