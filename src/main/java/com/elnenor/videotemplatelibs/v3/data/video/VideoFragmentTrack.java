/*
 * Groups the video scenes of one track with its index; the duration is the scene end of the last
 * list element, or 0 when the list is null or empty.
 */
package com.elnenor.videotemplatelibs.v3.data.video;

import com.elnenor.videotemplatelibs.v3.video.scene.VideoFragmentSceneV3;

import java.util.List;

public class VideoFragmentTrack {

    public List<VideoFragmentSceneV3> fragments;

    public int index;

    public int getDuration(){
        if (fragments != null && fragments.size() > 0) {
            return fragments.get(fragments.size() - 1).getSceneEnd();
        }
        return 0;
    }
}
