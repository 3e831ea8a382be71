package com.elnenor.videotemplatelibs.v3.video.decoder;

import android.content.Context;

import com.elnenor.videotemplatelibs.v3.video.decode.GlRenderManager;

/**
 * Still-image source for the texture path. Its frames are ImageFrameDecoder's BitmapFrames:
 * TextureLoadTask uploads a BitmapFrame's bitmap to a texture on the GL side, so the render thread
 * is not needed here.
 */
public class TextureFrameDecoder extends ImageFrameDecoder {

    public TextureFrameDecoder(Context context, FrameDecoder.Config config, int frameRate, GlRenderManager renderThread) {
        super(context, config, frameRate);
    }
}
