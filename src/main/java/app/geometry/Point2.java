/*
 * Holds a mutable pair of integer coordinates in public fields.
 */
package app.geometry;

public class Point2 {
    public int x;
    public int y;
}
