package com.elnenor.beautymusiclibs;

import com.elnenor.camera21.R;

// Resource ids passed to PlaybackHelper.animateIn
public final class ResourceAttrs {
    /**
     * Only read as the second argument of PlaybackHelper.animateIn.
     */
    public static final int styleAttrStart;
    public static final int styleAttrEnd;

    static {
        styleAttrStart = R.anim.music_playing_pulse; // was 2130772047, an attr id in this build
        styleAttrEnd = R.anim.anim_vlog_list_loading; // was 2130772048, an attr id in this build
    }
}
