package cn.garmevio.character.videotext;

/**
 * How a video text is laid out. layoutType 1 and 2 are the landscape layouts, whose edit box may
 * grow to 1920 x 1080 instead of 1024 x 1024.
 */
public class TextStyle
{
	public int layoutType;
}
