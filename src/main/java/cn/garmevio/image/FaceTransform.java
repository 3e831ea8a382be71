/*
 * Static helpers for face landmark data: they reorder mirrored 106-point and 66-point layouts, fit
 * a square face box from landmarks, and turn landmarks and head angles into action flags through
 * an IFaceActionTransform. They also remap normalized coordinates of PocoFaceInfo and PocoFace
 * objects for a cropped margin or a 90, 180 or 270 degree turn. The crop and rotate entry points
 * first copy their input with a copy constructor, then edit the copy's arrays in place through
 * normalizeCutValue or the two ByAngle helpers. Those paths treat coordinates as fractions of the
 * image, so each map is plain arithmetic on values in [0, 1]. The class holds no fields.
 */
package cn.garmevio.image;

import android.graphics.PointF;
import android.graphics.RectF;

import com.elnenor.face.FaceActionInfo;

public class FaceTransform  {
    /**
     * Euclidean distance between the two points; for (0,0) and (3,4) it returns 5.
     */
    public static double getPointsLength(PointF a,PointF b){
        return  Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
    }

    /**
     * 根据106点位置，获取镜像点位置（关于x方向对称），结果写回传入数组
     */
    protected static float[] flipPoints(float[] points) {
        // The snapshot lets every swap read original positions; writing straight into points would
        // make the second half of each swap read an already overwritten value. The array needs at
        // least 106 points (212 floats), and coordinate values are moved between slots, never
        // changed.
        final float[] points2 = new float[points.length];
        System.arraycopy(points, 0, points2, 0, points2.length);

        // Contour points 0..32 are reversed: point p takes point 32-p, so 0 takes 32 and 16 stays
        // where it is.
        for (int p = 0; p < 33; p++) {
            points[p * 2]  = points2[(32 - p) * 2 ];
            points[p * 2+1]  = points2[(32 - p) * 2 +1];
        }

        // Points 33..37 take 42..38 and, in the next loop, 38..42 take 37..33, so the two runs
        // trade places in reverse order.
        for (int p = 33; p < 38; p++) {
            points[p * 2]  = points2[(42 -(p-33)) * 2 ];
            points[p * 2+1]  = points2[(42 -(p-33)) * 2 +1];
        }

        for  (int p=38;p<43;p++){
            points[p * 2]  = points2[(37- (p - 38))* 2 ];
            points[p * 2+1]  = points2[(37- (p - 38))* 2 +1];
        }


        // Points 47 and 51 swap, as do 48 and 50; 49 and the points 43..46 keep their slots.
        points[47*2]=points2[51*2];
        points[47*2+1]=points2[51*2+1];
        points[48*2]=points2[50*2];
        points[48*2+1]=points2[50*2+1];

        points[50*2]=points2[48*2];
        points[50*2+1]=points2[48*2+1];
        points[51*2]=points2[47*2];
        points[51*2+1]=points2[47*2+1];



        // Points 52..55 take 61..58, then 56 and 57 take 63 and 62, 58..61 take 55..52, and 62 and
        // 63 take 57 and 56.
        for (int p = 52; p < 56; p++) {
            points[p * 2]  = points2[(61- (p - 52)) * 2 ];
            points[p * 2+1]  = points2[(61- (p - 52)) * 2 +1];
        }

        points[56*2]=points2[63*2];
        points[56*2+1]=points2[63*2+1];
        points[57*2]=points2[62*2];
        points[57*2+1]=points2[62*2+1];

        for (int p = 58; p < 62; p++) {
            points[p * 2]  = points2[(55- (p - 58)) * 2 ];
            points[p * 2+1]  = points2[(55- (p - 58)) * 2 +1];
        }
        points[62*2]=points2[57*2];
        points[62*2+1]=points2[57*2+1];
        points[63*2]=points2[56*2];
        points[63*2+1]=points2[56*2+1];


        //eye
        for (int p = 64; p < 68; p++) {
            points[p * 2]  = points2[(71- (p - 64)) * 2 ];
            points[p * 2+1]  = points2[(71- (p - 64)) * 2 +1];
        }
        // With the loop above, where 64..67 take 71..68, points 68..71 take 67..64.
        for (int p = 68; p < 72; p++) {
            points[p * 2]  = points2[(67- (p - 68)) * 2];
            points[p * 2+1]  = points2[(67- (p - 68)) * 2+1];
        }

        // These runs trade without reversal: 72..74 take 75..77 and 75..77 take 72..74, a shift of
        // three each way.
        for (int p = 72; p <75; p++) {
            points[p * 2]  = points2[(p + 3)* 2];
            points[p * 2+1]  = points2[(p+3) * 2 +1];
        }
        for (int p = 75; p <78; p++) {
            points[p * 2]=points2[(p - 3)*2];
            points[p * 2+1]=points2[(p - 3)*2+1];
        }

        //eye depth
        points[78*2]=points2[79*2];
        points[78*2+1]=points2[79*2+1];
        // Like the two lines above, the pairs 78/79, 80/81 and 82/83 each trade places.
        points[79*2]=points2[78*2];
        points[79*2+1]=points2[78*2+1];
        points[80*2]=points2[81*2];
        points[80*2+1]=points2[81*2+1];
        points[81*2]=points2[80*2];
        points[81*2+1]=points2[80*2+1];
        points[82*2]=points2[83*2];
        points[82*2+1]=points2[83*2+1];
        points[83*2]=points2[82*2];
        points[83*2+1]=points2[82*2+1];

        //mouth1
        for (int p = 84; p < 87; p++) {
            points[p * 2]  = points2[(90- (p - 84)) * 2 ];
            points[p * 2+1]  = points2[(90- (p - 84)) * 2 +1];
        }
        // The loop above gave 84..86 the points 90..88; here 88..90 take 86..84, and 87 keeps its
        // slot.
        for (int p = 88; p < 91; p++) {
            points[p * 2]  = points2[(86- (p - 88)) * 2];
            points[p * 2+1]  = points2[(86- (p - 88)) * 2+1];
        }

        //mouth2
        points[91*2]=points2[95*2];
        points[91*2+1]=points2[95*2+1];
        points[92*2]=points2[94*2];
        points[92*2+1]=points2[94*2+1];
        points[94*2]=points2[92*2];
        points[94*2+1]=points2[92*2+1];
        points[95*2]=points2[91*2];
        points[95*2+1]=points2[91*2+1];

        // In each of the groups 91..95, 96..100 and 101..103 the outer pairs swap and the middle
        // point (93, 98, 102) stays put.
        points[96*2]=points2[100*2];
        points[96*2+1]=points2[100*2+1];
        points[97*2]=points2[99*2];
        points[97*2+1]=points2[99*2+1];
        points[99*2]=points2[97*2];
        points[99*2+1]=points2[97*2+1];
        points[100*2]=points2[96*2];
        points[100*2+1]=points2[96*2+1];

        points[101*2]=points2[103*2];
        points[101*2+1]=points2[103*2+1];
        points[103*2]=points2[101*2];
        points[103*2+1]=points2[101*2+1];

        points[104*2]=points2[105*2];
        points[104*2+1]=points2[105*2+1];
        points[105*2]=points2[104*2];
        points[105*2+1]=points2[104*2+1];


        // The array that came in is returned, now holding the reordered points.
        return points;
    }


