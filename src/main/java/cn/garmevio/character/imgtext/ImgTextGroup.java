/*
 * Holds an ordered list of image-text items as one BitmapShape, tracking a selected index, the
 * items' combined bounds and a cached width and height. Each item's matrix is rebuilt from its
 * position, scale and rotation relative to the group bounds' top-left, so updateBounds must run
 * before updateAllMatrices. Drawing and hit testing compose the group matrix with each item
 * matrix, and a hit test checks a point against the item's mapped bounds rectangle. reset clears
 * the selection and size caches, which getWidth and getHeight then refill from the first item.
 */
package cn.garmevio.character.imgtext;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

import cn.garmevio.character.CharacterGeometry;
import cn.garmevio.character.ColorParser;
import cn.garmevio.character.imgtext.hit.HitResult;
import cn.garmevio.graphics.BitmapShape;

public class ImgTextGroup extends BitmapShape
{
	/**
	 * Passed with the cached width to ColorParser.resolveWidth in getWidth; otherwise only read
	 * through getMode.
	 */
	private int mode;
	protected ArrayList<ImgTextItem> items;
	public RectF bounds;
	protected boolean singleSelect;
	/**
	 * -1, or any index outside the list, means no selection, and getSelected then returns null.
	 */
	private int selectedIndex;
	/**
	 * Gates flip: the flipped flag toggles only while this is set.
	 */
	private boolean dirty;
	private boolean flipped;
	/**
	 * -1 means unknown; reset sets it so the next getWidth or getHeight reads the first item's
	 * cached size.
	 */
	private int cachedWidth;
	private int cachedHeight;
	private int layer;
	/**
	 * Reused by hitTest to receive the combined group-and-item matrix, so no matrix is allocated
	 * per test.
	 */
	private Matrix tempMatrix = new Matrix();
	
	public void clearDirty()
	{
		this.dirty = false;
	}
	
	public ImgTextItem removeSelected()
	{
		ImgTextItem item = null;
		if(this.selectedIndex > -1 && this.selectedIndex < this.items.size()) {
			item = this.items.remove(this.selectedIndex);
			// After removal the last item becomes selected; removing the only item leaves -1.
			this.selectedIndex = this.items.size() - 1;
			// Bounds must be recomputed first because updateMatrix offsets each item by the new
			// bounds' top-left.
			this.updateBounds();
			this.updateAllMatrices();
		}
		return item;
	}
	
	public void drawAll(Canvas canvas)
	{
		for(int i = 0, length = this.items.size(); i < length; ++i) {
			ImgTextItem item = this.items.get(i);
			canvas.save();
			// Group matrix first, then item matrix, so the item's transform is applied inside
			// group space.
			canvas.concat(this.matrix);
			canvas.concat(item.matrix);
			item.drawItem(canvas);
			canvas.restore();
		}
	}
	
	protected HitResult hitTestItem(ImgTextItem item, float x, float y)
	{
		this.layer = -1;
		if(item != null && item.marker != null) {
			throw null;
		}
		return null;
	}
	
	public void setSelectedIndex(int index)
	{
		this.selectedIndex = index;
	}
	
	@Override
	public void copyFrom(BitmapShape shape)
	{
		super.copyFrom(shape);
		if(shape instanceof ImgTextGroup) {
			ImgTextGroup imgTextGroup = (ImgTextGroup)shape;
			this.bounds = imgTextGroup.bounds;
			this.items = imgTextGroup.items;
		}
	}
	
	public void flip()
	{
		if(this.dirty) {
			this.flipped = (this.flipped ^ true);
		}
	}
	
	public void drawItems(Canvas canvas)
	{
		if(this.singleSelect) {
			ImgTextItem imgTextItem = this.getSelected();
			if(imgTextItem != null) {
				this.drawItem(canvas, imgTextItem);
			}
		}
		else {
			for(int i = 0, length = this.items.size(); i < length; ++i) {
				ImgTextItem imgTextItem2 = this.items.get(i);
				this.drawItem(canvas, imgTextItem2);
			}
		}
	}
	
