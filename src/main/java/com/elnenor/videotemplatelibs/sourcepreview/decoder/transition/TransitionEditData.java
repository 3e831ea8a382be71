/*
 * Serializable MediaSource2 input holding two adjacent media sources, pre and next, for a
 * transition, with a frame rate defaulting to 30.
 */
package com.elnenor.videotemplatelibs.sourcepreview.decoder.transition;

import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.sourcepreview.MediaSource;

import java.io.Serializable;

public class TransitionEditData implements MediaSource2, Serializable
{
	private static final long serialVersionUID = -1788453094422655871L;

	public int frameRate = 30;
	public MediaSource pre;
	public MediaSource next;
}
