/*
 * Exposes two view ids from the app's R class as public constants.
 */
package app.ids;

import app.R;

public final class ResIds {
	public static final int firstResId = R.id.first_id;
	public static final int secondResId = R.id.second_id;
}
