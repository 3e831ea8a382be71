package app.video.player.listener;

/**
 * Playback reached the end.
 */
public interface CompleteListener {
    void onComplete();
}
