/*
 * Mutable Frame that groups a list of MediaFrame objects under one timestamp and end flag. reset
 * empties the list when there is one and zeros the timestamp, end flag and sequence, so the same
 * instance can be refilled.
 */
package com.elnenor.videotemplatelibs.player.entry;

import com.elnenor.videotemplatelibs.player.port.Frame;

import java.util.ArrayList;

public class FrameQueue implements Frame
{
	public ArrayList<MediaFrame> frames;
	/**
	 * Volatile, so a write from one thread is seen by readers on another without locking.
	 */
	public volatile int timestamp;
	public volatile boolean end;
	private int sequence;

	public void reset()
	{
		if (frames != null)
		{
			frames.clear();
		}
		timestamp = 0;
		end = false;
		sequence = 0;
	}

	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	@Override
	public int getError()
	{
		return 0;
	}

	@Override
	public int getTimestamp()
	{
		return timestamp;
	}

	@Override
	public boolean isEnd()
	{
		return end;
	}

	@Override
	public void setEnd(boolean end)
	{
		this.end = end;
	}

	@Override
	public void setTimestamp(int cur)
	{
		this.timestamp = cur;
	}
}
