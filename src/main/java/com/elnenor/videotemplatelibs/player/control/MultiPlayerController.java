/*
 * Video decoder over a composite source that exposes its parts by index: the player at each index,
 * a per-index single controller, creating controllers from a Context, a part count and teardown.
 */
package com.elnenor.videotemplatelibs.player.control;

import android.content.Context;

import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.player.port.VideoDecoder;

public interface MultiPlayerController<SingleP extends MediaSource2, MultiP extends MediaSource2> extends VideoDecoder<MultiP> {

    MediaSource2 getPlayer(MultiP multiP, int index);

    SinglePlayerController<SingleP> getController(int index);

    SinglePlayerController<SingleP> createController(Context context);

    int countPlayers(MultiP multiP);

    void onDestroy();
}
