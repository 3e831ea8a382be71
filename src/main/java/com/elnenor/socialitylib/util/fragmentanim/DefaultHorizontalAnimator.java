package com.elnenor.socialitylib.util.fragmentanim;

import com.elnenor.socialitylib.R;

/**
 * A started fragment slides in from the right; going back slides it out to the right.
 */
public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(R.anim.social_h_enter, R.anim.social_h_exit, R.anim.social_h_pop_enter, R.anim.social_h_pop_exit);
    }
}
