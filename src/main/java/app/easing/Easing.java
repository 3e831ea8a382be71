/*
 * Common contract for the curve classes, which Tweener calls with elapsed time, start, change and
 * duration.
 */
package app.easing;

public interface Easing {

    public abstract float easeIn(float t, float b, float c, float d);
    public abstract float easeOut(float t, float b, float c, float d);
    public abstract float easeInOut(float t, float b, float c, float d);
}
