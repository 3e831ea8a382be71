package com.elnenor.album.customview;

/**
 * MIME type checks of the photo store.
 */
public class MimeType
{
	/** True for video/* types. */
	public static boolean checkIsVideo(String mimeType)
	{
		return mimeType != null && mimeType.startsWith("video");
	}
}
