/*
 * Exponential curves built on powers of two of the normalised time and mapped onto start b plus
 * change c. Endpoint checks return exact values at the ends that the power alone would not reach.
 */
package app.easing;

public class ExpoEase implements Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        if (t==0f) return b;
        if (t==d) return b+c;
        if ((t/=d*0.5f) < 1f)
        {
            return c*0.5f * (float)Math.pow(2f, 10f * (t - 1f)) + b;
        }
        return c*0.5f * (-(float)Math.pow(2f, -10f * --t) + 2f) + b;
    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        return t==0f ? b : c * (float)Math.pow(2, 10f * (t/d - 1f)) + b - c * 0.001f;
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        return t==d ? b+c :  c * (-(float)Math.pow(2f, -10f * t/d) + 1f) + b;
    }

}
