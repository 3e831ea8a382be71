/*
 * Abstract cross-fade between a previous and a next view that reports start and end through
 * AnimatorCallback; getAddType defaults to none.
 */
package cn.garmevio.framework;

import android.view.View;

public abstract class AnimatorHolder
{
	public enum AddType
	{
		none,
		pre,
		last,
	}

	public abstract void playCrossFade(View prev, View next, AnimatorCallback callback);

	public AddType getAddType()
	{
		return AddType.none;
	}

	public interface AnimatorCallback
	{
		void onStart();

		void onEnd();
	}

}
