/*
 * Tab header with a title and an optional arrow that rotates to show whether a folder list is
 * open. The open state lives in the arrow's tag as a Boolean, and it changes only when a 200 ms
 * rotation finishes. The FolderListener is told the new state when the rotation starts. The title
 * turns dark when the tab is selected and grey when it is not.
 */
package com.elnenor.album2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnenor.camera21.AttrIdTable;
import com.elnenor.camera21.R;

public class TabLayout extends LinearLayout {
	/**
	 * True while the arrow rotates; toggles requested during that time are ignored.
	 */
	boolean animating;
	TextView titleView;
	ImageView arrowView;
	FolderListener folderListener;

	public TabLayout(Context context) {
		this(context, null);
	}

	public void expand() {
		animateArrow(true);
	}

	public void collapse() {
		animateArrow(false);
	}

	public boolean isExpanded() {
		// Reports the state from before an animation until that animation ends.
		return (Boolean) arrowView.getTag();
	}

	/**
	 * The argument is the desired state; nothing happens while animating, when the arrow is GONE,
	 * or when the arrow is already in that state.
	 */
	public void animateArrow(boolean folder) {
		if (animating) {
			return;
		}
		if (arrowView.getVisibility() == View.GONE) {
			return;
		}
		boolean isOpen = (Boolean) arrowView.getTag();
		if (folder == isOpen) {
			return;
		}
		boolean logicFolder = !isOpen;
		// 180 degrees means open and 0 means closed.
		arrowView.animate().rotation(logicFolder ? 180 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				animating = true;
				if (folderListener != null) {
					// The listener hears the new state before the tag is updated.
					folderListener.onFolderToggled(TabLayout.this, logicFolder);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
				arrowView.setTag(logicFolder);
			}
		}).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).start();
	}

	public void setTitle(String title){
		titleView.setText(TextUtils.isEmpty(title)? "":title);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Selected text is dark and unselected text is grey; the constructor applies the
		// unselected colour.
		titleView.setTextColor(Color.parseColor(selected ? "#1d1d1d" : "#999999"));
	}

	public void setShowFolderListener(FolderListener l) {
		folderListener = l;
	}

	public TabLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		String title;
		boolean showArrow;
		TypedArray ta;
		// Attributes are read by index from AttrIdTable.tabLayoutAttrs: 1 is the title and 0 is
		// the arrow flag, default false. The array is recycled once both are read.
		ta = context.getTheme().obtainStyledAttributes(attrs, AttrIdTable.tabLayoutAttrs, defStyleAttr, 0);
		title = ta.getString(1);
		showArrow = ta.getBoolean(0, false);
		ta.recycle();

		setOrientation(HORIZONTAL);
		// 10dp on every side; at density 2 this is 20 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.F, context.getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootLayout = inflater.inflate(R.layout.tab_indicator_album2_top, this, true);
		titleView = rootLayout.findViewById(R.id.tv_tab_title);
		titleView.setText(TextUtils.isEmpty(title)? "":title);
		arrowView = rootLayout.findViewById(R.id.iv_tab_arrow);
		// The tag must hold a Boolean before isExpanded or animateArrow cast it.
		arrowView.setTag(false);
		arrowView.setVisibility(showArrow ? VISIBLE : GONE);
		setSelected(false);
	}

	public interface FolderListener {
		void onFolderToggled(TabLayout indicatorView, boolean folderState);
	}
}
