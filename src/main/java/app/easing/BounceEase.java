/*
 * Bounce curves built from four parabolic arcs in easeOut. easeIn mirrors easeOut in time and
 * value, and easeInOut runs easeIn over the first half and easeOut over the second, each at half
 * the change.
 */
package app.easing;

public class BounceEase implements Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        if (t < d*0.5f)
        {
            return easeIn(t*2f, 0f, c, d)*.5f + b;
        }
        return easeOut(t*2f-d, 0f, c, d)*.5f + c*.5f + b;
    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        return c - easeOut(d-t, 0f, c, d) + b;
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        // t is normalised to 0..1, and the branch picks which arc it falls on.
        if ((t/=d) < (1f/2.75f))
        {
            return c*(7.5625f*t*t) + b;
        }
        else if (t < (2f/2.75f))
        {
            return c*(7.5625f*(t-=(1.5f/2.75f))*t + .75f) + b;
        }
        else if (t < (2.5/2.75))
        {
            return c*(7.5625f*(t-=(2.25f/2.75f))*t + .9375f) + b;
        }
        return c*(7.5625f*(t-=(2.625f/2.75f))*t + .984375f) + b;
    }

}
