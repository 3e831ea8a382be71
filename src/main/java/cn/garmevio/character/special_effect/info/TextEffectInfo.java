/*
 * Describes a text effect and builds the TextPaint used to draw it from a typeface, a whole-number
 * size, a colour, an alignment and an optional blur mask. getPaint creates the paint once and
 * records the width of "AA" for measureWidth. On every call it re-derives the paint alpha from the
 * effect alpha. Timing calls (reset, update, start and end time, total time) run on this effect
 * first and are then forwarded to the optional background, shadow and stroke sub-effects.
 */
package cn.garmevio.character.special_effect.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.garmevio.character.ColorParser;
import cn.garmevio.character.resource.ResourceLoader;
import cn.garmevio.tianutils.FileUtils2;
import common.base.io.util.FileStreamUtils;

import java.io.File;
import java.util.ArrayList;

public class TextEffectInfo extends StyledEffectInfo
{
	public String text;
	public String align;
	public float lineSpacing;
	public int fontSize;
	public String fontDir;
	public String fontName;
	public int fontStyle;

	public ArrayList<String> lines;
	public int lineCount = 0;

	public float rotation2 = 0;
	public float bottomPadding;
	public float leftPadding;
	public float topPadding;
	public float rightPadding;
	public int minWidth = -1;
	public int maxWidth = -1;
	public RectF bounds2;
	public int[] paddingArray;
	public int[] marginArray;

	public int shadowColor = 0xff1122aa;
	public int shadowType2;
	public float blurRadius = 1;
	public int strokeType = 0;
	public String extraText;

	public boolean visible = true;
	public float shear = 0;

	public ImageEffectInfo backgroundInfo;
	public SvgaEffectInfo shadowInfo;
	public SvgaEffectInfo strokeInfo;

	protected TextPaint paint;
	public String imageName;
	public Bitmap cachedBitmap;

	private boolean needsRefresh = false;
	private float sampleTextWidth = 45f;

	private void applyTypeface(Context context)
	{
		// fontName must be non-null. fontDir is prefixed without a separator, so it must end with
		// one: "/fonts/" plus "a.ttf" gives "/fonts/a.ttf". Lookup tries an existing file first,
		// then loadTypeface, then the asset path "font/" plus the name.
		String fontFile = this.fontName.trim();

		String fontPath;
		if (!TextUtils.isEmpty(fontDir))
		{
			fontPath = fontDir + fontFile;
		}
		else
		{
			fontPath = fontFile;
		}
		Typeface typeface;
		if (new File(fontPath).exists())
		{
			typeface = ColorParser.loadFileTypeface(fontPath, fontFile);
		}
		else
		{
			typeface = ColorParser.loadTypeface(context, fontPath);
			if (typeface == null)
			{
				typeface = ColorParser.loadAssetTypeface(context, "font/" + fontFile);
			}
		}
		// If no font is found, or fontStyle is outside 0 to 3, the paint keeps its current
		// typeface.
		if (typeface != null)
		{
			switch (fontStyle)
			{
				case 0: //普通
					paint.setTypeface(typeface);
					break;
				case 1://粗体
					paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
					break;
				case 2://斜体
					paint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
					break;
				case 3://粗体+斜体
					paint.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
					break;
			}
		}
	}

	private void applyBlur()
	{
		BlurMaskFilter blur = null;
		// Only type 2 installs a NORMAL blur of blurRadius; other values leave the paint's mask
		// filter unchanged.
		switch (shadowType2)
		{
			case 0:
				blur = null;
				break;
			case 1:
				blur = null;
				break;
			case 2:
				blur = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
				break;
		}
		if (blur != null)
		{
			paint.setMaskFilter(blur);
		}
	}

	private void initPaint(Context context)
	{
		paint = new TextPaint();
		applyTypeface(context);
		paint.setColor(color);
		// The size passes through a string and a float back to an int, so the text size is always
		// whole: 24 becomes "24", then 24.0f, then 24.
		Float f = Float.valueOf(fontSize + "");
		paint.setTextSize(f.intValue());
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// Any align value other than "left" or "center", including null, gives right alignment.
		if ("left".equals(align)) paint.setTextAlign(Paint.Align.LEFT);
		else if ("center".equals(align)) paint.setTextAlign(Paint.Align.CENTER);
		else paint.setTextAlign(Paint.Align.RIGHT);

		setupPaint(context);
		applyBlur();
		paint.setShadowLayer(shadowBlur, shadowDx, shadowDy, 0);
	}

	@Override
	public boolean isActive()
	{
		// The background sub-effect is not consulted here; only this effect's own alpha, the
		// shadow or the stroke can report active before the base check.
		if (alpha > 0) return true;
		if (shadowInfo != null && shadowInfo.isActive()) return true;
		if (strokeInfo != null && strokeInfo.isActive()) return true;
		return super.isActive();
	}

