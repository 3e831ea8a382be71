package com.elnenor.home.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverModeTransformer implements ViewPager.PageTransformer
{
	private ViewPager viewPager;
	private float centerOffset = 0;
	private float pageWidth = 0;
	private float paddingRatio = 0;
	private float maxScale = 1F;
	private float minScale = 0.9F;
	private float minAlpha = 0.3F;
	private float maxAlpha = 1F;

	public CoverModeTransformer( ViewPager viewPager ) {
		this.viewPager = viewPager;
	}

	@Override
	public void transformPage( View page , float position ) {
		// Ratio of the left padding to the page width, computed once
		if ( paddingRatio == 0 ) {
			// A zero left padding leaves the ratio at 0, so this block reruns on every call.
			// Example: padding 60, width 1080, right padding 60 gives 60 / 960 = 0.0625.
			float padding = viewPager.getPaddingLeft();
			float screenWidth = viewPager.getMeasuredWidth();
			float itemWidth = screenWidth - padding - viewPager.getPaddingRight();
			paddingRatio = padding / itemWidth;
		}

		// Subtracting the padding share makes the page resting at the left padding edge read 0.
		float realPosition = position - paddingRatio;

		// Cached from the first page that reports a non-zero width.
		if ( pageWidth == 0 ) {
			pageWidth = page.getWidth();
			// With scales 1 and 0.9 this is 0.05 * pageWidth, e.g. 50 for 1000 px.
			centerOffset = (2F - maxScale - minScale) * pageWidth / 2;
		}

		if ( realPosition < -1f ) {
			// This page is way off-screen to the left.
		}
		else if ( realPosition == -1F ) {
			// Page is exactly left of center
		}
		else if ( realPosition <= 0f ) {
			// Page is between center and left-of-center
		}

		else if ( realPosition <= 1f ) {
			// Page is between center and right of center

		}
		else {
			// This page is way off-screen to the right
		}
	}
}
