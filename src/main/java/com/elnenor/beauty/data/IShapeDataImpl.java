/*
 * Adds setters to the read-only IShapeData for each shape item, plus an eye type and a few getters
 * for the _part values. Most items take a strength and a radius set separately.
 */
package com.elnenor.beauty.data;

import com.elnenor.gl.filter.data.shape.IShapeData;

/**
 * 可修改的美型数据
 */
public interface IShapeDataImpl extends IShapeData {

    /**
     * 眼型
     */
    enum EyeType {
        /**
         * Value 0, the same int that ShapeData.setEyes_type treats as oval; CircleEyes is 1.
         */
        OvalEyes(0),
        CircleEyes(1);

        /**
         * A fixed int code for the eye type; unlike ordinal() it does not change if the constants
         * are reordered.
         */
        private final int value;

        EyeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    EyeType getEyeType();
    /**
     * The getters ending in _part read the values written by the matching _part setters below,
     * such as setThinFace_part.
     */
    float getCheekBones_part();
    float getChin_part();
    float getEyeBags();
    float getEyeBright();
    float getForehead_part();
    float getLowJawRadius_part();
    float getLowJaw_part();
    float getMaleFeature();
    float getMaleFeatureRadius();
    float getMaleFeatureType();
    float getNoseShadow();
    float getShaveFace_part();
    float getThinFace_part();
    /**
     * Most setters from here come in pairs, a strength and a radius for the same item, such as
     * setBigEye and setBigEyeRadius; eye bags, eye bright, nose shadow and eye type take no
     * radius.
     */
    void setBigEye(float bigEye);
    void setBigEyeRadius(float radius);
    void setCanthus(float strength);
    void setCanthusRadius(float radius);
    void setCheekBonesRadius(float radius);
    void setCheekBones_part(float strength);
    void setChinRadius(float radius);
    void setChin_part(float strength);
    void setEyeBags(float strength);
    void setEyeBright(float strength);
    void setEyeSpan(float strength);
    void setEyeSpanRadius(float radius);
    void setEyeType(EyeType eyeType);
    void setForeheadRadius(float radius);
    void setForehead_part(float strength);
    void setLittleFace(float littleFace);
    void setLittleFaceRadius(float radius);
    void setLowJawRadius_part(float radius);
    void setLowJaw_part(float strength);
    void setMouth(float strength);
    void setMouthHeight(float strength);
    void setMouthHeightRadius(float radius);
    void setMouthRadius(float radius);
    void setMouthThickness(float strength);
    void setMouthThicknessRadius(float radius);
    void setMouthWidth(float strength);
    void setMouthWidthRadius(float radius);
    void setNoseHeight(float strength);
    void setNoseHeightRadius(float radius);
    void setNoseRidge(float strength);
    void setNoseRidgeRadius(float radius);
    void setNoseShadow(float strength);
    void setNoseTip(float strength);
    void setNoseTipRadius(float radius);
    void setNoseWing(float strength);
    void setNoseWingRadius(float radius);
    void setShaveFaceRadius(float radius);
    void setShaveFace_part(float strength);
    void setShrinkNose(float shrinkNose);
    void setShrinkNoseRadius(float radius);
    void setSmile(float strength);
    void setSmileRadius(float radius);
    void setThinFaceRadius(float radius);
    void setThinFace_part(float strength);
}
