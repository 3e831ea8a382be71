/*
 * Shows a paged grid of image tiles. Each ViewPager page is an ItemPage holding columns × rows
 * Item views, and the adapter maps page position p to list indices starting at p × columns × rows.
 * Pages are kept through soft references in pageCache. Once destroyItem has unloaded a page, it is
 * reused, so instantiateItem builds a new page only when no unloaded one is left. Each Item
 * decodes its own bitmap from a resource id or a file path, can blur it through
 * ItemListV5.blurBitmap, and recycles the previous bitmap when it is bound again. The size,
 * padding and text fields are read when pages and items are built, so changing them later does not
 * affect existing views.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ItemBoxV3 extends ViewPager
{
	public static class BoxItemData
	{
		public Object image; //既可存放本地图片地址，也可存放res id
		public String text;
		public int id = -16;
	}

	public interface PageListener
	{
		public void onPageUpdate(ItemBoxV3 box, int index, int pageCount);
	}

	public int itemWidth;
	public int itemHeight;
	public int imageOffsetX; //图片控件相对容器左边的偏移
	public int imageOffsetY; //图片控件相对容器上边的偏移
	public int imageWidth; //图片控件宽度
	public int imageHeight; //图片控件高度
	public int paddingLeft; //裁切范围相对容器左边的偏移
	public int paddingTop; //裁切范围相对容器上边的偏移
	public int paddingRight; //裁切范围的宽度
	public int paddingBottom; //裁切范围的高度
	public float blurRadius; //按图片宽度与paddingRight之比换算后传给blurBitmap
	protected int columns;
	protected int columnGap;
	protected int rows;
	public int rowGap;

	protected ArrayList<?> dataList;
	protected PageListener pageListener;
	protected View.OnClickListener itemClickListener;
	protected View.OnTouchListener itemTouchListener;
	protected Bitmap placeholderBitmap;
	public boolean showText;
	public int textColor;
	public float letterSize;
	public int bottomMargin;
	public int gridOffsetX;
	public int gridOffsetY;

	/**
	 * Soft references let the system reclaim idle pages under memory pressure; instantiateItem
	 * prunes cleared entries while it scans.
	 */
	protected ArrayList<SoftReference<ItemPage>> pageCache;
	protected View currentPage;

	public class ItemPage extends FrameLayout
	{
		protected ArrayList<Item> items;
		/**
		 * True between bindData and recycle. instantiateItem reuses only pages where this is
		 * false, so a page bound to one position is never handed to another.
		 */
		public boolean loaded;
		public ArrayList<?> dataList;
		public int startIndex;
		public int itemCount;

		public ItemPage(Context context)
		{
			super(context);
			createItems();
		}

		/**
		 * Places the first itemCount items row by row using absolute margins. Each row starts half
		 * a column gap in from gridOffsetX and steps by columnGap + itemWidth: with gridOffsetX 0,
		 * columnGap 20 and itemWidth 100, the left edges are 10, 130 and 250. Rows advance only
		 * while items remain, so a short last page ends partway through a row.
		 */
		private void layoutItems()
		{
			int top = gridOffsetY;
			int left = 0;
			int item = 0;
			for(int row = 0; row < rows; row++)
			{
				left = gridOffsetX + columnGap / 2;
				int column = 0;
				for(; column < columns; column++)
				{
					if(item >= itemCount) break;
					LayoutParams layout = new LayoutParams(itemWidth, itemHeight);
					layout.gravity = Gravity.TOP | Gravity.LEFT;
					layout.leftMargin = left;
					layout.topMargin = top;
					Item child = items.get(item);
					child.setLayoutParams(layout);
					addView(child);
					item++;
					left += columnGap + itemWidth;
				}
				if(item >= itemCount) break;
				top += rowGap + itemHeight;
			}
		}

		public void recycle()
		{
			removeAllViews();
			loaded = false;
		}

		/**
		 * Builds the full columns × rows set once per page. Items take the click and touch
		 * listeners that are current at this moment, so later changes to those fields do not reach
		 * existing pages.
		 */
		protected void createItems()
		{
			items = new ArrayList<Item>();
			int count = columns * rows;
			for(int i = 0; i < count; i++)
			{
				Item child = createItem();
				child.setOnClickListener(itemClickListener);
				child.setOnTouchListener(itemTouchListener);
				items.add(child);
			}
			loaded = false;
		}

		/**
		 * Binds this page to a slice of the list; itemCount is the smaller of what is left after
		 * startIndex and a full page. With 10 entries, 3 columns, 2 rows and startIndex 6,
		 * itemCount is 4. When nothing is left, the page stays empty but still counts as loaded.
		 * Every element read must be a BoxItemData, or the cast throws.
		 */
		public void bindData(ArrayList<?> dataList, int startIndex)
		{
			// Views are removed first because layoutItems re-adds only the items in use.
			removeAllViews();
			this.dataList = dataList;
			this.startIndex = startIndex;
			loaded = true;
			itemCount = 0;
			int remainCount = dataList.size() - startIndex;
			if(remainCount > 0)
			{
				if(remainCount > columns * rows) itemCount = columns * rows;
				else itemCount = remainCount;
				for(int i = 0; i < itemCount; i++)
				{
					Item item = items.get(i);
					BoxItemData data = (BoxItemData)dataList.get(i + startIndex);
					item.bind(data);
				}
				layoutItems();
			}
		}
	}

	public class Item extends FrameLayout
	{
		protected ImageView imageView;
		protected TextView textView;
		public BoxItemData data;
		protected Bitmap bitmap = null;

		public Item(Context context)
		{
			super(context);
			initViews();
		}

		protected void initViews()
		{
			imageView = new ImageView(getContext());
			// Padding turns the crop rectangle into the visible content area inside the image
			// view, with each side clamped at zero. With imageOffsetX 10, paddingLeft 20,
			// paddingRight 80 and imageWidth 120, left padding is 10 and right padding is 120 - 10
			// - 80 = 30, leaving 80 px of content that starts 20 px into the item.
			int l = paddingLeft - imageOffsetX;
			if(l < 0) l = 0;
			int t = paddingTop - imageOffsetY;
			if(t < 0) t = 0;
			int r = imageWidth - l - paddingRight;
			if(r < 0) r = 0;
			int b = imageHeight - t - paddingBottom;
			if(b < 0) b = 0;
			imageView.setPadding(l, t, r, b);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams layout = new LayoutParams(imageWidth, imageHeight);
			layout.gravity = Gravity.TOP | Gravity.LEFT;
			layout.leftMargin = imageOffsetX;
			layout.topMargin = imageOffsetY;
			imageView.setLayoutParams(layout);
			addView(imageView);
			// The text view exists only if showText was true when the item was built; later code
			// checks textView for null rather than checking showText.
			if(showText)
			{
				textView = new TextView(getContext());
				textView.setSingleLine(true);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, letterSize);
				textView.setTextColor(textColor);
				textView.setGravity(Gravity.CENTER);
				layout = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
				layout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				layout.bottomMargin = bottomMargin;
				textView.setLayoutParams(layout);
				addView(textView);
			}
		}

		/**
		 * A null bitmap clears the background to colour 0, which is transparent.
		 */
		public void setBitmapBackground(Bitmap bitmap)
		{
			if(bitmap != null)
			{
				imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}
			else
			{
				imageView.setBackgroundColor(0);
			}
		}

		public void bind(BoxItemData data)
		{
			this.data = data;
			// The image view lets go of the old bitmap before that bitmap is recycled, so it never
			// draws a recycled bitmap.
			imageView.setImageBitmap(null);
			if(bitmap != null)
			{
				bitmap.recycle();
				bitmap = null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			// If the image is neither an Integer nor a String, or fails to decode, the item is
			// left with no bitmap.
			if(this.data.image instanceof Integer)
			{
				bitmap = BitmapFactory.decodeResource(getResources(), (Integer)this.data.image, options);
			}
			else if(this.data.image instanceof String)
			{
				bitmap = BitmapFactory.decodeFile((String)this.data.image, options);
			}
			if(bitmap != null)
			{
				if(blurRadius != 0f)
				{
					// The radius is scaled by bitmap width over paddingRight: blurRadius 4 on a
					// 400 px wide bitmap with paddingRight 100 gives 16.
					float ratio = blurRadius * bitmap.getWidth() / paddingRight;
					Bitmap bmp = ItemListV5.blurBitmap(bitmap, ratio);
					// The decoded original is recycled after blurring; only the returned bitmap is
					// kept, and it is recycled on the next bind.
					bitmap.recycle();
					bitmap = bmp;
				}
				imageView.setImageBitmap(bitmap);
			}
			if(textView != null)
			{
				textView.setText(this.data.text);
			}
			resetAppearance();
		}

		/**
		 * Runs at the end of every bind, so a reused item starts from the placeholder background
		 * and the default text colour.
		 */
		public void resetAppearance()
		{
			setBitmapBackground(placeholderBitmap);
			if(textView != null)
			{
				textView.setTextColor(textColor);
			}
		}
	}

	/**
	 * Factory for grid cells; a subclass can override it to return its own Item.
	 */
	public Item createItem()
	{
		return new Item(getContext());
	}

	protected class ItemBoxAdapter extends PagerAdapter
	{
		ItemBoxV3 box;

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public int getCount()
		{
			// The page count rounds up: 10 entries at 6 per page give ceil(1.67) = 2 pages, and a
			// null list gives 0.
			int count = 0;
			if(box.dataList != null)
			{
				float c = (float)box.dataList.size() / (box.columns * box.rows);
				count = (int)Math.ceil(c);
			}
			return count;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			if(object != null)
			{
				container.removeView((View)object);
				// Recycling clears the page's views and its loaded flag, which makes the cached
				// page available for reuse.
				if(object instanceof ItemPage)
				{
					((ItemPage)object).recycle();
				}
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ItemPage page = null;
			int count = box.pageCache.size();
			// Cleared references are removed in place, so i and count step back to avoid skipping
			// the next entry. A loaded page is in use, so page is reset to null and the scan
			// continues.
			for(int i = 0; i < count; i++)
			{
				page = box.pageCache.get(i).get();
				if(page == null)
				{
					box.pageCache.remove(i);
					count--;
					i--;
				}
				else if(!page.loaded)
				{
					break;
				}
				else
				{
					page = null;
				}
			}
			if(page == null)
			{
				page = box.new ItemPage(box.getContext());
				box.pageCache.add(new SoftReference<ItemPage>(page));
			}
			// First list index on this page: position 2 with 3 × 2 pages starts at 12.
			page.bindData(box.dataList, position * box.columns * box.rows);
			container.addView(page);
			return page;
		}

		@Override
		public int getItemPosition(Object object)
		{
			int index = POSITION_NONE;
			if(object instanceof ItemPage)
			{
				ItemPage page = (ItemPage)object;
				// A page keeps its slot only while it is bound to the same list object; once the
				// list is replaced, POSITION_NONE makes ViewPager destroy and rebuild it. A list
				// changed in place keeps its pages and their bound items. With startIndex 12 and 6
				// items per page, the page stays at index 2.
				if(page.loaded && page.dataList == box.dataList && box.columns > 0 && box.rows > 0)
				{
					index = page.startIndex / (box.columns * box.rows);
					if(index < 0) index = POSITION_NONE;
				}
			}
			return index;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			box.currentPage = (View)object;
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public void startUpdate(ViewGroup container)
		{
			if(box.pageListener != null)
			{
				// Fires at the start of each ViewPager update pass, not only when the page
				// changes.
				box.pageListener.onPageUpdate(box, box.getCurrentItem(), getCount());
			}
			super.startUpdate(container);
		}
	}

	protected ItemBoxV3(Context context)
	{
		super(context);
	}
}
