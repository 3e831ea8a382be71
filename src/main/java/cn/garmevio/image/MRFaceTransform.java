/*
 * Converts raw tracker output for several faces into PocoFace objects. convert2PocoFace copies
 * each face's 106 landmark pairs from the flat array into a shared buffer and converts that face's
 * three angles in eyeInfo to degrees in place. It passes both to buildPocoFace, which builds the
 * PocoFaceInfo (normalized points, square face rect, roll-corrected yaw and pitch) and then the
 * action info, using the detector held for that face index. The detectors live in a static array
 * and are recreated or reset when the face count changes, so calls share state and must not
 * overlap.
 */
package cn.garmevio.image;

import android.graphics.RectF;

import com.elnenor.tracker.PocoFaceTracker;

///将跟踪得到的人脸数据转换成PocoFace结构
public class MRFaceTransform extends FaceTransform {

	/**
	 * Slots stay null until resetFaceAction fills them, which convert2PocoFace triggers when the
	 * face count first differs from lastFaceCount.
	 */
	private static IFaceActionTransform[] faceActions = new MRFaceActionTransform[PocoFaceTracker.getInstance().getMaxFaceNum()]; 
	///上次检测到的人脸数
	private static int lastFaceCount = 0;
	
	/**
	 * Scratch copy of one face's 106 x,y pairs, reused for each face in turn.
	 */
	private static float[] faceBuffer = new float[2* 106];
	
	/**
	 * With flag true the last face count is also forgotten, so the next convert2PocoFace call with
	 * any nonzero count resets the detectors again; null slots get a new detector, existing ones
	 * are reset.
	 */
	public static void resetFaceAction(boolean flag)
	{
		if( flag )
		{
			lastFaceCount = 0;
		}
		if( faceActions != null && faceActions.length >0 )
		{
			for( int i=0; i<faceActions.length; i++ )
			{
				if( faceActions[i] == null ) {
					faceActions[i] = new MRFaceActionTransform();
				}
				else
				{
					faceActions[i].resetAll();
				}
			}
		}
	}
	
	/**
	 * Expects faces to hold 212 floats per face and eyeInfo three radian angles per face;
	 * faceCount must not exceed the detector array length, and eyeInfo is overwritten with
	 * degrees.
	 */
	static public  PocoFace[] convert2PocoFace(float[] faces,int faceCount,boolean leftCamera,int imgWidth, int imgHeight, int cameraDirection,int cameraResolution,int actionid,float[] eyeInfo)
	{   
		if( faceActions == null ) {
			return null;
		}

		if (faces != null && faces.length>0)
		{
			// Resetting here keeps detectors from carrying frame history across a change in how
			// many faces are tracked.
			if (lastFaceCount != faceCount)
			{
				lastFaceCount = faceCount;
				resetFaceAction(false);
			}
			
			PocoFace[] allPocoFace = new PocoFace[faceCount];
			
			for (int i=0; i<faceCount; i++)
			{
				//将第i个人脸的信息取出来             size106*2的float数组
				System.arraycopy(faces, i*2*106, faceBuffer, 0, 2*106);
				
				eyeInfo[3*i]*=57.29577951308232;//将3个角度数据转为度的值
				eyeInfo[3*i+1]*=57.29577951308232;
				eyeInfo[3*i+2]*=57.29577951308232;
				///调整roll角度
				eyeInfo[3*i+2]=-(eyeInfo[3*i+2]+90);
				// After the roll shift, a roll of 0 becomes -90; a non-left camera then negates
				// pitch and roll, so that example ends at 90.
				if( !leftCamera)
				{
					eyeInfo[3*i+1] *= -1;
					eyeInfo[3*i+2] *= -1;
				}
				///将单个人脸数据转换成PocoFace类型
				allPocoFace[i] = buildPocoFace(faceBuffer, null, eyeInfo[3*i], eyeInfo[3*i+1], eyeInfo[3*i+2],leftCamera, imgWidth, imgHeight, cameraDirection, faceActions[i],cameraResolution,actionid);
			}
			return allPocoFace;
		}
		else
		{
			return null;
		}
	}


	
	private static PocoFace buildPocoFace(float[] points, float[] face, float yaw, float pitch, float roll, boolean leftCamera,int imgWidth, int imgHeight, int cameraDirection, IFaceActionTransform faceAction, int cameraResolution,int actionid)
	{
		if((points == null || points.length <= 0 ) )
		{
			return null;
		}	
		//构造PocoFaceInfo，并转换脸部动作信息
		PocoFace pocoFace = new PocoFace();
		// The face info must be built first because the action info is computed from it.
		pocoFace.faceInfo = buildFaceInfo(points,yaw, pitch, roll, leftCamera, imgWidth, imgHeight, cameraDirection,cameraResolution,actionid);
		pocoFace.faceActionInfo = getFaceActionInfo(pocoFace.faceInfo, faceAction, imgWidth, imgHeight, cameraDirection,cameraResolution);
		
		return pocoFace;
	}
	
