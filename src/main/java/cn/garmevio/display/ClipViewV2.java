package cn.garmevio.display;

/**
 * Scale helpers for cropping a picture turned by a free angle.
 */
public class ClipViewV2
{
	/**
	 * Scale a w x h picture turned by angle degrees needs so that it still covers its own w x h
	 * frame (no empty corners). 1 for multiples of 180 degrees.
	 */
	public static float getRotateFillScale(int width, int height, int angle)
	{
		if(width <= 0 || height <= 0)
		{
			return 1f;
		}
		double rad = Math.toRadians(angle);
		double cos = Math.abs(Math.cos(rad));
		double sin = Math.abs(Math.sin(rad));
		double sx = (width * cos + height * sin) / width;
		double sy = (width * sin + height * cos) / height;
		return (float)Math.max(sx, sy);
	}

	/**
	 * Size factor of the largest frame of the picture's aspect that fits inside the picture turned
	 * by angle degrees, at the picture's own resolution (the inverse of the fill scale).
	 */
	public static float getRotateBoundScale(int width, int height, int angle)
	{
		return 1f / getRotateFillScale(width, height, angle);
	}
}
