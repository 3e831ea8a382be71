package cn.garmevio.imagecore;

import android.graphics.Matrix;

/**
 * Geometry helpers of the editable layers (stickers, text, portrait sprites).
 */
public class ProcessorV2
{
	/**
	 * Whether (x, y) falls on a width x height item drawn with the matrix given as its nine
	 * values (Matrix.getValues order).
	 */
	public static boolean IsSelectTarget(float[] matrixValues, int width, int height, float x, float y)
	{
		if(matrixValues == null || matrixValues.length < 9 || width <= 0 || height <= 0)
		{
			return false;
		}
		Matrix m = new Matrix();
		m.setValues(matrixValues);
		Matrix inverse = new Matrix();
		if(!m.invert(inverse))
		{
			return false;
		}
		float[] p = {x, y};
		inverse.mapPoints(p);
		return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
	}
}
