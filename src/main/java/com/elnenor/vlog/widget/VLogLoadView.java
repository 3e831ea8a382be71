/*
 * Full-screen loading overlay: an animated icon drawn over a white disc, placed at the bottom
 * centre with a fixed bottom margin. It starts hidden and is clickable, so while visible it takes
 * the touches meant for views beneath it. show() and hide() toggle visibility and the icon
 * animation, and the showing flag makes repeated calls do nothing.
 */
package com.elnenor.vlog.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;

public class VLogLoadView extends FrameLayout
{

	private RelativeLayout container;
	private RelativeLayout.LayoutParams containerParams;

	private ImageView icon;
	private LoadCircleView circleView;
	private FrameLayout.LayoutParams layoutParams;

	private boolean showing = false;

	public VLogLoadView(Context context) {
		super(context);
		initViews();
		setClickable(true);
		setVisibility(View.GONE);
	}

	private void initViews()
	{
		container = new RelativeLayout(getContext());
		ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		// This local containerParams fills the frame; the field of the same name is assigned next,
		// for the icon group.
		addView(container,containerParams);

		FrameLayout iconContainer = new FrameLayout(getContext());
		this.containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		this.containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.containerParams.bottomMargin = DisplayUtils.toPx(452);
		container.addView(iconContainer,this.containerParams);

		// The circle is added before the icon, so the icon is drawn on top; both are centred in
		// the same wrap-content frame.
		circleView = new LoadCircleView(getContext());
		layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		iconContainer.addView(circleView,layoutParams);

		icon = new ImageView(getContext());
		icon.setImageResource(R.drawable.ic_21_preview_edit_loading);
		layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		iconContainer.addView(icon,layoutParams);
	}

	public void hide()
	{
		// The animation is cleared together with hiding, so it does not keep running on a gone
		// view.
		if(showing)
		{
			setVisibility(View.GONE);
			icon.clearAnimation();
			showing = false;
		}
	}

	public boolean isShowing()
	{
		return showing;
	}

	public void show()
	{
		// Loads a new animation on each real show; the guard keeps a second show() from restarting
		// it mid-run.
		if(!showing)
		{
			Animation loadAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.anim_vlog_list_loading);
			icon.startAnimation(loadAnimation);
			setVisibility(View.VISIBLE);
			showing = true;
		}
	}

	@SuppressLint("AppCompatCustomView")
	private class LoadCircleView extends View{

		Paint paint;
		public LoadCircleView(Context context) {
			super(context);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			// ARGB colour: nearly opaque white.
			paint.setColor(0xEEFFFFFF);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Centre and radius are all half the side, so the circle touches all four edges of the
			// view.
			canvas.drawCircle(DisplayUtils.toPx(74) / 2.0f, DisplayUtils.toPx(74) / 2.0f, DisplayUtils.toPx(74) / 2.0f,paint);
			super.onDraw(canvas);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Replaces the measured size after the superclass call, so the measure specs have no
			// effect.
			setMeasuredDimension(DisplayUtils.toPx(74), DisplayUtils.toPx(74));
		}
	}

}
