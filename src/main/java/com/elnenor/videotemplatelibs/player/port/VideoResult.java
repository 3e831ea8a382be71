/*
 * Tags results from a video decoder and adds nothing to PlayResult.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface VideoResult extends PlayResult { }
