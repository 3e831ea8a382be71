package app.geometry;

/**
 * Mutable integer coordinate pair with public fields and no bounds checks.
 */
public class Point2 {
    public int x;
    public int y;
    /** Used as a size (of a picture or video) the pair holds width and height. */
    public int width;
    public int height;
}
