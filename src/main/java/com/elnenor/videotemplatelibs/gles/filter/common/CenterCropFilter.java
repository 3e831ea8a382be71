/*
 * Draws a single texture scaled so it covers the whole viewport, cropping any overflow evenly
 * about the centre. When setMatrix gets true, the viewport is getOutputTexture() by
 * getTextureId(); otherwise it is the view size. The quad is shaped to the output's height/width
 * proportion and then enlarged uniformly just enough to fill.
 */
package com.elnenor.videotemplatelibs.gles.filter.common;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.SingleTextureFilter;
import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

/**
 * 以中心裁剪方式铺满绘制纹理
 */
public class CenterCropFilter extends SingleTextureFilter {

    public CenterCropFilter(Context context) {
        super(context);
    }

    @Override
    protected boolean usesFramebuffer() {
        return false;
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected void setMatrix(boolean filter) {
        if (!isSizeValid(filter))
            return;
        GLES20.glViewport(0, 0, filter ? getOutputTexture() : getViewWidth(), filter ? getTextureId() : getViewHeight());
        MatrixStack matrixStack = getDrawBuffer();
        matrixStack.setLookAt(0, 0, 3, 0, 0, 0, 0, 1, 0);
        int viewWidth = filter ? getOutputTexture() : getViewWidth();
        int viewHeight = filter ? getTextureId() : getViewHeight();
        float ratio = (float) viewHeight / viewWidth;
        matrixStack.setFrustum(-1.0f, 1.0f, -ratio, ratio, 3.0f, 5.0f);
        float appliedRatio = (float) getOutputHeight() / getOutputWidth();
        // Here ratio is the viewport's height/width and appliedRatio the output's. A 1080×1920
        // viewport (1.78) with 1920×1080 output (0.5625) gives scale 3.16, so the quad's height
        // 0.5625·3.16 = 1.78 fills vertically and its width overflows. When the viewport is wider
        // than the output, the scale stays 1: the width already spans [−1, 1] and the height
        // overflows instead.
        float appliedScale = Math.max(1, ratio / appliedRatio);
        matrixStack.push();
        matrixStack.scale(appliedScale, appliedScale, 1);
        matrixStack.scale(1f, appliedRatio, 1f);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrixStack.getMVPMatrix(), 0);
        matrixStack.pop();
    }

    @Override
    protected void onPreLink() {
        vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.VERTICES);
        indexBuffer = BufferUtils.toShortBuffer(GeometryData.INDICES);
        coordinateBuffer = BufferUtils.toFloatBuffer(GeometryData.TEX_COORDS);
    }
}
