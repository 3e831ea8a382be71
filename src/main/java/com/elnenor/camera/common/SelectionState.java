package com.elnenor.camera.common;

/**
 * A list selection: the position (first) and whether it is on (second).
 */
public class SelectionState<F, S> {
    private F first;
    private S second;

    public void set(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }
}
