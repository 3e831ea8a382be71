/*
 * Draws an inline drawable in text, sizing the line to the drawable's height and centering the
 * drawable vertically on the text's glyph band.
 */
package com.elnenor.socialitylib.ui.widget.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * An ImageSpan implementation that centers the image vertically.
 */
public class CenteredImageSpan extends ImageSpan {

	public CenteredImageSpan(Drawable drawable) {
		super(drawable);
	}

	/**
	 * Reports the drawable's right bound as its width and, when metrics are requested, makes
	 * ascent/top and descent/bottom span the drawable height, raised by a quarter of the font
	 * height; e.g. drawable 40 and font 20 give ascent -25 and bottom 15.
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		if (fontMetricsInt != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;

			int centerY = drHeight / 2;
			int halfFontHeight = fontHeight / 4;

			fontMetricsInt.ascent = -centerY - halfFontHeight;
			fontMetricsInt.top = fontMetricsInt.ascent;
			fontMetricsInt.bottom = centerY - halfFontHeight;
			fontMetricsInt.descent = fontMetricsInt.bottom;
		}

		return rect.right;
	}

	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			@NonNull Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
		// Midpoint of the baseline-relative ascent and descent, minus half the drawable height;
		// e.g. y 100, ascent -30, descent 8 and bottom 40 give 89 - 20 = 69, centering the
		// drawable on 89.
		int transY = (y + fmPaint.descent + y + fmPaint.ascent) / 2 - drawable.getBounds().bottom / 2;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
