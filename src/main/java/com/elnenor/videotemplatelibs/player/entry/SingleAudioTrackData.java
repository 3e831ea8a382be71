/*
 * Serializable MediaSource2 for one audio track: a single AudioInfoV3 together with the output
 * sample rate, channel count and fade-in and fade-out lengths.
 */
package com.elnenor.videotemplatelibs.player.entry;

import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.v3.data.AudioInfoV3;

import java.io.Serializable;

public class SingleAudioTrackData implements MediaSource2, Serializable
{
	private static final long serialVersionUID = 1420701988806105838L;
	private AudioInfoV3 tracksData;
	/**
	 * Defaults to 44100 Hz, with 2 channels below, until a setter changes them; both fades start
	 * at 0.
	 */
	private int sampleRate = 44100;
	private int channels = 2;
	private int fadeInDuration;
	private int fadeOutDuration;

	public int getChannels()
	{
		return channels;
	}

	public int getFadeInDuration()
	{
		return fadeInDuration;
	}

	public int getFadeOutDuration()
	{
		return fadeOutDuration;
	}

	public int getSampleRate()
	{
		return sampleRate;
	}

	public AudioInfoV3 getTracksData()
	{
		// Returns the stored AudioInfoV3 reference, or null if setTracksData was never called.
		return tracksData;
	}

	public void setChannels(int channels)
	{
		this.channels = channels;
	}

	public void setFadeInDuration(int fadeInDuration)
	{
		this.fadeInDuration = fadeInDuration;
	}

	public void setFadeOutDuration(int fadeOutDuration)
	{
		this.fadeOutDuration = fadeOutDuration;
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public void setTracksData(AudioInfoV3 tracksData)
	{
		this.tracksData = tracksData;
	}
}
