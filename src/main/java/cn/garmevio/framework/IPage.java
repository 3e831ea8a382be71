/*
 * Abstract page with entry points for entering, going back, events and notifications. Its key
 * hooks turn a back-key down followed by a back-key up into one onBack call. Any other key clears
 * the pending flag and falls through to the BasePage defaults, which return false.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.view.KeyEvent;

import java.util.HashMap;

public abstract class IPage extends BasePage
{
	/**
	 * Set on back-key down and checked on back-key up, so onBack fires only for a press that
	 * started on this page.
	 */
	protected boolean backPending;
	public IPage(Context context, BaseSite site)
	{
		super(context);
	}

	public abstract void onEnter(HashMap<String, Object> params);
	public abstract void onBack();
    public void onEvent(int event, HashMap<String, Object> params) {}
    public void onNotify(int type, HashMap<String, Object> params) {}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.backPending = true; //暂时只支持KEYCODE_BACK
			// The down event is consumed, so nothing else handles the back press before the
			// matching up arrives.
			return true;
		}
		this.backPending = false;
		return super.onPageKeyDown(keyCode, event);
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		// An up without a recorded down, for example when the key was pressed before this page had
		// focus, falls through and does not call onBack.
		if(this.backPending && keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.backPending = false;
			this.onBack();
			return true;
		}
		this.backPending = false;
		return super.onPageKeyUp(keyCode, event);
	}
}
