/*
 * Audio decoder over a composite source that exposes its parts by index: the player at each index,
 * resettable single players, creating them from a Context, a part count and teardown.
 */
package com.elnenor.videotemplatelibs.player.control;

import android.content.Context;

import com.elnenor.videotemplatelibs.player.port.AudioDecoder;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;

public interface MultiPlayerManager<SingleP extends MediaSource2, MultiP extends MediaSource2> extends AudioDecoder<MultiP> {

    MediaSource2 getPlayer(MultiP multiP, int index);

    ResettablePlayer<SingleP> getController(int index);

    int countPlayers(MultiP multiP);

    ResettablePlayer<SingleP> createController(Context context);

    void onDestroy();
}