	@Override
	public long computeTotalTime(Context context)
	{
		// The result is the longest of this effect and its present sub-effects. For example, own
		// 1000, background 1500 and shadow 800 give 1500.
		long result = computeDuration(context);
		if (backgroundInfo != null)
		{
			long total = backgroundInfo.computeTotalTime(context);
			result = result <= total ? total : result;
		}
		if (shadowInfo != null)
		{
			long total = shadowInfo.computeTotalTime(context);
			result = result <= total ? total : result;
		}
		if (strokeInfo != null)
		{
			long total = strokeInfo.computeTotalTime(context);
			result = result <= total ? total : result;
		}
		return result;
	}

	@Override
	public void reset()
	{
		super.reset();
		if (backgroundInfo != null)
		{
			backgroundInfo.reset();
		}
		if (shadowInfo != null)
		{
			shadowInfo.reset();
		}
		if (strokeInfo != null)
		{
			strokeInfo.reset();
		}
	}

	@Override
	public void update(Context context, long playbackTime, int playCount, int maxPlayCount)
	{
		super.update(context, playbackTime, playCount, maxPlayCount);
		if (shadowInfo != null)
		{
			shadowInfo.update(context, playbackTime, playCount, maxPlayCount);
		}
		if (strokeInfo != null)
		{
			strokeInfo.update(context, playbackTime, playCount, maxPlayCount);
		}
		if (backgroundInfo != null)
		{
			backgroundInfo.update(context, playbackTime, playCount, maxPlayCount);
		}
	}

	@Override
	public void setEndTime(long playbackTime)
	{
		super.setEndTime(playbackTime);
		if (shadowInfo != null)
		{
			shadowInfo.setEndTime(playbackTime);
		}
		if (strokeInfo != null)
		{
			strokeInfo.setEndTime(playbackTime);
		}
		if (backgroundInfo != null)
		{
			backgroundInfo.setEndTime(playbackTime);
		}
	}

	@Override
	public void setStartTime(long playbackTime)
	{
		super.setStartTime(playbackTime);
		if (shadowInfo != null)
		{
			shadowInfo.setStartTime(playbackTime);
		}
		if (strokeInfo != null)
		{
			strokeInfo.setStartTime(playbackTime);
		}
		if (backgroundInfo != null)
		{
			backgroundInfo.setStartTime(playbackTime);
		}
	}

	public Bitmap loadBitmap(Context context, String filePath)
	{
		if (!TextUtils.isEmpty(filePath))
		{
			byte[] bmpBytes;
			if (FileStreamUtils.isLocalFile(filePath))
			{
				bmpBytes = FileUtils2.readFile(filePath);
			}
			else
			{
				bmpBytes = ResourceLoader.loadBytes(context, filePath);
			}
			// Returns null for an empty path, unreadable source or empty bytes; decodeByteArray
			// also yields null for data it cannot decode.
			if (bmpBytes != null && bmpBytes.length != 0)
			{
				return BitmapFactory.decodeByteArray(bmpBytes, 0, bmpBytes.length);
			}
		}
		return null;
	}

	public float getFontSize()
	{
		// Uses the same whole-number conversion as the paint's text size, so the value matches
		// what the paint uses.
		Float n = Float.valueOf(fontSize + "");
		return n.intValue();
	}

	public Paint getPaint(Context context)
	{
		if (paint == null)
		{
			initPaint(context);
			// The "AA" width is measured as soon as the paint exists, so measureWidth never
			// returns the initial 45.
			sampleTextWidth = paint.measureText("AA");
		}
		if (needsRefresh)
		{
			applyTypeface(context);
			setupPaint(context);
			needsRefresh = false;
			if (paint != null) sampleTextWidth = paint.measureText("AA");
		}
		// Alpha is recomputed on every call as alpha/255 times the colour's own alpha. Alpha 128
		// with an opaque colour gives 128, and alpha 255 with colour alpha 128 also gives 128.
		paint.setAlpha((int) (alpha / 255f * Color.alpha(color)));
		return paint;
	}

	protected String joinPath(String name, String folderPath)
	{
		if (!TextUtils.isEmpty(folderPath) && !TextUtils.isEmpty(name)) return folderPath + File.separator + name;
		return null;
	}

	public float measureWidth(Context context)
	{
		getPaint(context);
		// This is the width of the sample "AA", not of text.
		return this.sampleTextWidth;
	}

	public Bitmap getBitmap(Context context)
	{
		// The bitmap is cached only once loading succeeds. A null result, including one from a
		// null joined path, is retried on the next call.
		if (cachedBitmap == null)
		{
			cachedBitmap = loadBitmap(context, joinPath(imageName, folderPath));
		}
		return cachedBitmap;
	}

	private void setupPaint(Context context)
	{
	}
}
