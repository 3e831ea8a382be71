package com.elnenor.admasterlibs.data;

/**
 * An ad with creatives and a click target, and the tracking links hit on click. The
 * "page" fields describe the full-screen page the ad opens, when it has one.
 */
public abstract class AbsClickAdRes extends AbsAdRes
{
	private static final long serialVersionUID = 1L;

	/** creatives: local file paths of the downloaded images (the first one is shown) */
	public String[] mAdm;
	/** click link (app link or web URL) */
	public String mClick;
	public String[] mClickTjs;
	public boolean mIsShowLogo;

	public String[] mPageAdm;
	public String mPageClick;
	public String[] mPageShowTjs;
	public String[] mPageClickTjs;
}
