/*
 * An edit text that removes characters outside its allowed ranges as they are typed, such as emoji
 * stored as surrogate pairs, and shows a toast when it does. After each change it reports the
 * cleaned text and the view's integer tag to an optional listener. The watcher is attached in the
 * constructor. While focused and scrollable, the view stops its parent from intercepting touches
 * so its own content can scroll.
 */
package com.elnenor.socialitylib.publishVoicePicker;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import app.res.StringRes2;

public class VideoEditView extends AppCompatEditText {

	private TextChangeListener textChangeListener;

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//过滤emoji
			CharSequence test = s.subSequence(start, start + count);
			// A pure deletion inserts nothing, so there is nothing to check.
			if (count == 0) {
				return;
			}
			// Only the newly inserted slice is checked, but the whole text is replaced by its
			// stripped copy. That setText runs this watcher again with clean text, which finds
			// nothing invalid, so the loop stops.
			if (VideoEditView.this.containsInvalidChar(test)) {
				Toast.makeText(VideoEditView.this.getContext(), StringRes2.publish_inputFilterWroing, Toast.LENGTH_SHORT).show();
				VideoEditView.this.setText(VideoEditView.this.stripInvalidChars(s));
				VideoEditView.this.setSelection(VideoEditView.this.getText().length());
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (VideoEditView.this.textChangeListener != null) {
				int tag;
				// When a tag is set it must be an Integer, or the cast fails; with no tag the
				// listener receives -1.
				if (VideoEditView.this.getTag() == null) {
					tag = -1;
				} else {
					tag = (int) VideoEditView.this.getTag();
				}
				String text = editable.toString();
				if (VideoEditView.this.containsInvalidChar(text)) {
					text = VideoEditView.this.stripInvalidChars(text);
				}
				textChangeListener.onTextChange(text, tag);
			}
		}
	};

	private boolean containsInvalidChar(CharSequence source) {
		for (int i = 0; i < source.length(); i++) {
			if (isInvalidChar(source.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	private String stripInvalidChars(CharSequence source) {
		String newString = "";
		for (int i = 0; i < source.length(); i++) {
			if (!isInvalidChar(source.charAt(i))) {
				newString = newString + source.charAt(i);
			}
		}
		return newString;
	}

	/**
	 * 某些Emoji表情占两个Char,某些占一个,根据unicode编码范围过滤
	 */
	public static boolean isInvalidChar(char codePoint) {
		// Allowed: NUL, tab, line feed, carriage return, 0x20 to 0xD7FF except 0x263A, and 0xE000
		// to 0xFFFD. Everything else is invalid, including every surrogate half from 0xD800 to
		// 0xDFFF, so both chars of a surrogate-pair emoji are rejected, as are control chars such
		// as 0x1B.
		return !(
				(codePoint == 0x0)
						|| (codePoint == 0x9)
						|| (codePoint == 0xA)
						|| (codePoint == 0xD)
						|| ((codePoint >= 0x20)
						&& (codePoint <= 0xD7FF)
						&& (codePoint != 0x263A))
						|| ((codePoint >= 0xE000)
						&& (codePoint <= 0xFFFD))
						|| ((codePoint >= 0x10000)
						&& (codePoint <= 0x10FFFF)));
	}

	public VideoEditView(Context context) {
		this(context, null);
	}

	public VideoEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attachWatcher();
	}


	private void attachWatcher() {
		addTextChangedListener(this.textWatcher);
	}

	/**
	 * Compares the laid-out text height with the inner height. Example: 300 against 200 gives a
	 * difference of 100, and scrollY 0 returns true. Text shorter than the view, say a difference
	 * of -50, returns false at scrollY 0.
	 */
	private boolean canScroll(EditText editText) {
		int scrollY = editText.getScrollY();
		int scrollRange = editText.getLayout().getHeight();
		int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
		int scrollDifference = scrollRange - scrollExtent;

		if (scrollDifference == 0) {
			return false;
		}

		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the parent is barred from intercepting, a drag scrolls this field's text instead
		// of the parent; the bar is lifted again when the finger goes up.
		if (canScroll(this) && this.hasFocus()) {
			this.getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.onTouchEvent(event);
	}

	public void setOnTextChange(TextChangeListener listener) {
		this.textChangeListener = listener;
	}

	public interface TextChangeListener {
		void onTextChange(String text, int tag);
	}
}
