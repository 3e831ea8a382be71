/*
 * Gives two drawable resource ids short constant names for use by other code.
 */
package app.res.ids;

import app.R;

public final class ResDrawableIds {
	//region Drawable Id
	public static final int drawableIdFirst = R.drawable.common_color_faceunity_filter_flex;
	public static final int drawableIdSecond = R.drawable.ic_filter_default_false;
	//endregion
}
