package com.elnenor.face;

import app.action.ActionChecker;

/**
 * Ten boolean action flags, all false by default, so a new instance reports no action.
 */
public class FaceActionInfo extends ActionChecker {
    /**
     * 张嘴
     */
    private boolean openMouth;
    /**
     * 调美
     */
    private boolean tiaoMei;
    /**
     * 眨眼
     */
    private boolean zhaYan;
    /**
     * 点头
     */
    private boolean nodHead;
    /**
     * 抬头
     */
    private boolean raisedHead;
    /**
     * 左转
     */
    private boolean turnLeft;
    /**
     * 右转
     */
    private boolean turnRight;
    /**
     * 睁眼
     */
    private boolean openEye;
    /**
     * 正对面部，不扭动头部
     */
    private boolean frontalFace;
    /**
     * 脸部占整个画面的范围够大，可以拍照
     */
    private boolean faceArea;

    /**
     * 复制构造函数
     * @param faceActionInfo 复制的对象
     */
    public FaceActionInfo(FaceActionInfo faceActionInfo){
        // Copies each flag one by one. A new flag must be added here, in hasAction and with a
        // setter.
        this.openMouth=faceActionInfo.openMouth;
        this.tiaoMei=faceActionInfo.tiaoMei;
        this.zhaYan=faceActionInfo.zhaYan;
        this.nodHead=faceActionInfo.nodHead;
        this.raisedHead=faceActionInfo.raisedHead;
        this.turnLeft=faceActionInfo.turnLeft;
        this.turnRight=faceActionInfo.turnRight;
        this.openEye=faceActionInfo.openEye;
        this.frontalFace=faceActionInfo.frontalFace;
        this.faceArea=faceActionInfo.faceArea;
    }

    /**
     * 构造函数
     */
    public FaceActionInfo() {

    }

    /**
     * 获得人脸动作，如果人脸动作为0，表示不做任何动作
     * @param aciontId 动作类型
     * @return 如果有该动作返回true
     * */
    @Override
    public boolean hasAction(int aciontId) {
        // Ids 1 to 10 map to the flags in declaration order. Ids 0, negative or above 10 return
        // false. Callers use these numbers directly, so they must not be renumbered.
        switch(aciontId){
            case 1: // 张嘴
                return openMouth;
            case 2: // 调美
                return tiaoMei;
            case 3: // 眨眼
                return zhaYan;
            case 4: // 点头
                return nodHead;
            case 5: // 抬头
                return raisedHead;
            case 6: // 左转
                return turnLeft;
            case 7: // 右转
                return turnRight;
            case 8: // 睁眼
                return openEye;
            case 9: // 正脸
                return frontalFace;
            case 10: // 脸部面积
                return faceArea;
            default:
                return false;
        }

    }

    /**
     * 设置脸部的面积
     * @param faceArea 脸部的面积
     */
    public void setFaceArea(boolean faceArea) {
        this.faceArea = faceArea;
    }

    /**
     * 设置正脸
     * @param frontalFace 正脸
     */
    public void setFrontalFace(boolean frontalFace) {
        this.frontalFace = frontalFace;
    }

    /**
     * 设置点头
     * @param nodHead 点头
     */
    public void setNodHead(boolean nodHead) {
        this.nodHead = nodHead;
    }

    /**
     * 设置睁眼
     * @param openEye 睁眼
     */
    public void setOpenEye(boolean openEye) {
        this.openEye = openEye;
    }

    /**
     * 设置张嘴
     * @param openMouth 张嘴
     */
    public void setOpenMouth(boolean openMouth) {
        this.openMouth = openMouth;
    }

    /**
     * 设置抬头
     * @param raisedHead 抬头
     */
    public void setRaisedHead(boolean raisedHead) {
        this.raisedHead = raisedHead;
    }

    /**
     * 设置调美
     * @param tiaoMei 调美
     */
    public void setTiaoMei(boolean tiaoMei) {
        this.tiaoMei = tiaoMei;
    }

    /**
     * 设置左转
     * @param turnLeft 左转
     */
    public void setTurnLeft(boolean turnLeft) {
        this.turnLeft = turnLeft;
    }

    /**
     * 设置右转
     * @param turnRight 右转
     */
    public void setTurnRight(boolean turnRight) {
        this.turnRight = turnRight;
    }

    /**
     * 设置眨眼
     * @param zhaYan 眨眼
     */
    public void setZhaYan(boolean zhaYan) {
        this.zhaYan = zhaYan;
    }
}
