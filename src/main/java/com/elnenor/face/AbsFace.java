/*
 * Base face model that answers most IFace queries from a detector's face info, returning 0 or null
 * when that info is missing. It also converts the face rectangle and landmark points from 0-to-1
 * image coordinates into OpenGL clip-space coordinates from -1 to 1, with y flipped. The converted
 * data is cached until resetGLPoints is called, so callers must reset after changing the face data
 * and then call calculateOpenGLPoints before reading getGLPoints or getGLRect. The crop, rotate
 * and flip operations return null here, and the update methods delegate to them.
 */
package com.elnenor.face;

import android.graphics.RectF;

import app.storage2.segment.SegmentInfo;

public abstract class AbsFace<FACE_INFO extends FaceInfo, ACTION_INFO extends FaceActionInfo> implements IFace {
    /**
     * 脸部信息
     */
    public FACE_INFO faceInfo;
    /**
     * 脸部动作信息
     */
    public ACTION_INFO faceActionInfo;


    /**
     * Interleaved x,y pairs in clip space, reused between calls while the point count stays the
     * same.
     */
    private float[] glPoints;
    private RectF glRect;
    /**
     * Cache flag: while true, calculateOpenGLPoints does nothing, even if faceInfo has changed.
     */
    private boolean glPointsCalculated;

    /**
     * 3D点坐标
     */
    public float[] points3D;
    /**
     * 3D点数组大小
     */
    public int pointsCount3D;
    /**
     * 可见性数组
     */
    public float[] visibilityArray;
    public float[] extraPoints;
    public float[] points66;
    public float[] eyeBallCenter;
    public float[] eyeBallCounter;

    @Override
    public void calculateOpenGLPoints() {
        // Without a rectangle or points nothing is computed, and any earlier GL data stays as it
        // was.
        if (getRect()==null||getPoints()==null){
            return;
        }
        if (glPointsCalculated){
            return;
        }
        if (glRect==null){
            glRect=new RectF();
        }
        tempRect=getRect();
        // Maps 0..1 to -1..1: x 0.25 gives (0.25-0.5)*2 = -0.5.
        glRect.left=(tempRect.left-0.5f)*2;
        glRect.right=(tempRect.right-0.5f)*2;
        // The y axis is negated because image y grows downward while GL y grows upward; top 0.2
        // becomes 0.6 and bottom 0.8 becomes -0.6.
        glRect.top=-(tempRect.top-0.5f)*2;
        glRect.bottom=-(tempRect.bottom-0.5f)*2;
        tempRect=null;

        int count=getPointsCount();
        if (count>0) {

            // The array is reallocated only when the point count changes; with a count of 0 it is
            // left as it was.
            if (glPoints==null||glPoints.length!=count*2){
                glPoints=new float[count*2];
            }
        }

        tempPoints=getPoints();
        // getPoints must hold at least count*2 values, laid out as x,y pairs.
        for (int i=0;i<count;i++){
            glPoints[i*2]=(tempPoints[i*2]-0.5f)*2;
            glPoints[i*2+1]=-(tempPoints[i*2+1]-0.5f)*2;
        }
        // The temporary fields are cleared so they do not keep references to the face data after
        // the calculation.
        tempPoints=null;

        glPointsCalculated=true;
    }

    /**
     * Must be called whenever the face data changes, or the next calculateOpenGLPoints returns
     * stale cached values.
     */
    public void resetGLPoints() {
        glPointsCalculated=false;
    }

    /**
     * 获得3D点坐标
     * @return 3D点坐标
     */
    @Override
    public float[] get3DPoints() {
        return points3D;
    }

    /**
     * 获得3D点坐标的数量
     * @return 3D点坐标的数量
     */
    @Override
    public int get3DPointsCount() {
        return pointsCount3D;
    }

    @Override
    public float[] get66Points() {
        return points66;
    }

    @Override
    public float[] getExtraPoints() {
        return extraPoints;
    }

    @Override
    public float[] getEyeballCenter() {
        return eyeBallCenter;
    }

    @Override
    public float[] getEyeballContour() {
        return eyeBallCounter;
    }

    /**
     * 获得人脸动作，如果人脸动作为null，表示不做任何动作
     * @param actionType 动作类型
     * @return 如果有该动作返回true
     * */
    @Override
    public boolean getFaceAction(int actionType) {
        return faceActionInfo!=null?faceActionInfo.hasAction(actionType):false;
    }

    public ACTION_INFO getFaceActionInfo() {
        return faceActionInfo;
    }

    public FACE_INFO getFaceInfo() {
        return faceInfo;
    }

    @Override
    public float[] getGLPoints() {
        return glPoints;
    }

    @Override
    public RectF getGLRect() {
        return glRect;
    }

    /**
     * 获得性别
     * @return 性别，没有脸部信息时为0
     */
    @Override
    public int getGender() {
        return faceInfo!=null?faceInfo.getGender():0;
    }

    /**
     * 获得上下翻转的角度
     * @return 上下翻转的角度
     */
    @Override
    public float getPitch() {
        return faceInfo!=null?faceInfo.getPitch():0;
    }

    @Override
    public float[] getPoints() {
         return faceInfo!=null?faceInfo.getPoints():null;
    }

    /**
     * 获得脸部点坐标的数量
     * @return 脸部点坐标的数量
     */
    @Override
    public int getPointsCount() {
        return faceInfo!=null?faceInfo.getPointsCount():0;
    }

    /**
     * 获得脸部的矩形
     * @return 脸部的矩形
     */
    @Override
    public RectF getRect() {
        return faceInfo!=null?faceInfo.getRect():null;
    }

    /**
     * 获得平面内旋转的角度
     * @return 平面内旋转的角度
     */
    @Override
    public float getRoll() {
        return faceInfo!=null?faceInfo.getRoll():0;
    }

    @Override
    public SegmentInfo getSegmentInfo() {
        return null;
    }

    /**
     * 获得脸部转向的角度
     * @return 脸部转向的角度
     */
    @Override
    public float getYaw() {
        return faceInfo!=null?faceInfo.getYaw():0;
    }

    @Override
    public IFace updateFace(float scale) {
        // Delegates with applyReturn true.
        return cropFace(true,scale);
    }

    @Override
    public IFace updateRotateFace(int rotateDegree) {
        return rotateFace(true,rotateDegree);
    }

    @Override
    public IFace cropFace(boolean applyReturn, float scale) {
        // Returns null here, and so does updateFace.
        return null;
    }

    @Override
    public IFace rotateFace(boolean applyReturn,int rotateDegree){
        return null;
    }

    @Override
    public IFace flipFace(boolean applyReturn,int flipDirection){
        return null;
    }

    private RectF tempRect;
    private float[] tempPoints;

    @Override
    public IFace clone(){
        try {
            // Object.clone copies fields shallowly, so the copy shares faceInfo, the point arrays
            // and the cached glPoints and glRect with the original.
            return (IFace) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
