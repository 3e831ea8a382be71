/*
 * Touch handler for a TextView that holds clickable spans. On press it maps the finger to a text
 * offset. If a span is under it, it selects the span, paints a highlight behind it and turns the
 * item-click switch off; otherwise it turns the switch on and tints the whole view. On release it
 * fires the span found at press time, then clears the highlight, selection and tint; other
 * non-move events clear them too. Every event is then passed to Touch for scrolling.
 */
package com.elnenor.socialitylib.ui.widget.commentlistview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.res.ColorRes2;

public class ClickableSpanMovementMethod extends BaseMovementMethod {

	public final String TAG = ClickableSpanMovementMethod.class.getSimpleName();
	private ClickableSpan[] clickableSpans; //点击的Span
	private BackgroundColorSpan highlightSpan; //高亮的span
	private boolean clickEnabled = true; //点击事件的开关，按下Span时关闭，否则打开
	private int highlightColor;
	private int backgroundColor;


	public ClickableSpanMovementMethod(int highlightColor, int backgroundColor) {
		this.backgroundColor = backgroundColor;
		this.highlightColor = highlightColor;
	}

	private void setClickEnabled(boolean b) {
		clickEnabled = b;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Shift from view coordinates into layout coordinates by dropping the padding and
			// adding the scroll offset, so getLineForVertical and getOffsetForHorizontal see
			// positions inside the text.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);
			// getOffsetForHorizontal snaps to the nearest offset even in blank space past a line's
			// end, so a touch outside the line's drawn extent is treated as hitting no span.
			if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
				clickableSpans = new ClickableSpan[0];
			}
			if (clickableSpans.length > 0) {//说明点击到了ClickableSpan
				setClickEnabled(false); //点击Span时不触发点击事件
				/* 高亮点击的Span */
				Selection.setSelection(buffer, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]));
				highlightSpan = new BackgroundColorSpan(highlightColor);
				buffer.setSpan(highlightSpan, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				setClickEnabled(true);
				//没有点击到Span，则立即设置背景色
				widget.setBackgroundColor(backgroundColor);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			//抬起时响应按下的Span
			if (clickableSpans.length > 0) {
				// The span comes from the press, not from where the finger lifts, so it still
				// fires if the finger slid away.
				clickableSpans[0].onClick(widget);
				if(highlightSpan!=null) {
					buffer.removeSpan(highlightSpan);
				}
			}
			Selection.removeSelection(buffer);
			//恢复背景
			widget.setBackgroundResource(ColorRes2.default_background);
		} else if (action != MotionEvent.ACTION_MOVE) {
			if(highlightSpan!=null) {
				buffer.removeSpan(highlightSpan);
			}
			widget.setBackgroundResource(ColorRes2.default_background);
		}

		//交给Touch进一步处理触摸事件
		return Touch.onTouchEvent(widget, buffer, event);
	}
}