    /**
     * Note the order height, then width. The loop skips the last 8 points, so 98 of 106 are used,
     * and any point with x not strictly inside (0, width) or y not strictly inside (0, height) is
     * ignored. The result is written into rect's fields.
     */
    protected static void setFaceInfoRect(RectF rect, float[] points, int height,int width) {
        int leftF=Integer.MAX_VALUE;
        int rightF=Integer.MIN_VALUE;
        int topF=Integer.MAX_VALUE;
        int bottomF=Integer.MIN_VALUE;

        for (int p = 0; p < (points.length / 2-8); p++) {
            if(!(points[p * 2]>0&&points[p*2]<width))
                continue;
            if(!(points[p*2+1]>0&&points[p*2+1]<height))
                continue;
            // The int casts truncate, so the box edges fall on whole pixels.
            leftF=(int)Math.min(leftF, points[p * 2]);
            rightF=(int)Math.max(rightF, points[p * 2]);
            topF=(int)Math.min(topF, points[p*2+1]);
            bottomF=(int)Math.max(bottomF, points[p*2+1]);
        }
        int width_=rightF-leftF;
        int height_=bottomF-topF;

        if(rect==null)
            rect = new RectF();

        // The square's side is the mean of box width and height. Example, width 720 and height
        // 1280: a box from x 100..300 and y 200..500 gives side (200+300)/2 = 250, center (200,
        // 350), so left 75, right 325, top 225, bottom 475.
        int max=( width_+height_)/2;

        int centerX=(rightF+leftF)/2;
        int centerY=(bottomF+topF)/2;
        // The square is shifted rather than shrunk, keeping its side: with centerX 50 and side 200
        // it becomes 0..200.
        if(centerX-max/2<0){//超出左边界了
            rect.left=0;
            rect.right=max;//移动centerX
        }else  if(centerX+max/2>width-1){//超出了右边界
            // The right edge is pinned at width-1 and the left edge moves back by the full side.
            rect.right=width-1;
            rect.left=width-1-max;//移动centerX
        }
        else{
            rect.left=centerX-max/2;
            rect.right=centerX+max/2;
        }


        if(centerY-max/2<0){//超出上边界了
            rect.top=0;
            rect.bottom=max;//移动centerY
        }else  if (centerY + max/2>height-1){//超出了下边界
                rect.bottom=height-1;
                rect.top=height-1-max;//移动centerY
        }
        else{
            rect.top=centerY-max/2;
            rect.bottom = centerY + max/2;
        }



        // This converts pixels to fractions; in the example above left becomes 75/720, about
        // 0.104, and top 225/1280, about 0.176.
        rect.left =  rect.left/width;
        rect.right =  rect.right/width;
        rect.top =  rect.top/height;
        rect.bottom =  rect.bottom/height;

    }

