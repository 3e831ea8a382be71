/*
 * Draws video frames with OpenGL ES: each RenderData becomes one or two layers. Each layer goes
 * through texture upload, a color filter, per-frame effects, a foreground transform pass and a
 * blurred background pass, and the two passes are composited. During a transition, a cached
 * TransitionFilter blends the current and next layers into one texture, which outputFilter draws
 * to the screen. There are two parallel sets of filters and caches: the "secondary" set serves the
 * current layer and the "primary" set serves the next layer. onAttach creates the GL objects that
 * onSizeChanged and setSurface use, onDetach destroys them, and onRelease only drops the context,
 * color provider and listener.
 */
package com.elnenor.videotemplatelibs.player.playback;

import android.content.Context;
import android.opengl.GLES20;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import app.render.framebuffer.TextureRendererImpl;

import com.elnenor.videotemplatelibs.gles.filter.FilterFactory;
import com.elnenor.videotemplatelibs.gles.filter.GLFilter;
import com.elnenor.videotemplatelibs.gles.filter.GPUEffectFilterType;
import com.elnenor.videotemplatelibs.gles.filter.GPUTransitionFilterType;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.f.ClearFilter;
import com.elnenor.videotemplatelibs.gles.filter.g.RadialBlurFilter;
import com.elnenor.videotemplatelibs.gles.filter.color.BaseColorFilter;
import com.elnenor.videotemplatelibs.gles.filter.color.ColorFilterGroup2;
import com.elnenor.videotemplatelibs.gles.filter.color.ColorFilterManager;
import com.elnenor.videotemplatelibs.gles.filter.color.ColorFilterProvider;
import com.elnenor.videotemplatelibs.gles.filter.color.FilterConfig;
import com.elnenor.videotemplatelibs.gles.filter.common.CenterCropFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.OffscreenFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.TextureFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.TextureFilter2;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.CoverFrame;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameTransformer;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.PictureRatioUtil;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.DecayProgressFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.ScaleProgressFilter;
import com.elnenor.videotemplatelibs.gles.filter.distortion.SmoothTranslationFilter;
import com.elnenor.videotemplatelibs.player.AVPluginPlayer;
import com.elnenor.videotemplatelibs.player.port.PlayConfig;
import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameInfo;
import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameLocation;
import com.elnenor.videotemplatelibs.rhythm.provider.data.RenderData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 视频帧渲染器
 */

public class FrameRenderer implements AVPluginPlayer.SurfaceSink, AVPluginPlayer.FilterHost, OffscreenFilter.ScaleSource {
    /**
     * Guards swaps of colorProvider against its use while color filters are looked up.
     */
    private final Object lock = new Object();

    private volatile Context context;                                       //上下文
    private volatile ColorFilterProvider colorProvider;                     //滤镜配置

    /**
     * FrameBase of the current layer from the last RenderData, returned by getFrame.
     */
    private FrameBase currentFrame;                       //当前帧
    /**
     * One cover frame per slot (primary for the next layer, secondary for the current one); only
     * its degree is updated before each background pass.
     */
    private CoverFrame primaryCoverFrame;                                       //封面帧
    private CoverFrame secondaryCoverFrame;
    /**
     * primaryFrameParams drives the foreground pass of both layers and is returned by
     * getFilterGroup; secondaryFrameParams drives the cover background pass.
     */
    private FrameTransformer primaryFrameParams;
    private FrameTransformer secondaryFrameParams;
    private int viewWidth;
    private int viewHeight;
    private TextureFilter2 outputFilter;                                         //纹理输出
    private OffscreenFilter renderFilter;                                        //离屏渲染
    private SparseArray<FilterConfig> primaryColorFilters;                       //滤镜
    private SparseArray<FilterConfig> secondaryColorFilters;
    private SparseArray<BaseColorFilter> primaryEffectFilters;                   //滤镜效果
    private SparseArray<BaseColorFilter> secondaryEffectFilters;
    private HashMap<GPUTransitionFilterType, TransitionFilter> transitionFilters; //转场效果

