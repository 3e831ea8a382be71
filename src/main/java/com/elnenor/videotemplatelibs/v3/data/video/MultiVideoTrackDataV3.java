/*
 * Collects the SourceDataV3 entries of a template's video tracks into one MediaSource2.
 */
package com.elnenor.videotemplatelibs.v3.data.video;

import com.elnenor.videotemplatelibs.player.port.MediaSource2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频素材属性整合
 */
public class MultiVideoTrackDataV3 implements MediaSource2, Serializable {
    private static final long serialVersionUID = 1260517354145087194L;
    private List<SourceDataV3> tracksData = new ArrayList<>();

    public void addSingleVideoTrackData(SourceDataV3 data) {
        tracksData.add(data);
    }

    public void clearVideoTrackData() {
        tracksData.clear();
    }

    /**
     * Returns the live list, so changes made through it change this object.
     */
    public List<SourceDataV3> getSingleVideoTrackData() {
        return tracksData;
    }
}
