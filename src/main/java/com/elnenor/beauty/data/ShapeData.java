/*
 * Older shape data built on the filter's ShapeData. Its setters write the inherited strength and
 * radius fields directly. It also keeps an int eye type alongside the inherited isOvalEye flag.
 */
package com.elnenor.beauty.data;

/**
 * 旧版美型数据：在滤镜美型数据上加按项的设置方法(供旧的美型页与工具类使用)
 */
public class ShapeData extends com.elnenor.gl.filter.data.shape.ShapeData implements Cloneable {
    private static final long serialVersionUID = 1L;

    /** Eye type: 0 oval, 1 round. */
    private int eyesType;

    /**
     * Each setter below stores its argument as given; no value is clamped to a range.
     */
    public void setBigEye(float value) {
        bigEye = value;
    }

    public void setBigEye_radius(float radius) {
        bigEyeRadius = radius;
    }

    public void setCanthus(float value) {
        canthus = value;
    }

    public void setCanthus_radius(float radius) {
        canthusRadius = radius;
    }

    public void setCheekbones(float value) {
        cheekBones = value;
    }

    public void setCheekbones_radius(float radius) {
        cheekBonesRadius = radius;
    }

    public void setChin(float value) {
        chin = value;
    }

    public void setChin_radius(float radius) {
        chinRadius = radius;
    }

    public void setEyeSpan(float value) {
        eyeSpan = value;
    }

    public void setEyeSpan_radius(float radius) {
        eyeSpanRadius = radius;
    }

    public void setForehead(float value) {
        forehead = value;
    }

    public void setForehead_radius(float radius) {
        foreheadRadius = radius;
    }

    public void setLittleFace(float value) {
        littleFace = value;
    }

    public void setLittleFace_radius(float radius) {
        littleFaceRadius = radius;
    }

    public void setMouseHeight(float value) {
        mouthHeight = value;
    }

    public void setMouseHeight_radius(float radius) {
        mouthHeightRadius = radius;
    }

    public void setMouth(float value) {
        mouth = value;
    }

    public void setMouth_radius(float radius) {
        mouthRadius = radius;
    }

    public void setNoseHeight(float value) {
        noseHeight = value;
    }

    public void setNoseHeight_radius(float radius) {
        noseHeightRadius = radius;
    }

    public void setNosewing(float value) {
        noseWing = value;
    }

    public void setNosewing_radius(float radius) {
        noseWingRadius = radius;
    }

    public void setShavedFace(float value) {
        shavedFace = value;
    }

    public void setShavedFace_radius(float radius) {
        shavedFaceRadius = radius;
    }

    public void setShrinkNose(float value) {
        shrinkNose = value;
    }

    public void setShrinkNose_radius(float radius) {
        shrinkNoseRadius = radius;
    }

    public void setSmile(float value) {
        smile = value;
    }

    public void setSmile_radius(float radius) {
        smileRadius = radius;
    }

    public void setThinFace(float value) {
        thinFace = value;
    }

    public void setThinFace_radius(float radius) {
        thinFaceRadius = radius;
    }

    /**
     * Both read through the inherited getEyeSpan and getEyeSpanRadius rather than the fields.
     */
    public float getEysSpan() {
        return getEyeSpan();
    }

    public float getEysSpanRadius() {
        return getEyeSpanRadius();
    }

    /**
     * Returns the int exactly as stored, which may be a value other than 0 or 1.
     */
    public int getEyes_type() {
        return eyesType;
    }

    /**
     * Keeps isOvalEye in step with the stored type. 0 sets it true; 1 or any other value sets it
     * false. Changing eyesType any other way would let the two disagree.
     */
    public void setEyes_type(int eyesType) {
        this.eyesType = eyesType;
        isOvalEye = eyesType == 0;
    }

    @Override
    public ShapeData clone() {
        try {
            // A field-by-field copy, inherited fields included: primitives are copied and object
            // fields are shared. A CloneNotSupportedException becomes an AssertionError, not a
            // null result.
            return (ShapeData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
