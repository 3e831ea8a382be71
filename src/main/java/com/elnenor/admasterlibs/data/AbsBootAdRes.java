package com.elnenor.admasterlibs.data;

import java.io.Serializable;

/**
 * A boot-screen ad as the ad server sends it.
 */
public class AbsBootAdRes implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** "dsp_mode" for a third-party creative, else the app's own */
	public String mContentMode;
	/** creatives (image URLs or markup); the first one is shown */
	public String[] mAdm;
	/** show time in ms */
	public int mShowTime = 3000;
	/** click link (app link or web URL) */
	public String mClick;
	/** tracking URLs hit on show and on click */
	public String[] mShowTjs;
	public String[] mClickTjs;
}
