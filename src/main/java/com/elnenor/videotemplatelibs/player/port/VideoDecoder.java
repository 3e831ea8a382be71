/*
 * Binds the generic decoder to video results and leaves the media-source type open.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface VideoDecoder<P extends MediaSource2>
        extends Decoder<VideoResult, P> { }
