/*
 * Holds four animation resource ids, for entering, exiting and the reverse pair on a pop, which
 * subclasses such as DefaultHorizontalAnimator pass through the four-argument constructor; the
 * empty constructor leaves all four at 0.
 */
package com.elnenor.socialitylib.util.fragmentanim;

/**
 * The four animations of a fragment transaction (anim resource ids; 0 for none).
 */
public class FragmentAnimator {
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public FragmentAnimator() {
    }

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
