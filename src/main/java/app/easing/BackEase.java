/*
 * Back curves that overshoot the range before settling. Each method normalises t by d and maps the
 * result onto start b plus change c, and the overshoot field sets how far the swing goes.
 */
package app.easing;

public class BackEase implements Easing {

    public float overshoot;

    public BackEase() {
        overshoot = 1.70158f;
    }

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        float s = overshoot;	// default value is 1.70158f
        s *= 1.525f;
        // t is rescaled to half-durations, so a value below 1 means the first half.
        if ((t/=d*0.5f) < 1f)
        {
            return c*0.5f*(t*t*((s+1f)*t - s)) + b;
        }
        return c*0.5f*((t-=2f)*t*((s+1f)*t + s) + 2f) + b;
    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        float s = overshoot;
        return c*(t/=d)*t*((s+1f)*t - s) + b;
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        float s = overshoot;
        return c*((t=t/d-1f)*t*((s+1f)*t + s) + 1f) + b;
    }

}
