/*
 * Constant aliases of generated view ids: each field holds the R.id value with the same name, so
 * callers can find views through this class.
 */
package app.core.social;

import app.R;

/**
 * Aliases for generated view id resource ids, so callers don't reference R directly.
 */
public final class ViewIds {
    /**
     * The fields are in alphabetical order, and each one copies R.id under its own name; a new
     * alias should follow both patterns so names stay one to one.
     */
    public static final int animationViewId = R.id.animationViewId;
    public static final int confirmButtonId = R.id.confirmButtonId;
    public static final int countdownTextId = R.id.countdownTextId;
    public static final int durationTextId = R.id.durationTextId;
    public static final int hintTextId = R.id.hintTextId;
    public static final int idleLayoutId = R.id.idleLayoutId;
    public static final int pauseButtonId = R.id.pauseButtonId;
    public static final int playButtonId = R.id.playButtonId;
    public static final int playbackHintId = R.id.playbackHintId;
    public static final int playbackLayoutId = R.id.playbackLayoutId;
    public static final int progressViewId = R.id.progressViewId;
    public static final int pulseImageId = R.id.pulseImageId;
    public static final int recordButtonId = R.id.recordButtonId;
    public static final int retakeButtonId = R.id.retakeButtonId;
    public static final int startButtonId = R.id.startButtonId;
    public static final int startStopWordId = R.id.startStopWordId;
    public static final int statusTextId = R.id.statusTextId;
    public static final int stopButtonId = R.id.stopButtonId;
    public static final int voicePlayerId = R.id.voicePlayerId;
}
