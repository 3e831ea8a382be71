package com.elnenor.album.customview;

import android.content.Context;
import android.widget.FrameLayout;

import cn.garmevio.framework.IPage;

/**
 * A layer that shows a page slid in over the current one (its child); the listener hears of the
 * slide and of the page opening and closing.
 */
public class SliderCloseView extends FrameLayout
{
	public interface SliderListener
	{
		void onSlide(int dleX, float dleY, IPage obj);

		void onPageOpened(IPage page);

		void onPageClosed();
	}

	private SliderListener listener;

	public SliderCloseView(Context context)
	{
		super(context);
	}

	public void setSliderListener(SliderListener listener)
	{
		this.listener = listener;
	}

	/** A page is in the layer and the layer is shown. */
	public boolean isPageShown()
	{
		return getChildCount() > 0 && getVisibility() == VISIBLE;
	}

	/** Takes the page out of the layer. */
	public void closePage()
	{
		if(getChildAt(0) instanceof IPage)
		{
			((IPage)getChildAt(0)).onPageClose();
		}
		removeAllViews();
	}

	/** Asks for the page to close: the listener closes it (onPageClosed), or it closes here. */
	public void requestClose()
	{
		if(listener != null)
		{
			listener.onPageClosed();
		}
		else
		{
			closePage();
		}
	}
}