    protected static FaceActionInfo getFaceActionInfo(PocoFaceInfo faceInfo,IFaceActionTransform transform,int width,int height,int orientation,int mode) {
        FaceActionInfo actionInfo = new FaceActionInfo();
        // A blank FaceActionInfo is returned instead of null, so callers can read flags without a
        // null check.
        if (faceInfo == null || faceInfo.getPoints() == null)
            return actionInfo;
        float[] orgPoints = faceInfo.getPoints();

        // Modes 1 and 2 share a branch; any other mode sets none of the four point-based flags and
        // leaves them as the new FaceActionInfo holds them.
        switch (mode){
            case 0:
                // 宽高参数对调传入
                actionInfo.setOpenMouth(transform.isOpenMouth(orgPoints, height, width));
                actionInfo.setTiaoMei(  transform.isTiaoMei(orgPoints, height, width));

                actionInfo.setZhaYan( transform.isZhayan(orgPoints,height,width));
                actionInfo.setOpenEye(transform.isOpenEye(orgPoints,height,width));
                break;
            case 1:
            case 2:

                actionInfo.setOpenMouth(transform.isOpenMouth(orgPoints, width, height));
                actionInfo.setTiaoMei(  transform.isTiaoMei(orgPoints, width, height));

                actionInfo.setZhaYan( transform.isZhayan(orgPoints,width,height));
                actionInfo.setOpenEye(transform.isOpenEye(orgPoints,width,height));
                break;
        }


        // The head pose flags use only yaw and pitch, so they are set whatever the mode.
        actionInfo.setFrontalFace( transform.isFrontalFace(faceInfo.getYaw(),faceInfo.getPitch()));


        actionInfo.setNodHead(transform.isNodHead(faceInfo.getPitch()));
        actionInfo.setRaisedHead(transform.isRaisedHead(faceInfo.getPitch()));

        actionInfo.setTurnLeft(transform.isTurnLeft(faceInfo.getYaw()));
        actionInfo.setTurnRight(transform.isTurnRight(faceInfo.getYaw()));
        return actionInfo;
    }

