/*
 * Serializable playback input: the ordered list of media sources plus a frame rate and a filter
 * id.
 */
package com.elnenor.videotemplatelibs.sourcepreview;

import com.elnenor.videotemplatelibs.player.port.MediaSource2;

import java.io.Serializable;
import java.util.List;

public class SourceData implements MediaSource2, Serializable
{
    private static final long serialVersionUID = 510242355056517535L;

    public List<MediaSource> sourceList;
    public int frameRate;
    public int filterId;
}
