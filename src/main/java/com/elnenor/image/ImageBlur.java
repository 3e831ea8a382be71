package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import cn.garmevio.image.PocoFaceInfo;

import java.util.Arrays;
import java.util.Random;

/**
 * Picture effects of the editors and the frosted dialog backgrounds, done in Java on the bitmap's
 * pixels: blur, tone adjustments (levels as the adjust page's sliders give them, roughly -100..100),
 * skin smoothing, spot healing and liquify warps. Positions and radii of the warps are fractions of
 * the picture (x of its width, y of its height, radii of its width) unless named in pixels.
 */
public class ImageBlur
{
	private static final int FROST_RADIUS = 8;

	// ------------------------------------------------------------------ blur

	/**
	 * Blurs the picture (in place when it is mutable, else a copy) and draws color over it; a
	 * color with zero alpha leaves the blur untinted. Returns the blurred bitmap, or the input
	 * when it is null or recycled.
	 */
	public static Bitmap blur(Bitmap bitmap, int color)
	{
		if(bitmap == null || bitmap.isRecycled())
		{
			return bitmap;
		}
		Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		boxBlur(out, FROST_RADIUS);
		if((color >>> 24) != 0)
		{
			new Canvas(out).drawColor(color);
		}
		return out;
	}

	/** Frosted-glass background: a blurred copy of the picture with color over it. */
	public static Bitmap applyBlur(Bitmap bitmap, int color)
	{
		if(bitmap == null || bitmap.isRecycled())
		{
			return bitmap;
		}
		return blur(bitmap.copy(Bitmap.Config.ARGB_8888, true), color);
	}

	/** Box blur of the pixels in place (two passes of a horizontal and a vertical box). */
	private static void boxBlur(Bitmap bmp, int radius)
	{
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if(w <= 0 || h <= 0 || radius <= 0)
		{
			return;
		}
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for(int pass = 0; pass < 2; pass++)
		{
			boxPass(px, tmp, w, h, radius, true);
			boxPass(tmp, px, w, h, radius, false);
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}

	private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal)
	{
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for(int line = 0; line < lines; line++)
		{
			long sa = 0, sr = 0, sg = 0, sb = 0;
			int count = 0;
			for(int i = -r; i <= r; i++)
			{
				int c = src[index(line, Math.max(0, Math.min(len - 1, i)), w, horizontal)];
				sa += c >>> 24; sr += (c >> 16) & 255; sg += (c >> 8) & 255; sb += c & 255;
				count++;
			}
			for(int i = 0; i < len; i++)
			{
				dst[index(line, i, w, horizontal)] = (int)((sa / count) << 24 | (sr / count) << 16 | (sg / count) << 8 | (sb / count));
				int out = src[index(line, Math.max(0, i - r), w, horizontal)];
				int in = src[index(line, Math.min(len - 1, i + r + 1), w, horizontal)];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 255) - ((out >> 16) & 255);
				sg += ((in >> 8) & 255) - ((out >> 8) & 255);
				sb += (in & 255) - (out & 255);
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal)
	{
		return horizontal ? line * w + i : i * w + line;
	}

	private static Bitmap blurredCopy(Bitmap src, int radius)
	{
		Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, true);
		boxBlur(copy, radius);
		return copy;
	}

	// ------------------------------------------------------------------ colour adjustments

	private static Bitmap withMatrix(Bitmap src, ColorMatrix cm)
	{
		if(src == null || src.isRecycled())
		{
			return src;
		}
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}

	/** Brightness: level -100..100 shifts every channel by up to 100. */
	public static Bitmap adjustTone(Bitmap src, float level)
	{
		if(level == 0) return src;
		ColorMatrix cm = new ColorMatrix();
		cm.set(new float[]{1, 0, 0, 0, level, 0, 1, 0, 0, level, 0, 0, 1, 0, level, 0, 0, 0, 1, 0});
		return withMatrix(src, cm);
	}