    /**
     * Works on a new array, so the input array keeps its order; it needs at least 66 points (132
     * floats).
     */
    public static float[] flip66Points(float[] points2) {
        if(points2==null)
            return null;
        final float[] points = new float[points2.length];
        System.arraycopy(points2, 0, points, 0, points.length);

        // Indexes here are float offsets: 32 - p*2 is the x of point 16-p and 33 - p*2 its y, so
        // contour points 0..16 are reversed.
        for (int p = 0; p <= 16; p++) {
            points[  p * 2 ]  = points2[32 - p * 2];
            points[  1 + p * 2 ]  = points2[33 - p * 2];
        }

        // Points 17..26 are reversed; 27..30 appear in no loop and keep their slots.
        for (int p = 17; p <= 26; p++) {
            points[  p * 2 ]  = points2[52 - (p - 17) * 2];
            points[  1 + p * 2 ]  = points2[53 - (p - 17) * 2];
        }

        // Points 31..35 are reversed, leaving 33 in place.
        for (int p = 31; p <= 35; p++) {
            points[  p * 2 ]  = points2[70 - (p - 31) * 2];
            points[  1 + p * 2 ]  = points2[71 - (p - 31) * 2];
        }

        // Points 36..45 are reversed as one run; 46 and 47 lie outside this loop.
        for (int p = 36; p <= 45; p++) {
            points[  p * 2 ]  = points2[90 - (p - 36) * 2];
            points[  1 + p * 2 ]  = points2[91 - (p - 36) * 2];
        }

        // These writes replace the loop's values for 40 and 41 and fill 46 and 47, swapping 40
        // with 47 and 41 with 46. They must follow the loop, or the loop would overwrite 40 and
        // 41.
        points[40 * 2 ] = points2[47*2];
        points[40 * 2 + 1] = points2[47*2+1];

        points[(40+1) * 2 ] = points2[46*2];
        points[(40+1) * 2 + 1] = points2[46*2+1];

        points[(40+7) * 2 ] = points2[40*2];
        points[(40+7) * 2 + 1] = points2[40*2+1];

        points[(40+6) * 2 ] = points2[41*2];
        points[(40+6) * 2 + 1] = points2[41*2+1];


        // Points 48..54 are reversed with 51 in place, and the next loop reverses 55..59 with 57
        // in place.
        for (int p = 48; p <= 54; p++) {
            points[  p * 2 ]  = points2[108 - (p - 48) * 2];
            points[  1 + p * 2 ]  = points2[109 - (p - 48) * 2];
        }

        for (int p = 55; p <= 59; p++) {
            points[  p * 2 ]  = points2[118 - (p - 55) * 2];
            points[  1 + p * 2 ]  = points2[119 - (p - 55) * 2];
        }


        // Points 60 and 62 swap, as do 63 and 65; 61 copies onto itself and 64 is untouched.
        points[60 * 2 ] = points2[62*2];
        points[60 * 2 + 1] = points2[62*2+1];

        points[63 * 2 ] = points2[65*2];
        points[63 * 2 + 1] = points2[65*2+1];

        points[61 * 2 ] = points2[61*2];
        points[61 * 2 + 1] = points2[61*2+1];

        points[62 * 2 ] = points2[60*2];
        points[62 * 2 + 1] = points2[60*2+1];

        points[65 * 2 ] = points2[63*2];
        points[65 * 2 + 1] = points2[63*2+1];

        return points;

    }



