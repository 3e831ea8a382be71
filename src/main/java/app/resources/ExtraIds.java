package app.resources;

/**
 * Values mirror each name's hex: 0x7f0b0009 is 2131427337.
 */
public final class ExtraIds {

    public static final int extraId7f0b0009 = 2131427337;
    public static final int extraId7f0b000a = 2131427338;
}
