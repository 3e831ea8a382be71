/*
 * Callback with a pre-request hook, an offline notice and a success result.
 */
package com.elnenor.content;

import androidx.annotation.Nullable;

public interface ContentRequestCallback
{
	void onPreRequest();

	void networkInvalid();

	void onSuccess(@Nullable Object object);
}