	/**
	 * Turns pixel landmarks into 0..1 coordinates, a face rect and radian angles, using a branch
	 * picked by cameraResolution; any value other than 0, 1 or 2 returns a PocoFaceInfo with
	 * nothing set.
	 */
	private static PocoFaceInfo buildFaceInfo(float[] points, float yaw, float pitch, float roll, boolean leftCamera,int imgWidth, int imgHeight, int cameraDirection,int cameraResolution,int actionid)
	{
		if((points == null || points.length <= 0 ) )
		{
			return null;
		}
		PocoFaceInfo faceInfo = new PocoFaceInfo();

		switch( cameraResolution )
		{
		case 0:
			{
				// Mode 0 copies the points; for the left camera it inverts both axes when actionid
				// is 180 and then mirrors them with flipPoints, and setFaceInfoRect works on the
				// pixel points before normalization.
				int pointsCount = points.length / 2;
				faceInfo.setPointsCount(pointsCount);
				
				float[] newPoints = new float[points.length];
				System.arraycopy(points, 0, newPoints, 0, points.length);
				
				//左摄像头图镜像
				if( leftCamera )
				{
					if( 180 == actionid ) //特殊方向处理
					{
						//对于180度方向的图，xy两方向都颠倒
						for (int i = 0; i < pointsCount; i++)
						{
							newPoints[2 * i] = imgHeight - points[2 * i];
							newPoints[2 * i + 1] = imgWidth - points[2 * i + 1];
						}
					}
					
					//左右相机图像要左右翻转
					flipPoints(newPoints);
				}
				//定位点数据赋值	        
				faceInfo.setPoints(newPoints);
				
				//获取脸部正方形矩形位置
				RectF rect = faceInfo.getRect();
				if (rect == null)
				{
					rect = new RectF();
				}
				faceInfo.setRect(rect);
				
				//算出脸部矩形
				setFaceInfoRect(rect, newPoints, imgWidth, imgHeight);
				
				//坐标归一化
				for (int i=0; i<pointsCount; i++)
				{
					// Here x is divided by imgHeight and y by imgWidth, the reverse of modes 1 and
					// 2, matching the inversion above that subtracts x from imgHeight.
					newPoints[2*i] /= imgHeight;
					newPoints[2*i+1] /= imgWidth;
				}

				// For the left camera, roll is converted to radians and negated (180° is added
				// first when actionid is 180); yaw and pitch are then rotated by that roll, so a
				// roll of 0 keeps pitch and negates yaw.
				if(leftCamera)
				{
					//由于左右相机图像要左右翻转，所以roll值反向
					float yawInRadian = yaw * (float)Math.PI / (float)180.0;
					float pitchInRadian = pitch * (float)Math.PI / (float)180.0;
					if( 180 == actionid ) //特殊方向处理
					{
						faceInfo.setRoll(-(float) Math.PI * (roll + 180) / 180.0f);
					}
					else
					{
						faceInfo.setRoll(-(float) Math.PI * roll / (float)180.0);
					}
					faceInfo.setYaw((float) ((pitchInRadian * Math.sin(faceInfo.getRoll())) - (yawInRadian * Math.cos(faceInfo.getRoll()))));
					faceInfo.setPitch((float) ((pitchInRadian * Math.cos(faceInfo.getRoll())) + (yawInRadian * Math.sin(faceInfo.getRoll()))));
				}
				else
				{
					// The right camera keeps roll's sign but negates pitch before the same
					// rotation, so a roll of 0 negates both yaw and pitch.
					faceInfo.setRoll((float) Math.PI * roll / (float)180.0);
					faceInfo.setYaw((float) ((-(float) Math.PI * pitch / (float)180.0 * Math.sin(faceInfo.getRoll())) - (((float) Math.PI * yaw / (float)180.0) * Math.cos(faceInfo.getRoll()))));
					faceInfo.setPitch((float) (((-(float) Math.PI * pitch / (float)180.0 * Math.cos(faceInfo.getRoll())) + ((float) Math.PI * yaw / (float)180.0) * Math.sin(faceInfo.getRoll()))));
				}
				
			}
			break;
		case 1:
			{
				//关键点个数
				int pointsCount = points.length / 2;
				faceInfo.setPointsCount(pointsCount);
				
				float[] newPoints = new float[points.length];
				faceInfo.setPoints(newPoints);//定位点
				
				if( leftCamera )
				{
					//左摄像头镜像
					int actualWidth = imgWidth;
					int actualHeight = imgHeight;
					
					// Each actionid gets its own swap and flip: 90 gives (x/imgHeight, 1 -
					// y/imgWidth), 180 swaps the axes, 270 gives (1 - x/imgHeight, y/imgWidth),
					// and any other value swaps and flips both.
					if( 90 == actionid )
					{
						actualWidth = imgHeight;
						actualHeight = imgWidth;
						for (int i = 0; i < pointsCount; i++)
						{
							newPoints[2*i] = (points[2*i] / actualWidth);
							newPoints[2*i+1] = 1.0f - (points[2*i+1] / actualHeight );
						}
					}
					else if( 180 == actionid )
					{
						for (int i = 0; i < pointsCount; i++)
						{
							newPoints[2 * i + 0] = points[2 * i + 1] / actualWidth;
							newPoints[2 * i + 1] = points[2 * i + 0] / actualHeight;
						}
					}
					else if( 270 == actionid )
					{
						actualWidth = imgHeight;
						actualHeight = imgWidth;
						for (int i = 0; i < pointsCount; i++)
						{
							newPoints[2*i] = 1.0f - (points[2*i+0] / actualWidth);
							newPoints[2*i+1] = (points[2*i+1] / actualHeight);
						}
					}
					else
					{
						for (int i = 0; i < pointsCount; i++)
						{
							newPoints[2 * i] = 1.0f - (points[2 * i + 1] / actualWidth);
							newPoints[2 * i + 1] = 1.0f - (points[2 * i + 0] / actualHeight);
						}
					}
				}
				else
				{
					//右摄像头
					for (int i = 0; i < pointsCount; i++)
					{
						newPoints[2*i] = points[2*i] / imgWidth;
						newPoints[2*i+1] = points[2*i+1] / imgHeight;
					}
				}
				
				//获取脸部正方形矩形位置
				int minx = Integer.MAX_VALUE;
				int maxx = Integer.MIN_VALUE;
				int miny = Integer.MAX_VALUE;
				int maxy = Integer.MIN_VALUE;
				
				RectF newRect = new RectF();  
				// The bounds come from the raw pixel points, truncated to int, before any axis
				// swap above.
				for( int i=0; i<pointsCount; i++)
				{
					minx = (int)Math.min(minx, points[2*i]);
					maxx = (int)Math.max(maxx, points[2*i]);
					miny = (int)Math.min(miny, points[2*i+1]);
					maxy = (int)Math.max(maxy, points[2*i+1]);
				}
				
				// The square's side is the mean of box width and height, centred on the box; e.g.
				// x 100..200 and y 150..270 give size 110, centre (150, 210) and a rect 95..205 by
				// 155..265.
				int size = (maxx - minx + maxy - miny)/2;
				int cx = (maxx + minx)/2;
				int cy = (maxy + miny)/2;
				
				// Clamping keeps the side length: at the left edge the rect becomes 0..size, and
				// past the right edge it becomes (imgWidth-1)-size..imgWidth-1.
				if( cx - (size/2) < 0 )
				{
					newRect.left = 0;
					newRect.right = size;
				}
				else if( cx + (size/2) > imgWidth - 1 )
				{
					newRect.left = (imgWidth - 1) - size;
					newRect.right = imgWidth - 1;
				}
				else
				{
					newRect.left = (cx - (size/2));
					newRect.right = (cx + (size/2));
				}
				
				if( cy - (size/2) < 0 )
				{
					newRect.top = 0;
					newRect.bottom = size;						
				}
				else if( cy + (size/2) > imgHeight - 1 )
				{
					newRect.top = (imgHeight - 1) - size;
					newRect.bottom = imgHeight - 1;
				}
				else
				{
					newRect.top = (cy - (size/2));
					newRect.bottom = (cy + (size/2));
				}
				
				newRect.left /= (float)imgWidth;
				newRect.right /= (float)imgWidth;
				newRect.top /= (float)imgHeight;
				newRect.bottom /= (float)imgHeight;
				
				faceInfo.setRect(newRect);
				
				//pitch值取反，并根据方向调整roll值
				float yawInRadian = yaw * (float)Math.PI / (float)180.0;
				float pitchInRadian = -pitch * (float)Math.PI / (float)180.0;
				// For 90 the -180 and +π cancel, so a roll of 30 gives π/6; 180 adds 180° plus
				// π/2, 270 adds 180°, and any other value adds 90°.
				if( 90 == actionid )
				{
					faceInfo.setRoll((roll - 180)*(float)Math.PI / (float)180.0 + (float)Math.PI);
				}
				else if( 180 == actionid ) //特殊方向处理
				{
					faceInfo.setRoll((roll + 180)*(float)Math.PI / (float)180.0 + (float)Math.PI/2.0f);
				}
				else if( 270 == actionid )
				{
					faceInfo.setRoll((roll + 180)*(float)Math.PI / (float)180.0 );
				}
				else
				{
					faceInfo.setRoll((roll + 90)*(float)Math.PI / (float)180.0);
				}
				faceInfo.setYaw((float) ((pitchInRadian * Math.sin(faceInfo.getRoll())) - (yawInRadian * Math.cos(faceInfo.getRoll()))));
				faceInfo.setPitch((float) ((pitchInRadian * Math.cos(faceInfo.getRoll())) + (yawInRadian * Math.sin(faceInfo.getRoll()))));
			}
			break;
		case 2:
			{
				//关键点个数
				int pointsCount = points.length / 2;
				faceInfo.setPointsCount(pointsCount);
				
				float[] newPoints = new float[points.length];
				faceInfo.setPoints(newPoints);//定位点
				
				// Mode 2 normalizes without mirroring or rotation and builds the same clamped
				// square rect.
				for (int i = 0; i < pointsCount; i++)
				{
					newPoints[2*i] = points[2*i] / imgWidth;
					newPoints[2*i+1] = points[2*i+1] / imgHeight;
				}
				
				//获取脸部正方形矩形位置
				int minx = Integer.MAX_VALUE;
				int maxx = Integer.MIN_VALUE;
				int miny = Integer.MAX_VALUE;
				int maxy = Integer.MIN_VALUE;
				
				for( int i=0; i<points.length/2; i++ )
				{
					minx = (int)Math.min(minx, points[2*i]);
					maxx = (int)Math.max(maxx, points[2*i]);
					miny = (int)Math.min(miny, points[2*i+1]);
					maxy = (int)Math.max(maxy, points[2*i+1]);
				}
				
				RectF newRect = new RectF();  

				int size = (maxx - minx + maxy - miny)/2;
				int cx = (maxx + minx)/2;
				int cy = (maxy + miny)/2;

				if( cx - (size/2) < 0 )
				{
					newRect.left = 0;
					newRect.right = size;
				}
				else if( cx + (size/2) > imgWidth - 1 )
				{
					newRect.left = (imgWidth - 1) - size;
					newRect.right = imgWidth - 1;
				}
				else
				{
					newRect.left = (cx - (size/2));
					newRect.right = (cx + (size/2));
				}

				if( cy - (size/2) < 0 )
				{
					newRect.top = 0;
					newRect.bottom = size;
				}
				else if( cy + (size/2) > imgHeight - 1 )
				{
					newRect.top = (imgHeight - 1) - size;
					newRect.bottom = imgHeight - 1;
				}
				else
				{
					newRect.top = (cy - (size/2));
					newRect.bottom = (cy + (size/2));
				}

				newRect.left /= (float)imgWidth;
				newRect.right /= (float)imgWidth;
				newRect.top /= (float)imgHeight;
				newRect.bottom /= (float)imgHeight;

				faceInfo.setRect(newRect);

				//pitch值取反
				float yawInRadian = yaw * (float)Math.PI / (float)180.0;
				float pitchInRadian = -pitch * (float)Math.PI / (float)180.0;
				faceInfo.setRoll(roll * (float)Math.PI / (float)180.0);
				faceInfo.setYaw((float) ((pitchInRadian * Math.sin(faceInfo.getRoll())) - (yawInRadian * Math.cos(faceInfo.getRoll()))));
				faceInfo.setPitch((float) ((pitchInRadian * Math.cos(faceInfo.getRoll())) + (yawInRadian * Math.sin(faceInfo.getRoll()))));
				//脸部矩形及部分关键点坐标
				float[] faceRect = new float[10];
				faceRect[0] = newRect.left;
				faceRect[1] = newRect.top;
				faceRect[2] = newRect.width();
				faceRect[3] = newRect.height();

				faceRect[4] = newPoints[208];
				faceRect[5] = newPoints[209];
				faceRect[6] = newPoints[210];
				faceRect[7] = newPoints[211];
				faceRect[8] = (newPoints[2*98] + newPoints[2*102])/2;
				faceRect[9] = (newPoints[2*98+1] + newPoints[2*102+1])/2;
				faceInfo.setFaceRect(faceRect);
			}
			break;
		// Other modes leave faceInfo with nothing set.
		default:
			break;
		}
		return faceInfo;
	}
}
