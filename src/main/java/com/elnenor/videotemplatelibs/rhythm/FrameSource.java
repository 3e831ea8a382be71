/*
 * Supplies the frame data to render for a given playback clock value.
 */
package com.elnenor.videotemplatelibs.rhythm;

import java.util.ArrayList;

import cn.garmevio.character.data.FrameData;

public interface FrameSource {
    ArrayList<FrameData> getFrames(long clock);
}
