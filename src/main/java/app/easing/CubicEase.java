/*
 * Cubic curves: t is normalised by d, cubed and mapped onto start b plus change c, and easeInOut
 * uses one cubic per half that meet at b + c/2.
 */
package app.easing;

public class CubicEase implements Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        if ((t/=d*0.5f) < 1f)
        {
            return c*0.5f*t*t*t + b;
        }
        return c*0.5f*((t-=2f)*t*t + 2f) + b;
    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        return c*(t/=d)*t*t + b;
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        return c*((t=t/d-1)*t*t + 1) + b;
    }

}
