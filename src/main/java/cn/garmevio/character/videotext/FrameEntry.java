package cn.garmevio.character.videotext;

/** One cell of a frame sequence: where it sits in its image, its size and how long it shows (ms). */
public class FrameEntry {
    public int srcLeft;
    public int srcTop;
    public int width;
    public int height;
    public int duration;
}
