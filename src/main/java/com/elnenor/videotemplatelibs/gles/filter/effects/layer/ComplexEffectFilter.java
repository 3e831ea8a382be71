/*
 * Runs up to three child filters (a color filter group, an EffectLayerFilter and a FadeAnimFilter)
 * over one input texture, in the order listed by the loaded ComplexEffectRes, then draws the
 * result through the base filter. setEffectRes hands each child its own part of the resource, and
 * setExtraValue and setIntensity push a progress value down to the children. The lifecycle calls
 * (initProgram, initFramebuffer, setOutputSize, onDestroy) are forwarded to the children that take
 * them. Until a non-null resource is set, renderFrame returns its input texture untouched.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.layer;

import android.content.Context;

import com.elnenor.gles.filter.data.effect.ComplexEffectRes;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;
import com.elnenor.videotemplatelibs.gles.filter.animpreset.FadeAnimFilter;
import com.elnenor.videotemplatelibs.gles.filter.color.ColorFilterGroup2;

import java.nio.FloatBuffer;

/**
 * Description:复杂效果的过滤器。
 */
public class ComplexEffectFilter extends BaseFilter {
    private FadeAnimFilter shapeFilter;
    private EffectLayerFilter bilateralFilter;
    /*
        占位，尚未创建
     */
    private PlaceholderLayerFilterA maskFilter;
    /*
        占位，尚未创建
     */
    private PlaceholderLayerFilterB denoiseFilter;
    private ColorFilterGroup2 colorFilter;
    /**
     * Null until setEffectRes receives a non-null resource; while it is null, renderFrame passes
     * the input texture through unchanged.
     */
    private ComplexEffectRes effectRes;
    private boolean effectLoaded;


    public ComplexEffectFilter(Context context) {
        super(context);
        colorFilter = new ColorFilterGroup2(context);

        bilateralFilter = new EffectLayerFilter(context);
        shapeFilter = new FadeAnimFilter(context);

        if (effectLoaded) {
            ComplexEffectRes res = ComplexEffectRes.load(context, "effect/mhbm/data.json");
            setEffectRes(res);
        }
    }

    @Override
    public void setExtraValue(float value) {
        // The value becomes the progress of the resource's color filter description, not of the
        // colorFilter group itself, and also goes to the other two children. Each target is
        // null-checked, so the call does nothing to a missing target, whether before a resource is
        // set or after onDestroy.
        super.setExtraValue(value);
        if (effectRes != null && effectRes.getColorFilter() != null)
            effectRes.getColorFilter().setProgress(value);

        if (bilateralFilter != null)
            bilateralFilter.setExtraValue(value);

        if (shapeFilter != null) {
            shapeFilter.setExtraValue(value);
        }
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        if (effectLoaded) {
            // Turns the intensity into a fractional progress by its remainder modulo 1000: 1250
            // gives 250 / 1000 = 0.25, while a negative value such as -250 keeps its sign and
            // gives -0.25.
            setExtraValue((intensity % 1000) / 1000f);
        }
        if (bilateralFilter != null)
            bilateralFilter.setIntensity(intensity);
    }

    public void setEffectRes(ComplexEffectRes res) {
        // A null resource is ignored, and the previous one stays in effect.
        if (res == null)
            return;
        effectRes = res;
        // Each child receives only its own part of the resource, and a child that onDestroy has
        // nulled is skipped.
        if (colorFilter != null) {
            colorFilter.applyColorFilter(res.getColorFilter(), true);
        }

        if (bilateralFilter != null)
            bilateralFilter.setEffects(res.getFrames());

        if (shapeFilter != null)
            shapeFilter.setAnimGroup(res.getAnimGroup());

        /*
            占位处理
         */
        if (maskFilter != null) {
            res.getSplit();
            throw null;
        }
        if (denoiseFilter != null) {
            res.getTileMode();
            throw null;
        }
    }

    @Override
    public void initFramebuffer(int width, int height) {
        super.initFramebuffer(width, height);
        if (shapeFilter != null)
            shapeFilter.initFramebuffer(width, height);

        /*
            占位处理
         */
        if (maskFilter != null) {
            throw null;
        }
        if (denoiseFilter != null) {
            throw null;
        }
    }

    @Override
    public void initProgram() {
        super.initProgram();
        if (shapeFilter != null)
            shapeFilter.initProgram();

        if (bilateralFilter != null)
            bilateralFilter.initProgram();

        if (colorFilter != null)
            colorFilter.onSurfaceCreated(null);

        /*
            占位处理
         */
        if (maskFilter != null) {
            throw null;
        }
        if (denoiseFilter != null) {
            throw null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each child is destroyed and set to null, so later setter and renderFrame calls skip it
        // through their null checks.
        if (colorFilter != null) {
            colorFilter.destroy();
            colorFilter = null;
        }
        if (bilateralFilter != null) {
            bilateralFilter.destroy();
            bilateralFilter = null;
        }
        if (shapeFilter != null) {
            shapeFilter.destroy();
            shapeFilter = null;
        }

        /*
            占位处理
         */
        if (maskFilter != null) {
            throw null;
        }
        if (denoiseFilter != null) {
            throw null;
        }
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        if (colorFilter != null) {
            colorFilter.setViewSize(width, height);
        }

        if (bilateralFilter != null)
            bilateralFilter.setOutputSize(width, height);
        if (shapeFilter != null)
            shapeFilter.setOutputSize(width, height);

        /*
            占位处理
         */
        if (maskFilter != null) {
            throw null;
        }
        if (denoiseFilter != null) {
            throw null;
        }
    }

    @Override
    public int renderFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float[] mvpMatrix, float[] texMatrix) {
        if (effectRes == null)
            return textureId;

        int dstTexId = textureId;

        // Each code in the resource's sequence selects one stage, and each stage's output texture
        // becomes the next stage's input, so the array order is the order in which the stages run.
        // Codes 3 and 8888883 select shapeFilter, 2 and 8888882 select bilateralFilter, and 1 and
        // 8888881 select colorFilter. Other codes are skipped, a repeated code runs its stage
        // again, and a stage whose part of the resource is null is skipped.
        int[] sequences = effectRes.getSequence();
        for (int sequence : sequences) {
            if (sequence == 3 || sequence == 8888883) {
                if (shapeFilter != null && effectRes.getAnimGroup() != null) {
                    dstTexId = shapeFilter.renderFrame(dstTexId, vertexBuffer, textureBuffer, mvpMatrix, texMatrix);
                }
            } else if (sequence == 2 || sequence == 8888882) {
                if (bilateralFilter != null && effectRes.getFrames() != null) {
                    dstTexId = bilateralFilter.renderFrame(dstTexId, vertexBuffer, textureBuffer, mvpMatrix, texMatrix);
                }
            } else if (sequence == 1 || sequence == 8888881) {
                if (colorFilter != null && effectRes.getColorFilter() != null) {
                    // The color group draws from the texture id alone, without the vertex and
                    // texture buffers or the matrices that the other two stages take.
                    dstTexId = colorFilter.drawToTexture(dstTexId);
                }
            }
        }

        // 占位处理
        if (maskFilter != null && effectRes.getSplit() != null) {
            throw null;
        }
        // 占位处理
        if (denoiseFilter != null && effectRes.getTileMode() != null) {
            throw null;
        }

        // Whatever the base renderFrame returns for the chained texture is this filter's result.
        return super.renderFrame(dstTexId, vertexBuffer, textureBuffer, mvpMatrix, texMatrix);
    }
}
