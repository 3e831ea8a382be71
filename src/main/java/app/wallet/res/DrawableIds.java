/*
 * Each field keeps its drawable's own snake_case name, unlike the camel-case aliases in
 * app.wallet.lib; the collapsed and expanded drawables come in pairs.
 */
package app.wallet.res;

import app.R;

public final class DrawableIds {
    public static final int bg_card_collapsed = R.drawable.bg_card_collapsed;
    public static final int bg_card_expanded = R.drawable.bg_card_expanded;
    public static final int ic_summary_collapsed = R.drawable.ic_summary_collapsed;
    public static final int ic_summary_expanded = R.drawable.ic_summary_expanded;
    public static final int ic_unselected = R.drawable.ic_unselected;
}
