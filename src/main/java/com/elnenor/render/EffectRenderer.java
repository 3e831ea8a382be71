package com.elnenor.render;

import com.elnenor.render.egl.EglContext;

/**
 * 叠加在相机画面上的特效绘制
 */
public interface EffectRenderer {
    /** Draws the effect over the frame texture; true when it drew. */
    boolean applyEffect(RenderManager manager, float[] mvpMatrix, int textureId, float[] textureMatrix);

    boolean isEnabled();

    void clearAll();

    void onSizeChanged(int width, int height);

    void onContextReady(EglContext sharedContext);
}
