/*
 * Quintic curves mapping t/d to the fifth power onto start b plus change c. easeInOut accelerates
 * to the midpoint b + c/2, then decelerates.
 */
package app.easing;

public class QuintEase implements Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        if ((t/=d*0.5f) < 1f)
        {
            return c*0.5f*t*t*t*t*t + b;
        }
        return c*0.5f*((t-=2f)*t*t*t*t + 2f) + b;
    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        return c*(t/=d)*t*t*t*t + b;
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        return c*((t=t/d-1f)*t*t*t*t + 1f) + b;
    }

}
