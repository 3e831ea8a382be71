package com.elnenor.matrix;

import android.app.Activity;

/**
 * The developer settings' entry to the APM (Matrix) panel. The APM library is not part of this
 * build, so the panel is not available and its row is not shown.
 */
public class MatrixPanel
{
	public static boolean isAvailable()
	{
		return false;
	}

	public static void open(Activity activity)
	{
	}
}
