/*
 * Applies a color filter in up to three passes. First a LUT pass uses the first layer, then a
 * second LutFilter pass runs only when the config has more than one layer. Last, a
 * ClearAlphaFilter receives both the untouched input and the filtered result, with an opacity
 * taken from the config's alpha. setColorFilter or applyColorFilter installs a config by loading
 * its layers into the children, and drawToTexture then chains them. Size, view size, surface
 * creation and destroy are forwarded to all three children.
 */
package com.elnenor.videotemplatelibs.gles.filter.color;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.f.ClearAlphaFilter;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * 色彩滤镜组，增加滤镜透明度控制
 * LutColorFilter
 * LutFilter
 * ClearAlphaFilter
 */

public class ColorFilterGroup2 extends BaseColorFilter {
    /**
     * lut滤镜
     */
    private LutColorFilter lutFilter;
    /**
     * 多层滤镜数据时使用的滤镜
     */
    private LutFilter faceFilter;

    /**
     * 按透明度混合原图与滤镜结果
     */
    private ClearAlphaFilter blendFilter;

    /**
     * 色彩滤镜数据
     */
    private volatile FilterConfig colorFilterData;

    public ColorFilterGroup2(Context context) {
        super(context);
        lutFilter = new LutColorFilter(context);
        faceFilter = new LutFilter(context);
        blendFilter = new ClearAlphaFilter(context);
    }

    @Override
    public void setOutputSize(int w, int h) {
        super.setOutputSize(w, h);
        if (lutFilter != null) {
            lutFilter.setOutputSize(w, h);
        }
        if (faceFilter != null) {
            faceFilter.setOutputSize(w, h);
        }
        if (blendFilter != null) {
            blendFilter.setOutputSize(w, h);
        }
    }

    @Override
    public int drawToTexture(int textureId) {
        if (colorFilterData != null) {
            // With more than one layer, the LUT output feeds the second filter and the LUT draw is
            // flipped vertically; with a single layer it is drawn unflipped.
            boolean splitBlend = colorFilterData.getFilterData().length > 1;
            int faceTextureId = textureId;
            if (lutFilter != null) {
                lutFilter.setFlipped(splitBlend);
                faceTextureId = lutFilter.drawToTexture(textureId);
            }

            if (faceFilter != null && splitBlend) {
                faceTextureId = faceFilter.drawToTexture(faceTextureId);
            }

            if (blendFilter != null) {
                // Both the original input and the filtered texture go to the blend pass.
                textureId = blendFilter.drawToTexture(textureId, faceTextureId);
            } else {
                textureId = faceTextureId;
            }
        }
        // With no config installed, the input texture passes through unchanged.
        return textureId;
    }

    @Override
    public void setColorFilter(FilterConfig colorFilterData) {
        applyColorFilter(colorFilterData, false);
    }

    public void applyColorFilter(FilterConfig colorFilterData, boolean useTextureCache) {
        // The same object, a null after a config is set, or a config with the current id all
        // return without touching the children. As a result, a new alpha on a config with the same
        // id does not reach the blend pass.
        if (this.colorFilterData == colorFilterData) {
            return;
        }
        if (this.colorFilterData != null && colorFilterData == null) {
            return;
        }

        if (this.colorFilterData != null && colorFilterData != null && this.colorFilterData.getId().equals(colorFilterData.getId())) {
            return;
        }

        // Only a non-null config gets here, since null with no current config is caught by the
        // identity check. A null layer array is rejected before the config is stored.
        FilterConfig.FilterLayer[] filterDataItems = colorFilterData.getFilterData();
        if (filterDataItems == null) {
            return;
        }
        this.colorFilterData = colorFilterData;
        if (lutFilter != null) {
            lutFilter.applyFilterData(filterDataItems[0], useTextureCache);
            // Intensity stays at 1 so the LUT applies fully; partial strength comes from the blend
            // opacity.
            lutFilter.setIntensity(1f);
        }
        if (faceFilter != null && filterDataItems.length > 1) {
            faceFilter.setFilterData(filterDataItems);
        }

        if (blendFilter != null) {
            // Alpha is a percent; for example, 75 becomes opacity 0.75.
            blendFilter.setOpacity(colorFilterData.getAlpha() * 0.01f);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (lutFilter != null) {
            lutFilter.destroy();
        }
        if (faceFilter != null) {
            faceFilter.destroy();
        }
        if (blendFilter != null) {
            blendFilter.destroy();
        }
    }

    @Override
    public int getTextureId() {
        if (lutFilter != null) {
            return lutFilter.getTextureId();
        }
        return super.getTextureId();
    }

    @Override
    public int getOutputTexture() {
        if (lutFilter != null) {
            return lutFilter.getOutputTexture();
        }
        return super.getOutputTexture();
    }

    /**
     * Does not call the parent, so only the children record the size.
     */
    @Override
    public void setSize(int width, int height) {
        if (lutFilter != null) {
            lutFilter.setSize(width, height);
        }
        if (faceFilter != null) {
            faceFilter.setSize(width, height);
        }
        if (blendFilter != null) {
            blendFilter.setSize(width, height);
        }
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        if (lutFilter != null) {
            lutFilter.setViewSize(width, height);
        }
        if (faceFilter != null) {
            faceFilter.setViewSize(width, height);
        }
        if (blendFilter != null) {
            blendFilter.setViewSize(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        if (lutFilter != null) {
            lutFilter.onSurfaceCreated(config);
        }
        if (faceFilter != null) {
            faceFilter.onSurfaceCreated(config);
        }
        if (blendFilter != null) {
            blendFilter.onSurfaceCreated(config);
        }
    }
}
