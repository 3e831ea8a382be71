/*
 * Bitmap shape carrying an enabled flag that is true on construction.
 */
package cn.garmevio.character.imgtext;

import cn.garmevio.graphics.BitmapShape;

public class ImgTextOption extends BitmapShape
{
	public boolean enabled;
	
	public ImgTextOption()
	{
		this.enabled = true;
	}
}
