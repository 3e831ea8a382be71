/*
 * Applies at most one full-frame special effect to a texture by drawing it into an internal
 * framebuffer, with either the effect filter (type 1) or the cartoon filter (type 2).
 * setEffectData picks the type and whether any effect is active. setSize creates the framebuffer,
 * and drawToTexture does work only after both have happened; otherwise it hands the input texture
 * back. Both paths share the identity projection and transform matrices and the Drawable2d quad,
 * so the effect is drawn untransformed.
 */
package com.elnenor.vlog.previewedit.filter;

import android.content.Context;
import android.opengl.Matrix;

import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;
import com.elnenor.gl.filter.specialeffects.CartoonFilter;
import com.elnenor.gl.filter.specialeffects.SpecialEffectFilter;
import com.elnenor.gl.filter.specialeffects.SpecialEffectsFilterGroup;
import com.elnenor.videotemplatelibs.gles.filter.SingleTextureFilter;

public class EffectFilterChain extends SingleTextureFilter
{
	private float[] projectionMatrix;
	private float[] transformMatrix;
	private Drawable2d drawable;

	private SpecialEffectFilter effectFilter;
	private SpecialEffectsFilterGroup effectGroup;
	private CartoonFilter cartoonFilter;

	/**
	 * False until setEffectData enables something; drawToTexture is a pass-through while it stays
	 * false.
	 */
	private boolean effectEnabled;
	// 1: 特效, 2: 卡通
	private int effectType;

	/**
	 * Created in setSize rather than the constructor, so frames pass through untouched until a
	 * size has been set.
	 */
	private GLFramebuffer framebuffer;

	public EffectFilterChain(Context context)
	{
		super(context);

		projectionMatrix = new float[16];
		Matrix.setIdentityM(projectionMatrix, 0);

		transformMatrix = new float[16];
		Matrix.setIdentityM(transformMatrix, 0);

		drawable = new Drawable2d();

		// 创建滤镜
		effectGroup = new SpecialEffectsFilterGroup(context);
		effectFilter = new SpecialEffectFilter(context);
		effectFilter.setFilterGroups(effectGroup);

		cartoonFilter = new CartoonFilter(context);
	}

	@Override
	public int drawToTexture(int textureId)
	{
		if(effectEnabled)
		{
			if(framebuffer != null)
			{
				//特效
				if(effectType == 1 && effectFilter != null)
				{
					// The framebuffer is reset and bound before the draw and unbound after it, and
					// its current texture id becomes the output.
					framebuffer.reset();
					framebuffer.bindNext(true);

					effectFilter.setFramebuffer(framebuffer);
					effectFilter.onDraw(transformMatrix, drawable.getVertexArray(), 0,
							drawable.getVertexCount(), drawable.getCoordsPerVertex(),
							drawable.getTexCoordStride(), projectionMatrix, drawable.getTexCoordArray(),
							textureId, drawable.getTexCoordStride());

					framebuffer.unbind();
					return framebuffer.getCurrentTextureId();
				}
				else if(effectType == 2 && cartoonFilter != null)
				{
					framebuffer.reset();
					framebuffer.bindNext(true);

					cartoonFilter.setFramebuffer(framebuffer);
					cartoonFilter.onDraw(transformMatrix, drawable.getVertexArray(), 0,
							drawable.getVertexCount(), drawable.getCoordsPerVertex(),
							drawable.getTexCoordStride(), projectionMatrix, drawable.getTexCoordArray(),
							textureId, drawable.getTexCoordStride());
					framebuffer.unbind();
					textureId = framebuffer.getCurrentTextureId();
				}
			}
		}
		return textureId;
	}

	public void setEffectData(int type, ISpecialEffectData effectData)
	{
		// Type 2 enables the cartoon path unconditionally and ignores effectData; any other type
		// value is treated as type 1.
		if(type == 2)
		{
			effectEnabled = true;
			effectType = type;
		}
		else
		{
			if(effectFilter != null && effectData != null)
			{
				// Type 1 is enabled only when setSpecialEffectData accepts the data and returns
				// true. For example, type 0 with null data leaves effectEnabled false and
				// effectType 1.
				effectEnabled = effectFilter.setSpecialEffectData(effectData);
			}
			else
			{
				effectEnabled = false;
			}
			effectType = 1;
		}
	}

	@Override
	public void destroy()
	{
		super.destroy();

		if(effectFilter != null)
		{
			effectFilter.releaseProgram();
			effectFilter = null;
		}
		if(effectGroup != null)
		{
			effectGroup.release(true);
			effectGroup = null;
		}
		if(cartoonFilter != null)
		{
			cartoonFilter.releaseProgram();
			cartoonFilter = null;
		}
		if(framebuffer != null)
		{
			framebuffer.destroy();
			framebuffer = null;
		}
	}

	@Override
	public void setSize(int width, int height)
	{
		// The framebuffer is rebuilt only when it is missing or its size differs, so repeated
		// calls with the same size keep it. The old one is destroyed before its replacement is
		// made.
		if(framebuffer == null || framebuffer.isDifferentSize(width, height))
		{
			if(framebuffer != null)
			{
				framebuffer.destroy();
			}
			framebuffer = new GLFramebuffer(3, width, height);
		}
	}

	@Override
	public void setViewSize(int width, int height)
	{
		super.setViewSize(width, height);

		if(effectFilter != null)
		{
			effectFilter.setViewSize(width, height);
		}
		if(effectGroup != null)
		{
			effectGroup.setViewSize(width, height);
		}
		if(cartoonFilter != null)
		{
			cartoonFilter.setViewSize(width, height);
		}
	}
}
