package app.video.player.listener;

/**
 * The video's size and rotation are known.
 */
public interface VideoInfoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
