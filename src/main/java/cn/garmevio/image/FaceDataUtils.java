/*
 * Turns one frame of tracker output into an array of PocoFace objects. Each face's point lists are
 * flattened into interleaved x,y float arrays, and face i is paired with the action detector in
 * slot i of a shared static array. The detector array and the remembered face count are static, so
 * their state lasts across frames and is shared by all callers. When a frame's face count differs
 * from the previous one, every detector is created or reset before conversion, so none keeps
 * baselines from a different set of faces. resetFaceAction can also be called directly to clear
 * state, and it can optionally forget the last count.
 */
package cn.garmevio.image;

import com.elnenor.tracker.PocoFaceTracker;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobileFaceInfo;
import com.sensetime.stmobile.model.STPoint;
import com.sensetime.stmobile.model.STRect;

public class FaceDataUtils{
    /**
     * Face count seen on the previous conversion. It starts at 0, so the first frame with faces
     * always triggers a reset.
     */
    private static int lastFaceCount;
    /**
     * One detector per face slot, sized once when the class is initialised. Slots start null and
     * are filled by the first resetFaceAction call. STconvert2PocoFace makes that call on its
     * first frame with faces, because lastFaceCount starts at 0.
     */
    public static PocoFaceActionUtils[] faceActionUtils =new PocoFaceActionUtils[PocoFaceTracker.getInstance().getMaxFaceNum()];

    /**
     * Passing true also zeroes lastFaceCount, so the next frame with faces resets the detectors
     * again even if its count matches the old one.
     */
    public static void resetFaceAction(boolean isResetAll){
        if(isResetAll){
            lastFaceCount=0;
        }
        if(faceActionUtils!=null && faceActionUtils.length>0){
            for (int i = 0; i < faceActionUtils.length; i++) {
                // Empty slots get a new detector, and existing ones are cleared in place. PocoFace
                // objects that already hold a reference therefore share the reset object.
                if(faceActionUtils[i] == null){
                    faceActionUtils[i] = new PocoFaceActionUtils();
                }else{
                    faceActionUtils[i].resetAll();
                }

            }
        }
    }

    /**
     * Returns null when humanAction is null or reports no faces. Otherwise it returns one entry
     * per reported face. Entry i stays null if that face's info is null or it has no key points.
     */
    public static PocoFace[] STconvert2PocoFace(STHumanAction humanAction, boolean isMirror, int width, int height, int outputBufferFormat) {
        PocoFace[] pocoFaces = null;
        if (humanAction != null && humanAction.faceCount > 0) {

            // lastFaceCount is updated before the reset, and resetFaceAction(false) leaves it
            // unchanged.
            if (lastFaceCount != humanAction.faceCount) {
                lastFaceCount = humanAction.faceCount;
                resetFaceAction(false);
            }

            pocoFaces = new PocoFace[humanAction.faceCount];

            // Index i selects the face info, the output entry and the detector slot alike.
            for (int i = 0; i < humanAction.faceCount; i++) {
                STMobileFaceInfo faceInfo = humanAction.getFaceInfos()[i];
                if (faceInfo != null) {

                    //将人脸关键点数组转换为float数组
                    float ptsArray[];
                    STPoint[] stPointsArray = faceInfo.getFace().getPointsArray();
                    if (stPointsArray != null && stPointsArray.length > 0) {
                        // Interleaved layout puts point j at 2j and 2j+1. For example, three
                        // points give [x0, y0, x1, y1, x2, y2].
                        ptsArray = new float[stPointsArray.length * 2];
                        for (int j = 0; j < stPointsArray.length; j++) {
                            ptsArray[j * 2] = stPointsArray[j].getX();
                            ptsArray[j * 2 + 1] = stPointsArray[j].getY();
                        }
                    } else {
                        // A face with no key points is skipped entirely, leaving its entry null.
                        continue;
                    }

                    //将人脸的rect转换为float数组
                    STRect faceRect = faceInfo.getFace().getRect();
                    // The rect is stored as left, top, width, height rather than as two corners.
                    float rectArray[] = new float[4];
                    rectArray[0] = faceRect.convertToRect().left;
                    rectArray[1] = faceRect.convertToRect().top;
                    rectArray[2] = faceRect.convertToRect().width();
                    rectArray[3] = faceRect.convertToRect().height();


                    //获取人脸的三个姿态角度
                    float pitch = faceInfo.getFace().getPitch();
                    float yaw = faceInfo.getFace().getYaw();
                    float roll = faceInfo.getFace().getRoll();

                    float visibilityArray[] = faceInfo.getFace().getVisibilityArray();

                    // The extra, eyeball-center and eyeball-contour lists are optional. Each stays
                    // null when its source array is null or empty; otherwise it uses the same
                    // interleaved x,y layout as the key points.
                    float extrapointArray[] = null;
                    STPoint[] stPointsExtraFacePointArray = faceInfo.getExtraFacePoints();
                    if (stPointsExtraFacePointArray != null && stPointsExtraFacePointArray.length > 0) {
                        extrapointArray = new float[stPointsExtraFacePointArray.length * 2];
                        for (int j = 0; j < stPointsExtraFacePointArray.length; j++) {
                            extrapointArray[j * 2] = stPointsExtraFacePointArray[j].getX();
                            extrapointArray[j * 2 + 1] = stPointsExtraFacePointArray[j].getY();
                        }
                    }

                    float eyeball_center[] = null;
                    STPoint[] stPointsEyeball_center = faceInfo.getEyeballCenter();
                    if (stPointsEyeball_center != null && stPointsEyeball_center.length > 0) {
                        eyeball_center = new float[stPointsEyeball_center.length * 2];
                        for (int j = 0; j < stPointsEyeball_center.length; j++) {
                            eyeball_center[j * 2] = stPointsEyeball_center[j].getX();
                            eyeball_center[j * 2 + 1] = stPointsEyeball_center[j].getY();
                        }
                    }

                    float eyeball_contour[] = null;
                    STPoint[] stPointsEyeball_contour = faceInfo.getEyeballContour();
                    if (stPointsEyeball_contour != null && stPointsEyeball_contour.length > 0) {
                        eyeball_contour = new float[stPointsEyeball_contour.length * 2];
                        for (int j = 0; j < stPointsEyeball_contour.length; j++) {
                            eyeball_contour[j * 2] = stPointsEyeball_contour[j].getX();
                            eyeball_contour[j * 2 + 1] = stPointsEyeball_contour[j].getY();
                        }
                    }

                    // Angles are read in pitch, yaw, roll order but passed in roll, yaw, pitch
                    // order. Face i reuses detector slot i on every frame.
                    pocoFaces[i] = new PocoFace(ptsArray, rectArray, visibilityArray, extrapointArray, eyeball_center, eyeball_contour,
                            isMirror, roll, yaw, pitch, width, height, faceActionUtils[i], outputBufferFormat);
                }

            }
        }

        return pocoFaces;
    }

    public static PocoFaceInfo STconvert2PocoFaceInfo(int index, STMobileFaceInfo faceInfoStable, int width, int height, boolean isMirror) {

        return null;
    }

}
