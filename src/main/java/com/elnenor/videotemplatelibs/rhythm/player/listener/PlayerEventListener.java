package com.elnenor.videotemplatelibs.rhythm.player.listener;

/** Player events of the rhythm preview view; the view's own listener takes none yet. */
public interface PlayerEventListener {
}
