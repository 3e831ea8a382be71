package com.elnenor.face;

import android.graphics.RectF;

import app.storage2.segment.SegmentInfo;

/**
 * Extends Cloneable, so implementations can rely on Object.clone.
 */
public interface IFace extends Cloneable {
    /**
     * 计算OpenGL使用的点坐标，浮点数组，点个数内存占用是原来的2倍。
     * 需要在调用getGLPoints()或getGLRect方法前调用
     */
    void calculateOpenGLPoints();

    /**
     * Redeclared to return IFace, so callers need no cast. AbsFace gives a shallow copy.
     */
    IFace clone();

    /**
     * 获得3D点坐标
     * @return 3D点坐标
     */
    float[] get3DPoints();

    /**
     * 获得3D点坐标的数量
     * @return 3D点坐标的数量
     */
    int get3DPointsCount();

    float[] get66Points();

    float[] getExtraPoints();

    float[] getEyeballCenter();

    float[] getEyeballContour();

    /**
     * 获得人脸动作，如果人脸动作为null，表示不做任何动作
     * @param actionType 动作类型
     * @return 如果有该动作返回true
     * */

    boolean getFaceAction(int actionType);

    /**
     * 获得人脸用于OpenGl渲染的点数组，调用前需要调用calculateOpenGLPoints计算渲染点
     * @return 人脸用于OpenGl渲染的点数组
     */
    float[] getGLPoints();

    /**
     * 获得人脸OpenGL渲染的人脸矩形，调用前需要调用calculateOpenGLPoints计算渲染点
     * @return 人脸OpenGl渲染的矩形
     */
    RectF getGLRect();

    /**
     * 获得性别
     * @return 性别
     */
    int getGender();

    /**
     * 获得上下翻转的角度
     * @return 上下翻转的角度
     */
    float getPitch();

    /**
     * 获得脸部点坐标数组
     * @return 脸部点坐标数组
     */
    float[] getPoints();

    /**
     * 获得脸部点坐标的数量
     * @return 脸部点坐标的数量
     */
    int getPointsCount();

    /**
     * 获得脸部的矩形
     * @return 脸部的矩形
     */
    RectF getRect();

    /**
     * 获得平面内旋转的角度
     * @return 平面内旋转的角度
     */
    float getRoll();

    /**
     * AbsFace always returns null.
     */
    SegmentInfo getSegmentInfo();

    /**
     * 获得脸部转向的角度
     * @return 脸部转向的角度
     */
    float getYaw();



    /**
     * AbsFace forwards this to cropFace(true, scale), which changes the current object.
     */
    @Deprecated
    IFace updateFace(float scale);

    /**
     * 检测人脸范围内裁剪图像得到当前人脸
     * @param applyReturn 是否改变当前对象
     * @param scale 宽高的缩放比
     * @return 如果applyReturn为true，返回当前对象，否则返回新对象
     */
    IFace cropFace(boolean applyReturn, float scale);

    /**
     * AbsFace forwards this to rotateFace(true, rotateDegree).
     */
    @Deprecated
    IFace updateRotateFace(int rotateDegree);

    /**
     * 对人脸图像进行旋转，并修改人脸坐标
     * @param applyReturn 是否改变当前对象
     * @param rotateDegree 旋转角度
     * @return 如果applyReturn为true，返回当前对象，否则返回新对象
     */
    IFace rotateFace(boolean applyReturn, int rotateDegree);

    /**
     * 对人脸的flip翻转计算
     * @param applyReturn 是否改变当前对象
     * @param flipDirection Flip 方向
     * @return 如果applyReturn为true，返回当前对象，否则返回新对象
     */
    IFace flipFace(boolean applyReturn, int flipDirection);

}
