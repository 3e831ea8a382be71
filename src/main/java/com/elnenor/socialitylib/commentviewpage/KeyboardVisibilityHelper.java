/*
 * Detects the soft keyboard from changes in the bottom edge of the window's visible frame, checked
 * on each global layout of an attached root view. A change goes to an OnKeyboardVisibleListener as
 * shown or hidden. When no listener is set, the change instead becomes the root's layout height,
 * so the content resizes. attach must come first, and detach removes the layout listener and
 * restores the root's original height.
 */
package com.elnenor.socialitylib.commentviewpage;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.RequiresApi;

public class KeyboardVisibilityHelper {
	private View rootView;
	private GlobalLayoutHandler globalLayoutListener;
	private ViewGroup.LayoutParams rootLayoutParams;
	/**
	 * Starts at 0, so the first layout with a positive frame bottom counts as growth and reports
	 * onKeyboardHidden, or sets the height, once.
	 */
	private int lastVisibleHeight;
	private int originalHeight;

	public OnKeyboardVisibleListener keyboardListener;

	private int getVisibleFrameBottom() {
		Rect visibleFrame = new Rect();
		rootView.getWindowVisibleDisplayFrame(visibleFrame);
		return visibleFrame.bottom;
	}

	private void checkKeyboard() {
		if (globalLayoutListener == null)
			return;
		final int currentHeight = getVisibleFrameBottom();
		if (currentHeight == lastVisibleHeight)
			return;

		if (null != keyboardListener) {
			// A smaller bottom means the keyboard covers the difference: a drop from 1920 to 1100
			// reports onKeyboardShown(820).
			if (lastVisibleHeight > currentHeight)
				keyboardListener.onKeyboardShown(lastVisibleHeight - currentHeight);
			else
				keyboardListener.onKeyboardHidden();
			lastVisibleHeight = currentHeight;
		} else {
			// Without a listener the root is resized to the visible bottom, so the layout ends
			// above the keyboard.
			rootLayoutParams.height = currentHeight;
			rootView.requestLayout();
			lastVisibleHeight = currentHeight;
		}
	}

	public void attach(View root) {
		if (root != null) {
			rootView = root;
			// Read before any check, so root must already have layout parameters; this saved value
			// is what detach puts back.
			originalHeight = rootView.getLayoutParams().height;
			if (null == globalLayoutListener) {
				globalLayoutListener = new GlobalLayoutHandler();
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
				rootLayoutParams = rootView.getLayoutParams();
			}
		}
	}

	/**
	 * Requires API 16 because removeOnGlobalLayoutListener exists only from that level.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void detach() {
		if (null != globalLayoutListener) {
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
			globalLayoutListener = null;
			keyboardListener = null;
			rootView.getLayoutParams().height = originalHeight;
			rootView.requestLayout();
		}
	}

	public void setOnKeyboardVisibleListener(OnKeyboardVisibleListener l) {
		keyboardListener = l;
	}

	private class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
		public void onGlobalLayout() {
			checkKeyboard();
		}
	}

}
