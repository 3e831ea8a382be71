/*
 * Produces export frames for a rhythm video by pulling RenderData from a FrameProvider and drawing
 * it through a FrameRenderer, with character layers from an optional layer source blended over it
 * using GL calls. prepare attaches the renderer and creates the layer renderer, which drawLayers
 * needs, and nextFrame is then called per frame until the returned FrameInfo2 is marked last.
 * Rotated layer bitmaps are drawn into bitmaps reused from a pool of soft references. release only
 * detaches the renderer; release2 frees both renderers and drops the context and layer source.
 */
package com.elnenor.videotemplatelibs.rhythm.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import app.video.export.FrameInfo2;
import app.video.export.FrameSource;

import cn.garmevio.character.data.FrameData;
import cn.garmevio.character.render.CharacterRenderer;

import com.elnenor.videotemplatelibs.gles.filter.color.ColorFilterProvider;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.PictureRatioUtil;
import com.elnenor.videotemplatelibs.player.playback.FrameRenderer;
import com.elnenor.videotemplatelibs.rhythm.provider.FrameProvider;
import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameLocation;
import com.elnenor.videotemplatelibs.rhythm.provider.data.RenderData;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class RhythmRenderer implements FrameSource
{
	private Context context;
	private FrameProvider frameProvider;
	private FrameRenderer player;
	@Nullable
	private com.elnenor.videotemplatelibs.rhythm.FrameSource layerProvider;
	private CharacterRenderer effectRenderer;
	private ArrayList<SoftReference<Bitmap>> bitmapPool;

	private FrameInfo2 output;

	public RhythmRenderer(Context _context, FrameProvider _frameProvider, PictureRatio _ratio,
	                      @Nullable com.elnenor.videotemplatelibs.rhythm.FrameSource _layerProvider,
	                      @Nullable ColorFilterProvider _colorFilter)
	{
		// With a null provider every field stays null, and nextFrame then returns null.
		if (_frameProvider == null) return;

		this.context = _context;
		this.bitmapPool = new ArrayList<>();
		this.layerProvider = _layerProvider;
		this.frameProvider = _frameProvider;
		this.frameProvider.reset();

		this.player = new FrameRenderer(_context);
		this.player.setColorTint(0, 0, 0);
		if (_ratio != null)
			this.player.setScaleMode(PictureRatioUtil.getRatioCode(_ratio));
		if (_colorFilter != null)
			this.player.setColorProvider(_colorFilter);
	}

	@Override
	public Context getContext()
	{
		return context;
	}

	@Override
	public void prepare()
	{
		if (this.player != null) this.player.onAttach();
		// Created here rather than in the constructor, so drawLayers draws nothing until prepare
		// has run.
		this.effectRenderer = new CharacterRenderer(context);
	}

	@Override
	public void setSize(int _w, int _h)
	{
		if (this.player != null) this.player.onSizeChanged(_w, _h);
	}

	@Override
	public void cancel()
	{

	}

	@Override
	public void release()
	{
		if (player != null)
			player.onDetach();
	}

	public void release2()
	{
		if (this.player != null)
			this.player.onRelease();
		if (this.effectRenderer != null)
			this.effectRenderer.release();
		this.layerProvider = null;
		this.context = null;
	}

	@Override
	public FrameInfo2 nextFrame()
	{
		if (player != null)
		{
			RenderData data = null;
			if (this.frameProvider != null)
			{
				data = this.frameProvider.nextFrame();
				// The renderer is given the data even when it is null.
				this.player.setSurface(data);
			}

			// A single FrameInfo2 is reused for every frame, so each call overwrites the previous
			// result.
			if (this.output == null)
				this.output = new FrameInfo2();
			if (data != null)
				if (this.layerProvider != null) drawLayers(data, data.pts);

			if (data != null)
			{
				this.output.durationSec = this.frameProvider.getDuration();
				this.output.timeSec = data.pts;
				// The frame is last once its pts reaches the duration, or when the provider
				// returns no data.
				this.output.last = data.pts >= this.frameProvider.getDuration();
			} else
				this.output.last = true;
		}
		return this.output;
	}

	// Draws the character layers of the current frame; head and tail frames get none
	private void drawLayers(RenderData _data, long _pts)
	{
		if (_data == null || _data.current == null || _data.current.location == FrameLocation.HEAD || _data.current.location == FrameLocation.TAIL
				|| this.layerProvider == null || this.effectRenderer == null) return;

		Matrix matrix = new Matrix();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		ArrayList<FrameData> layers = this.layerProvider.getFrames(_pts);
		if (layers != null)
		{
			for (int i = 0, count = layers.size(); i < count; i++)
			{
				FrameData l = layers.get(i);
				if (l == null) continue;
				// Unrotated layers keep their own bitmaps; rotated ones get a new one from
				// rotateLayer.
				if (l.rotation != 0.0f) this.rotateLayer(l, matrix, paint);
			}


			this.effectRenderer.setLayers(layers);

			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
			// Colour is added as source plus destination scaled by one minus source alpha, which
			// suits premultiplied bitmaps; alpha values are simply summed.
			GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);

			this.effectRenderer.draw();

			// Blending is switched off again so later drawing is not blended.
			GLES20.glDisable(GLES20.GL_BLEND);

			// Hand the drawn bitmaps back to the pool for reuse
			for (FrameData l : layers)
			{
				if (l == null) continue;
				// Each layer's bitmap goes into the pool, whether or not it came from rotateLayer,
				// and the layer drops its reference.
				this.bitmapPool.add(new SoftReference<Bitmap>(l.bitmap));
				l.bitmap = null;
			}
		}
	}

	// Redraws the layer bitmap rotated into a bitmap sized to the rotated bounds
	private void rotateLayer(FrameData _layer, Matrix _matrix, Paint _paint)
	{
		int w = _layer.bitmap.getWidth();
		int h = _layer.bitmap.getHeight();
		float rot = _layer.rotation;

		double angle = Math.toRadians(rot);
		double absSin = Math.abs(Math.sin(angle));
		double absCos = Math.abs(Math.cos(angle));
		// Size of the rotated rectangle's bounds, e.g. 100x50 at 90 degrees gives 50x100, and at
		// 45 degrees about 106x106.
		int newW = (int) Math.round(w * absCos + h * absSin);
		int newH = (int) Math.round(w * absSin + h * absCos);

		Bitmap b = this.obtainBitmap(newW, newH);
		if (b == null)
			b = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);

		_matrix.reset();
		// The bitmap centre is moved to the origin, rotated there, then moved to the centre of the
		// new bitmap, so no corner is clipped.
		_matrix.setTranslate(-w / 2f, -h / 2f);
		_matrix.postRotate(rot);
		_matrix.postTranslate(newW / 2f, newH / 2f);

		_paint.setAlpha(_layer.alpha);

		Canvas cs = new Canvas(b);
		// A pooled bitmap still holds old pixels, so it is cleared first.
		cs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		cs.drawBitmap(_layer.bitmap, _matrix, _paint);

		// The layer size grows in the same ratio as its bitmap, e.g. width 200 with w 100 and newW
		// 106 gives 212.
		_layer.width = _layer.width / w * newW;
		_layer.height = _layer.height / h * newH;
		_layer.bitmap = b;
	}

	// Takes a pooled bitmap of the given size, dropping cleared references on the way
	private Bitmap obtainBitmap(int _w, int _h)
	{
		if (this.bitmapPool == null) return null;

		Bitmap b = null;
		List<SoftReference<Bitmap>> list = new ArrayList<>();
		if (!this.bitmapPool.isEmpty())
		{
			for (SoftReference<Bitmap> softRef : this.bitmapPool)
			{
				Bitmap src = softRef.get();
				if (src == null)
				{
					list.add(softRef);
					continue;
				}

				// Only an exact size match is reused, and it is removed from the pool so it is not
				// handed out twice.
				if (src.getWidth() == _w && src.getHeight() == _h)
				{
					b = src;
					list.add(softRef);
					break;
				}
			}
			if (!list.isEmpty())
			this.bitmapPool.removeAll(list);
		}
		return b;
	}
}
