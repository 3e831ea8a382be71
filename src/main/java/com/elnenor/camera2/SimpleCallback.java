package com.elnenor.camera2;

/**
 * A callback without arguments (e.g. the album tab's back button).
 */
public interface SimpleCallback
{
	void onCallback();
}
