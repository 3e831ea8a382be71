/*
 * Gives the loading animation drawable id a name outside R.
 */
package app.wallet.lib;

import app.R;

public final class DrawableIds {
    public static final int loadingAnimation = R.drawable.loading_animation;
}