    private RadialBlurFilter primaryBlurFilter;                                  //径向模糊
    private CenterCropFilter primaryDownscaleFilter;
    private CenterCropFilter primaryUpscaleFilter;
    private TextureFilter primaryTextureFilter;
    private RadialBlurFilter secondaryBlurFilter;
    private CenterCropFilter secondaryDownscaleFilter;
    private CenterCropFilter secondaryUpscaleFilter;
    private TextureFilter secondaryTextureFilter;

    /**
     * Kept so that onAttach applies a tint that was set before outputFilter existed.
     */
    private float[] colorTint;                                                   //清屏颜色
    private TextureInfo currentTextureInfo;                       //纹理信息
    private TextureInfo nextTextureInfo;                          //纹理信息
    private SimpleArrayMap<String, BaseFilter> primaryEffectCache;               //效果缓存
    private SimpleArrayMap<String, BaseFilter> secondaryEffectCache;

    private ClearFilter compositeFilter;                                         //混合滤镜

    private TextureRendererImpl blendFilter;
    /**
     * Last composed texture and its size; setSurface redraws it even when called without
     * RenderData, as long as GL still reports the id as a texture.
     */
    private volatile int outputTexture;                         //当前显示的纹理
    private volatile int outputWidth;
    private volatile int outputHeight;
    /**
     * Defaults to 5; getValue2 turns it into a ratio that renderFilter reads through
     * setRatioSource.
     */
    private volatile int scaleMode;                                              //缩放模式
    private FrameListener frameListener;                                         //监听

    public FrameRenderer(Context context) {
        this.scaleMode = 5;
        this.context = context;

        this.primaryCoverFrame = new CoverFrame();
        this.secondaryCoverFrame = new CoverFrame();
        this.primaryFrameParams = new FrameTransformer();
        this.secondaryFrameParams = new FrameTransformer();

        this.colorTint = new float[]{1f, 1f, 1f};

        this.primaryEffectCache = new SimpleArrayMap<>();
        this.secondaryEffectCache = new SimpleArrayMap<>();

        // Loads the built-in color filters, so the ColorFilterManager lookups in getColorFilter,
        // getColorEffect and renderLayer can find them.
        ColorFilterManager.loadColorFilters(context, null);
    }

    @Override
    public void onAttach() {
        // Registers this renderer as the ratio source, so a changed scale mode reaches the next
        // draw without re-creating the filter.
        this.renderFilter = new OffscreenFilter(context);
        this.renderFilter.onSurfaceCreated(null);
        this.renderFilter.setRatioSource(this);

        this.outputFilter = new TextureFilter2(context);
        this.outputFilter.setClearColor(colorTint[0], colorTint[1], colorTint[2]);
        this.outputFilter.onSurfaceCreated(null);

        this.compositeFilter = new ClearFilter(context);
        this.compositeFilter.onSurfaceCreated(null);

        // Both slot sets must exist before onSizeChanged, because its draw modes depend on
        // primaryTextureFilter being non-null.
        initSecondaryFilters();
        initPrimaryFilters();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;

        if (renderFilter != null) {
            renderFilter.setViewSize(width, height);
            // The mode chosen depends on whether onAttach has already created
            // primaryTextureFilter.
            renderFilter.setDrawMode(primaryTextureFilter != null ? 4 : 2);
            renderFilter.setSize(width, height);
        }

        if (compositeFilter != null) {
            compositeFilter.setViewSize(width, height);
            compositeFilter.setDrawMode(primaryTextureFilter == null ? 1 : 2);
        }

        if (outputFilter != null) {
            outputFilter.setViewSize(width, height);
        }

        // Only the texture, blur and scale filters of each slot get the view size here; cached
        // effect and transition filters keep their creation sizes, and color effects pick up the
        // view size in renderLayer.
        resizeFilters(width, height, false);
        resizeFilters(width, height, true);
    }

    @Override
    public void onDetach() {
        if (outputFilter != null) outputFilter.destroy();
        if (renderFilter != null) renderFilter.destroy();
        if (compositeFilter != null) compositeFilter.destroy();
        if (blendFilter != null) blendFilter.releaseBuffers();

        if (transitionFilters != null) {
            Set<Map.Entry<GPUTransitionFilterType, TransitionFilter>> entrySet = transitionFilters.entrySet();
            for (Map.Entry<GPUTransitionFilterType, TransitionFilter> entry : entrySet) {
                entry.getValue().destroy();
            }
            // Clearing the entry set empties transitionFilters itself, so later transitions build
            // fresh filters.
            entrySet.clear();
        }
        releaseFilters(false);
        releaseFilters(true);
    }

