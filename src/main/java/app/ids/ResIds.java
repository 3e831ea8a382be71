package app.ids;

public final class ResIds {
	public static final int firstResId = R.id.first_id;
	public static final int secondResId = app.ids.R.id.second_id;
}
