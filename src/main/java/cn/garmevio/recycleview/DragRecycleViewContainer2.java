package cn.garmevio.recycleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Frame around a DragRecycleView that turns its drag callbacks into item-drag hooks. dragView is a
 * floating copy of the dragged item drawn above the list; an item released where
 * {@link #canDelete} and {@link #isInDeleteArea} both hold is dropped (the adapter's endDrag, which
 * reports onDragEnd and takes it out of the list).
 */
public class DragRecycleViewContainer2 extends FrameLayout implements DragRecycleView.DragCallBack {

	protected DragRecycleView dragRecycleView;
	protected ImageView dragView;
	// centre of the container on screen, in raw pixels
	protected int centerX;
	protected int centerY;
	// finger offset inside the dragged item, so the copy keeps its place under the finger
	private int touchOffsetX;
	private int touchOffsetY;

	public DragRecycleViewContainer2(Context context) {
		super(context);
		initParams();
		dragView = new ImageView(context);
		dragView.setVisibility(GONE);
		addView(dragView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	protected void initParams() {
		centerX = getResources().getDisplayMetrics().widthPixels / 2;
		centerY = getResources().getDisplayMetrics().heightPixels / 2;
	}

	public void setDragRecycleView(DragRecycleView view) {
		dragRecycleView = view;
		view.setDragCallBack(this);
	}

	public DragRecycleView getDragRecycleView() {
		return dragRecycleView;
	}

	public boolean canDelete(AbsDragAdapter.ItemInfo itemInfo) {
		return false;
	}

	public boolean isInDeleteArea(int x, int y) {
		return false;
	}

	/** True when the item at this raw point would be deleted on release. */
	public boolean shouldDelete(AbsDragAdapter.ItemInfo itemInfo, int x, int y) {
		return canDelete(itemInfo) && isInDeleteArea(x, y);
	}

	public void onItemDragStart(View view, AbsDragAdapter.ItemInfo itemInfo, int x, int y) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		touchOffsetX = x - loc[0];
		touchOffsetY = y - loc[1];
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			Bitmap copy = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(copy));
			dragView.setImageBitmap(copy);
			LayoutParams lp = (LayoutParams) dragView.getLayoutParams();
			lp.width = view.getWidth();
			lp.height = view.getHeight();
			dragView.setLayoutParams(lp);
		}
		moveDragView(x, y);
		dragView.setVisibility(VISIBLE);
		dragView.bringToFront();
	}

	public void onItemDragMove(View view, AbsDragAdapter.ItemInfo itemInfo, int x, int y) {
		moveDragView(x, y);
	}

	public void onItemDragEnd(View view, AbsDragAdapter.ItemInfo itemInfo, int x, int y) {
		dragView.setVisibility(GONE);
		dragView.setImageBitmap(null);
	}

	private void moveDragView(int x, int y) {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		dragView.setTranslationX(x - touchOffsetX - loc[0]);
		dragView.setTranslationY(y - touchOffsetY - loc[1]);
	}

	@Override
	public void onDragStart(View view, AbsDragAdapter.ItemInfo item, int downRawX, int downRawY) {
		onItemDragStart(view, item, downRawX, downRawY);
	}

	@Override
	public void onDragMove(View view, AbsDragAdapter.ItemInfo item, int rawX, int rawY) {
		onItemDragMove(view, item, rawX, rawY);
	}

	@Override
	public boolean canDrop(AbsDragAdapter.ItemInfo item, int rawX, int rawY) {
		return canDelete(item) && isInDeleteArea(rawX, rawY);
	}

	@Override
	public void onDragEnd(View originView, AbsDragAdapter.ItemInfo item, int upRawX, int upRawY) {
		onItemDragEnd(originView, item, upRawX, upRawY);
	}
}