    @Override
    public float getValue2() {
        return PictureRatioUtil.getRatioValue(scaleMode);
    }

    @Override
    public FrameBase getFrame() {
        return currentFrame;
    }

    @Override
    public void setSurface(@Nullable PlayConfig playConfig) {
        // Any other config, including null, skips straight to redrawing the last output texture.
        if (playConfig instanceof RenderData) {
            RenderData renderData = (RenderData) playConfig;
            int textureId = 0;
            int outputWidth = 0;
            int outputHeight = 0;

            // 监听当前帧位置
            FrameListener listener = frameListener;
            if (listener != null) {
                // Runs before any drawing; while a transition is shown, the listener gets the
                // incoming frame's location, otherwise the current one.
                if (renderData.next != null) {
                    listener.onFrameChanged(renderData.next.location, renderData.pts);
                } else if (renderData.current != null) {
                    listener.onFrameChanged(renderData.current.location, renderData.pts);
                }
            }
            // 渲染当前正在展示的纹理
            if (renderData.current != null) {
                currentFrame = renderData.current.frameBase;
                // The current layer uses the secondary slot; if renderLayer returns early on a
                // zero size, currentTextureInfo still holds the values of the previous draw.
                renderLayer(renderData.current, renderData.filterId, false, renderData.pts);
                textureId = currentTextureInfo.textureId;
                outputWidth = currentTextureInfo.width;
                outputHeight = currentTextureInfo.height;

                // 存在转场纹理
                if (renderData.drawTransition()) {
                    // The next layer goes through the primary slot into nextTextureInfo, so the
                    // current layer's texture is kept for the blend.
                    renderLayer(renderData.next, renderData.filterId, true, renderData.pts);
                    int texture1 = currentTextureInfo.textureId;
                    int texture2 = nextTextureInfo.textureId;
                    TransitionFilter transitionFilter = getTransitionFilter(context, renderData.transitionId, viewWidth, viewHeight);
                    if (transitionFilter != null) {
                        transitionFilter.setProgress(renderData.transitionProgress);
                        transitionFilter.setOutputSize(outputWidth, outputHeight);

                        if (blendFilter == null) {
                            // Created on the first transition at the current layer's size and only
                            // resized after that; it is attached to the transition filter for this
                            // one draw and detached right after.
                            blendFilter = new TextureRendererImpl(context, outputWidth, outputHeight, 2, true, false, false, false);
                        } else {
                            blendFilter.resize(outputWidth, outputHeight);
                        }
                        transitionFilter.setRenderer(blendFilter);
                        // The blended texture replaces the current layer's texture as output,
                        // while the output size stays that of the current layer.
                        textureId = transitionFilter.drawToTexture(texture1, texture2);
                        transitionFilter.setRenderer(null);
                    }
                }

                this.outputTexture = textureId;
                this.outputWidth = outputWidth;
                this.outputHeight = outputHeight;
            }
        }

        // Requires onAttach to have run, since outputFilter is created there.
        if (GLES20.glIsTexture(outputTexture)) {
            outputFilter.setOutputSize(this.outputWidth, this.outputHeight);
            outputFilter.drawFrame(this.outputTexture);
        }
    }

    @Override
    public FrameTransformer getFilterGroup() {
        return primaryFrameParams;
    }

    /**
     * Only drops references; the GL objects are freed by onDetach.
     */
    @Override
    public void onRelease() {
        context = null;
        colorProvider = null;
        frameListener = null;
    }

    // =========================================================================================== //

    public void setColorProvider(ColorFilterProvider colorProvider) {
        synchronized (lock) {
            this.colorProvider = colorProvider;
        }
    }

    /**
     * Also stored, so a later onAttach applies the same clear color.
     */
    public void setColorTint(float r, float g, float b) {
        if (outputFilter != null) outputFilter.setClearColor(r, g, b);
        colorTint[0] = r;
        colorTint[1] = g;
        colorTint[2] = b;
    }

