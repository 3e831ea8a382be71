/*
 * Produces a value that changes over wall-clock time, in one of two modes. In easing mode,
 * initialize or start stores the range, setEaseType picks the curve and starts the clock, and
 * getCurrentValue evaluates the curve on elapsed milliseconds. In velocity mode, startWithVelocity
 * sets up motion under constant acceleration with a precomputed end time. Both modes report
 * completion through finish, and getSamples precomputes a whole curve as an array.
 */
package app.easing;

public class Tweener {

    public Tweener() {

    }

    protected float startValue;
    protected float endValue;
    protected float velocity;
    protected float acceleration;
    protected long startTime;
    protected long delay;
    protected long endTime;
    protected long duration;
    /**
     * True until setEaseType or startWithVelocity starts a run; finish sets it back to true.
     */
    protected boolean finished = true;

    protected boolean useEasing = true;
    /**
     * Bits 1, 2 or 4 pick in, out or in-out, and bits 0x10 to 0x8000 pick the curve.
     */
    protected int easeType;
    protected Easing easeFunction;

    // bits 0x10..0x8000 of the ease type select the curve
    protected Easing createEaseFunction(int nEaseType) {
        // The checks read the easeType field, which both callers assign first. The first match
        // from 0x10 upward wins, so 0x10|0x200 gives BackEase, and a value with no curve bit gives
        // null.
        if ((easeType & 0x10) != 0) {
            return new BackEase();
        } else if ((easeType & 0x20) != 0) {
            return new BounceEase();
        } else if ((easeType & 0x40) != 0) {
            return new CircEase();
        } else if ((easeType & 0x80) != 0) {
            return new ElasticEase();
        } else if ((easeType & 0x100) != 0) {
            return new ExpoEase();
        } else if ((easeType & 0x200) != 0) {
            return new LinearEase();
        } else if ((easeType & 0x400) != 0) {
            return new QuintEase();
        } else if ((easeType & 0x800) != 0) {
            return new QuartEase();
        } else if ((easeType & 0x1000) != 0) {
            return new CubicEase();
        } else if ((easeType & 0x2000) != 0) {
            return new QuadEase();
        } else if ((easeType & 0x4000) != 0) {
            return new QuinticEase();
        } else if ((easeType & 0x8000) != 0) {
            return new SineEase();
        }
        return null;
    }

    public void start(float start, float end, long duration) {
        initialize(start, end, 0, duration);
    }

    /**
     * Stores only the range and timing and leaves startTime and finished alone, so setEaseType
     * must follow for getCurrentValue to animate from that moment.
     */
    public void initialize(float start, float end, long delay, long duration) {
        startValue = start;
        endValue = end;
        this.delay = delay;
        this.duration = duration;
    }

    public float finish() {
        finished = true;
        return endValue;
    }

    public float getCurrentValue() {
        float ret = startValue;

        if (useEasing) {
            // With no curve chosen, the value stays at startValue and this branch never finishes
            // the run.
            if (easeFunction != null) {
                long now = System.currentTimeMillis() - (startTime + delay);

                if (now >= duration) {
                    ret = finish();
                } else if (now <= 0) {
                    ret = startValue;
                } else {
                    // dif is passed as the change c. For example, start 10 and end 30 give 20, and
                    // at half the duration a linear curve returns 20*0.5 + 10 = 20.
                    float dif = endValue - startValue;

                    // bits 1, 2 and 4 of the ease type select in, out or in-out
                    if ((easeType & 1) != 0) {
                        ret = easeFunction.easeIn(now, startValue, dif, duration);
                    } else if ((easeType & 2) != 0) {
                        ret = easeFunction.easeOut(now, startValue, dif, duration);
                    } else if ((easeType & 4) != 0) {
                        ret = easeFunction.easeInOut(now, startValue, dif, duration);
                    }

                }
            }
        } else {
            long now = System.currentTimeMillis();

            if (now >= endTime) {
                ret = finish();
            } else if (now <= startTime + delay) {
                ret = startValue;
            } else {
                now -= startTime + delay;
                float secs = now / 1000f;
                // Displacement under constant acceleration is v*s + a*s²/2. For example, v=2 and
                // a=-1 after 1 s give 1.5.
                float time = velocity * secs + 0.5f * acceleration * secs * secs;
                float dist = Math.abs(time);

                if (dist >= Math.abs(endValue - startValue)) {
                    ret = finish();
                } else {
                    ret = startValue + time;
                }
            }
        }

        return ret;
    }

    public boolean isFinished() {
        return finished;
    }

    public void startWithVelocity(float start, float end, long delayMillis, float initialVelocity, float initialAcceleration) {
        startValue = start;
        endValue = end;
        velocity = initialVelocity;
        acceleration = initialAcceleration;
        float dist = endValue - startValue;

        // Velocity is pointed toward the end and acceleration against it, so the motion slows
        // down. For example, start 0, end 10, v=-5 and a=3 become v=5 and a=-3.
        if (dist > 0) {
            velocity = Math.abs(initialVelocity);
            acceleration = -Math.abs(acceleration);
        } else if (dist < 0) {
            velocity = -Math.abs(initialVelocity);
            acceleration = Math.abs(acceleration);
        } else {
            velocity = 0f;
            acceleration = 0f;
        }

        startTime = System.currentTimeMillis();
        delay = delayMillis;

        endTime = startTime + delay;

        // The velocity reaches zero after |v/a| seconds. For example, v=5 and a=3 add 1666 ms, and
        // after that getCurrentValue returns endValue.
        if (initialAcceleration != 0) {
            endTime += (long) Math.abs(initialVelocity / initialAcceleration * 1000);
        } else if (initialVelocity != 0) {
            // With no acceleration, the span is covered in |dist/v| seconds.
            endTime += (long) Math.abs(dist / initialVelocity * 1000);
        }

        finished = false;
        useEasing = false;
    }

    public void setEaseType(int nType) {
        easeType = nType;
        easeFunction = createEaseFunction(nType);
        startTime = System.currentTimeMillis();
        finished = false;
        useEasing = true;
    }

    /**
     * Uses the range and duration from initialize but replaces the current ease type and curve,
     * which getCurrentValue then uses.
     */
    public float[] getSamples(int nType, int samplesPerSecond) {
        easeType = nType;
        easeFunction = createEaseFunction(nType);

        if (easeFunction != null) {
            float a = duration / 1000f;
            // For example, 500 ms at 60 per second gives 30 samples spaced 16.67 ms apart, with a
            // total time t of 500 ms.
            int samples = Math.round(a * samplesPerSecond);

            if (samples < 1) {
                samples = 1;
            }

            float[] s = new float[samples];
            float step = 1000f / samplesPerSecond;
            float dif = endValue - startValue;
            float t = samples * step;

            // Entry i-1 holds the value at time i*step. The last entry is set to endValue below,
            // so a single sample gives an array holding only endValue.
            for (int i = 1; i < samples; i++) {
                if ((easeType & 1) != 0) {
                    s[i - 1] = easeFunction.easeIn(i * step, startValue, dif, t);
                } else if ((easeType & 2) != 0) {
                    s[i - 1] = easeFunction.easeOut(i * step, startValue, dif, t);
                } else if ((easeType & 4) != 0) {
                    s[i - 1] = easeFunction.easeInOut(i * step, startValue, dif, t);
                } else {
                    s[i - 1] = endValue;
                }
            }

            s[s.length - 1] = endValue;

            return s;
        }

        return null;
    }

}
