package com.elnenor.edit.widget.portrait;

/**
 * One point of a manual face-warp stroke: its position in picture coordinates and its strength.
 */
public class PortraitPoint
{
	public float x;
	public float y;
	public float scale;

	public PortraitPoint(float x, float y, float scale)
	{
		this.x = x;
		this.y = y;
		this.scale = scale;
	}
}
