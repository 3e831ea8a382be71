/*
 * Detects face actions from one face's landmark array and head angles. The mouth and eye-open
 * checks use only the current frame. The brow and blink checks compare against distances kept from
 * the previous call. The nod, raise and turn checks each keep their own counter and stored angle,
 * storing a baseline every few frames and comparing against it later. Each check therefore expects
 * one call per frame, in order, and resetAll returns every counter and stored value to its start.
 */
package cn.garmevio.image;

import android.graphics.PointF;

public class MRFaceActionTransform implements IFaceActionTransform
{

	/**
	 * Each counter wraps to zero after passing 10000 and, together with frameWindow, decides which
	 * frames store a baseline and which compare against it.
	 */
	private int nodFrameCount = 0;
	private int turnRightFrameCount = 0;
	private int turnLeftFrameCount = 0;
	private int raisedHeadFrameCount = 0;

	/**
	 * A value of 0 marks a cleared baseline, and each check sets it back to 0 after firing so the
	 * next detection needs a fresh sample.
	 */
	private float lastRaisedHeadValue = 0.0f;
	private float lastNodHeadValue = 0.0f;
	private float lastTurnLeftValue = 0.0f;
	private float lastTurnRightValue = 0.0f;

	/**
	 * Starting at Double.MAX_VALUE makes the first isTiaoMei difference hugely negative, so the
	 * first call cannot fire.
	 */
	private double prevLeftBrowGap = Double.MAX_VALUE;
	private double prevRightBrowGap = Double.MAX_VALUE;
	/**
	 * Double.MIN_VALUE is the smallest positive double, so on the first isZhayan call the drop
	 * test fails for any positive distance and the real distances get recorded.
	 */
	private double prevLeftEyeDistance = Double.MIN_VALUE;
	private double prevRightEyeDistance = Double.MIN_VALUE;
	
	private int frameWindow = 5;
	//点头阈值
	private float nodHeadThreshold = 0.07f;
	//抬头阈值
	private  float raisedHeadThreshold = 0.05f;
	
	private  float turnLeftThreshold = 0.15f;
	
	private  float turnRightThreshold = 0.15f;

	private float mouthRatioThreshold = 4.5f;
	private float browRaiseThreshold = 4.0f;
	private float eyeOpenThreshold = 13f;
	private float blinkRatioThreshold =0.065f;

	
	@Override
	public void resetAll()
	{
		nodFrameCount = 0;
		turnRightFrameCount = 0;
		turnLeftFrameCount = 0;
		raisedHeadFrameCount = 0;
		lastRaisedHeadValue = 0.0f;
		lastNodHeadValue =0.0f;
		lastTurnLeftValue = 0.0f;
		lastTurnRightValue = 0.0f;
		prevLeftBrowGap = Double.MAX_VALUE;
		prevRightBrowGap = Double.MAX_VALUE;
		prevLeftEyeDistance = Double.MIN_VALUE;
		prevRightEyeDistance = Double.MIN_VALUE;
	}
	
	public double getPointsLength(PointF p1, PointF p2)
	{
		return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
	}

