package com.elnenor.util;

/**
 * Whether the boot image shows the corner logo of the install channel (read by BootImgPage).
 */
public class ChannelLogoConfig
{
	public static boolean showChannelLogo = true;
}
