/*
 * Audio decoder for one source that can be reset, destroyed and handed an AtomicBoolean cancel
 * flag that callers can share with it.
 */
package com.elnenor.videotemplatelibs.player.control;

import com.elnenor.videotemplatelibs.player.port.AudioDecoder;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;

import java.util.concurrent.atomic.AtomicBoolean;

public interface ResettablePlayer<P extends MediaSource2> extends AudioDecoder<P> {

    void setCancelFlag(AtomicBoolean cancelFlag);

    void onDestroy();

    void reset();
}
