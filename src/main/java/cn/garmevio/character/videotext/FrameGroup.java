package cn.garmevio.character.videotext;

import android.graphics.Bitmap;

/** A frame sequence: one image (path, relative to the effect folder) and the cells it plays. */
public class FrameGroup {
    public String path;
    public FrameEntry[] entries;
    public Bitmap bitmap;

    /** Null when index is outside the entries. */
    public FrameEntry getEntry(int index) {
        if (entries != null && index >= 0 && index < entries.length) {
            return entries[index];
        }
        return null;
    }

    /** Drops the decoded image; it is decoded again when next needed. */
    public void release() {
        bitmap = null;
    }
}
