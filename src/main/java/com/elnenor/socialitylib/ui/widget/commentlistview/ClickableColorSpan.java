/*
 * Base span for clickable text in its own color: it applies the default link styling, then sets
 * the given color and turns off underline, shadow and fake bold; subclasses supply onClick.
 */
package com.elnenor.socialitylib.ui.widget.commentlistview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class ClickableColorSpan extends ClickableSpan implements View.OnClickListener {
	private int textColor;
	private int defaultColor = 0X333333;
	
	public ClickableColorSpan(int color) {
		textColor = color;
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(textColor);
		ds.setUnderlineText(false); //不要下划线
		ds.clearShadowLayer();
		ds.setFakeBoldText(false);
	}
}
