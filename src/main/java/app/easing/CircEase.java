/*
 * Circular-arc curves: each method normalises t by d and maps the quarter-circle value onto start
 * b plus change c, and easeInOut joins two arcs at the midpoint.
 */
package app.easing;

public class CircEase implements Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        if ((t/=d*0.5f) < 1f)
        {
            return -c*0.5f *((float)Math.sqrt(1f - t*t) - 1) + b;
        }
        return c*0.5f * ((float)Math.sqrt(1f - (t-=2f)*t) + 1f) + b;
    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        return -c *((float)Math.sqrt(1f - (t/=d)*t) - 1f) + b;
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        return c * (float)Math.sqrt(1f - (t=t/d-1f)*t) + b;
    }

}