	/**
	 * Multiplies each axis difference by width or height, so coordinates normalized to 0..1 give a
	 * pixel distance; e.g. a 0.1 x-difference at width 640 counts as 64.
	 */
	public double getPointsLength(PointF p1, PointF p2, int width, int height)
	{
		return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) * width * width + (p1.y - p2.y) * (p1.y - p2.y) * height * height);
	}

	public double getPointsLength(float x1, float y1, float x2, float y2, int width, int height)
	{
		return Math.sqrt((x1 - x2) * (x1 - x2) * width * width + (y1 - y2) * (y1 - y2) * height * height);
	}
	///嘴巴检测
	@Override
	public boolean isOpenMouth(float[] points, int width, int height)
	{
		double lengthVertical = getPointsLength(points[168], points[169], points[180], points[181], width, height);
		double lengthHorizon = getPointsLength(points[204], points[205], points[196], points[197], width, height);

		// True while the first pair's distance is at most 4.5 times the second pair's; a zero
		// second distance returns false instead of dividing.
		return (lengthHorizon>0 && ((lengthVertical / lengthHorizon) <= mouthRatioThreshold));
	}
	
	///眉心检测
	@Override
	public boolean isTiaoMei(float[] points, int width, int height)
	{
		boolean result = false;

		//计算眉心的两个距离值
		double lengthLeft = getPointsLength(points[146], points[147], points[70], points[71], width, height);
		double lengthRight = getPointsLength(points[152], points[153], points[80], points[81], width, height);


		// Fires when either distance grew by more than browRaiseThreshold since the last call;
		// both previous values are overwritten afterwards either way.
		if ((lengthLeft - prevLeftBrowGap) > browRaiseThreshold ) {

			result = true;
		}
		else if( (lengthRight - prevRightBrowGap) > browRaiseThreshold ){
			result = true;
		}

		//记录前值
		prevLeftBrowGap = lengthLeft;
		prevRightBrowGap = lengthRight;
		
		return result;
	}
	///眨眼检测
	@Override
	public boolean isZhayan(float[] points, int width, int height)
	{
		//计算眼皮的两个距离值
		double lengthLeft = getPointsLength(points[144], points[145], points[146], points[147], width, height);
		double lengthRight = getPointsLength(points[152], points[153], points[150], points[151], width, height);


		// First stage: an eye's distance fell by more than 6.5% of previous plus current, e.g.
		// previous 10 and current 8 give -2 < -(18 × 0.065) = -1.17.
		if( ((lengthLeft - prevLeftEyeDistance) < -(prevLeftEyeDistance+lengthLeft)*blinkRatioThreshold) || ((lengthRight - prevRightEyeDistance) < -(prevRightEyeDistance+lengthRight)*blinkRatioThreshold))
		{
			// Returning early on a confirmed blink keeps the pre-blink distances as the baseline
			// for the following frames.
			double lengthLeftVertical = getPointsLength(points[104], points[105], points[110], points[111], width, height);
			double lengthRightVertical = getPointsLength(points[116], points[117], points[122], points[123], width, height);

			//本来应该用高除以宽，下面根据宽除以高则数字要足够小才确额闭上眼睛
			if( (lengthLeftVertical > 0 && lengthRightVertical > 0) && ((lengthLeft/lengthLeftVertical < 0.25) || (lengthRight/lengthRightVertical < 0.25)) )
			{
				//检测到眨眼时不更新前值
				return true;
			}
		}
		
		//记录前值
		prevLeftEyeDistance = lengthLeft;
		prevRightEyeDistance = lengthRight;

		return false;
	}

	//判断是否睁眼
	@Override
	public boolean isOpenEye(float[] points, int width, int height)
	{
		double lengthLeftVertical = getPointsLength(points[104], points[105], points[110], points[111], width, height);
		double lengthRightVertical = getPointsLength(points[116], points[117], points[122], points[123], width, height);

		if( lengthLeftVertical >0 && lengthRightVertical >0 ) {
			double lengthLeft = getPointsLength(points[144], points[145], points[146], points[147], width, height);
			double lengthRight = getPointsLength(points[152], points[153], points[150], points[151], width, height);

			// Scaling by 50 makes the threshold of 13 a ratio of 0.26; e.g. 6 over 20 gives 15, so
			// that eye counts as open, and both eyes must pass.
			double left = (lengthLeft * 50.0F) / lengthLeftVertical;
			double right = (lengthRight * 50.0F) / lengthRightVertical;

			//本来应该用高除以宽，下面根据宽除以高则数字要足够大才确定是睁开眼睛
			if (left >= eyeOpenThreshold && right >= eyeOpenThreshold) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isNodHead(float pitchAngle)
	{
		if( nodFrameCount > 10000 )
		{
			nodFrameCount = 0;
		}
		float prevValue = lastNodHeadValue;//这个要提前记录否则下面那个if中值修改后就不对了
		// The counter increments after this test, so samples fall on calls 1, 6, 11 and each
		// comparison spans five frames.
		if ( nodFrameCount%frameWindow == 0) {
			nodFrameCount++;
			lastNodHeadValue = pitchAngle;
			if( prevValue == 0.0f ) {
				return false;
			}
			double nodthreshold=nodHeadThreshold;
			// Needs a pitch rise of at least nodHeadThreshold that ends above zero; the counter is
			// then zeroed so sampling restarts.
			if((pitchAngle-prevValue) >= nodthreshold && pitchAngle >0)
			{
				lastNodHeadValue = 0.0f;
				nodFrameCount = 0;
				return true;
			}
		}
		else
		{
			nodFrameCount++;
		}
		return false;
	}

	@Override
	public boolean isRaisedHead(float pitchAngle)
	{
		raisedHeadFrameCount++;
		if( raisedHeadFrameCount > 10000 )
		{
			raisedHeadFrameCount = 0;
		}
		float prevValue = lastRaisedHeadValue;//这个要提前记录否则下面那个if中值修改后就不对了
		// The baseline is stored at counts 1, 6, 11 and compared at 4, 9, 14, three frames later.
		if( 1 == raisedHeadFrameCount % frameWindow){
			//每次动作检测过一阵子才记一下值
			lastRaisedHeadValue = pitchAngle;
			return false;
		}else if( (raisedHeadFrameCount % frameWindow) == frameWindow-1) {
			if( prevValue == 0.0f && pitchAngle == 0.0f ) {
				return false;
			}
			// Since && binds tighter than ||, this fires on a drop of at least raisedHeadThreshold
			// ending below -0.1, or on any pitch below -0.3; e.g. baseline -0.05 and current -0.12
			// give a 0.07 drop and fire.
			if( (-(pitchAngle-prevValue)) >= raisedHeadThreshold  && pitchAngle < -0.1 || pitchAngle < -0.3) {
				lastRaisedHeadValue = 0.0f;
				return true;
			}
		}
		return false;
	}
///左转
	@Override
	public boolean isTurnLeft(float value)
	{
		turnLeftFrameCount++;
		if( turnLeftFrameCount > 10000 )
		{
			turnLeftFrameCount = 0;
		}
		
		float prevValue = lastTurnLeftValue;//这个要提前记录否则下面那个if中值修改后就不对了
		if( turnLeftFrameCount % frameWindow == 0){
			//每次动作检测过一阵子才记一下值
			lastTurnLeftValue = value;
			return false;
		}else if( (turnLeftFrameCount % frameWindow) == frameWindow-1) {
			if( prevValue == 0.0f && value == 0.0f) {
				return false;
			}
			// Fires on a fall of at least turnLeftThreshold ending below -0.05, or on any value
			// below -0.15 alone.
			if( ((prevValue-value)) >= turnLeftThreshold && value<-0.05 || value<-0.15){
				lastTurnLeftValue = 0.0f;
				return true;
			}
		}
		return false;
	}
//右转
	@Override
	public boolean isTurnRight(float value)
	{
		turnRightFrameCount++;
		if( turnRightFrameCount > 10000 )
		{
			turnRightFrameCount = 0;
		}
		
		float prevValue = lastTurnRightValue;//这个要提前记录否则下面那个if中值修改后就不对了
		if(turnRightFrameCount % frameWindow == 0){
			lastTurnRightValue = value;
			return false;
		}else if( (turnRightFrameCount % frameWindow) == frameWindow-1) {
			if( prevValue == 0.0f && value == 0.0f) {
				return false;
			}
			// Fires on a rise of at least turnRightThreshold ending above 0.15, or on any value
			// above 0.45 alone.
			if( ((value-prevValue)) >= turnRightThreshold && value>0.15 || value>0.45){
				lastTurnRightValue = 0.0f;
				return true;
			}
		}
		return false;
	}
//该类型的序号是1
	@Override
	public int getType()
	{
	    return 1;
	}
//判断是否是正脸，两个都是弧度制
	@Override
	public boolean isFrontalFace(float yaw, float pitch) {

		// Both bounds are inclusive, and the yaw range is not symmetric about zero.
		if(((double) yaw < -0.20944 || (double) yaw > 0.174533 || pitch < -0.20944 || pitch > 0.5236) ){
			return false;
		}
		return true;
	}
}
