/*
 * Holds three fixed integer resource identifiers as compile-time constants.
 */
package app.resources;

public final class ExtraResourceIds {
    public static final int emptyHint = 2131886117;
    public static final int tag_key_a_text = 2131886310;
    public static final int textResIdC = 2131886311;
}
