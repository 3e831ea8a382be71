/*
 * Decoder source contract: tests parameters for support and for reuse matching.
 */
package app.media.audio;

import app.video.decode.MediaSource2;

public interface AudioDecoder extends MediaSource2 {
    boolean supports(DecodeParams decodeParams);

    boolean matches(DecodeParams decodeParams);
}
