/*
 * Detects facial actions frame by frame for one face, using key points and pose angles. The point
 * checks measure distances between fixed indices of a point array, scaling x by width and y by
 * height; the brow and blink checks also compare with values kept from the previous call. The head
 * checks each keep their own call counter and a baseline angle. They take the baseline on one call
 * in every frameInterval calls and compare against it later in the same cycle, so each must be
 * called once per frame to keep its timing. resetAll returns all counters and baselines to their
 * starting values.
 */
package cn.garmevio.image;

import android.graphics.PointF;

public class PocoFaceActionUtils {
    private int nodHeadCounter=0;//点头动作
    private int turnRightCounter=0;//摇头动作
    private int turnLeftCounter=0;//摇头动作
    private int raisedHeadCounter=0;//抬头动作
    private float prevRaisedHeadValue=0;
    private float prevNodHeadValue=0;
    private float prevTurnLeftValue=0;
    private float prevTurnRightValue=0;
    /**
     * Brow baselines start at the largest double. The first isTiaoMei difference is therefore
     * hugely negative and cannot pass the threshold.
     */
    private double prevBrowLengthLeft = Double.MAX_VALUE;
    private double prevBrowLengthRight = Double.MAX_VALUE;
    /**
     * Eye baselines start at the smallest positive double, which is effectively zero. The first
     * isZhayan call therefore cannot see a drop, and it stores real lengths.
     */
    private double prevEyeLengthLeft = Double.MIN_VALUE;
    private double prevEyeLengthRight = Double.MIN_VALUE;
    /**
     * Length of each head-motion sampling cycle, counted in calls.
     */
    private int frameInterval =5;
    /**
     * The four head thresholds are compared with the change in the angle argument within one
     * cycle. The values after them apply to the point-distance checks.
     */
    private float nodHeadThreshold = 0.1f;
    private float raisedHeadThreshold = 0.14f;
    private float turnLeftThreshold = 0.34f;
    private float turnRightThreshold = 0.34f;
    private float openMouthRatio = 1.8f;
    private float tiaoMeiThreshold = 4f;
    private float openEyeThreshold = 3f;
    private float zhayanRatio = 0.065f;

    /**
     * Clears every counter and baseline, so the next face starts as a fresh one.
     */
    public void resetAll(){
        nodHeadCounter=0;
        turnRightCounter=0;
        turnLeftCounter=0;
        raisedHeadCounter=0;
        prevRaisedHeadValue=0;
        prevNodHeadValue=0;
        prevTurnLeftValue=0;
        prevTurnRightValue=0;
        prevBrowLengthLeft = Double.MAX_VALUE;
        prevBrowLengthRight = Double.MAX_VALUE;
        prevEyeLengthLeft = Double.MIN_VALUE;
        prevEyeLengthRight = Double.MIN_VALUE;
    }

    public double getPointsLength(PointF point1, PointF point2){
        return Math.sqrt((point1.x - point2.x)*(point1.x - point2.x)+(point1.y - point2.y)*(point1.y - point2.y));
    }

    /**
     * The x difference is scaled by width and the y difference by height before taking the length.
     * For example, dx 0.1 and dy 0.05 at 720 by 1280 give sqrt(72² + 64²) ≈ 96.3.
     */
    public double getPointsLength(PointF point1, PointF point2,int width,int height){
        return Math.sqrt((point1.x - point2.x)*(point1.x - point2.x)*width*width+(point1.y - point2.y)*(point1.y - point2.y)*height*height);
    }

    /**
     * Compares the 84–90 distance with the 98–102 distance, so the array must hold at least 103
     * points. For example, 30 over 20 is 1.5, which is at or below 1.8, so the result is true.
     */
    public boolean isOpenMouth(PointF[] pocoPtsArray,int width,int height){//张嘴
        double tempLipHeightLeft = getPointsLength(pocoPtsArray[84],pocoPtsArray[90],width,height);
        double tempLipHeihtRight = getPointsLength(pocoPtsArray[102],pocoPtsArray[98],width,height);
        // The positive check on the divisor prevents division by zero; a zero 98–102 distance
        // returns false.
        return  (tempLipHeihtRight>0)&&(tempLipHeightLeft/tempLipHeihtRight <= openMouthRatio);
    }

    /**
     * True when either brow distance grew by more than tiaoMeiThreshold since the previous call;
     * for example, 50 then 55 is a rise of 5, which exceeds 4. Both baselines are updated whatever
     * the result, so a slow rise spread over many calls never triggers.
     */
    public boolean isTiaoMei(PointF[] pocoPtsArray ,int width,int height){//挑眉
        double tempBrowLengthLeft = getPointsLength(pocoPtsArray[73],pocoPtsArray[35],width,height);
        double tempBrowLengthRight = getPointsLength(pocoPtsArray[76],pocoPtsArray[40],width,height);
        if(((tempBrowLengthLeft - prevBrowLengthLeft)>tiaoMeiThreshold) ||((tempBrowLengthRight-prevBrowLengthRight)> tiaoMeiThreshold)){
            prevBrowLengthLeft = tempBrowLengthLeft;
            prevBrowLengthRight = tempBrowLengthRight;
            return true;
        }else{
            prevBrowLengthLeft = tempBrowLengthLeft;
            prevBrowLengthRight = tempBrowLengthRight;
            return false;
        }
    }

