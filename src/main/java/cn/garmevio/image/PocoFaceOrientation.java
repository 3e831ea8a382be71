/*
 * Picks one of four face orientations from the direction between two points and rotates points to
 * match it; the constant returned by enquirySimilarityFaceOrientation is what
 * rotatePointToFitFaceOrientation switches on.
 */
package cn.garmevio.image;

import android.graphics.PointF;

public class PocoFaceOrientation {
	//Face Orientation [旋转矩阵的纠偏]
	public final static int PORSFaceOrientationUp      = 0x01;
	public static final int PORSFaceOrientationLeft    = 0x02;
	public static final int PORSFaceOrientationRight   = 0x03;
	public static final int PORSFaceOrientationDown    = 0x04;

	
	public static int enquirySimilarityFaceOrientation(PointF outPt, PointF verPt)
	{
		float xMid = verPt.x - outPt.x;
		float yMid = verPt.y - outPt.y;

		float angle = (float)Math.atan2(yMid, xMid);

		// The angle is shifted into 0..360 degrees and split into four 90° sectors centred on 0,
		// 90, 180 and 270; e.g. verPt 10 units along +y from outPt gives 90, which is Left.
		if (angle < 0) {
			angle += 2*Math.PI;
		}
		
		float sAngle = (float) (angle/(Math.PI*2) * 360.0);

		if (sAngle < 45.0 || sAngle > 315) {
			return PORSFaceOrientationUp;
		}
		else if (sAngle >= 45.0 && sAngle <= 135){
			return PORSFaceOrientationLeft;
		}
		else if (sAngle>135 && sAngle<225){
			return PORSFaceOrientationDown;
		}
		else if (sAngle>=225 && sAngle<=315){
			return PORSFaceOrientationRight;
		}
		else{
			return PORSFaceOrientationUp;
		}
	}
	
	public static PointF rotatePointToFitFaceOrientation(PointF pt, float imageWidth, float imageHeight, int faceOrientation)//一般imageWidth和imageHeight值相等
	{
		PointF reusltPt = new PointF(pt.x, pt.y);
		// Down turns the point half around; Left and Right swap axes. Up or any other value
		// returns an unchanged new copy.
		switch (faceOrientation)
		{
			case PORSFaceOrientationUp:
			{
				
			}break;
				
			case PORSFaceOrientationDown:
			{
				reusltPt.x = imageWidth - pt.x;
				reusltPt.y = imageHeight - pt.y;
			}break;
				
			case PORSFaceOrientationLeft:
			{
				reusltPt.x = imageHeight - pt.y;
				reusltPt.y = pt.x;
			}break;
				
			case PORSFaceOrientationRight:
			{
				reusltPt.x = pt.y;
				reusltPt.y = imageWidth - pt.x;
			}break;
				
			default:
			{
				
			}break;
		}
		return reusltPt;
	}

	
}
