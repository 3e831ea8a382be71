/*
 * Keeps one scroll position: savePosition copies it into a lazily created ScrollPosition, and
 * restorePosition copies it back, doing nothing before any save.
 */
package com.elnenor.album.picker;

public class ScrollState
{
	public static int savedPosition = 0;

	private static ScrollPosition positionState = null;

	public static void restorePosition()
	{
		if(positionState == null)
		{
			return;
		}
		savedPosition = positionState.getPosition();
	}

	public static void savePosition()
	{
		if(positionState == null)
		{
			positionState = new ScrollPosition();
		}
		positionState.setPosition(savedPosition);
	}

	public static void resetPosition()
	{
		savedPosition = 0;
	}
}