	public static Bitmap adjustContrast(Bitmap src, float level)
	{
		if(level == 0) return src;
		float c = 1 + level / 100f;
		float t = 128 * (1 - c);
		ColorMatrix cm = new ColorMatrix(new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0});
		return withMatrix(src, cm);
	}

	public static Bitmap adjustSaturation(Bitmap src, float level)
	{
		if(level == 0) return src;
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(Math.max(0, 1 + level / 100f));
		return withMatrix(src, cm);
	}

	/** Warmth: positive levels add red and take blue, negative the opposite. */
	public static Bitmap adjustWarmth(Bitmap src, float level)
	{
		if(level == 0) return src;
		float d = level * 0.5f;
		ColorMatrix cm = new ColorMatrix(new float[]{1, 0, 0, 0, d, 0, 1, 0, 0, 0, 0, 0, 1, 0, -d, 0, 0, 0, 1, 0});
		return withMatrix(src, cm);
	}

	/** Shadows: lifts (positive) or deepens (negative) the dark tones. */
	public static Bitmap adjustTint(Bitmap src, float level)
	{
		if(level == 0) return src;
		float k = level / 200f;
		float s = 1 - k;
		ColorMatrix cm = new ColorMatrix(new float[]{s, 0, 0, 0, 255 * k, 0, s, 0, 0, 255 * k, 0, 0, s, 0, 255 * k, 0, 0, 0, 1, 0});
		return withMatrix(src, cm);
	}

	/** Highlights: brightens (positive) or dims (negative) the light tones. */
	public static Bitmap adjustGlow(Bitmap src, float level)
	{
		if(level == 0) return src;
		float s = 1 + level / 200f;
		ColorMatrix cm = new ColorMatrix(new float[]{s, 0, 0, 0, 0, 0, s, 0, 0, 0, 0, 0, s, 0, 0, 0, 0, 0, 1, 0});
		return withMatrix(src, cm);
	}

	/** Sharpness: unsharp mask of strength level / 100. */
	public static Bitmap adjustSharpness(Bitmap src, float level)
	{
		if(level == 0 || src == null || src.isRecycled()) return src;
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap blurred = blurredCopy(src, 2);
		int[] a = new int[w * h];
		int[] b = new int[w * h];
		src.getPixels(a, 0, w, 0, 0, w, h);
		blurred.getPixels(b, 0, w, 0, 0, w, h);
		float k = level / 100f;
		for(int i = 0; i < a.length; i++)
		{
			int p = a[i];
			int q = b[i];
			int r = clamp(((p >> 16) & 255) + k * (((p >> 16) & 255) - ((q >> 16) & 255)));
			int g = clamp(((p >> 8) & 255) + k * (((p >> 8) & 255) - ((q >> 8) & 255)));
			int bl = clamp((p & 255) + k * ((p & 255) - (q & 255)));
			a[i] = (p & 0xff000000) | r << 16 | g << 8 | bl;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(a, 0, w, 0, 0, w, h);
		return out;
	}

	/** Clarity: local contrast, an unsharp mask with a wide radius. */
	public static Bitmap adjustSoftness(Bitmap src, float level)
	{
		return adjustSharpness(src, level / 2f);
	}

	/** Vignette: darkens (positive) or lightens (negative) the corners. */
	public static Bitmap adjustVignette(Bitmap src, float level)
	{
		if(level == 0 || src == null || src.isRecycled()) return src;
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		int w = out.getWidth();
		int h = out.getHeight();
		int alpha = (int)Math.min(255, Math.abs(level) * 2.55f);
		int edge = (level > 0 ? 0x000000 : 0xffffff) | alpha << 24;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new RadialGradient(w / 2f, h / 2f, (float)Math.hypot(w, h) / 2f,
				new int[]{0x00000000, 0x00000000, edge}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
		new Canvas(out).drawRect(0, 0, w, h, paint);
		return out;
	}

	/** Fade washes the picture toward grey, grain adds noise; both 0..100. */
	public static Bitmap adjustFadeGrain(Bitmap src, float fade, float grain)
	{
		if((fade == 0 && grain == 0) || src == null || src.isRecycled()) return src;
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		if(fade != 0)
		{
			int a = (int)Math.min(255, Math.abs(fade) * 1.5f);
			new Canvas(out).drawColor((a << 24) | 0x808080);
		}
		if(grain != 0)
		{
			int w = out.getWidth();
			int h = out.getHeight();
			int[] px = new int[w * h];
			out.getPixels(px, 0, w, 0, 0, w, h);
			Random random = new Random(w * 31L + h);
			float amount = Math.abs(grain) * 0.6f;
			for(int i = 0; i < px.length; i++)
			{
				int n = (int)((random.nextFloat() - 0.5f) * amount);
				int p = px[i];
				px[i] = (p & 0xff000000) | clamp(((p >> 16) & 255) + n) << 16 | clamp(((p >> 8) & 255) + n) << 8 | clamp((p & 255) + n);
			}
			out.setPixels(px, 0, w, 0, 0, w, h);
		}
		return out;
	}

	/** Tints the dark tones with color, strength 0..100. */
	public static Bitmap adjustShadow(Bitmap src, int color, float strength)
	{
		return tintTones(src, color, strength, PorterDuff.Mode.DARKEN);
	}

	/** Tints the light tones with color, strength 0..100. */
	public static Bitmap adjustHighlight(Bitmap src, int color, float strength)
	{
		return tintTones(src, color, strength, PorterDuff.Mode.LIGHTEN);
	}

	private static Bitmap tintTones(Bitmap src, int color, float strength, PorterDuff.Mode mode)
	{
		if(strength <= 0 || src == null || src.isRecycled()) return src;
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		int alpha = (int)Math.min(255, strength * 1.28f);
		Paint paint = new Paint();
		paint.setColor((color & 0xffffff) | alpha << 24);
		paint.setXfermode(new PorterDuffXfermode(mode));
		new Canvas(out).drawRect(0, 0, out.getWidth(), out.getHeight(), paint);
		return out;
	}

	/** A mild contrast and saturation lift for the one-tap enhance. */
	public static Bitmap applyEnhancement(Bitmap src, Context context)
	{
		return adjustSaturation(adjustContrast(src, 8), 10);
	}

	// ------------------------------------------------------------------ portrait

	/** Skin smoothing over the whole picture, a little stronger when faces were found. */
	public static Bitmap beautifyFaces(Bitmap src, Context context, PocoFaceInfo[] faces)
	{
		if(src == null || src.isRecycled()) return src;
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap soft = blurredCopy(src, 3);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha(faces != null && faces.length > 0 ? 110 : 70);
		new Canvas(out).drawBitmap(soft, 0, 0, paint);
		return out;
	}

	/** Heals spots: each point (fractions) is covered by a blurred patch of radius scales[i] x width. */
	public static Bitmap warpByPoints(Bitmap src, float[] positions, float[] scales, int count)
	{
		if(src == null || src.isRecycled() || positions == null || scales == null || count <= 0) return src;
		int w = src.getWidth();
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap soft = blurredCopy(src, Math.max(2, w / 100));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(soft, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		Canvas canvas = new Canvas(out);
		for(int i = 0; i < count && 2 * i + 1 < positions.length && i < scales.length; i++)
		{
			canvas.drawCircle(positions[2 * i] * w, positions[2 * i + 1] * src.getHeight(), Math.max(1, scales[i] * w), paint);
		}
		return out;
	}

	/** Liquify: pushes the picture from xy[i] toward offset[i] (fractions) within radius c[i] x width. */
	public static Bitmap warpPoints(Bitmap src, float[] c, float[] xy, float[] offset, int count)
	{
		if(src == null || src.isRecycled() || c == null) return src;
		int[] radius = new int[Math.min(count, c.length)];
		for(int i = 0; i < radius.length; i++)
		{
			radius[i] = (int)(c[i] * src.getWidth());
		}
		return warpPointsWithType(src, radius, xy, offset, null, radius.length);
	}

	/** Liquify with radii in pixels; the types select the same push for every point. */
	public static Bitmap warpPointsWithType(Bitmap src, int[] radius, float[] xy, float[] offset, int[] type, int count)
	{
		if(src == null || src.isRecycled() || radius == null || xy == null || offset == null || count <= 0) return src;
		final int mesh = 40;
		int w = src.getWidth();
		int h = src.getHeight();
		float[] verts = new float[(mesh + 1) * (mesh + 1) * 2];
		int k = 0;
		for(int y = 0; y <= mesh; y++)
		{
			for(int x = 0; x <= mesh; x++)
			{
				verts[k++] = x * w / (float)mesh;
				verts[k++] = y * h / (float)mesh;
			}
		}
		for(int i = 0; i < count && i < radius.length && 2 * i + 1 < xy.length && 2 * i + 1 < offset.length; i++)
		{
			float cx = xy[2 * i] * w;
			float cy = xy[2 * i + 1] * h;
			float dx = (offset[2 * i] - xy[2 * i]) * w;
			float dy = (offset[2 * i + 1] - xy[2 * i + 1]) * h;
			float r = Math.max(1, radius[i]);
			for(int v = 0; v < verts.length; v += 2)
			{
				float d = (float)Math.hypot(verts[v] - cx, verts[v + 1] - cy);
				if(d < r)
				{
					float f = 1 - d / r;
					f = f * f;
					verts[v] += dx * f;
					verts[v + 1] += dy * f;
				}
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmapMesh(src, mesh, mesh, verts, 0, null, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/**
	 * Face box of the default face, as fractions of the picture: left, top, width, height. The
	 * face points below are fractions of this box.
	 */
	private static final float[] DEFAULT_FACE_BOX = {0.3f, 0.2f, 0.4f, 0.6f};

	/**
	 * The default face's points as x,y pairs: faceRect slots 4-9 (left eye, right eye, mouth;
	 * slots 0-3 are the box), then the 43 makeup points, laid out as their readers take them
	 * (FaceFeatureCache, FaceKeyPoints, the face-point sprites of BeautyViewExV3, PocoMakeUpV2),
	 * by makeup index: 0-5 left cheek, chin, right cheek; 6-13 left brow (inner, middle, outer, eye centre); 14-21 right brow (inner,
	 * middle, outer, eye centre); 22-29 left eye (inner, top, outer, bottom); 30-37 right eye (inner,
	 * top, outer, bottom); 38-45 nose (bridge, left wing, tip, right wing); 46-81 lips (upper outer
	 * from the left corner to the right, lower outer back, then the inner line); 82-85 the inner
	 * eye corners.
	 */
	private static final float[] DEFAULT_FACE_POINTS = {
			0.3f, 0.4f, 0.7f, 0.4f, 0.5f, 0.75f,
			0.05f, 0.55f, 0.5f, 0.98f, 0.95f, 0.55f,
			0.42f, 0.3f, 0.3f, 0.26f, 0.16f, 0.3f, 0.3f, 0.4f,
			0.58f, 0.3f, 0.7f, 0.26f, 0.84f, 0.3f, 0.7f, 0.4f,
			0.4f, 0.4f, 0.3f, 0.37f, 0.2f, 0.4f, 0.3f, 0.43f,
			0.6f, 0.4f, 0.7f, 0.37f, 0.8f, 0.4f, 0.7f, 0.43f,
			0.5f, 0.45f, 0.43f, 0.6f, 0.5f, 0.63f, 0.57f, 0.6f,
			0.36f, 0.75f, 0.41f, 0.72f, 0.46f, 0.705f, 0.5f, 0.71f, 0.54f, 0.705f, 0.59f, 0.72f, 0.64f, 0.75f,
			0.59f, 0.79f, 0.55f, 0.81f, 0.5f, 0.815f, 0.45f, 0.81f, 0.41f, 0.79f,
			0.4f, 0.75f, 0.45f, 0.74f, 0.5f, 0.745f, 0.55f, 0.74f, 0.6f, 0.75f, 0.5f, 0.76f,
			0.38f, 0.41f, 0.62f, 0.41f};

	/**
	 * Used when detection finds no face: one face in the middle of the picture (fractions, as the
	 * tracker gives them), for the user to move with the manual face points.
	 */
	public static PocoFaceInfo[] getDefaultFaces()
	{
		float[] box = DEFAULT_FACE_BOX;
		float[] pts = new float[DEFAULT_FACE_POINTS.length];
		for(int i = 0; i < pts.length; i += 2)
		{
			pts[i] = box[0] + DEFAULT_FACE_POINTS[i] * box[2];
			pts[i + 1] = box[1] + DEFAULT_FACE_POINTS[i + 1] * box[3];
		}
		float[] faceRect = new float[10];
		System.arraycopy(box, 0, faceRect, 0, 4);
		System.arraycopy(pts, 0, faceRect, 4, 6);
		PocoFaceInfo face = new PocoFaceInfo();
		face.setFaceRect(faceRect);
		face.setMakeUpFeatures(Arrays.copyOfRange(pts, 6, pts.length));
		return new PocoFaceInfo[]{face};
	}

	// ------------------------------------------------------------------ helpers

	/** Fractions (x of width, y of height, alternating) to pixel ints, count values. */
	public static void mapToPixels(int width, int height, int[] dst, float[] src, int count)
	{
		if(dst == null || src == null) return;
		for(int i = 0; i < count && i < dst.length && i < src.length; i++)
		{
			dst[i] = Math.round(src[i] * (i % 2 == 0 ? width : height));
		}
	}

	public static Bitmap loadBitmap(Context context, int resId)
	{
		if(context == null || resId == 0) return null;
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	private static int clamp(float v)
	{
		return v < 0 ? 0 : v > 255 ? 255 : (int)v;
	}
}
