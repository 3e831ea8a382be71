/*
 * Collects the per-track audio data of a template into one MediaSource2 and keeps separate
 * template-level fade-in and fade-out values next to the tracks.
 */
package com.elnenor.videotemplatelibs.v3.data;

import com.elnenor.videotemplatelibs.player.entry.SingleAudioTrackData;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 模版整体音频属性整合
 */
public class MultiAudioTrackDataV3 implements MediaSource2, Serializable {

    private static final long serialVersionUID = 8978206479954306992L;

    /**
     * Created empty, so it is never null unless replaced; clearAudioTrackData empties it in place.
     */
    private List<SingleAudioTrackData> tracksData = new ArrayList<>();

    private int fadeInDuration;
    private int fadeOutDuration;

    public void addSingleAudioTrackData(SingleAudioTrackData data) {
        tracksData.add(data);
    }

    public void clearAudioTrackData() {
        tracksData.clear();
    }

    public int getFadeInDuration() {
        return fadeInDuration;
    }

    public int getFadeOutDuration() {
        return fadeOutDuration;
    }

    /**
     * Returns the live list, so changes made through it change this object's tracks.
     */
    public List<SingleAudioTrackData> getSingleAudioTrackData() {
        return tracksData;
    }

    public void setFadeInDuration(int fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public void setFadeOutDuration(int fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

}
