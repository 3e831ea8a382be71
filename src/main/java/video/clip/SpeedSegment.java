/*
 * Pairs a speed factor with a base length and derives the scaled length, truncated to int, and its
 * difference from the base; e.g. speed 1.5 and base 400 give 600 and 200.
 */
package video.clip;

public class SpeedSegment {
    private float speed;//播放速度，1表示不变速
    private int base;//片段原始长度
    public SpeedSegment(float speed,int length){
        this.speed=speed;
        this.base=length;
    }

    public float getSpeed(){
        return speed;
    }

    /**
     * 变速后时长与原始时长的差值
     */
    public int getLength(){
        return getScaled()-getBase();
    }

    /**
     * 片段原始时长
     */
    public int getBase(){
        return base;
    }

    /**
     * 片段按速度换算后的时长
     */
    public int getScaled(){
        return (int)(getSpeed() * getBase());
    }
}
