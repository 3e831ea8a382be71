/*
 * Lays out and draws a styled text effect onto an Android Canvas, either as wrapped lines or as
 * one character per row. The update pass measures the text with a stroke-widened paint and stores
 * the padded text box in info.bounds2. It also places the decoration and side images around that
 * box and unions everything into info.bounds. The draw pass reads those stored bounds, so
 * updateLayout must run before drawContent for the same info. Each character or line is drawn in
 * order as glow, shadow, strokes, then fill, optionally textured through an SRC_IN layer.
 */
package cn.garmevio.character.special_effect.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.garmevio.character.ColorParser;
import cn.garmevio.character.special_effect.info.EffectInfo;
import cn.garmevio.character.special_effect.info.ImageEffectInfo;
import cn.garmevio.character.special_effect.info.RectEffectInfo;
import cn.garmevio.character.special_effect.info.SvgaEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;

import java.util.ArrayList;

public class TextDrawer extends EffectRenderer {
	/**
	 * One shared SRC_IN mode: the bitmap layer composited with it keeps only the pixels where the
	 * fill text was already painted.
	 */
	protected PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	
	private void drawStrokeText(Canvas canvas, TextEffectInfo info, String text, float[] textPos, Paint paint) {
		// Each marginArray entry gives one stroke pass, and paddingArray must be at least as long
		// because it supplies the matching color.
		if (info.marginArray == null || info.marginArray.length <= 0) return;
		TextPaint textPaint = new TextPaint();
		textPaint.set(paint);
		// Shader, mask filter and shadow are cleared on the copy so every stroke pass is a plain
		// outline, whatever the fill paint carries.
		textPaint.setShader(null);
		textPaint.setMaskFilter(null);
		textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
		for (int i = 0; i < info.marginArray.length; i++) {
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeWidth(info.marginArray[i]);
			textPaint.setColor(info.paddingArray[i]);
			// setColor resets alpha from the color, so info.alpha is applied after it on every
			// pass.
			textPaint.setAlpha(info.alpha);
			canvas.drawText(text, textPos[0], textPos[1], textPaint);
		}
	}
	
	private RectF getBackgroundBounds(RectEffectInfo info) {
		RectF result = null;
		// Gives null when there is no text box yet or no rect, and callers skip the union in that
		// case.
		if (info.bounds2 == null || !info.hasRect()) {
			return result;
		}
		result = new RectF();
		// Grows bounds2 outward by each side of info.rect; drawBackground repeats the same
		// expansion.
		result.set(info.bounds2);
		result.top -= info.rect.top;
		result.left -= info.rect.left;
		result.right += info.rect.right;
		result.bottom += info.rect.bottom;
		return result;
	}

	public static String getDisplayText(TextEffectInfo info) {
		if (info != null) {
			// The first wrapped line is cached into extraText on first use, so later calls return
			// it even if lines changes. The result is null when neither is set; "" is returned
			// only for a null info.
			if (info.extraText == null && info.lines != null && !info.lines.isEmpty()) {
				info.extraText = info.lines.get(0);
			}
			return info.extraText;
		}
		return "";
	}

	private Matrix buildTransformMatrix(int bitmapWidth, int bitmapHeight, EffectInfo layer, TextEffectInfo textInfo) {

		Matrix m = new Matrix();
		float[] src = new float[8];
		float[] dst = new float[8];
		// The image is fitted to bounds2 when the text layout has one, otherwise to the layer's
		// own bounds.
		RectF bounds = layer.bounds;

		
		if (textInfo != null && textInfo.bounds2 != null) {
			bounds = textInfo.bounds2;
		}

		m.reset();
		m.postTranslate(bounds.left, bounds.top);
		// Maps the image onto the box. For example, a 100x50 bitmap in (10,20,210,120) scales by 2
		// on both axes.
		float scaleX = bounds.width() / bitmapWidth;
		float scaleY = bounds.height() / bitmapHeight;
		m.postScale(scaleX, scaleY, bounds.left, bounds.top);
		src[0] = 0;
		src[1] = 0;
		src[2] = bitmapWidth;
		src[3] = 0;
		src[4] = bitmapWidth;
		src[5] = bitmapHeight;
		src[6] = 0;
		src[7] = bitmapHeight;
		m.mapPoints(dst, src);
		// The pivot is the mapped center, which is (110,70) in that example. It is taken before
		// the offset translation, so scale and rotation turn about the unshifted center.
		float px = (dst[0] + dst[4]) / 2f;
		float py = (dst[1] + dst[5]) / 2f;
		float layerScaleX = layer.scaleX;
		float layerScaleY = layer.scaleY;
		m.postTranslate(layer.offsetX, layer.offsetY);
		m.postScale(layerScaleX, layerScaleY, px, py);
		m.postRotate(layer.rotation, px, py);

		return m;
	}

