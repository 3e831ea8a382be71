/*
 * A track named Alpha that parses keyframes into a value read through getValue; transform always
 * throws.
 */
package com.elnenor.videotemplatelibs.gles.filter.anim;

public class AlphaAnim extends AnimTrack {
    @Override
    protected String getName() {
        return "Alpha";
    }

    @Override
    public void transform(float[] matrix, int target) {
        throw new RuntimeException("unsupported");
    }
}
