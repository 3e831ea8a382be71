/*
 * Serializable MediaSource2 that carries one audio file path and the volume it starts at.
 */
package com.elnenor.videotemplatelibs.player.entry;

import com.elnenor.videotemplatelibs.player.port.MediaSource2;

import java.io.Serializable;

public class DefaultAudioParams implements MediaSource2, Serializable
{
	private static final long serialVersionUID = -1610283172391896166L;
	public String path;
	/**
	 * Starts at 1.0 unless a caller assigns another value.
	 */
	public float defaultVolume = 1.0f;
}