    public boolean isZhayan(PointF[] pocoPtsArray,int width,int height){//眨眼
        double tempEyeLengthLeft = getPointsLength(pocoPtsArray[72],pocoPtsArray[73],width,height);
        double tempEyeLengthRight = getPointsLength(pocoPtsArray[76],pocoPtsArray[75],width,height);
        // A drop counts when it exceeds zhayanRatio times the sum of the old and new lengths. For
        // example, previous 20 and now 17 give −3, which is below −0.065 × 37 ≈ −2.4, so the
        // result is true.
        if( ((tempEyeLengthLeft - prevEyeLengthLeft)< -zhayanRatio * (tempEyeLengthLeft + prevEyeLengthLeft))
                ||((tempEyeLengthRight - prevEyeLengthRight)<-zhayanRatio * (tempEyeLengthRight + prevEyeLengthRight))){
            // Baselines are kept on a hit, so later calls keep measuring against the length from
            // before the drop and stay true until it recovers.
            return true;
        }else{
            prevEyeLengthLeft = tempEyeLengthLeft;
            prevEyeLengthRight = tempEyeLengthRight;
            return false;
        }
    }

    public boolean isOpenEye(PointF[] pocoPtsArray,int width,int height){//睁眼
        double pointsTopLeft = getPointsLength(pocoPtsArray[52],pocoPtsArray[55],width,height);
        double pointsBottomLeft = getPointsLength(pocoPtsArray[58],pocoPtsArray[61],width,height);
        // Each eye distance is multiplied by 50 and divided by a reference distance; for example,
        // 6 × 50 / 80 = 3.75, which meets 3. Both references must be positive, which also guards
        // the divisions.
        if( pointsTopLeft > 0 && pointsBottomLeft > 0 &&
        getPointsLength(pocoPtsArray[72],pocoPtsArray[73],width,height)*50f/pointsTopLeft>= openEyeThreshold&&
        getPointsLength(pocoPtsArray[76],pocoPtsArray[75],width,height)*50f/pointsBottomLeft>= openEyeThreshold){
            return true;
        }
        return false;
    }

    /**
     * Samples only when the counter is a multiple of frameInterval, and a sample with no baseline
     * (prevNodHeadValue 0) only stores one. A hit clears both baseline and counter. Trace: the
     * call at counter 0 stores 0.05, and calls at 1–4 return false. At counter 5, 0.2 − 0.05 =
     * 0.15, which meets 0.1, and 0.2 > 0, so the result is true.
     */
    public boolean isNodHead(float eulerx){
        // Wrapping keeps the counter bounded; every head check does the same.
        if(nodHeadCounter  > 10000){
            nodHeadCounter = 0;
        }
        float linePoint = prevNodHeadValue;

        if(nodHeadCounter%frameInterval==0){
            nodHeadCounter++;
            // A baseline of exactly 0 looks the same as no baseline, so an angle of 0 leaves the
            // next sample to store again.
            if(prevNodHeadValue==0){
                prevNodHeadValue=eulerx;
                return false;
            }
            prevNodHeadValue = eulerx;
            if((eulerx - linePoint)>=nodHeadThreshold && eulerx>0){
                prevNodHeadValue=0;
                nodHeadCounter=0;
                return true;
            }
        }else{
            nodHeadCounter++;
            return false;
        }
        return false;

    }

    /**
     * The counter is incremented first, so the baseline is taken at counters 1, 6, 11 and so on,
     * and compared three calls later at 4, 9, 14. A fall of at least 0.14 is a hit; for example,
     * 0.3 then 0.1 is a fall of 0.2.
     */
    public boolean isRaisedHead(float eulerx){
        raisedHeadCounter++;//抬头动作
        if( raisedHeadCounter  > 10000){
            raisedHeadCounter = 0;
        }

        float linePoint = prevRaisedHeadValue;
        if(1==raisedHeadCounter%frameInterval){
            prevRaisedHeadValue=eulerx;
            return false;
        }
        if(raisedHeadCounter%frameInterval==(frameInterval-1)){
            // A zero baseline paired with a zero angle is not compared.
            if(linePoint ==0 && eulerx==0){
                return false;
            }
            //小于0，需要乘以负号
            if(-(eulerx - linePoint)>=raisedHeadThreshold ){
                // The baseline is cleared after a hit; the next cycle's sample replaces it.
                prevRaisedHeadValue=0;
                return true;
            }else{
                return false;
            }
        }

        return false;
    }


    /**
     * The baseline is taken at multiples of frameInterval and compared four calls later, at
     * remainder 4. A hit needs the angle to fall by at least 0.34 from the baseline, for example
     * 0.5 then 0.1.
     */
    public boolean isTurnLeft(float eulery){
        turnLeftCounter++;
        if( turnLeftCounter  > 10000){
            turnLeftCounter = 0;
        }

        float linePoint = prevTurnLeftValue;
        if(turnLeftCounter%frameInterval==0){
            prevTurnLeftValue=eulery;
            return false;
        }
        if( turnLeftCounter%frameInterval==(frameInterval-1)){
            if(linePoint ==0 && eulery==0){
                return false;
            }

            if(-(eulery - linePoint)>=turnLeftThreshold ){
                prevTurnLeftValue=0;
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

    /**
     * Mirror of isTurnLeft: a hit needs a rise of at least 0.34 within the cycle. For example, a
     * baseline of 0.1 at counter 5 and 0.5 at counter 9 is a rise of 0.4.
     */
    public boolean isTurnRight(float eulery){
        turnRightCounter++;
        if( turnRightCounter  > 10000){
            turnRightCounter = 0;
        }

        float linePoint = prevTurnRightValue;
        if(turnRightCounter%frameInterval==0){
            prevTurnRightValue=eulery;
            return false;
        }
        if( turnRightCounter%frameInterval==(frameInterval-1)){
            if(linePoint ==0 && eulery==0){
                return false;
            }
            if((eulery - linePoint)>=turnRightThreshold ){
                prevTurnRightValue=0;
                return true;
            }else{
                return false;
            }
        }
        return false;
    }
}
