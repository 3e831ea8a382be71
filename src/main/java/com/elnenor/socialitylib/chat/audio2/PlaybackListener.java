/*
 * Callback that reports playback errors and progress values to a listener.
 */
package com.elnenor.socialitylib.chat.audio2;

public interface PlaybackListener
{
	void onError(Exception e);
	void onProgress(int progress);
}
