/*
 * Quartic curves mapping t/d to the fourth power onto start b plus change c. easeOut and the
 * second half of easeInOut are mirrored so they decelerate.
 */
package app.easing;

public class QuartEase implements Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        if ((t/=d*0.5f) < 1f)
        {
            return c*0.5f*t*t*t*t + b;
        }
        return -c*0.5f * ((t-=2f)*t*t*t - 2f) + b;
    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        return c*(t/=d)*t*t*t + b;
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        return -c * ((t=t/d-1)*t*t*t - 1) + b;
    }

}
