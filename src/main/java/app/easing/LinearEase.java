/*
 * Straight-line interpolation c*t/d + b. All three variants use the same formula, so the in/out
 * choice has no effect.
 */
package app.easing;

public class LinearEase implements Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        return easeIn(t, b, c, d);
    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        return c*t/d + b;
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        return easeIn(t, b, c, d);
    }

}
