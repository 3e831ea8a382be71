/*
 * Fifth-power curves with the same formulas as QuintEase, mapping t/d onto start b plus change c
 * and splitting easeInOut at half the duration.
 */
package app.easing;

public class QuinticEase implements Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        if ((t/=d*0.5) < 1f)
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
