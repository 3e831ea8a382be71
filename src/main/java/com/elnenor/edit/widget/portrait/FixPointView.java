/*
 * Builds a frame with two icon buttons, a label tied to the fix-point icon, and an arrow that bobs
 * up and down. setIconVisibility shows or hides the icons and animateIcons pops them in by
 * scaling. The animation does not change visibility, so the icons must be made visible first for
 * it to be seen. setArrowAnimating starts or stops the arrow loop. Click, touch and clickable
 * settings given to the frame are passed on to both icons.
 */
package com.elnenor.edit.widget.portrait;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ThemeColors;
import com.elnenor.camera21.R;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.DimensionScaler;

public class FixPointView extends FrameLayout {
	private ImageView changeFaceView;
	private ImageView fixPointView;
	private ImageView arrowView;
	private AnimatorSet arrowAnimatorSet;
	private boolean arrowAnimating;
	private int arrowOffset = DimensionScaler.fitWidth1920(30);
	public FixPointView(@NonNull Context context) {
		super(context);
		initViews(context);
	}



	private void initViews(Context context) {
		changeFaceView = new ImageView(context);
		changeFaceView.setVisibility(View.GONE);
		changeFaceView.setImageResource(R.drawable.beauty_change_face);
		// No gravity is set, so this icon uses the frame's default top-start placement, unlike the
		// other children, which are aligned to the end.
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(120),DimensionScaler.fitHeight1080(120));
		ll.rightMargin = DimensionScaler.fitHeight1080(142);
		addView(changeFaceView,ll);

		fixPointView = new ImageView(context);
		fixPointView.setVisibility(View.GONE);
		fixPointView.setImageResource(R.drawable.beauty_fix_point);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(120),DimensionScaler.fitHeight1080(120));
		lp.gravity = Gravity.END;
		addView(fixPointView,lp);

		// its word under it; the word and the icon are one control
		TextView fixPointWord = com.elnenor.view.IconWord.of(fixPointView, R.string.edit_fix_point);
		fixPointWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		fixPointWord.setTextColor(ThemeColors.getBlackColor());
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.END;
		// The top margin equals the icon's height, which places the label just below the icon.
		lp.topMargin = DimensionScaler.fitHeight1080(120);
		addView(fixPointWord, lp);
		CommonPage.actsAsIcon(fixPointWord, fixPointView);

		arrowView = new ImageView(context);
		//将颜色应用给图片
		arrowView.setVisibility(View.INVISIBLE);
		ThemeColors.applyShadowColor(getContext(),arrowView);
		arrowView.setImageResource(R.drawable.beauty_fix_point_arrow);
		lp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(75),DimensionScaler.fitHeight1080(75));
		lp.gravity = Gravity.END;
		lp.rightMargin = DimensionScaler.fitHeight1080(22);
		lp.topMargin = DimensionScaler.fitWidth1920(194);
		addView(arrowView,lp);
	}



	public void setIconVisibility(boolean changeFace,boolean fixPoint){
		if(changeFaceView != null){
			changeFaceView.setVisibility(changeFace?View.VISIBLE:View.GONE);
		}
		if(fixPointView != null){
			fixPointView.setVisibility(fixPoint?View.VISIBLE:View.GONE);
		}
	}

	public void animateIcons(boolean changeFace,boolean fixPoint){
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(changeFaceView, "scaleX", 0.0f, 1.0f);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(changeFaceView, "scaleY", 0.0f, 1.0f);
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(fixPointView, "scaleX", 0.0f, 1.0f);
		ObjectAnimator animator4 = ObjectAnimator.ofFloat(fixPointView, "scaleY", 0.0f, 1.0f);
		AnimatorSet animatorSetAll= new AnimatorSet();

		animatorSetAll.setDuration(200);

		// If both flags are false, an empty set is started and nothing scales.
		if(fixPoint && changeFace){
			animatorSetAll.playTogether(animator3, animator4, animator1,animator2);
		}else if(fixPoint){
			animatorSetAll.playTogether(animator3, animator4);
		}else if(changeFace){
			animatorSetAll.playTogether(animator1, animator2);
		}
		animatorSetAll.start();
	}

	public void setArrowAnimating(boolean ing) {
		if(ing){
			if(arrowAnimatorSet == null){
				// arrowAnimating and the null check on the set keep repeated calls from stacking a
				// second loop.
				if(!arrowAnimating && arrowView != null){
					arrowView.setVisibility(VISIBLE);
					// Moves up by arrowOffset and back to rest in each 800 ms cycle. The set's
					// duration is applied to this child, and the child repeats forever.
					ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, "translationY", 0,-arrowOffset,0);
					animator.setRepeatMode(ValueAnimator.RESTART);
					animator.setRepeatCount(ValueAnimator.INFINITE);
					arrowAnimatorSet = new AnimatorSet();
					arrowAnimatorSet.setDuration(800);
					arrowAnimatorSet.setInterpolator(new LinearInterpolator());
					arrowAnimatorSet.playTogether(animator);
					arrowAnimatorSet.start();
					arrowAnimating = true;
				}
			}
		}else {
			// Cancels the loop, hides the arrow and drops the set, so a later call with true
			// builds a fresh one.
			if (arrowAnimatorSet != null && arrowAnimating) {
				arrowAnimatorSet.cancel();
				if (arrowView != null) {
					arrowView.setVisibility(INVISIBLE);
					arrowAnimating = false;
				}
				arrowAnimatorSet = null;
			}
		}
	}

	public View getChangeFaceView(){
		return changeFaceView;
	}

	public View getFixPointView(){
		return fixPointView;
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		if(fixPointView != null){
			fixPointView.setClickable(clickable);
		}
		if(changeFaceView != null){
			this.changeFaceView.setClickable(clickable);
		}
	}

	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {

		if(fixPointView != null){
			fixPointView.setOnClickListener(l);
		}
		if(changeFaceView != null){
			this.changeFaceView.setOnClickListener(l);
		}
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		if(fixPointView != null){
			fixPointView.setOnTouchListener(l);
		}
		if(changeFaceView != null){
			this.changeFaceView.setOnTouchListener(l);
		}
	}
}