    /**
     * Null, empty input, or a marginRatio outside [0, 0.5) returns the same array. The upper bound
     * keeps 1 - 2*marginRatio above zero in normalizeCutValue.
     */
    public static PocoFaceInfo[] faceInfoTransformCut(PocoFaceInfo[] faceInfo, float marginRatio) {
        if(faceInfo==null){
            return faceInfo;
        }
        if(faceInfo.length==0){
            return faceInfo;
        }

        if( marginRatio < 0 || marginRatio >= 0.5f){
            return faceInfo;
        }

        int faceNum = faceInfo.length;

        PocoFaceInfo[] newFaceInfo = new PocoFaceInfo[faceNum];
        for(int i = 0 ; i < faceNum ; i++){
            // Each face is copied through the PocoFaceInfo copy constructor, and the copy's arrays
            // and rect are then rewritten in place.
            newFaceInfo[i] = new PocoFaceInfo(faceInfo[i]);
            if(newFaceInfo[i] != null){

                float[] points = newFaceInfo[i].getPoints();
                if(points != null){
                    int pointNum = points.length / 2;

                    for(int j = 0 ; j < pointNum ;j ++){
                        // x and y use the same ratio, so an equal fraction is cut from every side.
                        points[j * 2] = normalizeCutValue(points[j * 2],marginRatio);
                        points[j * 2 + 1] = normalizeCutValue(points[j * 2 + 1],marginRatio);
                    }

                }
                RectF rect = newFaceInfo[i].getRect();
                if(rect != null){
                    rect.left = normalizeCutValue(rect.left,marginRatio);
                    rect.right = normalizeCutValue(rect.right,marginRatio);
                    rect.top = normalizeCutValue(rect.top,marginRatio);
                    rect.bottom = normalizeCutValue(rect.bottom,marginRatio);
                }
                float[] faceRect = newFaceInfo[i].getFaceRect();
                if(faceRect != null){
                    for(int j = 0 ; j < faceRect.length ; j ++){
                        faceRect[j] = normalizeCutValue(faceRect[j],marginRatio);
                    }
                    // The edited faceRect is set back on the copy after its values were changed in
                    // place.
                    newFaceInfo[i].setFaceRect(faceRect);
                }

            }
        }

        return newFaceInfo;
    }

    /**
     * Same crop rescale as the PocoFaceInfo variant, also covering eyeBallCounter, eyeBallCenter
     * and extraPoints on each PocoFace copy.
     */
    public static PocoFace[] faceTransformCut(PocoFace[] faceInfo, float marginRatio) {
        if(faceInfo==null){
            return faceInfo;
        }
        if(faceInfo.length==0){
            return faceInfo;
        }

        if( marginRatio < 0 || marginRatio >= 0.5f){
            return faceInfo;
        }

        int faceNum = faceInfo.length;

        PocoFace[] newFaceInfo = new PocoFace[faceNum];
        for(int i = 0 ; i < faceNum ; i++){
            newFaceInfo[i] = new PocoFace(faceInfo[i]);

            if(newFaceInfo[i].faceInfo != null){

                float[] points = newFaceInfo[i].faceInfo.getPoints();

                if(points != null){
                    int pointNum = points.length / 2;

                    for(int j = 0 ; j < pointNum ;j ++){
                        points[j * 2] = normalizeCutValue(points[j * 2],marginRatio);
                        points[j * 2 + 1] = normalizeCutValue(points[j * 2 + 1],marginRatio);
                    }

                }
                RectF rect = newFaceInfo[i].faceInfo.getRect();
                if(rect != null){
                    rect.left = normalizeCutValue(rect.left,marginRatio);
                    rect.right = normalizeCutValue(rect.right,marginRatio);
                    rect.top = normalizeCutValue(rect.top,marginRatio);
                    rect.bottom = normalizeCutValue(rect.bottom,marginRatio);
                }

                float[] faceRect = newFaceInfo[i].faceInfo.getFaceRect();
                if(faceRect != null){
                    for(int j = 0 ; j < faceRect.length ; j ++){
                        faceRect[j] = normalizeCutValue(faceRect[j],marginRatio);
                    }
                    newFaceInfo[i].faceInfo.setFaceRect(faceRect);
                }

            }
            // This runs once faceInfo's coordinates are rescaled and before the eye and extra
            // arrays, and it runs even when faceInfo is null.
            newFaceInfo[i].calculateOpenGLPoints();

            if( newFaceInfo[i].eyeBallCounter != null){

                float[] eyeBallCounter = newFaceInfo[i].eyeBallCounter;
                for(int j = 0 ; j < eyeBallCounter.length ;j ++){
                    eyeBallCounter[j] = normalizeCutValue(eyeBallCounter[j],marginRatio);
                }
            }

            if(newFaceInfo[i].eyeBallCenter != null){
                float[] eyeBallCenter = newFaceInfo[i].eyeBallCenter;
                for(int j = 0 ; j < eyeBallCenter.length ;j ++){
                    eyeBallCenter[j] = normalizeCutValue(eyeBallCenter[j],marginRatio);
                }
            }

            if(newFaceInfo[i].extraPoints != null){
                float[] extraPoints = newFaceInfo[i].extraPoints;
                for(int j = 0 ; j < extraPoints.length ;j ++){
                    extraPoints[j] = normalizeCutValue(extraPoints[j],marginRatio);
                }
            }
        }

        return newFaceInfo;
    }

