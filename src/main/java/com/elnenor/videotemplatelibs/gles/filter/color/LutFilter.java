/*
 * Applies a chain of image blend passes to an input texture. setFilterData uploads one texture per
 * layer except the last and builds texture coordinates cropped to the output aspect ratio. setSize
 * creates the framebuffer the passes render into. drawToTexture runs one composite filter per
 * texture, feeds each pass's output into the next, and returns the final framebuffer texture. Both
 * setup calls need to run before drawing changes anything.
 */
package com.elnenor.videotemplatelibs.gles.filter.color;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.gl.filter.base.MatrixTools;
import com.elnenor.gl.filter.composite.CompositeData;
import com.elnenor.gl.filter.composite.CompositeFilter;
import com.elnenor.gl.filter.composite.CompositeFilterGroup;
import com.elnenor.videotemplatelibs.gles.filter.SingleTextureFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;

public class LutFilter extends SingleTextureFilter {

    private FilterConfig.FilterLayer[] layers;
    private Drawable2d drawable;
    private CompositeFilterGroup filterGroup;
    /**
     * Created or replaced only by setSize; each pass first advances it with bindNext and then
     * draws into it.
     */
    private GLFramebuffer framebuffer;
    private MatrixTools matrixTools;
    private float[] modelMatrix = new float[16];
    private float[] projectionMatrix;
    /**
     * One GL texture per layer except the last; an entry stays 0 when its image fails to load.
     */
    private int[] textureIds;
    /**
     * Shared by every pass and null until an image with a positive size loads, which keeps
     * drawToTexture a no-op.
     */
    private FloatBuffer vertexBuffer2;
    private CompositeData compositeData;

    public LutFilter(Context context) {
        super(context, null, null);
        Matrix.setIdentityM(modelMatrix, 0);
        projectionMatrix = new float[16];
        Matrix.setIdentityM(projectionMatrix, 0);
        drawable = new Drawable2d();
        filterGroup = new CompositeFilterGroup(context);
    }

    /**
     * These hooks stay empty because GL resources come from setFilterData and setSize, not from
     * program linking.
     */
    @Override
    protected void onPreLink() {

    }

    @Override
    protected void onPostLink() {

    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {

    }

    @Override
    public int drawToTexture(int textureId) {
        if (filterGroup != null && textureIds != null && vertexBuffer2 != null) {
            // Starts as the caller's texture and is replaced by each pass's output, so the passes
            // stack in order.
            int inputTextureId = textureId;
            int count = 0;
            for (int i = 0; i < textureIds.length; i++) {
                if (compositeData == null) {
                    compositeData = new CompositeData();
                }
                // Texture i is blended with the parameters of layer i + 1
                compositeData.setData(textureIds[i], layers[i + 1].getParams()[0],
                        0.01f * layers[i + 1].getParams()[1],
                        vertexBuffer2, -1, null);
                // setData above scales the second layer parameter by 0.01, so 80 becomes 0.8. A
                // null filter skips this texture without changing the input or the count.
                CompositeFilter filter = filterGroup.setCompositeFilterData(compositeData);
                if (filter != null) {
                    framebuffer.bindNext(true);
                    filter.setFramebuffer(framebuffer);
                    filter.onDraw(projectionMatrix, drawable.getVertexArray(), 0, drawable.getVertexCount(),
                            drawable.getCoordsPerVertex(), drawable.getVertexStride(),
                            modelMatrix, drawable.getTexCoordArray(), inputTextureId, drawable.getTexCoordStride());
                    inputTextureId = framebuffer.getCurrentTextureId();
                    count += 1;
                }
            }
            // With no successful pass, the caller's texture is returned unchanged.
            if (count > 0) {
                framebuffer.unbind();
                textureId = framebuffer.getCurrentTextureId();
            }
        }
        return textureId;
    }

    public void setFilterData(FilterConfig.FilterLayer[] layers) {
        if (layers == null) {
            return;
        }
        this.layers = layers;
        if (textureIds != null) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        }
        textureIds = new int[layers.length - 1];
        int imgWidth = 0;
        int imgHeight = 0;
        for (int i = 1; i < layers.length; i += 1) {
            // Texture i loads the image of layer i, cast to String, while its blend parameters
            // come from layer i + 1.
            int[] data = GlUtil.getBitmapTextureIdAndSize(getContext(), (String) layers[i - 1].getImg(), 1);
            if (data != null) {
                textureIds[i - 1] = data[0];
                // Only the size of the last image that loads survives the loop and drives the
                // crop.
                imgWidth = data[1];
                imgHeight = data[2];
            }
        }
        if (imgWidth > 0 && imgHeight > 0) {
            float[] vertexData = new float[]{-1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f};
            float scaleX, scaleY;
            // Worked case: a 1080x1920 output gives dh 1.778 and a 512x512 image gives ih 1, so dh
            // > ih, scaleY is 0.5 and scaleX is 512 / 1.778 / 512 / 2 ≈ 0.281.
            float dh = 1f * getOutputHeight() / getOutputWidth();
            float ih = 1f * imgHeight / imgWidth;
            // Crop the texture coordinates to the output aspect ratio
            if (dh > ih) {
                scaleY = 0.5f;
                scaleX = imgHeight / dh / imgWidth / 2;
            } else {
                scaleX = 0.5f;
                scaleY = imgWidth * dh / imgHeight / 2;
            }
            // Maps each corner from -1..1 to a range centered on 0.5, so in the case above x spans
            // 0.219 to 0.781 while y spans 0 to 1.
            for (int i = 0; i < vertexData.length / 2; i++) {
                vertexData[i * 2] = vertexData[i * 2] * scaleX + 0.5f;
                vertexData[i * 2 + 1] = vertexData[i * 2 + 1] * scaleY + 0.5f;
            }
            if (vertexBuffer2 == null || vertexBuffer2.capacity() != 32) {
                ByteBuffer buffer = ByteBuffer.allocateDirect(32);
                buffer.order(ByteOrder.nativeOrder());
                vertexBuffer2 = buffer.asFloatBuffer();
            }
            vertexBuffer2.put(vertexData);
            vertexBuffer2.position(0);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (filterGroup != null) {
            filterGroup.release(true);
        }
        if (framebuffer != null) {
            framebuffer.destroy();
        }
        if (textureIds != null) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            // Cleared so a later setFilterData does not delete the same names again, and so
            // drawToTexture skips.
            textureIds = null;
        }
    }

    @Override
    public void setSize(int width, int height) {
        // A size change discards the framebuffer; a non-positive size leaves none.
        if (framebuffer != null && (framebuffer.getWidth() != width || framebuffer.getHeight() != height)) {
            framebuffer.destroy();
            framebuffer = null;
        }
        if (framebuffer == null && width > 0 && height > 0) {
            framebuffer = new GLFramebuffer(3, width, height);
        }
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        if (matrixTools != null) {
            matrixTools.setCamera(0, 0, 3, 0, 0, 0, 0, 1, 0);
            float near = 3;
            float far = 7;
            float ratio = height * 1.0f / width;
            matrixTools.frustum(-1, 1, -ratio, ratio, near, far);
        }
        if (filterGroup != null) {
            filterGroup.setViewSize(width, height);
        }
    }
}
