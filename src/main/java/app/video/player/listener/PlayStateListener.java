package app.video.player.listener;

/**
 * Play states of VideoPlayer; each has an empty default, so a listener implements the ones it
 * needs.
 */
public interface PlayStateListener {
    default void onPrepare() {
    }

    default void onLoading() {
    }

    default void onPlaying() {
    }

    default void onFirstFrame() {
    }

    default void onPause() {
    }

    default void onStart() {
    }

    default void onPlay() {
    }

    default void onStop() {
    }
}
