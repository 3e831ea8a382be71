/*
 * Empty marker type for the parameters that decoders are matched against.
 */
package app.media.audio;

public interface DecodeParams {
}
