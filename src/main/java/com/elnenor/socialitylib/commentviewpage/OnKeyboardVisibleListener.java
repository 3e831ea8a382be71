/*
 * Receives keyboard-shown events with the covered height in pixels, and keyboard-hidden events.
 */
package com.elnenor.socialitylib.commentviewpage;

public interface OnKeyboardVisibleListener {
	public void onKeyboardHidden();

	public void onKeyboardShown(final int height);
}
