/*
 * Runs a frame texture through a fixed sequence of GPU passes: a lookup-table colour grade, an
 * optional curve pass, an opacity blend of the graded result over the original, then the
 * special-effect chain. setColorFilter stores a VLogColorInfo and pushes its image, layer data,
 * alpha and effect settings into the four sub-filters. drawToTexture reads that same stored object
 * to decide which passes run. Size, view-size, surface and destroy calls are fanned out to each
 * sub-filter.
 */
package com.elnenor.vlog.previewedit.filter;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.videotemplatelibs.gles.filter.f.ClearAlphaFilter;
import com.elnenor.videotemplatelibs.gles.filter.color.BaseColorFilter;
import com.elnenor.videotemplatelibs.gles.filter.color.FilterConfig;
import com.elnenor.videotemplatelibs.gles.filter.color.FilterConfig.FilterLayer;
import com.elnenor.videotemplatelibs.gles.filter.color.LutColorFilter;
import com.elnenor.videotemplatelibs.gles.filter.color.LutFilter;
import com.elnenor.vlog.previewedit.data.VLogColorInfo;

import javax.microedition.khronos.egl.EGLConfig;

public class ColorFilterChain extends BaseColorFilter
{
	private LutColorFilter lutFilter;
	private LutFilter curveFilter;
	private ClearAlphaFilter blendFilter;
	private EffectFilterChain effectChain;

	/**
	 * Last accepted config, or null until the first accepted setColorFilter call. It is volatile
	 * so a write from another thread becomes visible to drawToTexture.
	 */
	private volatile VLogColorInfo colorInfo;

	public ColorFilterChain(Context context)
	{
		super(context);

		lutFilter = new LutColorFilter(context);
		curveFilter = new LutFilter(context);
		blendFilter = new ClearAlphaFilter(context);
		effectChain = new EffectFilterChain(context);
	}

	@Override
	public void setOutputSize(int width, int height)
	{
		super.setOutputSize(width, height);
		if(lutFilter != null) lutFilter.setOutputSize(width, height);
		if(curveFilter != null) curveFilter.setOutputSize(width, height);
		if(blendFilter != null) blendFilter.setOutputSize(width, height);
		if(effectChain != null) effectChain.setOutputSize(width, height);
	}

	@Override
	public int drawToTexture(int textureId)
	{
		//滤镜数据没有设置
		if(colorInfo == null) return textureId;

		FilterLayer[] layers = colorInfo.getFilterData();
		// Two or more layers means the config carries curve data beyond the LUT image at index 0;
		// e.g. length 2 turns the curve pass on, length 1 skips it.
		boolean hasCurve = layers != null && layers.length > 1; // 是否有自定义滤镜

		// LUT滤镜
		if(layers[0] != null)
		{
			int lutTexture = textureId;
			if(lutFilter != null)
			{
				// Flipping follows hasCurve, so the LUT output orientation depends on whether it
				// feeds the curve pass or goes straight to the blend.
				lutFilter.setFlipped(hasCurve);
				lutTexture = lutFilter.drawToTexture(textureId);
			}

			// 曲线滤镜
			if(curveFilter != null && hasCurve)
			{
				lutTexture = curveFilter.drawToTexture(lutTexture);
			}

			// 混合alpha
			if(blendFilter != null)
			{
				// The blend receives both the untouched input and the graded texture, and its
				// opacity, set from alpha in setColorFilter, decides how they combine.
				textureId = blendFilter.drawToTexture(textureId, lutTexture);
			}
			else
			{
				textureId = lutTexture;
			}
		}

		// 特效滤镜
		if(effectChain != null)
		{
			// The effect chain runs whether or not a LUT layer exists. It returns its input
			// unchanged when no effect is enabled.
			textureId = effectChain.drawToTexture(textureId);
		}

		return textureId;
	}

	@Override
	public void setColorFilter(FilterConfig config)
	{
		if(config == null) return;
		FilterLayer[] layers = config.getFilterData();
		if(layers == null) return;

		boolean forceUpdate;
		// The cast requires every config passed here to be a VLogColorInfo; any other FilterConfig
		// subclass throws ClassCastException.
		VLogColorInfo newColorInfo = (VLogColorInfo) config;

		forceUpdate = newColorInfo.compareForceUpdate();
		// Apply when forced, or when the object differs and its id differs from the stored one.
		// For example, a fresh object with the current id is ignored, while a different id, or no
		// stored config at all, is applied.
		if(forceUpdate || colorInfo != newColorInfo && !(colorInfo != null && TextUtils.equals(colorInfo.getId(), newColorInfo.getId())))
		{
			colorInfo = newColorInfo;
			FilterLayer[] filterData = colorInfo.getFilterData();
			// lut滤镜
			if(lutFilter != null && filterData != null && filterData.length > 0 && filterData[0] != null)
			{
				lutFilter.setTextureImage(filterData[0].getImg());
				// Intensity stays at full; visible strength is controlled by blendFilter's opacity
				// instead.
				lutFilter.setIntensity(1);
			}

			// 曲线滤镜
			if(curveFilter != null)
			{
				curveFilter.setFilterData(filterData);
			}
			// 透明度
			if(blendFilter != null)
			{
				// Alpha is a percentage, so 100 gives opacity 1.0 and 35 gives 0.35.
				float alpha = colorInfo.getAlpha() / 100.f;
				blendFilter.setOpacity(alpha);
			}
			// filterType and type
			if(effectChain != null)
			{
				effectChain.setEffectData(colorInfo.getFilterType(), colorInfo.getSpecialEffectData());
			}
		}
	}


	@Override
	public void destroy()
	{
		super.destroy();

		if(lutFilter != null) lutFilter.destroy();
		if(curveFilter != null) curveFilter.destroy();
		if(blendFilter != null) blendFilter.destroy();
		if(effectChain != null) effectChain.destroy();
	}

	@Override
	public void setSize(int width, int height)
	{
		// Only the sub-filters receive this size, not the base class; EffectFilterChain uses it to
		// build or rebuild its framebuffer.
		if(lutFilter != null) lutFilter.setSize(width, height);
		if(curveFilter != null) curveFilter.setSize(width, height);
		if(blendFilter != null) blendFilter.setSize(width, height);
		if(effectChain != null) effectChain.setSize(width, height);
	}

	@Override
	public void setViewSize(int width, int height)
	{
		super.setViewSize(width, height);

		if(lutFilter != null) lutFilter.setViewSize(width, height);
		if(curveFilter != null) curveFilter.setViewSize(width, height);
		if(blendFilter != null) blendFilter.setViewSize(width, height);
		if(effectChain != null) effectChain.setViewSize(width, height);
	}

	@Override
	public void onSurfaceCreated(EGLConfig config)
	{
		if(lutFilter != null) lutFilter.onSurfaceCreated(config);
		if(curveFilter != null) curveFilter.onSurfaceCreated(config);
		if(blendFilter != null) blendFilter.onSurfaceCreated(config);
		if(effectChain != null) effectChain.onSurfaceCreated(config);
	}
}
