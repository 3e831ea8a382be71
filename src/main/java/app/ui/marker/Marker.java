/*
 * Declares no methods; implementing it only tags a type.
 */
package app.ui.marker;

public interface Marker {

}
