package com.elnenor.beautymusiclibs;

// Resource ids passed to PlaybackHelper.animateIn
public final class ResourceAttrs {
    /**
     * Only read as the second argument of PlaybackHelper.animateIn.
     */
    public static final int styleAttrStart;
    public static final int styleAttrEnd;

    static {
        styleAttrStart = 2130772047;
        styleAttrEnd = 2130772048;
    }
}