	public void drawItem(final Canvas canvas, final ImgTextItem imgTextItem)
	{
		if(imgTextItem != null) {
			canvas.save();
			canvas.concat(this.matrix);
			// Unlike drawAll, the item matrix is handed to drawAt with the layer and flip state
			// instead of being concatenated here.
			imgTextItem.drawAt(canvas, this.layer, imgTextItem.matrix, this.flipped);
			canvas.restore();
		}
	}
	
	public int getMode()
	{
		return this.mode;
	}
	
	public int getWidth()
	{
		// The first item's size stands for the whole group; with no items the -1 stays.
		if(this.cachedWidth == -1 && this.items.size() >= 1) {
			this.cachedWidth = this.items.get(0).getCachedWidth();
		}
		this.cachedWidth = ColorParser.resolveWidth(this.mode, this.cachedWidth);
		return this.cachedWidth;
	}
	
	public ImgTextItem getSelected()
	{
		if(this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
			return this.items.get(this.selectedIndex);
		}
		return null;
	}
	
	public int getSelectedIndex()
	{
		return this.selectedIndex;
	}
	
	public HitResult selectAt(float x, float y, boolean b)
	{
		final int size = this.items.size();
		// When b is set, only the current selection is tested and the selected index is left
		// unchanged.
		if(b) {
			return this.hitTestItem(this.getSelected(), x, y);
		}
		HitResult hitResult = null;
		// Items are tried in list order, and the first one giving a non-null result becomes
		// selected.
		for(int i = 0; i < size; ++i) {
			final HitResult hitTestItem = this.hitTestItem(this.items.get(i), x, y);
			if(hitTestItem != null) {
				this.selectedIndex = i;
				hitResult = hitTestItem;
				return hitResult;
			}
			hitResult = hitTestItem;
		}
		return hitResult;
	}
	
	public int getCurrentIndex()
	{
		return this.selectedIndex;
	}
	
	public int getHeight()
	{
		if(this.cachedHeight == -1 && this.items.size() >= 1) {
			this.cachedHeight = this.items.get(0).getCachedHeight();
		}
		return this.cachedHeight;
	}
	
	public ImgTextItem getItem(int index)
	{
		if(index >= 0 && index < this.items.size()) {
			return this.items.get(index);
		}
		return null;
	}
	
	public int getCount()
	{
		if(this.items != null) {
			return this.items.size();
		}
		return 0;
	}
	
	public float[] getBoundsPoints()
	{
		float[] array = new float[8];
		for(int i = 0, length = this.items.size(); i < length; ++i) {
			ImgTextItem imgTextItem = this.items.get(i);
			if(imgTextItem != null) {
				final float[] mapCorners = imgTextItem.mapCorners(imgTextItem.bounds, imgTextItem.matrix);
				// The first item's mapped corners seed the result and later items are merged into
				// it; with no items, eight zeros are returned.
				if(i == 0) {
					array = mapCorners;
				}
				CharacterGeometry.mergeBounds(array, mapCorners);
			}
		}
		return array;
	}
	
	public int hitTestIndex(float x, float y)
	{
		// Scans from the end so the last-drawn, topmost item wins where items overlap.
		for(int i = this.items.size() - 1; i >= 0; --i) {
			ImgTextItem imgTextItem = this.items.get(i);
			if(this.hitTest(imgTextItem.bounds, imgTextItem, x, y)) {
				return i;
			}
		}
		return -1;
	}
	
	public void reset()
	{
		this.selectedIndex = -1;
		if(this.items != null) {
			for(int i = 0, size = this.items.size(); i < size; ++i) {
				this.items.get(i).clearCache();
			}
		}
		this.cachedHeight = -1;
		this.cachedWidth = -1;
	}
	
