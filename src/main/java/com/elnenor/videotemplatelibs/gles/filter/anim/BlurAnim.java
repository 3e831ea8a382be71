/*
 * A track that works like AlphaAnim but is stored and looked up under the name Blur.
 */
package com.elnenor.videotemplatelibs.gles.filter.anim;

public class BlurAnim extends AlphaAnim {
    @Override
    protected String getName() {
        return "Blur";
    }
}
