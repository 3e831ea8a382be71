/*
 * Sine-shaped curves computed in double precision and narrowed to float. easeIn and easeOut use a
 * quarter wave, and easeInOut uses a half cosine wave from b to b+c.
 */
package app.easing;

public class SineEase implements Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        return (float) (-c * 0.5 * (Math.cos(Math.PI * t / d) - 1) + b);
    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        return (float) (-c * Math.cos(t / d * (Math.PI/2f)) + c + b);
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        return (float) (c * Math.sin(t/d * (Math.PI/2f)) + b);
    }

}
