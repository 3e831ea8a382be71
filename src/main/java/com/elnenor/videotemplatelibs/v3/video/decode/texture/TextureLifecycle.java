/*
 * Pairs texture creation with texture release for implementers.
 */
package com.elnenor.videotemplatelibs.v3.video.decode.texture;

public interface TextureLifecycle {

        void createTextures();

        void releaseTextures();
}
