/*
 * Adapts a PlaybackController to the VideoDecoder interface for music rhythm data. openSource
 * builds an audio segment timeline from the data and prepares a fresh controller with it. Seeking,
 * key frames and duration then all delegate to that controller, and each returns null or zero
 * until a source has been opened.
 */
package com.elnenor.videotemplatelibs.rhythm.render;

import android.content.Context;

import com.elnenor.videotemplatelibs.player.entry.PlayerStatus;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.VideoDecoder;
import com.elnenor.videotemplatelibs.player.port.VideoResult;
import com.elnenor.videotemplatelibs.rhythm.provider.PlaybackController;
import com.elnenor.videotemplatelibs.rhythm.provider.RhythmSceneBuilder;
import com.elnenor.videotemplatelibs.rhythm.provider.data.SegmentTimeline;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;

public class MusicRhythmDataSource implements VideoDecoder<MusicRhythmData>
{
	private PlaybackController controller;
	private Context context;

	public MusicRhythmDataSource(Context _context)
	{
		super();
		this.context = _context;
	}

	@Override
	public Frame seekFrame(int _ms)
	{
		if (this.controller != null)
		{
			this.controller.seek(_ms);
			return this.getKeyFrame(_ms);
		}
		return null;
	}

	@Override
	public Frame getKeyFrame(int _ms)
	{
		// The time argument is ignored; the result is the controller's current player entry.
		if (this.controller != null)
			return this.controller.getPlayerEntry();
		return null;
	}

	@Override
	public int getDuration()
	{
		if (this.controller != null)
			return this.controller.getDuration();
		return 0;
	}

	@Override
	public VideoResult openSource(MusicRhythmData _source, int _ms)
	{
		PlayerStatus result = new PlayerStatus();

		if (_source == null) return result;

		// The previous controller is reset before it is replaced when a source is opened again.
		if (this.controller != null)
			this.controller.reset();
		this.controller = new PlaybackController();

		SegmentTimeline segmentTimeline = RhythmSceneBuilder.buildAudioPlan(this.context, _source, 44100, 2, true);
		// The end flag is whatever prepare returns for the timeline starting at _ms, while the
		// frame is taken from getKeyFrame, which ignores its time.
		result.setEnd(this.controller.prepare(segmentTimeline, _ms));
		result.setFrame(this.getKeyFrame(0));

		return result;
	}

	@Override
	public void release()
	{
		if (this.controller != null)
			this.controller.reset();
	}

	@Override
	public float getFrameRate()
	{
		return 0;
	}
}
