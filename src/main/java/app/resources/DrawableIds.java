/*
 * Gives each icon drawable an int resource id constant, named in camelCase from its underscored
 * resource name.
 */
package app.resources;

import app.R;

public final class DrawableIds {
    public static final int backIconDefault = R.drawable.back_icon_default;
    public static final int backIconThemed = R.drawable.back_icon_themed;
    public static final int moreIconDefault = R.drawable.more_icon_default;
    public static final int moreIconThemed = R.drawable.more_icon_themed;
}
