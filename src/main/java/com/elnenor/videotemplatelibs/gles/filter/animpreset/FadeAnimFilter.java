/*
 * Draws a frame faded toward opaque black under the control of an optional AnimGroup. Each
 * renderFrame copies the incoming MVP matrix into a private matrix and lets the group transform
 * it. It then reads the current alpha and blur from the group, runs a Gaussian blur pass first
 * when needed, and finally draws through the base program with the uAlpha uniform. setIntensity
 * advances the group. A blur filter is created lazily when a group with blur is attached, and it
 * is kept at this filter's output size.
 */
package com.elnenor.videotemplatelibs.gles.filter.animpreset;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.GPUEffectFilterType;
import com.elnenor.videotemplatelibs.gles.filter.anim.AnimGroup;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;
import com.elnenor.videotemplatelibs.gles.filter.gpu.effect.GaussianBlurFilter;

import java.nio.FloatBuffer;

/**
 *
 * 基本的黑屏淡入淡出转场。
 *
 * 与透明淡入淡出不同，黑屏淡入淡出直接在当前Filter中显示一个黑色遮罩，直接从黑色开始淡入淡出，而不是显示和当前界面融合一起的效果。
 *
 * gl_FragColor = mix(black, color, uAlpha);
 */
public class FadeAnimFilter extends BaseFilter
{
    /**
     * Filled in by onInitLocations and written in onDrawStart on every draw.
     */
    private int uAlphaLocation;

    /**
     * Kept between frames. With no group attached it stays at 1.0, so frames draw unfaded.
     */
    private float alpha = 1.0f;

    /**
     * 模糊半径系数
     */
    private final float blurScale = 2f;
    /**
     * The group's blur value times blurScale. A blur of 0.376 gives a radius of 0.752.
     */
    private float blurRadius;
    /**
     * 动画信息，控制动画进度，实现运动控制
     */
    private AnimGroup animGroup;
    private GPUEffectFilterType filterType = GPUEffectFilterType.NONE;
    /**
     * Picks transform mode 2 instead of 1 when the group transforms the matrix.
     */
    private boolean reversed;

    /**
     * True only while the attached group reports blur. It gates both creating the blur filter and
     * running the blur pass.
     */
    private boolean animating;
    private GaussianBlurFilter blurFilter;
    /**
     * A private copy for the group to transform, so the blur pass still receives the caller's
     * original mvpMatrix.
     */
    private float[] transformMatrix = new float[16];
    /**
     * Copies from.length elements, so the target must be at least that long; here it is always 16.
     */
    private void copyMatrix(float[] from, float[] to)
    {
        for (int i = 0; i < from.length; i++)
            to[i] = from[i];
    }

    public FadeAnimFilter(Context context)
    {
        super(context,
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
                        "}",
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform lowp float uAlpha;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "     vec4 black = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                        "     vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     gl_FragColor = mix(black, color, uAlpha);\n" +
                        "}");
        // The clear uses the overridden clearOutput below.
        setClearBeforeDraw(true);
    }

    @Override
    public void setIntensity(float intensity)
    {
        // The intensity is forwarded as the group's progress. Without a group, it does nothing.
        if (animGroup != null) animGroup.update(intensity);
    }

    public FadeAnimFilter setAnimGroup(AnimGroup animGroup)
    {
        this.animGroup = animGroup;
        if (animGroup != null && animGroup.hasBlur())
        {
            animating = true;
        } else
        {
            animating = false;
        }

        // The blur filter is sized only when the output size is already positive. Otherwise
        // setOutputSize sizes it later.
        if (animating && blurFilter == null)
        {
            blurFilter = new GaussianBlurFilter(context);
            blurFilter.initProgram();
            final int outputWidth = this.outputWidth;
            if (outputWidth > 0)
            {
                final int outputHeight = this.outputHeight;
                if (outputHeight > 0)
                {
                    blurFilter.setOutputSize(outputWidth, outputHeight);
                    blurFilter.initFramebuffer(this.outputWidth, this.outputHeight);
                }
            }
        }
        return this;
    }

    public FadeAnimFilter setFilterType(GPUEffectFilterType filterType)
    {
        this.filterType = filterType;
        return this;
    }

    @Override
    protected void clearOutput()
    {
        // Clears to fully transparent black, unlike the opaque black the shader mixes toward.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Resets and drops the group, then frees the blur filter, so a later attach builds a fresh
        // one.
        if (animGroup != null)
        {
            animGroup.reset();
            animGroup = null;
        }
        if (this.blurFilter != null)
        {
            blurFilter.destroy();
            blurFilter = null;
        }
    }

    @Override
    public void setOutputSize(int width, int height)
    {
        super.setOutputSize(width, height);
        if (blurFilter != null) {
            blurFilter.setOutputSize(width, height);
            blurFilter.initFramebuffer(width, height);
        }
    }

    @Override
    protected void onDrawStart()
    {
        super.onDrawStart();
        // Uploads the current alpha after the parent's draw setup, on every draw.
        GLES20.glUniform1f(uAlphaLocation, alpha);
    }

    @Override
    public int renderFrame(int textureId, FloatBuffer vertexBuf, FloatBuffer texBuf, float[] mvpMatrix, float[] texMatrix)
    {
        // Starts from the caller's matrix each frame, so transforms from earlier frames do not
        // pile up.
        copyMatrix(mvpMatrix, transformMatrix);
        if (animGroup != null)
        {
            if (reversed)
            {
                animGroup.transform(transformMatrix, 2);
            } else
            {
                animGroup.transform(transformMatrix, 1);
            }
            alpha = animGroup.getAlpha(alpha);
            // Recomputed only while a group is attached. Otherwise the last radius is kept.
            blurRadius = animGroup.getBlur(0f) * blurScale;
        }
        float originAlpha = alpha;
        // With alpha at or below 0, the blur pass is skipped and the frame is drawn as black.
        if (originAlpha > 0 && animating && blurFilter != null && blurRadius > 0)
        {
            alpha = 1.0f;
            blurFilter.setRadius(blurRadius);
            // The blurred texture replaces the input for the fade pass, using the caller's
            // untransformed matrix.
            textureId = blurFilter.renderFrame(textureId, vertexBuf, texBuf, mvpMatrix, texMatrix);
            alpha = originAlpha;
            // Restores this filter's viewport after the blur pass drew into its own output.
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
        }
        // The fade pass draws with the animated matrix.
        return super.renderFrame(textureId, vertexBuf, texBuf, transformMatrix, texMatrix);
    }

    @Override
    protected void onInitLocations()
    {
        super.onInitLocations();
        // The location comes from this filter's own program, after the parent's lookups.
        uAlphaLocation = GLES20.glGetUniformLocation(program, "uAlpha");
    }
}
