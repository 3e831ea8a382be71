/*
 * Deferred step that starts the English-language location request with the helper and context
 * captured by the Chinese-language callback.
 */
package com.elnenor.vlog.previewedit.utils;

class LocationRetryTask implements Runnable
{
	final LocationCallback callback;

	LocationRetryTask(LocationCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void run()
	{
		this.callback.helper.locateInEnglish(this.callback.context);
	}
}
