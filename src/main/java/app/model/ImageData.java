package app.model;

/** A share to Sina Weibo. */
public class ImageData extends AdBase {
}
