package com.elnenor.edit.customView;

import android.view.animation.Interpolator;

/**
 * Decelerating interpolator: 1 - (1 - t)^(2 * factor), so a larger factor stops more softly.
 */
class SoftStopInterpolator implements Interpolator
{
	private float factor = 1.0f;

	public void setFactor(float factor)
	{
		this.factor = factor;
	}

	@Override
	public float getInterpolation(float input)
	{
		return (float)(1.0 - Math.pow(1.0 - input, 2 * factor));
	}
}
