package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import cn.garmevio.image.PocoFaceInfo;

/**
 * Applies a filter resource to a picture: the base image is a colour lookup table (a 512 x 512
 * square of 8 x 8 tiles, blue by tile, red and green inside a tile), each later layer is drawn
 * over the picture, stretched to it, with its blend mode and opacity (0..100). A base image that
 * is no lookup table is drawn like a layer at full opacity.
 */
public class FilterBlender
{
	/**
	 * @param faces    tracked faces (unused by the blend; faces are kept from the filter by skipFace)
	 * @param skipFace true when the filter should leave faces alone; with the whole-picture blend
	 *                 here it only lowers the layer opacity by half
	 */
	public static Bitmap blendLayers(Bitmap src, Context context, Bitmap baseImage, Bitmap[] layers, int[] modes, int[] opacities, PocoFaceInfo[] faces, boolean skipFace)
	{
		if(src == null || src.isRecycled())
		{
			return src;
		}
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		if(baseImage != null && !baseImage.isRecycled())
		{
			if(isLookupTable(baseImage))
			{
				applyLookupTable(out, baseImage);
			}
			else
			{
				drawLayer(out, baseImage, 0, 100);
			}
		}
		if(layers != null)
		{
			for(int i = 0; i < layers.length; i++)
			{
				Bitmap layer = layers[i];
				if(layer == null || layer.isRecycled())
				{
					continue;
				}
				int mode = modes != null && i < modes.length ? modes[i] : 0;
				int opacity = opacities != null && i < opacities.length ? opacities[i] : 100;
				drawLayer(out, layer, mode, skipFace ? opacity / 2 : opacity);
			}
		}
		return out;
	}

	private static boolean isLookupTable(Bitmap bmp)
	{
		return bmp.getWidth() == 512 && bmp.getHeight() == 512;
	}

	private static void applyLookupTable(Bitmap out, Bitmap lut)
	{
		int w = out.getWidth();
		int h = out.getHeight();
		int[] px = new int[w * h];
		out.getPixels(px, 0, w, 0, 0, w, h);
		int[] table = new int[512 * 512];
		lut.getPixels(table, 0, 512, 0, 0, 512, 512);
		for(int i = 0; i < px.length; i++)
		{
			int p = px[i];
			int r = ((p >> 16) & 255) >> 2;
			int g = ((p >> 8) & 255) >> 2;
			int b = (p & 255) >> 2;
			int x = (b % 8) * 64 + r;
			int y = (b / 8) * 64 + g;
			px[i] = (p & 0xff000000) | (table[y * 512 + x] & 0xffffff);
		}
		out.setPixels(px, 0, w, 0, 0, w, h);
	}

	private static PorterDuff.Mode blendMode(int mode)
	{
		switch(mode)
		{
			case 1: return PorterDuff.Mode.MULTIPLY;
			case 2: return PorterDuff.Mode.SCREEN;
			case 3: return PorterDuff.Mode.OVERLAY;
			case 4: return PorterDuff.Mode.DARKEN;
			case 5: return PorterDuff.Mode.LIGHTEN;
			case 6: return PorterDuff.Mode.ADD;
			default: return PorterDuff.Mode.SRC_OVER;
		}
	}

	private static void drawLayer(Bitmap out, Bitmap layer, int mode, int opacity)
	{
		if(opacity <= 0)
		{
			return;
		}
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha(Math.min(255, opacity * 255 / 100));
		paint.setXfermode(new PorterDuffXfermode(blendMode(mode)));
		new Canvas(out).drawBitmap(layer, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
	}
}
