/*
 * Groups the audio scenes of one track with its index and type; the duration is the scene end of
 * the last list element alone, or 0 when the list is null or empty.
 */
package com.elnenor.videotemplatelibs.v3.data;

import com.elnenor.videotemplatelibs.v3.audio.scene.AudioFragmentSceneV3;

import java.util.List;

public class AudioFragmentTrack {

    public List<AudioFragmentSceneV3> fragments;
    public int index;
    public int trackType;

    public int getDuration(){
        if (fragments != null && fragments.size() > 0) {
            return fragments.get(fragments.size() - 1).getSceneEnd();
        }
        return 0;
    }
}
