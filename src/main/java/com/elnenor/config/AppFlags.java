package com.elnenor.config;

import com.elnenor.booting.BootLogoUtils;

/**
 * Build channel and developer switches.
 */
public class AppFlags
{
	/** developer options shown in the settings (debug builds) */
	public static boolean devOptionsEnabled = false;

	/** draw the detected face points on the camera preview (developer option, in memory only) */
	public static boolean showFacePoints = false;

	/**
	 * "_" + the build channel, e.g. "_r19" (build tag "yingyongbao_r19").
	 */
	public static String getChannel()
	{
		return "_" + BootLogoUtils.getVersionSuffix();
	}

	/**
	 * Suffix shown after the version name in the settings, e.g. "_r19".
	 */
	public static String getBuildSuffix()
	{
		return getChannel();
	}
}
