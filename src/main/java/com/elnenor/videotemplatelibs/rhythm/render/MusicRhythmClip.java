/*
 * Abstract export configuration carrying the rhythm data to render and its scene index.
 */
package com.elnenor.videotemplatelibs.rhythm.render;

import app.video.export.ExportConfig;

import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;

public abstract class MusicRhythmClip extends ExportConfig
{
	public MusicRhythmData musicData;

	public int sceneIndex;
}
