package app.model;

/** A share to Qzone. */
public class PosterData extends AdBase {
}
