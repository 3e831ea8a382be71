package com.elnenor.admasterlibs.data;

/**
 * A boot-screen ad: a click ad with a show time and a content mode.
 */
public class AbsBootAdRes extends AbsClickAdRes
{
	private static final long serialVersionUID = 1L;

	/** "dsp_mode" for a third-party creative, else the app's own */
	public String mContentMode;
	/** show time in ms */
	public int mShowTime = 3000;
	/** how many launches a video ad plays on */
	public int mPlayTimes = 1;
}
