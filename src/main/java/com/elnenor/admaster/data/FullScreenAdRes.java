package com.elnenor.admaster.data;

import com.elnenor.admasterlibs.data.AbsFullscreenAdRes;

/**
 * The app's full-screen ad (home banner and channels, FullScreenAdPage).
 */
public class FullScreenAdRes extends AbsFullscreenAdRes
{
	private static final long serialVersionUID = 1L;
}
