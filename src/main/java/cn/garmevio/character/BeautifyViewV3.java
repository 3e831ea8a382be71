/*
 * Changes CoreViewV3 touch handling. In mode 4 with no target, down and move only clear the
 * selection. In mode 2 the listener, which must be an OnStateChangeListener, is set active while
 * moving and inactive on release.
 */
package cn.garmevio.character;

import android.view.MotionEvent;

import cn.garmevio.display.CoreViewV3;

public class BeautifyViewV3 extends CoreViewV3
{
	@Override
	protected void onDown(MotionEvent event)
	{
		touchHandled = true;
		pressed = false;
		if(mode == 4 && target == null)
		{
			selection = null;
		}else
		{
			super.onDown(event);
		}
	}

	@Override
	protected void onMove(MotionEvent event)
	{
		touchHandled = true;
		if(mode == 4 && target == null)
		{
			selection = null;
		}else
		{
			super.onMove(event);
			if(mode == 2) ((OnStateChangeListener)listener).setActive(true);
		}
	}

	@Override
	protected void onUp(MotionEvent event)
	{
		super.onUp(event);
		if(mode == 2) ((OnStateChangeListener)listener).setActive(false);
	}

	public interface OnStateChangeListener extends CoreViewV3.OnItemChangeListener
	{
		void setActive(boolean active);
	}
}