    public void setScaleMode(int scaleMode) {
        if (this.scaleMode != scaleMode) {
            this.scaleMode = scaleMode;
        }
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    // =========================================================================================== //

    private int applyBlurPass(int textureId, int textureW, int textureH, boolean isPrimary) {
        // A zero or negative size returns the input texture without blurring.
        if (textureH > 0 && textureW > 0) {
            int maxSize = Math.max(textureW, textureH);
            // A texture whose longer side exceeds 208 is shrunk to that size, blurred, then scaled
            // back. Example: 416x208 gives scaleFactor 0.5, so the blur runs at 208x104 and the
            // result is upscaled to 416x208; a 200x150 texture is blurred at full size.
            boolean needDownscale = maxSize > 208;

            CenterCropFilter downscaleFilter = isPrimary ? primaryDownscaleFilter : secondaryDownscaleFilter;
            int filterInputWidth = textureW;
            int filterInputHeight = textureH;
            if (needDownscale) {
                float scaleFactor = 208f / maxSize;
                filterInputWidth = (int) (textureW * scaleFactor);
                filterInputHeight = (int) (textureH * scaleFactor);
                downscaleFilter.setOutputSize(textureW, textureH);
                downscaleFilter.setSize(filterInputWidth, filterInputHeight);
                textureId = downscaleFilter.drawToTexture(textureId);
            }
            RadialBlurFilter blurFilter = isPrimary ? primaryBlurFilter : secondaryBlurFilter;
            blurFilter.setOutputSize(filterInputWidth, filterInputHeight);
            blurFilter.reinitialize();
            blurFilter.setRadius(20);
            textureId = blurFilter.drawToTexture(textureId);

            CenterCropFilter upscaleFilter = isPrimary ? primaryUpscaleFilter : secondaryUpscaleFilter;
            if (needDownscale) {
                upscaleFilter.setOutputSize(filterInputWidth, filterInputHeight);
                upscaleFilter.setSize(textureW, textureH);
                textureId = upscaleFilter.drawToTexture(textureId);
            }
        }

        return textureId;
    }

    private BaseColorFilter getColorEffect(int type, boolean primary) {
        // Each slot has its own lazily created cache, so a type used by both layers gets two
        // filter instances.
        if (primary && primaryEffectFilters == null) {
            primaryEffectFilters = new SparseArray<>();
        } else if (!primary && secondaryEffectFilters == null) {
            secondaryEffectFilters = new SparseArray<>();
        }
        SparseArray<BaseColorFilter> effectFilters = primary ? primaryEffectFilters : secondaryEffectFilters;
        int realColorType = type;
        BaseColorFilter colorEffect = effectFilters.get(realColorType);
        if (colorEffect == null) {
            // All built-in color types share one ColorFilterGroup2 stored under key 10000;
            // renderLayer sets the specific FilterConfig on it before each draw.
            if (ColorFilterManager.containsColorFilter(realColorType)) {
                realColorType = 10000;
                colorEffect = effectFilters.get(realColorType);
                if (colorEffect == null) {
                    colorEffect = new ColorFilterGroup2(context);
                    colorEffect.onSurfaceCreated(null);
                    effectFilters.put(realColorType, colorEffect);
                }
            } else {
                // Other types come from the provider, checked again under lock because
                // setColorProvider can change it. Without a provider, null is returned and nothing
                // is cached, so the lookup repeats on later frames.
                if (colorProvider != null) {
                    synchronized (lock) {
                        if (colorProvider != null) {
                            colorEffect = colorProvider.getFilterEffect(realColorType);
                            colorEffect.onSurfaceCreated(null);
                            effectFilters.put(realColorType, colorEffect);
                        }
                    }
                }
            }
        }

        return colorEffect;
    }

    private FilterConfig getColorFilter(int type, boolean primary) {
        if (primary && primaryColorFilters == null) {
            primaryColorFilters = new SparseArray<>();
        } else if (!primary && secondaryColorFilters == null) {
            secondaryColorFilters = new SparseArray<>();
        }
        SparseArray<FilterConfig> colorFilters = primary ? primaryColorFilters : secondaryColorFilters;
        FilterConfig colorFilter = colorFilters.get(type);
        if (colorFilter == null) {
            colorFilter = ColorFilterManager.getColorFilterById(type);

            if (colorFilter == null && colorProvider != null) {
                synchronized (lock) {
                    if (colorProvider != null) {
                        colorFilter = colorProvider.getColorFilter(type);
                    }
                }
            }

            // A null result is stored as well, but SparseArray.get returns null for it, so the
            // lookup runs again on the next call.
            colorFilters.put(type, colorFilter);
        }

        return colorFilter;
    }

    private BaseFilter getEffectFilter(int id, int type, int width, int height, boolean primary) {
        if (type <= 0) {
            return null;
        }

        // Example: id 7 and type 3 give keys "7:3" and "3". A filter whose isValid is true is
        // shared by all frames under "3"; any other filter is kept per frame id under "7:3".
        String idKey = id + ":" + type;
        String typeKey = type + "";

        SimpleArrayMap<String, BaseFilter> effectCache = primary ? primaryEffectCache : secondaryEffectCache;

        // The type key is tried first, so a shared filter takes precedence over a per-id one.
        BaseFilter filterEffect = effectCache.get(typeKey);
        if (filterEffect == null) filterEffect = effectCache.get(idKey);
        if (filterEffect == null) {
            filterEffect = FilterFactory.createEffectFilter(context, GPUEffectFilterType.getType(type));
            if (filterEffect != null) {
                // Each of these three progress filters gets a duration of 4 before first use.
                if (filterEffect instanceof ScaleProgressFilter) {
                    ((ScaleProgressFilter) filterEffect).setDuration(4);
                } else if (filterEffect instanceof DecayProgressFilter) {
                    ((DecayProgressFilter) filterEffect).setDuration(4);
                } else if (filterEffect instanceof SmoothTranslationFilter) {
                    ((SmoothTranslationFilter) filterEffect).setDuration(4);
                }

                String filterKey = filterEffect.isValid() ? typeKey : idKey;
                filterEffect.initProgram();
                // The output size and the single framebuffer are fixed when the filter is created;
                // a cached filter keeps the size of the first texture it was built for.
                filterEffect.setOutputSize(width, height);
                filterEffect.initFramebuffers(1, width, height);
                effectCache.put(filterKey, filterEffect);
            }
        }

        return filterEffect;
    }

    private int renderFrame(int textureId, int textureW, int textureH, boolean notCopy, FrameTransformer frameParams, FrameBase frameBase) {
        // renderFilter is one shared instance, so every call sets all of its inputs before
        // drawing.
        renderFilter.setCacheEnabled(notCopy);
        renderFilter.setOutputSize(textureW, textureH);
        renderFilter.setFrameSource(frameParams);
        renderFilter.setFrame(frameBase);
        textureId = renderFilter.drawToTexture(textureId);

        return textureId;
    }

    private void renderLayer(FrameInfo frameInfo, int filterType, boolean isNextFrame, long time) {
        // The slot's TextureInfo is created even when frameInfo has no data, so setSurface can
        // always read it.
        if (!isNextFrame && currentTextureInfo == null) {
            currentTextureInfo = new TextureInfo();
        } else if (isNextFrame && nextTextureInfo == null) {
            nextTextureInfo = new TextureInfo();
        }

        if (frameInfo != null && frameInfo.data != null) {
            TextureInfo layerTextureInfo = isNextFrame ? nextTextureInfo : currentTextureInfo;

            // The next layer uses the primary texture filter and the current layer the secondary
            // one.
            TextureFilter filter = isNextFrame ? primaryTextureFilter : secondaryTextureFilter;
            filter.setRotation(-frameInfo.rotate);
            filter.setFrameData(frameInfo.data);
            int textureId = filter.loadTexture();
            int textureWidth = filter.getOutputWidth();
            int textureHeight = filter.getOutputHeight();

            // 纹理无效时不继续渲染
            if (textureWidth == 0 || textureHeight == 0) return;

            //色彩处理
            // 内置滤镜以外的滤镜由配置转换下标
            ColorFilterProvider provider = colorProvider;
            // Ids outside the built-in set are first mapped to an index through the provider; a
            // negative result skips color processing.
            if (!ColorFilterManager.containsColorFilter(filterType) && provider != null) {
                filterType = provider.getFilterIndex(filterType);
            }
            // Color is applied only to frames at the NORMAL location.
            if (filterType >= 0 && frameInfo.location == FrameLocation.NORMAL) {

                //获取效果
                FilterConfig colorFilter = getColorFilter(filterType, isNextFrame);
                //获取当前滤镜
                BaseColorFilter colorEffect = getColorEffect(filterType, isNextFrame);
                if (colorEffect != null) {
                    // The view size is pushed only when it changed. The output size and
                    // FilterConfig are set on every draw, because one ColorFilterGroup2 instance
                    // serves every built-in type.
                    if (colorEffect.getViewWidth() != viewWidth || colorEffect.getViewHeight() != viewHeight) {
                        colorEffect.setViewSize(viewWidth, viewHeight);
                    }
                    colorEffect.setColorFilter(colorFilter);
                    colorEffect.setOutputSize(textureWidth, textureHeight);
                    colorEffect.reinitialize();
                    textureId = colorEffect.drawToTexture(textureId);
                }
            }
            //特效
            if (frameInfo.drawFilter && frameInfo.filters != null) {
                for (int type : frameInfo.filters) {
                    BaseFilter effectFilter = getEffectFilter(frameInfo.id, type, textureWidth, textureHeight, isNextFrame);
                    if (effectFilter != null) {
                        // Each effect gets the presentation time as its intensity, and effects are
                        // chained in list order.
                        effectFilter.setIntensity(time);
                        textureId = effectFilter.drawTexture(textureId);
                        layerTextureInfo.textureId = textureId;
                    }
                }
            }
            //对scale有影响的属性
            FrameBase frame = frameInfo.frameBase;
            // Foreground pass, using the frame's own FrameBase; the output size read next from
            // renderFilter sizes the blur and the composite.
            int tempTextureId = renderFrame(textureId, textureWidth, textureHeight, true, primaryFrameParams, frame);

            int contextWidth = renderFilter.getOutputWidth();
            int contextHeight = renderFilter.getOutputHeight();

            CoverFrame coverFrame = isNextFrame ? primaryCoverFrame : secondaryCoverFrame;
            coverFrame.setDegree(frame.getDegree());
            // Background pass from the same source texture, using the cover frame set to the
            // foreground's degree; the result is then blurred.
            textureId = renderFrame(textureId, textureWidth, textureHeight, true, secondaryFrameParams, coverFrame);
            textureId = applyBlurPass(textureId, contextWidth, contextHeight, isNextFrame);

            compositeFilter.setOutputSize(contextWidth, contextHeight);
            compositeFilter.reinitialize();
            // The blurred background is combined with the foreground texture, and the composite's
            // output size becomes the layer size.
            textureId = compositeFilter.drawToTexture(textureId, tempTextureId);
            textureWidth = compositeFilter.getOutputWidth();
            textureHeight = compositeFilter.getOutputHeight();

            layerTextureInfo.textureId = textureId;
            layerTextureInfo.width = textureWidth;
            layerTextureInfo.height = textureHeight;
        }
    }

    /**
     * Transition filters are cached per transition type; the view size is set only when a filter
     * is created, so a later resize does not reach cached ones.
     */
    private TransitionFilter getTransitionFilter(Context context, int type, int viewWidth, int viewHeight) {
        if (transitionFilters == null) {
            transitionFilters = new HashMap<>();
        }
        GPUTransitionFilterType transitionType = GPUTransitionFilterType.getType(type);
        TransitionFilter transitionFilter = null;
        if (transitionFilters != null) {
            transitionFilter = transitionFilters.get(transitionType);
            if (transitionFilter == null) {
                transitionFilter = FilterFactory.createTransitionFilter(context, transitionType);
                transitionFilter.onSurfaceCreated(null);
                transitionFilter.setViewSize(viewWidth, viewHeight);
                transitionFilters.put(transitionType, transitionFilter);
            }
        }

        return transitionFilter;
    }

    // =========================================================================================== //

    private void initPrimaryFilters() {
        primaryTextureFilter = new TextureFilter(context);
        primaryTextureFilter.onSurfaceCreated(null);

        primaryBlurFilter = new RadialBlurFilter(context);
        primaryBlurFilter.onSurfaceCreated(null);

        primaryDownscaleFilter = new CenterCropFilter(context);
        primaryDownscaleFilter.onSurfaceCreated(null);

        primaryUpscaleFilter = new CenterCropFilter(context);
        primaryUpscaleFilter.onSurfaceCreated(null);
    }

    private void initSecondaryFilters() {
        secondaryTextureFilter = new TextureFilter(context);
        secondaryTextureFilter.onSurfaceCreated(null);

        secondaryBlurFilter = new RadialBlurFilter(context);
        secondaryBlurFilter.onSurfaceCreated(null);

        secondaryDownscaleFilter = new CenterCropFilter(context);
        secondaryDownscaleFilter.onSurfaceCreated(null);

        secondaryUpscaleFilter = new CenterCropFilter(context);
        secondaryUpscaleFilter.onSurfaceCreated(null);
    }

    /**
     * Called once per slot; every branch touches only the filters of the requested slot.
     */
    private void resizeFilters(int viewWidth, int viewHeight, boolean primary) {
        if (primary && primaryTextureFilter != null) {
            primaryTextureFilter.setViewSize(viewWidth, viewHeight);
        } else if (!primary && secondaryTextureFilter != null) {
            secondaryTextureFilter.setViewSize(viewWidth, viewHeight);
        }

        if (primary && primaryBlurFilter != null) {
            primaryBlurFilter.setViewSize(viewWidth, viewHeight);
        } else if (!primary && secondaryBlurFilter != null) {
            secondaryBlurFilter.setViewSize(viewWidth, viewHeight);
        }

        if (primary && primaryDownscaleFilter != null) {
            primaryDownscaleFilter.setViewSize(viewWidth, viewHeight);
        } else if (!primary && secondaryDownscaleFilter != null) {
            secondaryDownscaleFilter.setViewSize(viewWidth, viewHeight);
        }

        if (primary && primaryUpscaleFilter != null) {
            primaryUpscaleFilter.setViewSize(viewWidth, viewHeight);
        } else if (!primary && secondaryUpscaleFilter != null) {
            secondaryUpscaleFilter.setViewSize(viewWidth, viewHeight);
        }
    }

    /**
     * Destroys the slot's fixed filters and every cached color effect and effect filter, then
     * empties both caches; the filter fields keep their references.
     */
    private void releaseFilters(boolean primary) {
        // 释放通道滤镜
        TextureFilter textureFilter = primary ? primaryTextureFilter : secondaryTextureFilter;
        if (textureFilter != null) {
            textureFilter.destroy();
        }

        // 释放Blur滤镜
        GLFilter blurFilter = primary ? primaryBlurFilter : secondaryBlurFilter;
        if (blurFilter != null) {
            blurFilter.destroy();
        }

        // 释放downscale滤镜
        GLFilter scaleFilter = primary ? primaryDownscaleFilter : secondaryDownscaleFilter;
        if (scaleFilter != null) {
            scaleFilter.destroy();
        }

        // 释放upscale滤镜
        GLFilter upscaleFilter = primary ? primaryUpscaleFilter : secondaryUpscaleFilter;
        if (upscaleFilter != null) {
            upscaleFilter.destroy();
        }

        SparseArray<BaseColorFilter> effectFilters = primary ? primaryEffectFilters : secondaryEffectFilters;
        if (effectFilters != null) {
            int size = effectFilters.size();
            for (int i = 0; i < size; i++) {
                GLFilter effectFilter = effectFilters.valueAt(i);
                if (effectFilter != null) {
                    effectFilter.destroy();
                }
            }
            effectFilters.clear();
        }

        SimpleArrayMap<String, BaseFilter> effectCache = primary ? primaryEffectCache : secondaryEffectCache;
        if (effectCache != null) {
            int size = effectCache.size();
            for (int i = 0; i < size; i++) {
                BaseFilter baseFilter = effectCache.get(effectCache.keyAt(i));
                if (baseFilter != null) {
                    baseFilter.destroy();
                }
            }
            effectCache.clear();
        }
    }

    // =========================================================================================== //

    private static class TextureInfo {
        /**
         * Texture id and size that renderLayer left for one slot; setSurface reads them after each
         * layer is drawn.
         */
        private int textureId;
        private int width;
        private int height;
    }

    /**
     * Called from setSurface before drawing, with the location of the shown or incoming frame and
     * the RenderData pts.
     */
    public interface FrameListener {
        void onFrameChanged(FrameLocation location, long currentPts);
    }
}