    /**
     * Single face variant: null returns null and an out-of-range ratio returns the same object;
     * otherwise a copy is rescaled.
     */
    public static PocoFace faceTransformCut(PocoFace faceInfo, float marginRatio) {
        if(faceInfo==null){
            return null;
        }

        if( marginRatio < 0 || marginRatio >= 0.5f){
            return faceInfo;
        }


        PocoFace newFaceInfo = new PocoFace(faceInfo);

        if(newFaceInfo.faceInfo != null){
            float[] points = newFaceInfo.faceInfo.getPoints();

            if(points != null){
                int pointNum = points.length / 2;

                for(int j = 0 ; j < pointNum ;j ++){
                    points[j * 2] = normalizeCutValue(points[j * 2],marginRatio);
                    points[j * 2 + 1] = normalizeCutValue(points[j * 2 + 1],marginRatio);
                }

            }
            RectF rect = newFaceInfo.faceInfo.getRect();
            if(rect != null){
                rect.left = normalizeCutValue(rect.left,marginRatio);
                rect.right = normalizeCutValue(rect.right,marginRatio);
                rect.top = normalizeCutValue(rect.top,marginRatio);
                rect.bottom = normalizeCutValue(rect.bottom,marginRatio);
            }
            // Here calculateOpenGLPoints runs before faceRect is rescaled and only when faceInfo
            // is present, an order that differs from the array variant.
            newFaceInfo.calculateOpenGLPoints();
            float[] faceRect = newFaceInfo.faceInfo.getFaceRect();
            if(faceRect != null){
                    for(int j = 0 ; j < faceRect.length ; j ++){
                        faceRect[j] = normalizeCutValue(faceRect[j],marginRatio);
                    }
                    newFaceInfo.faceInfo.setFaceRect(faceRect);
            }
        }


        if( newFaceInfo.eyeBallCounter != null){

            float[] eyeBallCounter = newFaceInfo.eyeBallCounter;
            for(int j = 0 ; j < eyeBallCounter.length ;j ++){
                eyeBallCounter[j] = normalizeCutValue(eyeBallCounter[j],marginRatio);
            }
        }

        if(newFaceInfo.eyeBallCenter != null){
            float[] eyeBallCenter = newFaceInfo.eyeBallCenter;
            for(int j = 0 ; j < eyeBallCenter.length ;j ++){
                eyeBallCenter[j] = normalizeCutValue(eyeBallCenter[j],marginRatio);
            }
        }

        if(newFaceInfo.extraPoints != null){
            float[] extraPoints = newFaceInfo.extraPoints;
            for(int j = 0 ; j < extraPoints.length ;j ++){
                extraPoints[j] = normalizeCutValue(extraPoints[j],marginRatio);
            }
        }


        return newFaceInfo;
    }

    /**
     * Maps a fraction of the full image onto the crop that leaves marginRatio on each side. With
     * 0.1, 0.1 becomes 0, 0.9 becomes 1 and 0.5 stays 0.5; values inside the margin land outside
     * [0, 1].
     */
    private static float normalizeCutValue(float value , float marginRatio){
        return ( value - marginRatio) / (1 - marginRatio * 2 );
    }

