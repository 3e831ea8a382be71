package core.common.config;

import com.elnenor.camera21.BuildConfig;

/**
 * Build-time switches of the start screens.
 */
public class AppConfig
{
	/** true: the boot page never shows an ad, only the local splash */
	public static boolean noAdMode = false;

	/** true: the splash shows the channel's corner logo (BootLogoUtils) */
	public static boolean welcomeLogoEnabled = true;

	/**
	 * Build tag "<store>_<channel>", e.g. "yingyongbao_r19".
	 */
	public static String getBuildTag()
	{
		return BuildConfig.FLAVOR;
	}
}
