/*
 * Holds three resource ids as constants assigned in a static block.
 */
package com.elnenor.videosupportlibs;

public final class ClipResIds {
	public static final int centerIndicator, drawableResId2, drawableResId3;

	static {
		centerIndicator = 2131233024;
		drawableResId2 = 2131233025;
		drawableResId3 = 2131233026;
	}
}
