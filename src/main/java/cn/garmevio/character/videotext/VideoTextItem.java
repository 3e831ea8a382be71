package cn.garmevio.character.videotext;

import cn.garmevio.graphics.BitmapShape;

/** A text placed on a video frame: a bitmap shape with the style it was laid out by. */
public class VideoTextItem extends BitmapShape
{
	public TextStyle style;
}
