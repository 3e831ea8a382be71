package com.elnenor.admasterlibs.data;

import java.io.Serializable;

/**
 * One ad as the ad server sends it: id, position, type ("img", ...), title, and its show window.
 */
public abstract class AbsAdRes implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String mAdId;
	/** position key ("boot", "share", ...) */
	public String mPos;
	/** creative type, e.g. "img" */
	public String mAdType;
	public String mTitle;
	/** bundled drawable shown instead of a downloaded creative (0: none) */
	public int mResId;
	public int mOrderNum;
	/** show window, ms since the epoch */
	public long mBeginTime;
	public long mEndTime;
	/** tracking links hit when the ad is shown */
	public String[] mShowTjs;
}
