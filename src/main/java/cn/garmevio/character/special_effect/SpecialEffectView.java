/*
 * Holds a time-sorted list of effect items built from GroupEffectInfo and draws them on a
 * BaseDrawView canvas. Each item's center is kept as a fraction of the canvas size
 * (ratioX/ratioY). Drag and touch-up refresh that fraction, and initItemPosition and resizeCanvas
 * turn it back into pixel x/y. Time reaches the items through setCurItemTime or getActiveItems,
 * which seek in-range items and release the rest. selectedIndex points into effects, and onDraw
 * decorates that item differently depending on editable.
 */
package cn.garmevio.character.special_effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import cn.garmevio.character.CharacterGeometry;
import cn.garmevio.character.special_effect.render.EffectCache;
import cn.garmevio.character.special_effect.info.EffectInfo;
import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;
import cn.garmevio.character.videotext.FrameLoader;
import cn.garmevio.graphics.BitmapShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpecialEffectView extends BaseDrawView
{
	/**
	 * In onDraw, true limits the selected item's decoration to the dashed border; false draws
	 * fill, controls and, while touching, tip lines.
	 */
	protected boolean editable = false;
	/**
	 * When true, setters skip invalidate(); addScaledCopy sets it to true and no code in this
	 * class sets it back.
	 */
	public boolean suppressRedraw = false;
	private boolean showDashRect = true;
	/**
	 * When true, setCurItemTime returns at once and leaves touchTime and every item untouched.
	 */
	private boolean timeFrozen = false;
	/**
	 * Copied from the selected item each time setSelectedText runs.
	 */
	protected float pivotX, pivotY;
	/**
	 * Recorded by addScaledCopy as the target size of the last copy.
	 */
	private int lastWidth, lastHeight;

	public SpecialEffectView(Context context, int w, int h)
	{
		super(context, w, h);
		// This view draws into a software layer.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * After the base move, stores the item's center as a canvas fraction, e.g. x 100, pivotX 50 on
	 * a 600-wide canvas gives ratioX 0.25, so a later resize can re-place it.
	 */
	@Override
	protected void onItemMoved(BitmapShape item, float mx, float my)
	{
		super.onItemMoved(item, mx, my);
		if(item instanceof SpecialEffectView2)
		{
			SpecialEffectView2 se = (SpecialEffectView2)item;
			se.ratioX = (se.x + se.pivotX) * 1f / shape.width;
			se.ratioY = (se.y + se.pivotY) * 1f / shape.height;
		}
	}

	/**
	 * Only effect items are drawn; any other BitmapShape in the list is skipped.
	 */
	@Override
	protected void drawItem(Canvas c, BitmapShape item)
	{
		if(item instanceof SpecialEffectView2)
		{
			drawItemContent(c, (SpecialEffectView2)item);
		}
	}

	/**
	 * Builds an item whose mirrored flag makes initItemPosition center it at info.originX/Y, with
	 * layer order and playback mode 0. Returns the item's index after the time sort, or -1 for
	 * null info.
	 */
	public int addEffect(int layer, GroupEffectInfo info, long startTime,
						 long endTime)
	{
		if(info != null)
		{
			SpecialEffectView2 item = new SpecialEffectView2(getContext(), info,
					shape.width, shape.height);
			item.setTrackIndex(layer);
			item.ratioX = info.originX;
			item.ratioY = info.originY;
			item.mirrored = true;
			item.info = info;
			// Play modes 1 and 2 get a 5 px border; every other mode gets 10 px.
			int pm = info.playMode;
			if(pm == 1 || pm == 2)
				item.borderWidth = 5f;
			else
				item.borderWidth = 10f;
			item.minScale = 0.2f;
			// items that contain a text effect need updating
			if(info.children != null)
			{
				for(EffectInfo subInfo : info.children)
				{
					if(subInfo instanceof TextEffectInfo)
					{
						item.needsUpdate = true;
						break;
					}
				}
			}
			item.setEffectStartTime(startTime);
			item.setTime(endTime);
			item.setLayerOrder(0);
			item.setPlaybackMode(0);
			item.loaded = false;
			// loaded was just set to false, so this call always positions the item before it
			// enters the list.
			initItemPosition(item);
			effects.add(item);
			info.clearTransform(getContext());
			// Collections.sort is stable, so a new item whose start time equals that of existing
			// items lands after them. The identity search below then finds its final index.
			sortItemsByTime();
			for(int index = 0; index < effects.size(); ++index)
			{
				if(effects.get(index) == item)
					return index;
			}
			return effects.size() - 1;
		}
		return -1;
	}

	public int addEffectAt(int layer, GroupEffectInfo info, long startTime,
						   long endTime, int layerOrder, int playbackMode)
	{
		return addEffectWithFlag(layer, info, startTime, endTime, true, layerOrder, playbackMode);
	}

	/**
	 * Same setup as addEffect, but it takes layer order and playback mode from the caller. It sets
	 * no ratios or mirrored flag and does not call initItemPosition, so positioning is left to
	 * later code.
	 */
	public int addEffectWithFlag(int layer, GroupEffectInfo info, long startTime,
								 long endTime, boolean flag, int layerOrder, int playbackMode)
	{
		if(info != null)
		{
			SpecialEffectView2 item = new SpecialEffectView2(getContext(), info,
					shape.width, shape.height);
			item.setTrackIndex(layer);
			item.info = info;
			int pm = info.playMode;
			if(pm == 1 || pm == 2)
				item.borderWidth = 5f;
			else
				item.borderWidth = 10f;
			item.minScale = 0.2f;
			if(info.children != null)
			{
				for(EffectInfo subInfo : info.children)
				{
					if(subInfo instanceof TextEffectInfo)
					{
						item.needsUpdate = true;
						break;
					}
				}
			}
			item.setEffectStartTime(startTime);
			item.setTime(endTime);
			item.setLayerOrder(layerOrder);
			item.setPlaybackMode(playbackMode);
			effects.add(item);
			info.clearTransform(getContext());
			sortItemsByTime();
			for(int index = 0; index < effects.size(); ++index)
			{
				if(effects.get(index) == item)
					return index;
			}
			return effects.size() - 1;
		}
		return -1;
	}

	/**
	 * Draws the rotated bounds for play modes 1 and 2. It uses applyMatrixNoFlip where
	 * drawItemContent uses setFlipMatrix, and the item transform and scale matrix are concatenated
	 * in that order.
	 */
	protected void drawItemOverlay(Canvas c, SpecialEffectView2 item)
	{
		if(item != null && item.isCurrentInRange)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			applyMatrixNoFlip(item.matrix, item);
			item.applyTransform(paint, tempMatrix);
			// save/restore keeps both concatenated matrices from leaking into later items.
			c.save();
			c.concat(tempMatrix);
			item.scaleToMatrix(tempMatrix);
			c.concat(tempMatrix);
			item.drawRotatedBounds(c);
			c.restore();
		}
	}

	protected void drawItemContent(Canvas c, SpecialEffectView2 item)
	{
		if(item != null && item.isCurrentInRange)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			setFlipMatrix(item.matrix, item);
			item.applyTransform(paint, tempMatrix);
			c.save();
			c.concat(tempMatrix);
			item.scaleToMatrix(tempMatrix);
			c.concat(tempMatrix);
			item.draw(c);
			c.restore();
		}
	}

	/**
	 * Seeks every item whose range holds the time and returns them in list order, which is
	 * start-time order. Out-of-range items are released as a side effect of the query.
	 */
	public synchronized ArrayList<SpecialEffectView2> getActiveItems(long time)
	{
		ArrayList<SpecialEffectView2> activeItems = new ArrayList();
		int index = 0;
		if(effects != null)
		{
			for(BitmapShape item : effects)
			{
				if(item instanceof SpecialEffectView2)
				{
					SpecialEffectView2 se = (SpecialEffectView2)item;
					if(se.isInRange(time))
					{
						if(index < Integer.MAX_VALUE)
						{
							se.seekTo(time);
							activeItems.add(se);
						}
						else
						{
							se.release();
						}
						++index;
					}
					else
					{
						se.release();
					}
				}
			}
		}
		return activeItems;
	}

	/**
	 * Returns every effect item, not only those holding text.
	 */
	public List<SpecialEffectView2> getAllText()
	{
		ArrayList<SpecialEffectView2> allText = new ArrayList();
		if(effects != null)
		{
			for(BitmapShape item : effects)
			{
				if(item instanceof SpecialEffectView2)
				{
					SpecialEffectView2 se = (SpecialEffectView2)item;
					allText.add(se);
				}
			}
		}
		return allText;
	}

	/**
	 * Returns null when nothing is selected or the index is stale.
	 */
	public SpecialEffectView2 getCurSelItemItem()
	{
		return getItemAt(selectedIndex);
	}

	/**
	 * Each getter returns -1 when selectedIndex does not address an item.
	 */
	public long getDefaultAnimTime()
	{
		if(selectedIndex >= 0 && selectedIndex < effects.size())
			return effects.get(selectedIndex).getLength(getContext());
		return -1L;
	}

	public long getSelectEndTime()
	{
		if(selectedIndex >= 0 && selectedIndex < effects.size())
			return effects.get(selectedIndex).getEndTime();
		return -1L;
	}

	public long getSelectStartTime()
	{
		if(selectedIndex >= 0 && selectedIndex < effects.size())
			return effects.get(selectedIndex).getStartTime();
		return -1L;
	}

	public void setTitleTime(long time)
	{
	}

	/**
	 * Sorts once after all copies are added, rather than once per copy.
	 */
	public void addScaledCopies(ArrayList<SpecialEffectView2> templates,
								int width, int height, BitmapShape shape)
	{
		if(templates != null && shape != null)
		{
			for(SpecialEffectView2 template : templates)
			{
				addScaledCopy(template, width, height, shape);
			}
			sortItemsByTime();
		}
	}

	/**
	 * Copies src for a canvas of newWidth, mapping its center through the canvas matrix and the
	 * factor newWidth / displayed width. For example, width 500 at scaleX 0.5 displays at 250, so
	 * newWidth 1000 gives factor 4.
	 */
	private void addScaledCopy(SpecialEffectView2 src, int newWidth, int newHeight, BitmapShape shape)
	{
		if(src == null || shape == null)
			return;

		SpecialEffectView2 copy = new SpecialEffectView2(
				getContext(), 
				src.info, 
				newWidth, 
				newHeight
		);
		
		int baseWidth = src.width;
		int baseHeight = src.height;

		float[] srcPos = new float[] { 
			src.x + src.pivotX, 
			src.y + src.pivotY 
		};
		
		float[] dstPos = new float[2];
		float scale = newWidth / (shape.width * shape.scaleX);
		
		tempMatrix.reset();
		tempMatrix.postConcat(shape.matrix);
		tempMatrix.postScale(scale, scale);
		tempMatrix.mapPoints(dstPos, srcPos);

		this.lastHeight = newHeight;
		this.lastWidth = newWidth;
		this.suppressRedraw = true;

		copy.degree = src.degree;
		copy.x = dstPos[0] - copy.pivotX;
		copy.y = dstPos[1] - copy.pivotY;
		// Keeps the on-screen size: the old scaled size times the factor, divided by the copy's
		// own width.
		copy.scaleX = (src.scaleX * baseWidth * scale) / copy.width;
		copy.scaleY = (src.scaleY * baseHeight * scale) / copy.height;
		copy.matrix.reset();
		// Translate first, then scale and rotate about the mapped center, so the copy's center
		// stays at dstPos whatever the scale or angle.
		copy.matrix.postTranslate(dstPos[0] - copy.pivotX, dstPos[1] - copy.pivotY);
		copy.matrix.postScale(copy.scaleX, copy.scaleY, dstPos[0], dstPos[1]);
		copy.matrix.postRotate(copy.degree, dstPos[0], dstPos[1]);

		copy.setEffectStartTime(src.getStartTime());
		copy.setTime(src.getEndTime());
		effects.add(copy);
	}

	/**
	 * index selects the text slot inside the selected item. setTextAt's result becomes the item's
	 * visibility flag and the return value.
	 */
	public boolean setSelectedText(int index, String text)
	{
		if(effects.size() > 0 && selectedIndex >= 0 && selectedIndex < effects.size())
		{
			SpecialEffectView2 item = effects.get(selectedIndex);
			if(item != null)
			{
				pivotX = item.pivotX;
				pivotY = item.pivotY;
				item.isCurrentInRange = item.setTextAt(text, index);
				if(!suppressRedraw)
					invalidate();
				return item.isCurrentInRange;
			}
		}
		return false;
	}

	/**
	 * Runs at most once per item, guarded by loaded. Mirrored items are centered on their stored
	 * ratios; the rest are placed by calcInitialPosition, and their ratios are derived from that
	 * result.
	 */
	public void initItemPosition(SpecialEffectView2 item)
	{
		if(!item.loaded)
		{
			item.loaded = true;
			item.isCurrentInRange = item.scaleToFit();
			if(item.mirrored)
			{
				float centerX = item.ratioX;
				float centerY = item.ratioY;
				item.mirrored = false;
				item.x = shape.width * centerX - item.pivotX;
				item.y = shape.height * centerY - item.pivotY;
				// A flipped item is anchored by its corner at the center point, and its ratio is
				// shifted by half its size, e.g. width 200 on an 800 canvas at centerX 0.5 gives
				// ratioX 0.625.
				if(item.flipped)
				{
					item.flipped = false;
					float scaleX = (item.width * 1f / 2f) / shape.width;
					float scaleY = (item.height * 1f / 2f) / shape.height;
					item.x = centerX * shape.width;
					item.y = centerY * shape.height;
					item.ratioX = scaleX + centerX;
					item.ratioY = scaleY + centerY;
				}
			}
			else
			{
				PointF position = calcInitialPosition(item.info, item);
				item.x = position.x;
				item.y = position.y;
				// calcInitialPosition has already read resourceTag, so overwriting it here does
				// not affect this placement.
				item.info.resourceTag = "a";
				float[] pos = getNormalizedPosition(item);
				item.ratioX = pos[0];
				item.ratioY = pos[1];
				// Rebuilds x/y from the ratios so the pixel position and the stored fraction
				// agree.
				item.x = shape.width * item.ratioX - item.pivotX;
				item.y = shape.height * item.ratioY - item.pivotY;
			}
		}
	}

	/**
	 * Gives both canvas shapes the new size and centered pivots, and rebuilds their matrices.
	 * Items are then sized to the new size times the current canvas scale, e.g. 1000 × 0.8 = 800.
	 */
	public void resizeCanvas(int newWidth, int newHeight)
	{
		int oldWidth = shape.width;
		int oldHeight = shape.height;
		float scaleX = shape.scaleX;
		float scaleY = shape.scaleY;
		float posX = shape.x;
		float pivotX = shape.pivotX;
		float posY = shape.y;
		float pivotY = shape.pivotY;
		baseShape.width = newWidth;
		baseShape.height = newHeight;
		baseShape.pivotX = newWidth / 2f;
		baseShape.pivotY = newHeight / 2f;
		shape.width = newWidth;
		shape.height = newHeight;
		shape.pivotX = baseShape.pivotX;
		shape.pivotY = baseShape.pivotY;
		int childWidth = Math.round(newWidth * scaleX);
		int childHeight = Math.round(newHeight * scaleY);
		applyMatrix(shape.matrix, shape);
		applyMatrix(baseShape.matrix, baseShape);
		int activeCount = 0;
		for(BitmapShape item : effects)
		{
			if(item instanceof SpecialEffectView2)
			{
				SpecialEffectView2 se = (SpecialEffectView2)item;
				// Only items already placed by initItemPosition are refitted; unloaded ones keep
				// their state.
				if(se.loaded)
				{
					se.setSize(childWidth, childHeight);
					se.isCurrentInRange = se.scaleToFit();
					se.x = shape.width * se.ratioX - se.pivotX;
					se.y = shape.height * se.ratioY - se.pivotY;
					// Items outside their range at their own time offset are released after
					// refitting.
					if(se.isInRange(se.getTimeOffset()))
					{
						if(activeCount >= Integer.MAX_VALUE)
							se.release();
						++activeCount;
					}
					else
					{
						se.release();
					}
				}
			}
		}
	}

	/**
	 * Releases each item before dropping it from the list, then clears the selection.
	 */
	public void clearItems()
	{
		if(effects != null)
		{
			for(BitmapShape item : effects)
			{
				if(item instanceof SpecialEffectView2)
				{
					((SpecialEffectView2)item).release();
				}
			}
			effects.clear();
		}
		selectedIndex = -1;
		if(!suppressRedraw)
			invalidate();
	}

	/**
	 * Returns {0, 0} for a null item.
	 */
	public float[] getNormalizedPosition(SpecialEffectView2 item)
	{
		float[] pos = new float[2];
		if(item != null)
		{
			pos[0] = (item.x + item.pivotX) * 1f / shape.width;
			pos[1] = (item.y + item.pivotY) * 1f / shape.height;
		}
		return pos;
	}

	public SpecialEffectView2 getItemAt(int index)
	{
		if(effects != null && effects.size() > 0 && index >= 0 && index < effects.size())
			return effects.get(index);
		return null;
	}

	/**
	 * Resets the item to scale 1 and passes the scaled canvas's top-left, e.g. x 0, pivot 400,
	 * scale 0.5 gives 200, plus its scaled width and height.
	 */
	protected PointF calcInitialPosition(GroupEffectInfo info, BitmapShape item)
	{
		String group = info.resourceTag;
		int itemWidth = item.width;
		int itemHeight = item.height;
		float itemArea = shape.width * shape.scaleX;
		float scaledHeight = shape.height * shape.scaleY;
		item.scaleY = 1f;
		item.scaleX = 1f;
		float[] origin = new float[]
		{
			shape.x + shape.pivotX - shape.pivotX * shape.scaleX,
			shape.y + shape.pivotY - shape.pivotY * shape.scaleY
		};
		return CharacterGeometry.computePosition(
			origin, 
			new float[] { info.originX, info.originY }, 
			group,
			new float[] { itemArea, scaledHeight }, 
			new int[] { itemWidth, itemHeight }, 
			item
		);
	}

	/**
	 * Items are painted in list order, so later start times draw over earlier ones. The selected
	 * item's decoration is drawn last, over all content.
	 */
	@Override
	protected void onDraw(Canvas c)
	{
		c.save();
		for(BitmapShape item : effects)
		{
			if(item instanceof SpecialEffectView2)
			{
				SpecialEffectView2 se = (SpecialEffectView2)item;
				if(se.isCurrentInRange())
					drawItem(c, item);
			}
		}
		// The overlay for play modes 1 and 2 is drawn in both branches, but in editable mode only
		// when showDashRect is set.
		if(selectedIndex >= 0 && selectedIndex < effects.size())
		{
			BitmapShape selectedItem = (BitmapShape)effects.get(selectedIndex);
			if(selectedItem.isCurrentInRange && selectedItem instanceof SpecialEffectView2)
			{
				SpecialEffectView2 se = (SpecialEffectView2)selectedItem;
				if(se.isCurrentInRange())
				{
					if(editable)
					{
						if(showDashRect)
						{
							drawSelectionBorder(c, selectedItem);
							if(se.info != null)
							{
								int pm = se.info.playMode;
								if(pm == 1 || pm == 2)
									drawItemOverlay(c, se);
							}
						}
					}
					else
					{
						drawSelectedFill(c, selectedItem);
						if(se.info != null)
						{
							int pm2 = se.info.playMode;
							if(pm2 == 1 || pm2 == 2)
								drawItemOverlay(c, se);
						}
						drawControls(c, selectedItem);
						if(touching)
							drawTipLines(c, selectedItem);
					}
				}
			}
		}
		c.restore();
	}

	/**
	 * Same ratio refresh as onItemMoved, so the stored fraction matches where the touch ended.
	 */
	@Override
	protected void onItemTouchUp(BitmapShape item, float x, float y)
	{
		super.onItemTouchUp(item, x, y);
		if(item instanceof SpecialEffectView2)
		{
			SpecialEffectView2 se = (SpecialEffectView2)item;
			se.ratioX = (se.x + se.pivotX) * 1f / shape.width;
			se.ratioY = (se.y + se.pivotY) * 1f / shape.height;
		}
	}

	/**
	 * Rebuilds the item's matrix as a side effect, then tests the point against the four mapped
	 * corners of its untransformed bounds.
	 */
	public boolean hitTestItem(SpecialEffectView2 se, float x, float y)
	{
		if(se != null && hitTestEnabled)
		{
			applyMatrix(se.matrix, se);
			float[] bounds = new float[]
			{
				0f, 0f, 
				se.width, 0f, 
				se.width, se.height, 
				0f, se.height
			};
			return CharacterGeometry.containsPoint(se.matrix, bounds, x, y);
		}
		return false;
	}

	/**
	 * Unlike clearItems, this keeps the items in the list but frees their resources, then empties
	 * the shared frame loader and effect cache singletons.
	 */
	public void releaseItems()
	{
		if(effects != null)
		{
			for(BitmapShape item : effects)
			{
				if(item instanceof SpecialEffectView2)
				{
					((SpecialEffectView2)item).release();
				}
			}
		}
		FrameLoader.getInstance().clear();
		EffectCache.getInstance().clear();
	}

	protected void sortItemsByTime()
	{
		if(effects != null)
		{
			Collections.sort(effects, new Comparator<BitmapShape>()
			{
				@Override
				public int compare(BitmapShape a, BitmapShape b)
				{
					if(a instanceof SpecialEffectView2 && b instanceof SpecialEffectView2)
					{
						SpecialEffectView2 sa = (SpecialEffectView2)a;
						SpecialEffectView2 sb = (SpecialEffectView2)b;
						// Orders effect items by start time ascending. Any other pair compares as
						// 0.
						return sa.getStartTime() > sb.getStartTime() ? 1
								: (sa.getStartTime() < sb.getStartTime() ? -1 : 0);
					}
					return 0;
				}
			});
		}
	}

	/**
	 * Records touchTime and gives every item the time. In-range items are seeked and the rest
	 * released, then the view redraws unless suppressRedraw is set.
	 */
	public void setCurItemTime(long time)
	{
		if(timeFrozen)
			return;
		touchTime = time;
		int activeCount = 0;
		for(BitmapShape item : effects)
		{
			if(item instanceof SpecialEffectView2)
			{
				SpecialEffectView2 se = (SpecialEffectView2)item;
				se.setCurrentTime(time);
				if(se.isInRange(time))
				{
					if(activeCount < Integer.MAX_VALUE)
					{
						se.seekTo(time);
						++activeCount;
					}
					else
					{
						se.release();
					}
				}
				else
				{
					se.release();
				}
			}
		}
		if(!suppressRedraw)
			invalidate();
	}

	/**
	 * Redraws so the selection decoration switches between border-only and full controls.
	 */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
		if(!suppressRedraw)
			invalidate();
	}

	/**
	 * Controls whether editable mode draws the selected item's border and overlay.
	 */
	public void setShowDashRect(boolean show)
	{
		showDashRect = show;
		if(!suppressRedraw)
			invalidate();
	}
}