    /**
     * Rotates a rect held in fractions of the image. The edges are chosen so left <= right and top
     * <= bottom still hold, and any angle other than 90, 180 or 270 leaves rect as it is.
     */
    protected static void calculateRectByAngle(RectF rect , int angle){
        float left,right,top,bottom;
        switch ( angle ){
            case 90:
                left = rect.left;
                top = rect.top;
                right = rect.right;
                bottom = rect.bottom;

                // At 90 degrees, (x, y) becomes (1-y, x), so a top of 0.2 gives a right of 0.8.
                rect.left = 1 - bottom;
                rect.top = left;
                rect.right = 1 - top;
                rect.bottom = right;

                break;
            case 180:

                left = rect.left;
                top = rect.top;
                right = rect.right;
                bottom = rect.bottom;
                // At 180 degrees left 0.2 and right 0.5 become left 0.5 and right 0.8.
                rect.left = 1 - right;
                rect.right = 1 - left;
                rect.top = 1- bottom;
                rect.bottom = 1- top;

                break;
            case 270:
                left = rect.left;
                top = rect.top;
                right = rect.right;
                bottom = rect.bottom;
                // At 270 degrees (x, y) becomes (y, 1-x), so a right of 0.7 gives a top of 0.3.
                rect.left = top;
                rect.top = 1 - right;
                rect.right = bottom;
                rect.bottom = 1-left;
                break;

        }
    }

    /**
     * Rotates interleaved x, y fractions in place; angles other than 90, 180 or 270 change
     * nothing.
     */
    protected static void calculateFloatArrayByAngle(float[] points , int angle ) {

        float x,y;
        for(int i = 0 ; i < points.length ; i+=2){

            switch ( angle ){
                case 90:

                    x = points[i];
                    y = points[i + 1];
                    // x and y are saved before either is written, so (0.2, 0.3) turns into (0.7,
                    // 0.2).
                    points[i] = 1-y;
                    points[i + 1] = x;
                    break;

                case 180:
                    x = points[i];
                    y = points[i + 1];
                    points[i] = 1-x;
                    points[i + 1] = 1-y ;
                    break;
                case 270:
                    x = points[i];
                    y = points[i + 1];
                    points[i] = y;
                    points[i + 1] = 1-x;
                    break;
            }

        }
    }

    /**
     * Angle 0 returns the same object, not a copy, so later edits by the caller reach the input;
     * any other angle works on a copy.
     */
    public static PocoFace faceTransformRotate(PocoFace face, int angle) {
        if(face == null){
            return null;
        }

        if(angle == 0){
            return face;
        }

        PocoFace newFaceInfo = new PocoFace(face);

        if(newFaceInfo.faceInfo != null){
            float[] points = newFaceInfo.faceInfo.getPoints();

            if(points != null){
                calculateFloatArrayByAngle(points,angle);
            }
            RectF rect = newFaceInfo.faceInfo.getRect();
            if(rect != null){

                calculateRectByAngle(rect,angle);
            }
            // This is called after faceInfo's points and rect are rotated, so anything it derives
            // from them sees the rotated values.
            newFaceInfo.calculateOpenGLPoints();
            float[] faceRect = newFaceInfo.faceInfo.getFaceRect();
            if(faceRect != null){

                newFaceInfo.faceInfo.setFaceRect(faceRect);
            }
        }


        if( newFaceInfo.eyeBallCounter != null){
            calculateFloatArrayByAngle(newFaceInfo.eyeBallCounter,angle);
        }

        if(newFaceInfo.eyeBallCenter != null){
            calculateFloatArrayByAngle(newFaceInfo.eyeBallCenter,angle);
        }

        if(newFaceInfo.extraPoints != null){
            calculateFloatArrayByAngle(newFaceInfo.extraPoints,angle);
        }


        return newFaceInfo;
    }
}
