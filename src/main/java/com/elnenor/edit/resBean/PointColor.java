/*
 * Pairs a stored color int with a value; getDrawColor turns the color into hex text and passes it
 * to Utils.parseColor to get the color used for drawing.
 */
package com.elnenor.edit.resBean;

import com.elnenor.utils.Utils;

public class PointColor
{
	private int color;
	private int value;

	public PointColor(int c, int v)
	{
		color = c;
		value = v;
	}

	public int getColor()
	{
		return color;
	}

	public int getDrawColor()
	{
		// Integer.toHexString drops leading zeros, so 0x00FF0000 becomes "ff0000" before parsing.
		String cStr = Integer.toHexString(color);
		return Utils.parseColor(cStr);
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}
}
