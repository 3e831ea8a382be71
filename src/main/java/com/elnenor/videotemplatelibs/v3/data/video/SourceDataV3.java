/*
 * Bundles the MediaSourceV3 items of one video track with its filter id and frame rate.
 */
package com.elnenor.videotemplatelibs.v3.data.video;

import com.elnenor.videotemplatelibs.player.port.MediaSource2;

import java.io.Serializable;
import java.util.List;

public class SourceDataV3 implements MediaSource2, Serializable {

    private static final long serialVersionUID = 510242355056517535L;

    public List<MediaSourceV3> sourceList;

    public int filterId;

    public int frameRate;

}
