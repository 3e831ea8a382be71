package com.elnenor.camera.util;

import com.elnenor.resource.MusicRes2;

/**
 * Where a music item's cover is loaded from.
 */
public class MusicCoverUtils {

    /** The downloaded cover (a path or a resource id), else the cover's address, else null. */
    public static Object getCoverSource(MusicRes2 res) {
        if (res == null) {
            return null;
        }
        return res.m_cover != null ? res.m_cover : res.m_cover_url;
    }
}
