/*
 * Holds one theme resource id, assigned in a static block.
 */
package com.elnenor.videosupportlibs;

public final class StyleResIds {
	public static final int themeResId;

	static {
		themeResId = 2131887008;
	}
}
