/*
 * Holds int aliases of generated string resource ids for the share dialog's title, message and
 * confirm text and for its error messages. Each value is only an id, turned into text by whoever
 * shows it.
 */
package app.ids.strings;

import app.R;

/** Strings of the share dialogs and error toasts (app.model.ShareHelper). */
public final class ShareStrings {
	public static final int dialogTitle = R.string.share_dialog_title;
	public static final int bindWeiboMessage = R.string.share_bind_weibo_message;
	public static final int confirmText = R.string.share_confirm;
	/**
	 * One constant per error case; nothing here maps a failure to its id.
	 */
	public static final int errorNotLogin = R.string.share_error_not_login;
	public static final int errorAuthFailed = R.string.share_error_auth_failed;
	public static final int errorCancelled = R.string.share_error_cancelled;
	public static final int errorTimeout = R.string.share_error_timeout;
	public static final int errorQqNotInstalled = R.string.share_error_qq_not_installed;
	public static final int errorQqLoginNeeded = R.string.share_error_qq_login_needed;
	public static final int errorShareFailed = R.string.share_error_share_failed;
	public static final int errorSameAccount = R.string.share_error_same_account;
	public static final int errorInvalidToken = R.string.share_error_invalid_token;
	public static final int errorGeneral = R.string.share_error_general;
}
