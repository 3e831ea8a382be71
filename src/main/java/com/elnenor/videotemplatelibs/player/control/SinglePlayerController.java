/*
 * Video decoder for a single source that adds reset and teardown calls.
 */
package com.elnenor.videotemplatelibs.player.control;

import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.player.port.VideoDecoder;

public interface SinglePlayerController<P extends MediaSource2> extends VideoDecoder<P> {

    void reset();

    void onDestroy();
}
