/*
 * Generic single-result callback; the page treats a null list result as failure.
 */
package com.elnenor.content;

import androidx.annotation.Nullable;

public interface ContentResultCallback<T>
{
	void onResult(@Nullable T object);
}