	private float getTextHeight(Paint textPaint) {
		// Ascent is negative, so both parts are taken as magnitudes. Ascent -30 and descent 8 give
		// a height of 38.
		float topDis = Math.abs(textPaint.ascent());
		float bottomDis = Math.abs(textPaint.descent());
		float result = bottomDis + topDis;

		return result;
	}

	private float[] computeTextPosition(TextEffectInfo info, RectF rect, Paint paint, String text) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		float bottomDis = Math.abs(fm.descent);
		// The baseline sits one descent above the rect bottom, so descenders end exactly at the
		// bottom edge.
		float dy = rect.bottom - bottomDis;
		float[] result = new float[2];
		result[1] = dy;
		Paint.Align currAlign = paint.getTextAlign();
		// The x coordinate follows the paint's alignment: left edge for LEFT, center for CENTER,
		// right edge for RIGHT.
		switch (currAlign) {
		case LEFT:
			result[0] = rect.left;
			break;
		case CENTER:
			result[0] = rect.centerX();
			break;
		case RIGHT:
			result[0] = rect.right;
			break;
		}

		return result;
	}


	private RectF measureTextRect(String text, TextEffectInfo info, float startX, float startY, Paint textPaint,
			boolean draw) {
		RectF result = new RectF();
		float left = startX;
		float top = startY;
		float right = 0;
		float bottom = 0;
		// Empty text is measured as a single space so the rect still gets the line height.
		String drawText = ((TextUtils.isEmpty(text)) ? " " : text);
		String type = info.resourceTag;
		float w = textPaint.measureText(drawText);
		float textHeight = getTextHeight(textPaint);
		// shear is forced to 1, so the startX * shear terms below reduce to startX.
		info.shear = 1;
		// Tag "a" anchors the rect at startX and startY with the measured width and height.
		if ("a".equals(type)) {
			left = startX;
			right = left + w;
			bottom = top + textHeight;
		}
		else if ("b".equals(type)) {
			// Tag "b" centers the width on 960 and then shifts it by startX. With w 200 and startX
			// 0, left is 860 and right is 1060.
			left = ((1920 / 2) - (w / 2)) + startX * info.shear;
			right = left + w;
			bottom = top + textHeight;
		}
		else if ("c".equals(type)) {
			// Tag "c" ends the rect at 1920 plus startX.
			left = (1920 - w) + startX * info.shear;
			right = left + w;
			bottom = top + textHeight;
		}
		else if ("d".equals(type)) {
			left = startX;
			right = left + w;
			// Tags "d", "e" and "f" also move the top down by 540 minus half the text height. This
			// centers the rect vertically on 540 plus startY.
			top += (1080 / 2) - (textHeight / 2f);
			bottom = top + textHeight;
		}
		else if ("e".equals(type)) {
			left = startX * info.shear + ((1920 / 2) - (w / 2));
			right = left + w;
			top += (1080 / 2) - (textHeight / 2f);
			
			bottom = top + textHeight;
		}
		else if ("f".equals(type)) {
			right = 1920 + left;
			left = right - w;
			top += (1080 / 2) - (textHeight / 2f);
			bottom = top + textHeight;
		}
		else if ("h".equals(type)) {
			left = startX * info.shear + ((1920 / 2) - (w / 2));	// 水平居中
			right = left + w;
			// Tags "h", "i" and "g" put the bottom at 1080 plus startY and grow the rect upward.
			bottom = 1080 + top;
			top = bottom - textHeight;
		}
		else if ("i".equals(type)) {
			right = 1920 + left;
			left = right - w;
			bottom = 1080 + top;
			top = bottom - textHeight;
		}
		else if ("g".equals(type)) {
			right = left + w;
			bottom = 1080 + top;
			top = bottom - textHeight;
		}
		else {
			// An unknown tag yields left and top 0 with right and bottom 0, an empty rect that
			// RectF.union ignores.
			left = 0;
			top = 0;
		}
		if (draw) {
			result.left = left;
			result.top = top;
			result.right = right;
			result.bottom = bottom;
		}
		else {
			result.left = left;
			result.top = top;
			result.right = right;
			result.bottom = bottom;
		}
		return result;
	}

	private void applyTransform(TextEffectInfo info, RectF bounds, Matrix m) {
		float[] centerPos = new float[] { bounds.centerX(), bounds.centerY() };

		// The matrix is rebuilt from scratch. It translates, then scales and rotates by
		// lineSpacing and then rotation, with bounds' original center as the pivot.
		m.reset();
		m.postTranslate(info.offsetX, info.offsetY);
		m.postScale(info.scaleX, info.scaleY, centerPos[0], centerPos[1]);
		m.postRotate(info.lineSpacing, centerPos[0], centerPos[1]);
		m.postRotate(info.rotation, centerPos[0], centerPos[1]);
	}

	private float computeLineStart(String type, float baseStartY, int lineSpacing, int lineCount, Paint textPaint) {
		float textHeight = getTextHeight(textPaint);
		int lineSpacingInt = lineCount - 1;
		// The block's extra height covers only the lines after the first. With textHeight 40,
		// spacing 10 and 3 lines, it is 40*2 + 10*2 = 100.
		float totalHeight = textHeight * lineSpacingInt + lineSpacing * lineSpacingInt;
		//上中下
		if (type.equals("d") || type.equals("e") || type.equals("f")) { //居中
			// The middle tags lift the start by half, 50 in that example, so the block is centered
			// on baseStartY.
			totalHeight /= 2;
		}
		else if (!type.equals("g") && !type.equals("h") && !type.equals("i")) { //上，不偏移
			// Every tag other than d through i keeps the block hanging down from baseStartY.
			return baseStartY;
		}
		// Tags "g", "h" and "i" lift the start by the full 100, so the last line sits at
		// baseStartY. The result is truncated to whole pixels.
		float lineStartY = (int) (baseStartY - totalHeight);
		return lineStartY;
	}

	private void drawBitmapLayer(Canvas canvas, Bitmap bitmap, EffectInfo layer, TextEffectInfo info) {
		if (bitmap == null) {
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Paint p = new Paint();
		p.setAntiAlias(true);
		// Filtering smooths the bitmap when the matrix scales it to fit its box.
		p.setFilterBitmap(true);
		p.setAlpha(layer.alpha);
		Matrix m = buildTransformMatrix(w, h, layer, info);
		canvas.drawBitmap(bitmap, m, p);
	}

	private void drawOuterGlow(Canvas canvas, TextEffectInfo info, String text, float[] textPos, Paint paint) {
		// The glow is drawn only when shadowType2 is 1 and blurRadius is positive.
		if (info.shadowType2 == 1) { //外发光
			if (info.blurRadius > 0) {
				Paint pp = new Paint();
				pp.set(paint);
				// The glow color's alpha is scaled by the effect alpha. Alpha 128 with a fully
				// opaque shadow color gives 128.
				int s = (int) (info.alpha / 255f * Color.alpha(info.shadowColor));
				int color = ColorParser.setAlpha(s, info.shadowColor);
				pp.setColor(color);
				// OUTER blur paints only outside the glyph edges, so the later fill covers none of
				// the glow.
				pp.setMaskFilter(new BlurMaskFilter(info.blurRadius, BlurMaskFilter.Blur.OUTER));
				canvas.drawText(text, textPos[0], textPos[1], pp);
			}
		}
	}

	private void drawPictureLayer(Canvas canvas, Picture picture, EffectInfo layer, TextEffectInfo info) {
		if (picture == null) {
			return;
		}
		int w = picture.getWidth();
		int h = picture.getHeight();

		// save and restore keep the concatenated matrix from affecting later drawing.
		canvas.save();
		Matrix m = buildTransformMatrix(w, h, layer, info);
		canvas.concat(m);
		picture.draw(canvas);
		canvas.restore();
	}

	private void drawShadow(Canvas canvas, TextEffectInfo info, String text, float[] textPos, Paint paint) {
		if (info.blurType != 0) {
			Paint pp = new Paint();
			pp.set(paint);
			pp.setShader(null);
			pp.setMaskFilter(null);
			// blurType is read as a color here: its alpha and the effect alpha are combined by
			// ColorParser.mergeAlpha into the shadow color.
			int co = ColorParser.getAlpha(info.blurType);
			int newC = ColorParser.mergeAlpha(info.alpha, co, info.blurType);
			pp.setColor(newC);
			float dx = 0;
			float dy = 0;
			if (info.shadowBlur > 0) {
				pp.setColor(newC);
				// A positive shadowBlur uses the paint's shadow layer, which draws the soft shadow
				// offset by shadowDx and shadowDy.
				pp.setShadowLayer(info.shadowBlur, info.shadowDx, info.shadowDy, newC);
			}
			else {
				pp.setShadowLayer(0, 0, 0, 0);
				pp.setColor(newC);
				// Without blur, the text itself is drawn again at the shadow offset as a
				// hard-edged copy.
				dx = info.shadowDx;
				dy = info.shadowDy;
			}
			canvas.drawText(text, textPos[0] + dx, textPos[1] + dy, pp);
		}
	}

	protected void drawVerticalText(Context context, Canvas canvas, Paint textPaint, String text, TextEffectInfo info) {
		Matrix matrix = new Matrix();
		String s = null;
		float textHeight = getTextHeight(textPaint);
		int allLength = text.length();
		int realLength = 0;
		for (int i = 0; i < text.length(); i++) {
			s = "" + text.charAt(i);
			// Counts every character except line breaks as one stacked row.
			if (!s.equals("[$]") && !s.equals("\n") && !s.equals("\r")) {
				realLength++;
			}
		}

		// The row count is capped at minWidth, so computeLineStart sizes the column from at most
		// that many rows.
		int lineLimit = info.minWidth > realLength ? realLength : info.minWidth;
		float baseStartY = computeLineStart(info.resourceTag, info.originY, info.lineCount, lineLimit, textPaint);
		float sum = 0;
		//背景图
		drawDecoration(context, canvas, info, info.backgroundInfo, info);
		drawLeftImage(context, canvas, info.shadowInfo);
		drawRightImage(context, canvas, info.strokeInfo);
		
		applyTransform(info, info.bounds2, matrix);
		canvas.save();
		canvas.concat(matrix);

		for (int i = 0; i < allLength; i++) {
			s = "" + text.charAt(i);
			if (!s.equals("\n") && !s.equals("\r")) {
				// Every character shares originX, and its row y is truncated to whole pixels. No
				// line rect is passed, so alignment uses each character's own rect.
				float[] textPos = { info.originX, (int) (baseStartY + sum) };
				drawCharacter(canvas, context, info, s, textPos, textPaint, null);
				// Each row advances by the text height plus info.lineCount, the same step that
				// layoutVerticalText measured with.
				sum += (textHeight + info.lineCount);
			}
		}
		canvas.restore();
	}

	protected ArrayList<String> splitLines(TextEffectInfo info, String text) {

		// Breaks the text at any CR, LF or CRLF pair, then cuts each piece into chunks of at most
		// maxWidth characters.
		String[] lines = text.split("(\\n\\r)|(\\r\\n)|\\r|\\n");
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < lines.length; i++) { //一行一行
			if (lines[i].length() <= info.maxWidth) {
				// minWidth caps the total number of lines, and text past the cap is dropped. For
				// example, with maxWidth 4 and minWidth 3, "abcdefghij" becomes "abcd", "efgh",
				// "ij".
				if (result.size() < info.minWidth) {
					result.add(lines[i]);
				}
			}
			else {
				String preLineText = lines[i];
				while (preLineText.length() > info.maxWidth) {
					if (result.size() < info.minWidth) {
						result.add(preLineText.substring(0, info.maxWidth));
						preLineText = preLineText.substring(info.maxWidth, preLineText.length());
					}
					else {
						break;
					}
				}
				if (!preLineText.equals("") && result.size() < info.minWidth) {
					result.add(preLineText);
				}
			}
		}

		return result;
	}

	protected RectF layoutHorizontalText(Context context, Paint textPaint, String text, TextEffectInfo info, int background_mWidth, int background_mHeight) {

		// This starting rect is inverted and therefore empty, so RectF.union replaces it with the
		// first line's rect instead of merging.
		RectF result = new RectF(1920, 1920, 0, 0); //初始化
		ArrayList<String> lines = this.splitLines(info, text);
		//画描边
		if (info.marginArray != null && info.marginArray.length > 0) {
			int maxMargin = 0;
			for (int i = 0; i < info.marginArray.length; i++) {
				if (maxMargin < info.marginArray[i]) {
					maxMargin = info.marginArray[i];
				}
			}
			if (maxMargin > 0) {
				// The paint measures with the widest stroke so the box has room for the thickest
				// outline. It is reset to FILL with width 0 after the loop.
				textPaint.setStyle(Paint.Style.STROKE);
				textPaint.setStrokeWidth(maxMargin);
			}
		}
		//字间距
		if (info.rotation2 != 0) {
			float textWidth = info.measureWidth(context);
			// Letter spacing is rotation2 divided by measureWidth, and drawHorizontalText repeats
			// this so layout and drawing measure the same glyph widths.
			float lettnerSpacing = info.rotation2 / textWidth;
			textPaint.setLetterSpacing(lettnerSpacing);
		}

		float textHeight = getTextHeight(textPaint);
		float baseStartY = computeLineStart(info.resourceTag, info.originY, info.lineCount, lines.size(), textPaint);
		float sum = 0;

		for (String line : lines) {
			RectF bounds = measureTextRect(line, info, info.originX, baseStartY + sum, textPaint, false);
			result.union(bounds);
			sum += (textHeight + info.lineCount);
			// The 10-pixel margin is added again on every pass of the loop, so three lines widen
			// each side by 30.
			result.top -= 10;
			result.bottom += 10;
			result.left -= 10;
			result.right += 10;
		}
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(0);

		result.top -= info.topPadding;
		result.bottom += info.topPadding + info.bottomPadding;
		result.left -= info.leftPadding;
		result.right += info.leftPadding + info.rightPadding;

		// bounds2 keeps the padded text box that drawing transforms around. bounds is a separate
		// copy that grows to include the decoration and side images.
		info.bounds2 = new RectF(result);
		info.bounds = new RectF(info.bounds2);

		if (info.backgroundInfo != null) {
			info.bounds.union(computeDecorationBounds(info.bounds2, background_mWidth, background_mHeight, info.backgroundInfo));
		}
		if (info.shadowInfo != null) {
			info.bounds.union(layoutLeftImage(context, result, info.shadowInfo));
		}
		if (info.strokeInfo != null) {
			info.bounds.union(layoutSideImage(context, result, info.strokeInfo, true));
		}
		return result;
	}

	protected RectF layoutVerticalText(Context context, Paint textPaint, String text, TextEffectInfo info, int background_mWidth, int background_mHeight) {
		RectF result = new RectF(1920, 1920, 0, 0); //初始化
		//画描边
		if (info.marginArray != null && info.marginArray.length > 0) {
			int maxMargin = 0;
			for (int i = 0; i < info.marginArray.length; i++) {
				if (maxMargin < info.marginArray[i]) {
					maxMargin = info.marginArray[i];
				}
			}
			if (maxMargin > 0) {
				textPaint.setStyle(Paint.Style.STROKE);
				textPaint.setStrokeWidth(maxMargin);
			}
		}

		float textHeight = getTextHeight(textPaint);
		String s = null;
		int allLength = text.length();

		int realLength = 0;
		for (int i = 0; i < text.length(); i++) {
			s = "" + text.charAt(i);
			if (!s.equals("[$]") && !s.equals("\n") && !s.equals("\r")) {
				realLength++;
			}
		}

		int lineLimit = info.minWidth > realLength ? realLength : info.minWidth;
		float baseStartY = computeLineStart(info.resourceTag, info.originY, info.lineCount, lineLimit, textPaint);
		float sum = 0;
		for (int i = 0; i < allLength; i++) {
			s = "" + text.charAt(i);

			if (!s.equals("[$]") && !s.equals("\n") && !s.equals("\r")) {
				// Row y values are truncated to int exactly as drawVerticalText does, so measured
				// and drawn rows line up.
				result.union(measureTextRect(s, info, info.originX, (int) (baseStartY + sum), textPaint, false));
				sum += (textHeight + info.lineCount);
			}
		}
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(0);
		result.top -= info.topPadding;
		result.bottom += info.topPadding + info.bottomPadding;
		result.left -= info.leftPadding;
		result.right += info.leftPadding + info.rightPadding;

		info.bounds2 = new RectF(result);

		info.bounds = new RectF(info.bounds2);
		if (info.backgroundInfo != null) {
			info.bounds.union(computeDecorationBounds(info.bounds2, background_mWidth, background_mHeight, info.backgroundInfo));
		}
		if (info.shadowInfo != null) {
			info.bounds.union(layoutLeftImage(context, result, info.shadowInfo));
		}
		if (info.strokeInfo != null) {
			// Passing false places the image below the text rather than to its right.
			info.bounds.union(layoutSideImage(context, result, info.strokeInfo, false));
		}
		return result;
	}

	public RectF computeDecorationBounds(RectF bounds, int background_mWidth, int background_mHeight, ImageEffectInfo info) {
		RectF result = new RectF(bounds);

		// Each side is pushed out by its own field: posX left, scale right, posY top, alpha2
		// bottom.
		result.left -= info.posX;
		result.right += info.scale;
		result.top -= info.posY;
		result.bottom += info.alpha2;

		if (info.cached) {
			// When cached is set, the box is widened evenly to background_mWidth. A width of 100
			// and background width 160 move each side out by 30.
			float offsetX = (background_mWidth - result.width()) / 2f;
			result.left -= offsetX;
			result.right += offsetX;
		}
		if (info.dirty) {
			float offsetY = (background_mHeight - result.height()) / 2f;
			result.top -= offsetY;
			result.bottom += offsetY;
		}

		// The stored bounds are what drawDecoration later stretches a nine-patch image into.
		info.bounds = result;
		return result;
	}

	public void updateLayout(Context context, TextEffectInfo info, int background_mWidth, int background_mHeight) {
		//计算bounds
		//layout child
		String text = getDisplayText(info);
		Paint textPaint = info.getPaint(context);

		// One text value selects line layout and another selects one-character-per-row layout. Any
		// other value is rewritten to the first, and drawContent relies on this.
		if (info.text.equals("横排")) {
			layoutHorizontalText(context, textPaint, text, info, background_mWidth, background_mHeight);
		}
		else if (info.text.equals("竖排")) {
			layoutVerticalText(context, textPaint, text, info, background_mWidth, background_mHeight);
		}
		else {
			info.text = "横排";
			layoutHorizontalText(context, textPaint, text, info, background_mWidth, background_mHeight);
		}

		if (info.strokeType == 1) {
			float textSizeNormal = 0;
			textPaint = info.getPaint(context);
			textSizeNormal = textPaint.getTextSize();
			// Fit-to-width pass: the size is scaled so bounds2 would match pivotX. Size 40, pivotX
			// 300 and width 200 give 60. It needs bounds2 from the layout just run.
			float textSizeBigger = info.pivotX * textSizeNormal / info.bounds2.width();
			if (Math.abs(textSizeBigger - textSizeNormal) < 1) { //比例改变不大的不用重画，直接用基线尺寸计算的
				textSizeBigger = textSizeNormal;
			}
			float textSize = info.getFontSize();
			// The fitted size never exceeds the effect's own font size.
			if (textSizeBigger > textSize) {
				textSizeBigger = textSize;
			}
			textPaint.setTextSize(textSizeBigger);
			// The layout is run again with the new size so bounds2 and bounds match what will be
			// drawn.
			if (info.text.equals("横排")) {
				layoutHorizontalText(context, textPaint, text, info, background_mWidth, background_mHeight);
			}
			else if (info.text.equals("竖排")) {
				layoutVerticalText(context, textPaint, text, info, background_mWidth, background_mHeight);
			}
		}
		// Only a RectEffectInfo adds its expanded rect, and only after the final layout so the
		// rect follows the resized text.
		if (info instanceof RectEffectInfo) { //只有文本加底需要
			RectF result2 = getBackgroundBounds((RectEffectInfo) info);

			if (info.bounds != null && result2 != null) {
				info.bounds.union(result2);
			}
		}
	}

	protected RectF layoutLeftImage(Context context, RectF textMeasureRect, SvgaEffectInfo shadowInfo) {
		RectF result = new RectF();
		
		//获取原图的宽高
		int[] size = shadowInfo.getImageSize(context);
		//放在文字左边
		result.right = textMeasureRect.left - shadowInfo.offsetXf;
		result.top = textMeasureRect.top + shadowInfo.offsetYf;
		result.bottom = result.top + size[1];
		result.left = result.right - size[0];
		shadowInfo.bounds = result;
		return result;
	}

	protected RectF measureLines(ArrayList<String> lines, TextEffectInfo info, float[] startPoint, Paint textPaint) {
		RectF result = new RectF();
		if (lines != null) {
			for (String line : lines) {
				// Every line is measured at the same start point, so the union spans the widest
				// line.
				RectF measure = measureTextRect(line, info, startPoint[0], startPoint[1], textPaint, true);
				result.union(measure);
			}
		}
		return result;
	}

	protected RectF layoutSideImage(Context context, RectF textMeasureRect, SvgaEffectInfo strokeInfo, boolean isHorizontal) {
		RectF result = new RectF();
		//获取原图的宽高
		int[] size = strokeInfo.getImageSize(context);
		if (isHorizontal) {
			// In horizontal mode the image starts offsetXf right of the text box at the text top.
			result.top = textMeasureRect.top + strokeInfo.offsetYf;
			result.left = textMeasureRect.right + strokeInfo.offsetXf;
			result.right = result.left + size[0];
			result.bottom = result.top + size[1];
		}else {
			// In vertical mode the image hangs below the text box, with its right edge at the
			// text's left plus offsetXf.
			result.top = textMeasureRect.bottom + strokeInfo.offsetYf;
			result.right = textMeasureRect.left + strokeInfo.offsetXf;
			result.bottom = result.top + size[1];
			result.left = result.right - size[0];
		}
		strokeInfo.bounds = result;

		return result;
	}




	public void drawContent(Context context, Canvas canvas, Paint textPaint, TextEffectInfo info) {
		// Hidden effects draw nothing, not even their background.
		if (!info.visible)
			return;
		if (info instanceof RectEffectInfo) {
			// The background rect is drawn first so all text layers paint over it.
			drawBackground(canvas, (RectEffectInfo) info);
		}
		String text = getDisplayText(info);
		if (info.text.equals("横排")) {
			drawHorizontalText(context, canvas, textPaint, text, info);
		}
		else if (info.text.equals("竖排")) {
			drawVerticalText(context, canvas, textPaint, text, info);
		}
		else {
			info.text = "横排";
			drawHorizontalText(context, canvas, textPaint, text, info);
		}
	}

	public void drawDecoration(Context context, Canvas canvas, EffectInfo effect, ImageEffectInfo info, TextEffectInfo textEffect) {
		if (info != null) {
			Object res = info.loadImage(context, effect.folderPath);
			// loadImage yields an untyped resource. Nine-patches stretch to info.bounds rounded to
			// whole pixels, pictures and bitmaps go through the fitted matrix, and any other type
			// is skipped.
			if (res instanceof NinePatchDrawable) {
				Rect rect = new Rect();
				rect.left = Math.round(info.bounds.left);
				rect.top = Math.round(info.bounds.top);
				rect.right = Math.round(info.bounds.right);
				rect.bottom = Math.round(info.bounds.bottom);
				NinePatchDrawable d = (NinePatchDrawable) res;
				d.setBounds(rect);
				d.draw(canvas);
			}
			else if (res instanceof Picture) {
				drawPictureLayer(canvas, (Picture) res, info, textEffect);
			}
			else if (res instanceof Bitmap) {
				drawBitmapLayer(canvas, (Bitmap) res, info, textEffect);
			}
		}
	}

	protected void drawBackground(Canvas canvas, RectEffectInfo info) {
		RectF pbounds = null;
		if (info.bounds2 == null || !info.hasRect()) {
			return;
		}
		Paint textPaint = new Paint();
		pbounds = new RectF();
		pbounds.set(info.bounds2);
		pbounds.top -= info.rect.top;
		pbounds.left -= info.rect.left;
		pbounds.right += info.rect.right;
		pbounds.bottom += info.rect.bottom;

		textPaint.reset();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(info.shadowColor);
		// The fill is inset by padLeft on all sides with corner radius padTop, in shadowColor.
		canvas.drawRoundRect(pbounds.left + info.padLeft, pbounds.top + info.padLeft, pbounds.right - info.padLeft, pbounds.bottom - info.padLeft, info.padTop, info.padTop, textPaint);
		//画边框
		if (info.padLeft != 0) {
			textPaint.reset();
			textPaint.setAntiAlias(true);
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setColor(info.padRight);
			textPaint.setStrokeWidth(info.padLeft);

			canvas.drawRoundRect(pbounds.left + info.padLeft, pbounds.top + info.padLeft, pbounds.right - info.padLeft, pbounds.bottom - info.padLeft, info.padTop, info.padTop, textPaint);
		}
	}

	protected void drawLeftImage(Context context,Canvas canvas, SvgaEffectInfo shadowInfo) {
		if (shadowInfo != null) {
			Paint paint = new Paint();
			drawEffect(context,canvas, paint, shadowInfo);
		}
	}

	protected void drawHorizontalText(Context context, Canvas canvas, Paint textPaint, String text, TextEffectInfo info) {
		Matrix matrix = new Matrix();
		ArrayList<String> lines = this.splitLines(info, text);
		drawDecoration(context, canvas, info, info.backgroundInfo, info);

		drawLeftImage(context,canvas, info.shadowInfo);
		drawRightImage(context, canvas, info.strokeInfo);
		//字间距
		float mLettnerSpacing = 0;
		if (info.rotation2 != 0) {
			float textWidth = info.measureWidth(context);
			mLettnerSpacing = info.rotation2 / textWidth;
			textPaint.setLetterSpacing(mLettnerSpacing);
		}
		float textHeight = getTextHeight(textPaint);

		applyTransform(info, info.bounds2, matrix);
		canvas.save();
		canvas.concat(matrix);
		// Letter spacing is set above before the height and line start are taken, matching the
		// order in layoutHorizontalText.
		float baseStartY = computeLineStart(info.resourceTag, info.originY, info.lineCount, lines.size(), textPaint);
		float sum = 0;
		float[] startPont = new float[] { info.originX, 0 };
		// The union of all lines is passed to drawCharacter so LEFT or RIGHT aligned lines share
		// one edge.
		RectF measureRect = measureLines(lines, info, startPont, textPaint);

		for (String line : lines) {
			float[] textPos = { info.originX, baseStartY + sum };
			drawCharacter(canvas, context, info, line, textPos, textPaint, measureRect);
			sum += (textHeight + info.lineCount);
		}
		canvas.restore();

	}

	protected void drawRightImage(Context context,Canvas canvas, SvgaEffectInfo strokeInfo) {
		if (strokeInfo != null) {
			Paint paint = new Paint();
			drawEffect(context,canvas, paint, strokeInfo);
		}
	}

	protected void drawCharacter(Canvas canvas, Context context, TextEffectInfo info, String text, float[] textPos, Paint paint, RectF lineMeasureRect) {
		Paint pp = new Paint();
		// Measured at the baseline-free start point, this rect is then snapped to the block edge
		// when a line rect is given.
		RectF measureRect = measureTextRect(text, info, textPos[0], textPos[1], paint, true);

		if (lineMeasureRect != null) {
			Paint.Align currAlign = paint.getTextAlign();
			switch (currAlign) {
			case LEFT:
				measureRect.left = lineMeasureRect.left;
				break;
			case RIGHT:
				measureRect.right = lineMeasureRect.right;
				break;
			default:
				break;
			}
		}
		// Effects are painted beneath the fill in order: glow, then shadow, then stroke passes.
		float[] bigTextPos = computeTextPosition(info, measureRect, paint, text); //文字基线位置
		drawOuterGlow(canvas, info, text, bigTextPos, paint); //外发光
		drawShadow(canvas, info, text, bigTextPos, paint);
		drawStrokeText(canvas, info, text, bigTextPos, paint);

		int count = 0;
		float w = measureRect.width();
		float h = measureRect.height();
		float scale = 1.2f; //放大后的
		// The offscreen layer is 1.2 times the text rect, with margins for glyph overhang. With w
		// 100, dx is 10 and the layer spans from left-10 to left+120.
		float dx = (w * scale - w) / 2.0f;
		float dy = (h * scale - h) / 2.0f;
		float layerLeft = measureRect.left - dx;
		float layerTop = measureRect.top - dy;
		float layerRight = layerLeft + w * scale + dx;
		float layerBottom = layerTop + h * scale + dx;
		count = canvas.saveLayer(layerLeft, layerTop, layerRight, layerBottom, null, Canvas.ALL_SAVE_FLAG);
		// The fill is drawn into the first layer so the SRC_IN layer above has glyph pixels to
		// mask against.
		canvas.drawText(text, bigTextPos[0], bigTextPos[1], paint);
		Bitmap bitmap = info.getBitmap(context);
		if (bitmap != null) {
			Paint jjPaint = new Paint();
			jjPaint.setXfermode(xfermode);
			// This second layer is composited with SRC_IN when restored, so the tiled bitmap shows
			// only inside the filled glyphs.
			canvas.saveLayer(layerLeft, layerTop, layerRight, layerBottom, jjPaint, Canvas.ALL_SAVE_FLAG);

			pp.reset();
			pp.setAntiAlias(true);
			pp.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			canvas.drawRect(measureRect, pp);
			canvas.restore();
		}
		// restoreToCount also pops the outer layer, even when no bitmap layer was pushed.
		canvas.restoreToCount(count);
	}

}
