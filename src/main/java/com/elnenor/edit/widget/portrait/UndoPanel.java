/*
 * Builds a horizontal row holding an undo and a redo icon button, each with a white caption laid
 * over it, and forwards taps on either to an UndoListener. The owner reports availability through
 * setCanUndo and setCanRedo, which enable or disable each button and dim it to 40% when
 * unavailable; the getters return the last values passed to those setters. Two prebuilt animator
 * sets scale both buttons in or out over 100 ms and switch the panel's visibility as they start or
 * finish.
 */
package com.elnenor.edit.widget.portrait;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ids.touch.ScaleViewBase;
import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.view.IconWord;

/**
 * 撤销/重做面板
 */
public class UndoPanel extends LinearLayout
{
	private ImageView undoButton;
	private ImageView redoButton;
	
	/**
	 * Null until setCallback is called; taps made before that are ignored.
	 */
	private UndoListener callback;
	
	/**
	 * Both flags stay false until the setters run, matching the disabled buttons set at the end of
	 * init.
	 */
	private boolean canUndo;
	private boolean canRedo;
	
	public UndoPanel(Context context)
	{
		super(context);
		init(context);
	}
	
	private boolean shown = false;
	private AnimatorSet showAnimator;
	private AnimatorSet hideAnimator;
	
	/**
	 * Must run after both buttons exist, because each ObjectAnimator targets them directly. The
	 * panel becomes VISIBLE as soon as the show animation starts, so the scale-in is seen; it
	 * becomes INVISIBLE only when the hide animation ends, so the scale-out is seen too.
	 */
	private void initAnimators()
	{
		showAnimator = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(undoButton, "scaleX", 0, 1);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(undoButton, "scaleY", 0, 1);
		ObjectAnimator redoScaleX = ObjectAnimator.ofFloat(redoButton, "scaleX", 0, 1);
		ObjectAnimator redoScaleY = ObjectAnimator.ofFloat(redoButton, "scaleY", 0, 1);
		showAnimator.play(scaleX).with(scaleY).with(redoScaleX).with(redoScaleY);
		showAnimator.setDuration(100);
		showAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override public void onAnimationStart(Animator animation)
			{
				setVisibility(View.VISIBLE);
			}
		});
		
		hideAnimator = new AnimatorSet();
		ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(undoButton, "scaleX", 1, 0);
		ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(undoButton, "scaleY", 1, 0);
		ObjectAnimator redoScaleX2 = ObjectAnimator.ofFloat(redoButton, "scaleX", 1, 0);
		ObjectAnimator redoScaleY2 = ObjectAnimator.ofFloat(redoButton, "scaleY", 1, 0);
		hideAnimator.play(scaleX2).with(scaleY2).with(redoScaleX2).with(redoScaleY2);
		hideAnimator.setDuration(100);
		hideAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override public void onAnimationEnd(Animator animation)
			{
				setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private void init(Context context)
	{
		setOrientation(HORIZONTAL);
		setClickable(true);
		
		undoButton = new ImageView(context);
		ThemeColors.applyShadowColor(context, undoButton);
		undoButton.setImageResource(R.drawable.beauty_undo);
		
		LayoutParams params = new LayoutParams(DimensionScaler.fitHeight1080(84), DimensionScaler.fitHeight1080(84));
		addView(undoButton, params);
		// addWord reads this button's layout params, so it has to follow addView.
		addWord(undoButton, R.string.edit_undo);
		
		redoButton = new ImageView(context);
		ThemeColors.applyShadowColor(context, redoButton);
		redoButton.setImageResource(R.drawable.beauty_redo);
		
		params = new LayoutParams(DimensionScaler.fitHeight1080(84), DimensionScaler.fitHeight1080(84));
		// The gap is placed before the redo button; its caption then steps back by a full 84 units
		// onto it, not onto the gap.
		params.leftMargin = DimensionScaler.fitHeight1080(54);
		addView(redoButton, params);
		addWord(redoButton, R.string.edit_redo);
		
		undoButton.setOnTouchListener(new ScaleViewBase()
		{
			@Override public void onClick(View v)
			{
				if(callback != null)
				{
					callback.onUndo();
				}
			}
		});
		
		redoButton.setOnTouchListener(new ScaleViewBase()
		{
			@Override public void onClick(View v)
			{
				if(callback != null)
				{
					callback.onRedo();
				}
			}
		});

		// The buttons start disabled but at full opacity; the dimmed look appears only once
		// setCanUndo or setCanRedo is called.
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);

		initAnimators();
	}
	
	/**
	 * The button's word laid over its one-colour icon (in this row the word steps back by the
	 * button's width onto it); a finger on the word is a finger on the button.
	 */
	private void addWord(ImageView button, int word)
	{
		TextView text = IconWord.of(button, word);
		CommonPage.actsAsIcon(text, button);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
		text.setIncludeFontPadding(false);
		text.setGravity(Gravity.CENTER);
		// The caption is sized exactly like the button, and the negative left margin equal to that
		// width makes it overlap the view just added before it.
		LayoutParams params = new LayoutParams(button.getLayoutParams().width, button.getLayoutParams().height);
		params.leftMargin = -params.width;
		addView(text, params);
	}
	
	public boolean isCanUndo()
	{
		return canUndo;
	}
	
	public boolean isCanRedo()
	{
		return canRedo;
	}
	
	public void setCallback(UndoListener callback)
	{
		this.callback = callback;
	}

	public void setCanRedo(boolean can)
	{
		canRedo = can;
		redoButton.setEnabled(can);
		if(can)
		{
			redoButton.setImageAlpha(255);
		}
		else
		{
			// Only the drawable fades here; 255 * 0.4 truncates to 102.
			redoButton.setImageAlpha((int) (255 * 0.4));
		}
	}
	
	public void setCanUndo(boolean can)
	{
		canUndo = can;
		undoButton.setEnabled(can);
		if(can)
		{
			undoButton.setAlpha(1f);
		}
		else
		{
			// Unlike redo, this fades the whole ImageView rather than just its image; the caption
			// is a separate view and keeps its colour in both cases.
			undoButton.setAlpha(0.40f);
		}
	}
	
	public interface UndoListener
	{
		void onUndo();
		void onRedo();
	}
}
