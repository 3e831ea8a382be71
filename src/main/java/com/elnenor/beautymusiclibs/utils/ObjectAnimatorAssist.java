/*
 * Collects the settings of a single float property animation through chained setters, then build
 * turns them into one ObjectAnimator with that duration and, when set, that listener.
 */
package com.elnenor.beautymusiclibs.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;

/** Builds a one-property ObjectAnimator: target, property, from, to, duration, listener. */
public class ObjectAnimatorAssist {

    public static class Builder {
        private Object target;
        private String property;
        private float from;
        private float to;
        /**
         * Duration in milliseconds used when duration() is never called.
         */
        private long duration = 300;
        private Animator.AnimatorListener listener;

        public Builder target(Object target) { this.target = target; return this; }
        public Builder property(String property) { this.property = property; return this; }
        /**
         * from and to stay 0 until set, so an animation built without them runs from 0 to 0.
         */
        public Builder from(float from) { this.from = from; return this; }
        public Builder to(float to) { this.to = to; return this; }
        public Builder duration(long duration) { this.duration = duration; return this; }
        public Builder listener(Animator.AnimatorListener listener) { this.listener = listener; return this; }

        public ObjectAnimator build() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, from, to);
            animator.setDuration(duration);
            if (listener != null) animator.addListener(listener);
            return animator;
        }
    }
}
