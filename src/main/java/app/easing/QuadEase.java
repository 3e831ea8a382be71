/*
 * Quadratic curves mapping normalised time onto start b plus change c. easeInOut switches from an
 * accelerating to a decelerating parabola at half the duration.
 */
package app.easing;

public class QuadEase implements  Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        if ((t/=d*0.5f) < 1f)
        {
            return c*0.5f*t*t + b;
        }
        return -c*0.5f * ((--t)*(t-2) - 1f) + b;
    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        return c*(t/=d)*t + b;
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        return -c *(t/=d)*(t-2f) + b;
    }

}
