/*
 * Runs shared-element style transitions. For each ViewAttrs in an EasyTransitionOptions, it finds
 * the view by id under the given root and animates it between the recorded rectangle (startX,
 * startY, width, height) and its own laid-out place. enter starts each view at the recorded
 * rectangle and animates it back to its normal scale and position. exist animates each view from
 * its current state to the recorded rectangle. All views get the same duration, interpolator and
 * listener.
 */
package com.elnenor.album.tool;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Description:快捷过渡动画类
 */

public class EasyTransition
{
	public static void enter(View view, EasyTransitionOptions options, long duration, TimeInterpolator interpolator, Animator.AnimatorListener mListener)
	{
		ArrayList<EasyTransitionOptions.ViewAttrs> attrsList = options.getAttrs();
		if(attrsList != null && attrsList.size() > 0)
		{
			animateEnterViews(view, attrsList, duration, interpolator, mListener);
		}
	}

	/**
	 * 进入
	 *
	 * @param view
	 *            背景
	 * @param attrsList
	 *            需要过渡的视图属性
	 */
	private static void animateEnterViews(View view, ArrayList<EasyTransitionOptions.ViewAttrs> attrsList, long duration, TimeInterpolator timeInterpolator, Animator.AnimatorListener listener)
	{
		if(attrsList == null || attrsList.size() == 0)
		{
			return;
		}
		for(final EasyTransitionOptions.ViewAttrs attrs : attrsList)
		{
			final View target = view.findViewById(attrs.id);
			if(target == null)
			{
				continue;
			}
			// Setup waits until the view is about to draw, so its size and screen location are
			// known; the listener removes itself, so this runs only once.
			target.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener()
					{

						@Override
						public boolean onPreDraw()
						{
							target.getViewTreeObserver().removeOnPreDrawListener(this);
							int[] loc = new int[2];
							target.getLocationOnScreen(loc);
							// The pivot is at the top-left, so scale and translation together
							// place the view's corner at startX, startY; with loc[0] = 100 and
							// startX = 20, translationX becomes -80.
							target.setPivotX(0);
							target.setPivotY(0);

							target.setScaleX(attrs.width / target.getWidth());
							target.setScaleY(attrs.height / target.getHeight());
							target.setTranslationX(attrs.startX - loc[0]);
							target.setTranslationY(attrs.startY - loc[1]);

							target.animate()
								  .scaleX(1.0f)
								  .scaleY(1.0f)
								  .translationX(0.0f)
								  .translationY(0.0f)
								  .setDuration(duration)
								  .setInterpolator(timeInterpolator)
								  .setListener(listener);
							// Returning true lets this frame draw, already showing the start
							// transform.
							return true;
						}
					});
		}
	}

	public static void exist(View view, EasyTransitionOptions options, long duration, TimeInterpolator interpolator, Animator.AnimatorListener listener)
	{
		if(options != null && options.getAttrs() != null)
		{
			animateExitViews(view, options.getAttrs(), duration, interpolator, listener);
		}
	}

	private static void animateExitViews(View view, ArrayList<EasyTransitionOptions.ViewAttrs> attrsList, long duration, TimeInterpolator timeInterpolator, Animator.AnimatorListener listener)
	{
		if(attrsList == null || attrsList.size() == 0)
		{
			return;
		}
		for(EasyTransitionOptions.ViewAttrs attrs : attrsList)
		{
			final View target = view.findViewById(attrs.id);
			if(target == null)
			{
				continue;
			}
			// Reads the location at once, so the view must already be laid out.
			int[] loc = new int[2];
			target.getLocationOnScreen(loc);
			target.setPivotX(0);
			target.setPivotY(0);

			// The same listener is set on every target, so it gets callbacks once per animated
			// view.
			target.animate()
				  .scaleX(attrs.width / target.getWidth())
				  .scaleY(attrs.height / target.getHeight())
				  .translationX(attrs.startX - loc[0])
				  .translationY(attrs.startY - loc[1])
				  .setInterpolator(timeInterpolator)
				  .setListener(listener)
				  .setDuration(duration);
		}
	}

}