	protected void updateMatrix(Matrix matrix, ImgTextItem imgTextItem)
	{
		matrix.reset();
		float[] array = {0.0f, 0.0f};
		// Example: x=10, centerX=5 and bounds.left=4 give a translation of 10-4=6 and a pivot of
		// 15-4=11.
		array[0] = imgTextItem.x + imgTextItem.centerX;
		array[1] = imgTextItem.y + imgTextItem.centerY;
		matrix.postTranslate(array[0] - imgTextItem.centerX, array[1] - imgTextItem.centerY);
		matrix.postTranslate(-this.bounds.left, -this.bounds.top);
		// Scale and rotation pivot on the centre after the bounds offset.
		matrix.postScale(imgTextItem.scaleX, imgTextItem.scaleY, array[0] - this.bounds.left, array[1] - this.bounds.top);
		matrix.postRotate(imgTextItem.rotation, array[0] - this.bounds.left, array[1] - this.bounds.top);
	}
	
	protected boolean hitTest(RectF rectF, ImgTextItem item, float x, float y)
	{
		if(rectF == null) {
			return false;
		}
		if(item == null) {
			return false;
		}
		final Canvas canvas = new Canvas();
		// A bare Canvas is used only to compose the two matrices in drawing order.
		canvas.save();
		canvas.concat(this.matrix);
		canvas.concat(item.matrix);
		canvas.getMatrix(tempMatrix);
		canvas.restore();
		// Corners go clockwise from top-left, the same order as ImgTextItem.mapCorners.
		float[] array = new float[8];
		array[0] = rectF.left;
		array[1] = rectF.top;
		array[2] = rectF.right;
		array[3] = rectF.top;
		array[4] = rectF.right;
		array[5] = rectF.bottom;
		array[6] = rectF.left;
		array[7] = rectF.bottom;
		return CharacterGeometry.containsPoint(tempMatrix, array, x, y);
	}
	
	public void clearLayer()
	{
		this.layer = -1;
	}
	
	public void setFlags(boolean flipped, boolean singleSelect)
	{
		this.flipped = flipped;
		this.singleSelect = singleSelect;
	}
	
	public void markDirty()
	{
		this.dirty = true;
	}
	
	public void updateAllMatrices()
	{
		final Iterator<ImgTextItem> iterator = this.items.iterator();
		while(iterator.hasNext()) {
			final ImgTextItem next = iterator.next();
			this.updateMatrix(next.matrix, next);
		}
	}
	
	public int computeWidth(int offset, boolean group)
	{
		final int size = this.items.size();
		// Group mode measures only the selection; otherwise every non-null item is measured and
		// the last width wins, and when nothing is measured the cache keeps its value.
		if(group) {
			final ImgTextItem selected = this.getSelected();
			if(selected != null) {
				this.cachedWidth = selected.computeWidth(offset, group);
			}
		}
		else {
			for(int i = 0; i < size; ++i) {
				final ImgTextItem imgTextItem = this.items.get(i);
				if(imgTextItem != null) {
					this.cachedWidth = imgTextItem.computeWidth(offset, group);
				}
			}
		}
		return this.cachedWidth;
	}
	
	protected void updateBounds()
	{
		final RectF bounds = new RectF();
		bounds.set(this.bounds);
		int n = 0;
		// With no items the loop is skipped and the bounds keep their previous value.
		for(final ImgTextItem imgTextItem : this.items) {
			if(n == 0) {
				this.bounds.set(imgTextItem.bounds);
			}
			else {
				this.bounds.union(imgTextItem.bounds);
			}
			++n;
		}
		// keep the previous top-left corner, only the size follows the items
		this.bounds.offset(bounds.left - this.bounds.left, bounds.top - this.bounds.top);
		// Example: a previous left of 20 and a union of 5..45 shift by 15 to 20..60, giving width
		// 40 and centerX 20; sizes are truncated to int.
		this.width = (int)this.bounds.width();
		this.centerY = (this.height = (int)this.bounds.height()) / 2.0f;
		this.centerX = this.width / 2.0f;
	}
}
