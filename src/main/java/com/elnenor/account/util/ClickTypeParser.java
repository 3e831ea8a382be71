package com.elnenor.account.util;

import android.text.TextUtils;

/**
 * The page number of a click link: "camera21://page?open=7" gives 7 (the social centre); any
 * other link gives -1.
 */
public class ClickTypeParser
{
	public static int getType(String click)
	{
		if(TextUtils.isEmpty(click)) return -1;
		UrlSchemeHandler.ParsedUri uri = UrlSchemeHandler.parseUrl(click);
		if(uri == null || !uri.schemeMatches("camera21") || uri.host == null || !uri.host.equalsIgnoreCase("page"))
		{
			return -1;
		}
		return UrlSchemeHandler.getIntParamOrDefault(uri.toParamArray(), "open", -1);
	}
}
