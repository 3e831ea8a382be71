package com.elnenor.utils;

import cn.garmevio.utils.OnAnimationClickListener;

/** The press-and-spring-back click of {@link OnAnimationClickListener}, under the name the pages use. */
public abstract class AnimationClickListener extends OnAnimationClickListener {

    /** Lets touches through (true) or refuses them (false). */
    public void setUiEnabled(boolean enabled) {
        ss_uiEnabled = enabled;
    }
}
