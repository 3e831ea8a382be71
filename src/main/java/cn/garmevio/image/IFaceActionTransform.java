/*
 * Declares the tests for face actions. Keypoint tests get the points together with the image width
 * and height, while the nod, raise, turn and frontal tests get only pose angles.
 */
package cn.garmevio.image;

/**
 * 由关键点与姿态角判断脸部动作
 */
public interface IFaceActionTransform {
    /** Clears any state kept between frames. */
    void resetAll();

    /** Type number of this transform. */
    int getType();

    boolean isOpenMouth(float[] points, int width, int height);

    boolean isTiaoMei(float[] points, int width, int height);

    boolean isZhayan(float[] points, int width, int height);

    boolean isOpenEye(float[] points, int width, int height);

    boolean isNodHead(float pitchAngle);

    boolean isRaisedHead(float pitchAngle);

    boolean isTurnLeft(float value);

    boolean isTurnRight(float value);

    boolean isFrontalFace(float yaw, float pitch);
}
