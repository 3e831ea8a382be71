/*
 * One step of an animation: a time span, start and end values for X and Y, pivot coordinates, an
 * integer mode and an optional easing curve, linked to the following step through next. Tracks
 * walk the chain by end time, call mapTime to turn a global time into eased progress, then
 * interpolateX or interpolateY to get the value. setNext keeps spans contiguous by starting each
 * linked keyframe at the end time of the one before it, so end times must be set before linking.
 * Setters return this so calls can be chained.
 */
package com.elnenor.videotemplatelibs.gles.filter.anim;

public class Keyframe {
    private BezierCurve curve;
    /**
     * Times are absolute within the whole animation, not lengths of the span; AnimGroup's parser
     * normalizes them into [0, 1].
     */
    private float endTime = 1.0f;
    private float from = 0.0f;
    private float fromY = 0.0f;
    private int interpolation;
    private Keyframe next;
    private float pivotX;
    private float pivotY;
    private float pivotZ;
    /**
     * When set, from is not multiplied by the value scale in interpolateX and interpolateY.
     */
    private boolean relative;
    private float startTime = 0.0f;
    private float to = 1.0f;
    private float toY = 1.0f;

    public Keyframe setTo(float to) {
        this.to = to;
        return this;
    }

    public Keyframe setToY(float toY) {
        this.toY = toY;
        return this;
    }

    public Keyframe setInterpolation(int interpolation) {
        this.interpolation = interpolation;
        return this;
    }

    public Keyframe setCurve(BezierCurve curve) {
        this.curve = curve;
        return this;
    }

    /**
     * Arrays of odd length are ignored; an existing curve is reset first, which clears its point
     * counter so the start point (0, 0) is prepended again.
     */
    public Keyframe setBezierPoints(float[] points) {
        if (points != null && points.length % 2 == 0) {
            if (this.curve == null) {
                this.curve = new BezierCurve();
            } else {
                this.curve.reset();
            }
            this.curve.addPoints(points);
            this.curve.build();
        }
        return this;
    }

    public Keyframe setFrom(float from) {
        this.from = from;
        return this;
    }

    public Keyframe setFromY(float fromY) {
        this.fromY = fromY;
        return this;
    }

    public Keyframe setRelative(boolean relative) {
        this.relative = relative;
        return this;
    }

    public Keyframe setEndTime(float endTime) {
        this.endTime = endTime;
        return this;
    }

    public Keyframe setStartTime(float startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * Overwrites the next keyframe's start time with this keyframe's end time, so a later change
     * to this end time is not carried over.
     */
    public Keyframe setNext(Keyframe next) {
        this.next = next;
        if (this.next != null) {
            this.next.setStartTime(this.endTime);
        }
        return this;
    }

    public Keyframe setPivotX(float pivotX) {
        this.pivotX = pivotX;
        return this;
    }

    public Keyframe setPivotY(float pivotY) {
        this.pivotY = pivotY;
        return this;
    }

    public Keyframe setPivotZ(float pivotZ) {
        this.pivotZ = pivotZ;
        return this;
    }

    /**
     * Clears the curve of this keyframe and of every keyframe after it; times, values and links
     * stay as they are.
     */
    public void reset() {
        if (this.curve != null) {
            this.curve.reset();
        }
        Keyframe child = this.next;
        while (child != null) {
            child.reset();
            child = child.next;
        }
    }

    /**
     * With a curve, time is first made local to this span and then eased: start 0.25, end 0.75,
     * scale 1 and time 0.5 give local 0.5, whose curve y is returned.
     */
    public float mapTime(float time, float scale) {
        if (this.curve != null) {
            return this.curve.lookupY((time - (this.startTime * scale)) / ((this.endTime - this.startTime) * scale));
        }
        // Without a curve the global time is returned unchanged, not a time local to this span.
        return time;
    }

    public int getInterpolation() {
        return this.interpolation;
    }

    /**
     * Linear blend between from and to: from 0, to 90, time 0.5 and scale 1 give 45.
     */
    public float interpolateX(float time, float scale) {
        if (this.relative) {
            return this.from + ((this.to - this.from) * time) * scale;
        }
        return (this.from * scale) + ((this.to - this.from) * time) * scale;
    }

    public float interpolateY(float time, float scale) {
        if (this.relative) {
            return this.fromY + ((this.toY - this.fromY) * time) * scale;
        }
        return (this.fromY * scale) + ((this.toY - this.fromY) * time) * scale;
    }

    public float getFrom() {
        return this.from;
    }

    public float getFromY() {
        return this.fromY;
    }

    public float getEndTime() {
        return this.endTime;
    }

    public float getStartTime() {
        return this.startTime;
    }

    public Keyframe getNext() {
        return this.next;
    }

    public float getPivotX() {
        return this.pivotX;
    }

    public float getPivotY() {
        return this.pivotY;
    }

    public float getPivotZ() {
        return this.pivotZ;
    }

    public float getTo() {
        return this.to;
    }

    public float getToY() {
        return this.toY;
    }
}
