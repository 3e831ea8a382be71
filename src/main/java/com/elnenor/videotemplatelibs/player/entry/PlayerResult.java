/*
 * Holds the current Frame plus volatile end and error values, and serves as PlayResult,
 * AudioResult and VideoResult at once. isReady reports the flag set through setEnd, and getError
 * returns the last value passed to setError.
 */
package com.elnenor.videotemplatelibs.player.entry;

import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.AudioResult;
import com.elnenor.videotemplatelibs.player.port.PlayResult;
import com.elnenor.videotemplatelibs.player.port.VideoResult;

public class PlayerResult implements PlayResult, AudioResult, VideoResult
{
	private volatile boolean end;
	private volatile int error;
	private Frame frame;

	@Override
	public Frame getFrame()
	{
		return frame;
	}

	@Override
	public boolean isReady()
	{
		return end;
	}

	public void setEnd(boolean end)
	{
		this.end = end;
	}

	public void setFrame(Frame frame)
	{
		this.frame = frame;
	}

	public void setError(int error)
	{
		this.error = error;
	}

	@Override
	public int getError()
	{
		return error;
	}
}
