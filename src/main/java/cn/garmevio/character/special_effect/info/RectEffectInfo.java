/*
 * Text effect data with four padding values and a rect; hasRect is true only for a non-null rect
 * with any non-zero edge.
 */
package cn.garmevio.character.special_effect.info;

import android.graphics.Rect;

public class RectEffectInfo extends TextEffectInfo
{
	public int padLeft;
	public int padRight;
	public int padTop;
	public int padBottom;
	public Rect rect;

	public boolean hasRect()
	{
		return rect != null && (rect.left != 0 || rect.right != 0 || rect.top != 0 || rect.bottom != 0);
	}
}
