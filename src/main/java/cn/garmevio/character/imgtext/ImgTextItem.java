/*
 * One transformable image-text element held by an ImgTextGroup, with its own bounds, matrix and
 * cached width and height. The group places it through its matrix, and through mapCorners turns
 * its bounds into corner points to build the combined bounds.
 */
package cn.garmevio.character.imgtext;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import cn.garmevio.graphics.BitmapShape;

public class ImgTextItem extends BitmapShape
{
	public ImgTextGroup group;
	public RectF bounds;
	protected ImgTextMarker marker;
	protected int layer;
	
	/**
	 * -1 marks a cleared cache, set by clearCache when the group resets.
	 */
	private int cachedWidth;
	private int cachedHeight;
	
	public int getCachedWidth()
	{
		int ret = cachedWidth;
		if(ret == -1) {
			throw null;
		}
		return ret;
	}
	
	public int getCachedHeight()
	{
		int ret = cachedHeight;
		if(ret == -1) {
			throw null;
		}
		return ret;
	}
	
	public int computeWidth(int offset, boolean group)
	{
		if(this.marker != null) {
			throw null;
		}
		return cachedWidth;
	}
	
	public synchronized void drawItem(final Canvas canvas)
	{
		if(marker != null) {
			throw null;
		}
	}
	
	public void drawAt(Canvas canvas, int layer, Matrix matrix, boolean flip)
	{
		// Keeps the layer the group passes in for this draw.
		this.layer = layer;
		if(this.marker != null) {
			throw null;
		}
	}
	
	/**
	 * Returns the rectangle's four corners as x,y pairs, clockwise from top-left and mapped
	 * through the matrix; returns null if either argument is null.
	 */
	public float[] mapCorners(RectF rectF, Matrix matrix)
	{
		if(rectF == null) {
			return null;
		}
		if(matrix == null) {
			return null;
		}
		float[] array = new float[8];
		float[] temp = new float[8];
		array[0] = temp[0] = rectF.left;
		array[1] = temp[1] = rectF.top;
		array[2] = temp[2] = rectF.right;
		array[3] = temp[3] = rectF.top;
		array[4] = temp[4] = rectF.right;
		array[5] = temp[5] = rectF.bottom;
		array[6] = temp[6] = rectF.left;
		array[7] = temp[7] = rectF.bottom;
		matrix.mapPoints(temp, array);
		return temp;
	}
	
	public void clearCache()
	{
		this.cachedHeight = -1;
		this.cachedWidth = -1;
	}
	
	public ImgTextItem() {
	}
}
