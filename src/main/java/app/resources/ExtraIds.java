/*
 * Two int constants one apart: 0x7f0b0009 and 0x7f0b000a in hex.
 */
package app.resources;

public final class ExtraIds {

    public static final int autoDismissDelay = 2131427337;
    public static final int refreshDelay = 2131427338;
}
