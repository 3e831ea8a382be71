package com.elnenor.videotemplatelibs.rhythm.provider.data;

/** The audio built for a rhythm video: the clips' own sound (path) and the background music. */
public class AudioResult {
    /** Sound of the clips, entrance and tail, concatenated. */
    public String path;
    /** Background music, looped to the video length. */
    public String musicPath;
    /** Length of the concatenated track (ms). */
    public int duration;
}
