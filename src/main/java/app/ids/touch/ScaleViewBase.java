package app.ids.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for image buttons and list items: the touched view shrinks to
 * {@link #getScaleRatio()} while pressed and springs back on release; a release inside the view
 * is a click. Subclasses override the hooks they need (the callers name them differently: the
 * press, release and click hooks below are all called).
 */
public abstract class ScaleViewBase implements View.OnTouchListener
{
	private static final int ANIM_DURATION = 100;

	private float scale = 0.9f;
	private int width;
	private int height;
	private boolean pressed;

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	/** Design width of the touched item (subclasses may use it for layout). */
	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/** Scale of a pressed view. */
	public float getScaleRatio()
	{
		return scale;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				v.animate().cancel();
				v.animate().scaleX(getScaleRatio()).scaleY(getScaleRatio()).setDuration(ANIM_DURATION).start();
				dispatchPress(v);
				return true;
			case MotionEvent.ACTION_MOVE:
				return true;
			case MotionEvent.ACTION_UP:
			{
				boolean wasPressed = pressed;
				pressed = false;
				restore(v);
				dispatchRelease(v);
				boolean inside = event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth() && event.getY() <= v.getHeight();
				if(wasPressed && inside)
				{
					dispatchClick(v);
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				restore(v);
				dispatchRelease(v);
				return true;
		}
		return false;
	}

	private void restore(View v)
	{
		v.animate().cancel();
		v.animate().scaleX(1f).scaleY(1f).setDuration(ANIM_DURATION).start();
	}

	private void dispatchPress(View v)
	{
		onPress(v);
		onPressed(v);
		onDown(v);
		onTouchDown(v);
		onViewPress(v);
	}

	private void dispatchRelease(View v)
	{
		onRelease(v);
		onReleased(v);
		onUp(v);
		onTouchUp(v);
		onViewRelease(v);
	}

	private void dispatchClick(View v)
	{
		onClick(v);
		onClicked(v);
		onViewClick(v);
		onClickView(v);
		onTap(v);
		onTouchItem(v);
		onBackTouched(v);
		onTouch(v);
		g(v);
	}

	// press hooks
	public void onPress(View v) {}

	public void onPressed(View v) {}

	public void onDown(View v) {}

	public void onTouchDown(View v) {}

	public void onViewPress(View v) {}

	// release hooks (also on cancel)
	public void onRelease(View v) {}

	public void onReleased(View v) {}

	public void onUp(View v) {}

	public void onTouchUp(View v) {}

	public void onViewRelease(View v) {}

	// click hooks
	public void onClick(View v) {}

	public void onClicked(View v) {}

	public void onViewClick(View v) {}

	public void onClickView(View v) {}

	public void onTap(View v) {}

	public void onTouchItem(View v) {}

	public void onBackTouched(View v) {}

	public void onTouch(View v) {}

	public void g(View v) {}

	private int radius;

	/** Corner radius of the pressed item (for items that draw their press state). */
	public void setRadius(int radius)
	{
		this.radius = radius;
	}

	public int getRadius()
	{
		return radius;
	}
}
