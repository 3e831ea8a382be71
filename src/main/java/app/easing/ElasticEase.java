/*
 * Elastic curves that oscillate with an exponentially growing or decaying amplitude. Each method
 * returns b or b+c exactly at the endpoints, then multiplies a power of two by a sine whose period
 * p is a fixed fraction of duration d.
 */
package app.easing;

public class ElasticEase implements Easing {

    @Override
    public float easeInOut(float t, float b, float c, float d) {
        // Time is in half-durations, so t reaching 2 is the end, and the period d*0.45 is 1.5
        // times the single-phase d*0.3.
        if (t==0f) return b;  if ((t/=d*0.5f)==2f) return b+c;
        float p = d * (.3f * 1.5f);
        float s = p / 4f;

        if (t < 1f)
        {
            return (-.5f*(c*(float)Math.pow(2f,10f*(t-=1f)) * (float)Math.sin( (t*d-s)*(2f*(float)Math.PI)/p ))) + b;
        }
        return c*(float)Math.pow(2f,-10f*(t-=1f)) * (float)Math.sin( (t*d-s)*(2f*(float)Math.PI)/p )*.5f + c + b;

    }

    @Override
    public float easeIn(float t, float b, float c, float d) {
        if (t==0f) return b;  if ((t/=d)==1f) return b+c;
        float p = d * .3f;
        float s = p / 4f;

        return -(c*(float)Math.pow(2f,10f*(t-=1f)) * (float)Math.sin( (t*d-s)*(2f*(float)Math.PI)/p )) + b;
    }

    @Override
    public float easeOut(float t, float b, float c, float d) {
        if (t==0f) return b;  if ((t/=d)==1f) return b+c;
        float p = d * .3f;
        float s = p / 4f;

        return c*(float)Math.pow(2f,-10f*t) * (float)Math.sin( (t*d-s)*(2f*(float)Math.PI)/p ) + c + b;
    }

}
