/*
 * Binds the generic decoder to audio results and leaves the media-source type open.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface AudioDecoder<P extends MediaSource2>
        extends Decoder<AudioResult, P> { }
