/*
 * VideoResult holding a Frame with volatile end and error values. isReady returns the end flag,
 * and getError returns the last value given to setError.
 */
package com.elnenor.videotemplatelibs.player.entry;

import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.VideoResult;

public class PlayerStatus implements VideoResult
{
	private Frame frame;
	private volatile boolean end;
	private volatile int error;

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
