/*
 * Tags results from an audio decoder and adds nothing to PlayResult.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface AudioResult extends PlayResult { }
