/*
 * Single-method callback that receives a result of type T, which may be null.
 */
package com.elnenor.content;

import android.support.annotation.Nullable;

public interface RequestCallback<T>
{
	void callback(@Nullable T t);
}
