/*
 * Track contract that consumes MusicRhythmData and reports its time span, duration, index,
 * priority, readiness, current frame and source object.
 */
package com.elnenor.videotemplatelibs.rhythm.renderer.track;

import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;

public interface RhythmTrack extends DataConsumer<MusicRhythmData>
{
	int getStartTime();
	int getEndTime();
	long getDurationMs();
	int getTrackIndex();
	int getPriority();
	boolean isReady();
	FrameBase getFrame();
	Object getSource();
}
