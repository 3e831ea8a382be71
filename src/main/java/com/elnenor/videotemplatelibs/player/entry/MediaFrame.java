/*
 * Single Frame holding a byte buffer with its size, format, timestamp, source name, label and
 * per-frame volume. getError always reports 0, and the end flag is volatile so other threads read
 * its latest value.
 */
package com.elnenor.videotemplatelibs.player.entry;

import com.elnenor.videotemplatelibs.player.port.Frame;

public class MediaFrame implements Frame
{
	public String source;
	public byte[] data;
	public int size;
	public int format;
	public int timestamp;

	public volatile boolean end;
	public float volume = 1f;
	private String label;

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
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
