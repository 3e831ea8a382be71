/*
 * Extends the tracker's FaceInfo with a rect array ordered left, top, width, height and an
 * optional array of makeup features. The copy constructor clones both arrays, and the makeup
 * getter falls back to the tracked points.
 */
package cn.garmevio.image;

import com.elnenor.face.FaceInfo;

/**
 * 人脸信息：在几何信息上加脸框数组(left, top, width, height)与美妆特征点
 */
public class PocoFaceInfo extends FaceInfo {
    private float[] faceRect;
    private float[] makeUpFeatures;

    public PocoFaceInfo() {
    }

    public PocoFaceInfo(PocoFaceInfo other) {
        super(other);
        if (other != null) {
            faceRect = other.faceRect != null ? other.faceRect.clone() : null;
            makeUpFeatures = other.makeUpFeatures != null ? other.makeUpFeatures.clone() : null;
        }
    }

    public float[] getFaceRect() {
        return faceRect;
    }

    /**
     * Keeps the array itself, not a copy; PocoFace always passes a freshly built array.
     */
    public void setFaceRect(float[] faceRect) {
        this.faceRect = faceRect;
    }

    public float[] getMakeUpFeatures() {
        return makeUpFeatures;
    }

    /**
     * Setting null makes getFaceFeaturesMakeUp return the tracked points again.
     */
    public void setMakeUpFeatures(float[] makeUpFeatures) {
        this.makeUpFeatures = makeUpFeatures;
    }

    /** Feature points for makeup: the edited makeup features when set, else the tracked points. */
    public float[] getFaceFeaturesMakeUp() {
        return makeUpFeatures != null ? makeUpFeatures : points;
    }

    /** All tracked feature points. */
    public float[] getFaceFeaturesAll() {
        return points;
    }
}
