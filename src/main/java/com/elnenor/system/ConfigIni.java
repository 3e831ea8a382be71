package com.elnenor.system;

import com.elnenor.config.AppFlags;

/**
 * Build configuration values.
 */
public class ConfigIni
{
	/**
	 * The mini-version (channel) suffix appended to the version name, e.g. "_r19".
	 */
	public static String getMiniVer()
	{
		return AppFlags.getChannel();
	}
}
