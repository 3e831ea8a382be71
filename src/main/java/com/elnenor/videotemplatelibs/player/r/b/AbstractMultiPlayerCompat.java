/*
 * Same lazy per-index scheme as the multi-controller base, but storing ResettablePlayer instances
 * for a MultiPlayerManager. Duration and frame rate come from the player at index 0; seekFrame and
 * getKeyFrame only log and return null.
 */
package com.elnenor.videotemplatelibs.player.r.b;

import android.content.Context;

import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.player.control.MultiPlayerManager;
import com.elnenor.videotemplatelibs.player.control.ResettablePlayer;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.Map;

public abstract class AbstractMultiPlayerCompat<SingleP extends MediaSource2, MultiP extends MediaSource2>
        implements MultiPlayerManager<SingleP, MultiP> {
    protected Context context;
    /**
     * Subclasses must assign this map and context before getController, getDuration or
     * getFrameRate is called.
     */
    protected Map<Integer, ResettablePlayer<SingleP>> players;

    @Override
    public Frame seekFrame(int uTime) {
        DebugLog.logDefault("不要调用这个 seekTo，这只是空壳");
        return null;
    }

    @Override
    public synchronized ResettablePlayer<SingleP> getController(int which) {
        // A missing index gets a new player from createController, stored so repeated calls share
        // it.
        if (players.get(which) == null) {
            ResettablePlayer<SingleP> player = createController(context);
            players.put(which, player);
            return player;
        }
        return players.get(which);
    }

    @Override
    public Frame getKeyFrame(int seekFrameMode) {
        DebugLog.logDefault("不要调用这个 nextFrame，这只是空壳");
        return null;
    }

    @Override
    public synchronized int getDuration() {
        // An empty map returns 0 without creating a player.
        if (players.size() == 0) {
            return 0;
        }
        return getController(0).getDuration();
    }


    @Override
    public float getFrameRate() {
        // With no player yet, this call creates the one at index 0 before reading its frame rate.
        return getController(0).getFrameRate();
    }


}
