package app.video.player.listener;

import com.google.android.exoplayer2.Player;

/**
 * The ExoPlayer events VideoPlayer listens to.
 */
public interface PlayerEventListener extends Player.Listener {
}
