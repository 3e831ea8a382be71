package com.elnenor.videotemplatelibs.rhythm.provider.data;

import com.elnenor.videotemplatelibs.rhythm.provider.FragmentScene;

import java.util.List;

/** The scenes built from a rhythm template: clips in play order, foregrounds and a background. */
public class RhythmData {
    public List<FragmentScene> scenes;
    public List<FragmentScene> foregrounds;
    public FragmentScene background;
    public int filterId;
    public int frameRate;
    public int sourceMode;

    /** End time (ms) of the last clip scene, 0 when there is none. */
    public int getDuration() {
        int end = 0;
        if (scenes != null) {
            for (FragmentScene s : scenes) {
                if (s != null) end = Math.max(end, s.getSceneEnd());
            }
        }
        return end;
    }
}
