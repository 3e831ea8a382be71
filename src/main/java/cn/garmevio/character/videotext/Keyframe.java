package cn.garmevio.character.videotext;

/**
 * One frame of an effect's animation (frames are 40 ms apart): position in design units, scale,
 * rotation in degrees and alpha 0..255.
 */
public class Keyframe {
    public float x;
    public float y;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float rotation;
    public int alpha = 255;
}
