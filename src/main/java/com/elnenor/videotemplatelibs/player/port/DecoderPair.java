/*
 * Gives one video decoder typed A and one audio decoder typed V.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface DecoderPair<A extends VideoDecoder,
        V extends AudioDecoder> {
    A getVideoDecoder();
    V getAudioDecoder();
}
