/*
 * Holds one tracked face in normalized 0..1 coordinates. The tracker constructor divides the pixel
 * points, rect, extra points and eyeball data by the image size, flipping x when mirrored, and
 * fills the action flags through PocoFaceActionUtils. The copy constructor clones every array,
 * which is why rotateFace can turn a copy without touching the source.
 */
package cn.garmevio.image;

import android.graphics.PointF;
import android.graphics.RectF;

import com.elnenor.face.AbsFace;
import com.elnenor.face.FaceActionInfo;
import com.elnenor.face.IFace;

/**
 * 跟踪得到的一张人脸：归一化的关键点、脸框、姿态角与脸部动作
 */
public class PocoFace extends AbsFace<PocoFaceInfo, FaceActionInfo> {

    public PocoFace() {
    }

    /** Deep copy. */
    public PocoFace(PocoFace other) {
        // A null source gives an empty face. Every array is cloned and the info objects are
        // rebuilt, so rotating one face in place leaves the other unchanged.
        if (other != null) {
            faceInfo = other.faceInfo != null ? new PocoFaceInfo(other.faceInfo) : null;
            faceActionInfo = other.faceActionInfo != null ? new FaceActionInfo(other.faceActionInfo) : null;
            points3D = copy(other.points3D);
            pointsCount3D = other.pointsCount3D;
            visibilityArray = copy(other.visibilityArray);
            extraPoints = copy(other.extraPoints);
            points66 = copy(other.points66);
            eyeBallCenter = copy(other.eyeBallCenter);
            eyeBallCounter = copy(other.eyeBallCounter);
        }
    }

    /**
     * Builds a face from tracker output in pixels: points as x,y pairs, rect as left, top, width,
     * height. Everything is normalized by width and height; a mirrored image flips x.
     */
    public PocoFace(float[] points, float[] rect, float[] visibility, float[] extraPoints, float[] eyeballCenter,
                    float[] eyeballContour, boolean isMirror, float roll, float yaw, float pitch, int width, int height,
                    PocoFaceActionUtils actionUtils, int outputBufferFormat) {
        PocoFaceInfo info = new PocoFaceInfo();
        float[] normPoints = normalize(points, isMirror, width, height);
        info.setPoints(normPoints);
        // The count is in pairs, not floats: 212 normalized values give 106 points.
        info.setPointsCount(normPoints != null ? normPoints.length / 2 : 0);
        // The rect is set only when it has four values and the size is positive; otherwise
        // faceInfo has no rect and rotateFace skips it.
        if (rect != null && rect.length >= 4 && width > 0 && height > 0) {
            float left = rect[0] / width;
            float top = rect[1] / height;
            float w = rect[2] / width;
            float h = rect[3] / height;
            // Mirroring moves the left edge: left 0.2 with width 0.3 becomes left 0.5, so the box
            // covers the mirrored span 0.5..0.8.
            if (isMirror) {
                left = 1f - left - w;
            }
            info.setFaceRect(new float[]{left, top, w, h});
            info.setRect(new RectF(left, top, left + w, top + h));
        }
        info.setRoll(roll);
        info.setYaw(yaw);
        info.setPitch(pitch);
        faceInfo = info;
        visibilityArray = visibility;
        this.extraPoints = normalize(extraPoints, isMirror, width, height);
        this.eyeBallCenter = normalize(eyeballCenter, isMirror, width, height);
        this.eyeBallCounter = normalize(eyeballContour, isMirror, width, height);
        faceActionInfo = new FaceActionInfo();
        if (actionUtils != null && normPoints != null) {
            // The action tests take pixel PointF values, so the normalized points are scaled back
            // by width and height; mirrored x stays mirrored.
            PointF[] pts = new PointF[normPoints.length / 2];
            for (int i = 0; i < pts.length; i++) {
                pts[i] = new PointF(normPoints[i * 2] * width, normPoints[i * 2 + 1] * height);
            }
            faceActionInfo.setOpenMouth(actionUtils.isOpenMouth(pts, width, height));
            faceActionInfo.setOpenEye(actionUtils.isOpenEye(pts, width, height));
            faceActionInfo.setNodHead(actionUtils.isNodHead(pitch));
            faceActionInfo.setRaisedHead(actionUtils.isRaisedHead(pitch));
        }
    }

    private static float[] copy(float[] a) {
        return a != null ? a.clone() : null;
    }

    private static float[] normalize(float[] pts, boolean isMirror, int width, int height) {
        // With no array or a size that is not positive, the input comes back as it is, shared and
        // not normalized. An odd trailing value stays 0 in the output.
        if (pts == null || width <= 0 || height <= 0) {
            return pts;
        }
        float[] out = new float[pts.length];
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = pts[i] / width;
            out[i] = isMirror ? 1f - x : x;
            out[i + 1] = pts[i + 1] / height;
        }
        return out;
    }

    /**
     * Rotates the normalized points and rect by a multiple of 90 degrees around the centre. With
     * applyReturn false a rotated copy is returned and this face is unchanged.
     */
    @Override
    public IFace rotateFace(boolean applyReturn, int rotateDegree) {
        PocoFace face = applyReturn ? this : new PocoFace(this);
        // Brings any angle into 0..359, so -90 becomes 270 and 450 becomes 90. Angles that are not
        // multiples of 90 leave the coordinates as they were.
        int deg = ((rotateDegree % 360) + 360) % 360;
        if (deg == 0 || face.faceInfo == null) {
            return face;
        }
        rotate(face.faceInfo.getPoints(), deg);
        rotate(face.extraPoints, deg);
        rotate(face.eyeBallCenter, deg);
        rotate(face.eyeBallCounter, deg);
        RectF r = face.faceInfo.getRect();
        if (r != null) {
            // Both corners are rotated, then min and max rebuild an upright box. At 90 degrees,
            // (0.2,0.1) and (0.5,0.4) map to (0.9,0.2) and (0.6,0.5), giving left 0.6, top 0.2,
            // right 0.9, bottom 0.5.
            float[] c = {r.left, r.top, r.right, r.bottom};
            rotate(c, deg);
            RectF nr = new RectF(Math.min(c[0], c[2]), Math.min(c[1], c[3]), Math.max(c[0], c[2]), Math.max(c[1], c[3]));
            face.faceInfo.setRect(nr);
            face.faceInfo.setFaceRect(new float[]{nr.left, nr.top, nr.width(), nr.height()});
        }
        face.resetGLPoints();
        return face;
    }

    /**
     * Changes the given array in place, which is why rotateFace copies the face first when
     * applyReturn is false.
     */
    private static void rotate(float[] pts, int deg) {
        if (pts == null) return;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = pts[i];
            float y = pts[i + 1];
            switch (deg) {
                case 90:
                    pts[i] = 1f - y;
                    pts[i + 1] = x;
                    break;
                case 180:
                    pts[i] = 1f - x;
                    pts[i + 1] = 1f - y;
                    break;
                case 270:
                    pts[i] = y;
                    pts[i + 1] = 1f - x;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public PocoFace clone() {
        return new PocoFace(this);
    }
}
