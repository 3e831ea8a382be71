package app.model;

/** A share to QQ. */
public class BannerData extends AdBase {
}
