/*
 * Gives each string resource of the recording and chat screens an int constant. The values are
 * ids, so text comes from getString or setText with the id; concatenating one into a string shows
 * the number instead of the text.
 */
package app.social.common;

import app.R;

/**
 * Aliases for generated string resource ids, so callers don't reference R directly.
 */
public final class StringIds {
    /**
     * Strings such as chooseAmbientHint and chooseAmbientTitle are separate resources; each has
     * its own id and translation.
     */
    public static final int chooseAmbientHint = R.string.chooseAmbientHint;
    public static final int chooseAmbientTitle = R.string.chooseAmbientTitle;
    public static final int confirm = R.string.confirm;
    public static final int holdToRecord = R.string.holdToRecord;
    public static final int noAmbientSound = R.string.noAmbientSound;
    public static final int recordFailed = R.string.recordFailed;
    public static final int recordFileMissing = R.string.recordFileMissing;
    public static final int recordHint = R.string.recordHint;
    public static final int recordPermissionDenied = R.string.recordPermissionDenied;
    public static final int recordTitle = R.string.recordTitle;
    public static final int recordTooShort = R.string.recordTooShort;
    public static final int recordingTitle = R.string.recordingTitle;
    public static final int releaseToCancel = R.string.releaseToCancel;
    public static final int rerecord = R.string.rerecord;
    /**
     * The only snake_case name here, kept as its resource name stat_gift_panel_hide, unlike the
     * camelCase fields around it.
     */
    public static final int stat_gift_panel_hide = R.string.stat_gift_panel_hide;
    public static final int submit = R.string.submit;
    public static final int uploading = R.string.uploading;
}
