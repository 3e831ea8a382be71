/*
 * Draws a horizontal list of image items through a custom Renderer. For each item it paints a
 * normal or selected frame bitmap, then the item's own image, then optional text. Item images are
 * decoded from a resource id or a file path on first draw and can be blurred with blurBitmap. They
 * are kept in bitmapCache by item id through soft references, so memory pressure can drop them.
 * Press, release and click events from the base list are forwarded to a single ItemListener.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;

import java.lang.ref.SoftReference;

public class ItemListV5 extends SimpleHorizontalListView
{
	public static class ListItemData extends SimpleHorizontalListView.ItemInfo
	{
		public Object data; //既可存放本地图片地址，也可存放res id
		public boolean selected = false;
		public String text;
	}

	public interface ItemListener
	{
		public void onItemPressed(ItemListV5 list, ListItemData item, int index);
		public void onItemReleased(ItemListV5 list, ListItemData item, int index);
		public void onItemClick(ItemListV5 list, ListItemData item, int index);
	}

	public int paddingLeft = 0;
	public int paddingTop = 0;
	public int paddingRight = 0;
	public int paddingBottom = 0;
	public int normalTranslateX = 0;
	public int normalTranslateY = 0;
	public int normalWidth = 0;
	public int normalHeight = 0;
	public int selectedTranslateX = 0;
	public int selectedTranslateY = 0;
	public int selectedWidth = 0;
	public int selectedHeight = 0;
	public float blurRadius = 0f; //按图片宽度与selectedWidth之比换算后传给blurBitmap
	public boolean showText = false;
	public int normalTextColor = 0xff606060;
	public int selectedTextColor = 0xff606060;
	public float textSize = 0f;
	public int textBottomMargin = 0;

	protected ItemListener listener;
	protected Bitmap normalBitmap;
	protected Bitmap selectedBitmap;
	protected int selectedPosition = -1;
	/**
	 * Keyed by item id, so items sharing an id share one decoded image.
	 */
	protected SparseArray<SoftReference<Bitmap>> bitmapCache = new SparseArray<SoftReference<Bitmap>>();
	protected boolean sizeInitialized = false;

	public class ItemRenderer extends Renderer
	{
		protected Paint paint = new Paint();

		public ItemRenderer(int refWidth, int refHeight)
		{
			super(refWidth, refHeight);
		}

		@Override
		protected void drawItem(Canvas canvas, ItemInfo item)
		{
			canvas.setDrawFilter(drawFilter);
			ListItemData data = (ListItemData)item;
			Matrix matrix = new Matrix();
			Bitmap background = null;
			// Both frame bitmaps are stretched to normalWidth × normalHeight at the normal offset:
			// a 200 × 100 frame with a 100 × 100 normal size is scaled by 0.5 horizontally and 1.0
			// vertically.
			if(data.selected)
			{
				background = selectedBitmap;
			}
			else
			{
				background = normalBitmap;
			}
			if(background != null)
			{
				matrix.reset();
				matrix.postScale((float)normalWidth / background.getWidth(), (float)normalHeight / background.getHeight());
				matrix.postTranslate(normalTranslateX, normalTranslateY);
				canvas.drawBitmap(background, matrix, null);
				// Reset so the same variable can hold the item image. Without it, a cache miss
				// with an undecodable image would draw the frame a second time in the image slot.
				background = null;
			}
			SoftReference<Bitmap> ref = bitmapCache.get(data.id);
			if(ref != null) background = ref.get();
			boolean recycled = false;
			if(background != null)
			{
				recycled = background.isRecycled();
			}
			// The image is decoded again when its soft reference was cleared or the cached bitmap
			// has been recycled.
			if(background == null || recycled)
			{
				if(data.data instanceof Integer)
				{
					background = BitmapFactory.decodeResource(getResources(), (Integer)data.data);
				}
				else if(data.data instanceof String)
				{
					background = BitmapFactory.decodeFile((String)data.data);
				}
				if(background != null)
				{
					if(blurRadius != 0f)
					{
						// The radius is scaled by source width over selectedWidth: blurRadius 2 on
						// a 300 px image with selectedWidth 150 gives 4.
						float ratio = blurRadius * background.getWidth() / selectedWidth;
						Bitmap bmp = ItemListV5.blurBitmap(background, ratio);
						background.recycle();
						background = bmp;
					}
					// Only successful decodes are cached, so an image that cannot be loaded is
					// retried on every draw.
					bitmapCache.put(data.id, new SoftReference<Bitmap>(background));
				}
			}
			if(background != null)
			{
				matrix.reset();
				// The item image is stretched to selectedWidth × selectedHeight whatever its
				// aspect ratio, and whether or not the item is selected.
				matrix.postScale((float)selectedWidth / background.getWidth(), (float)selectedHeight / background.getHeight());
				matrix.postTranslate(selectedTranslateX, selectedTranslateY);
				canvas.drawBitmap(background, matrix, null);
			}
			if(showText && data.text != null)
			{
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setTextSize(textSize);
				if(data.selected)
				{
					paint.setColor(selectedTextColor);
				}
				else
				{
					paint.setColor(normalTextColor);
				}
				float tw = paint.measureText(data.text);
				// Text is centred over the image area, with its baseline textBottomMargin above
				// the renderer height. With selectedTranslateX 10, selectedWidth 100 and a text
				// width of 40, it starts at x = 40.
				canvas.drawText(data.text, selectedTranslateX + (selectedWidth - tw) / 2, height - textBottomMargin, paint);
			}
		}
	}

	/**
	 * Static, so ItemBoxV3 can blur through the same MathUtils2 routine.
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, float blurRadius)
	{
		return MathUtils2.blur(bitmap, blurRadius);
	}

	public ItemListV5(Context context)
	{
		super(context);
	}

	public ItemListV5(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ItemListV5(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public Renderer createRenderer()
	{
		return new ItemRenderer(itemWidth, itemHeight);
	}

	@Override
	protected void handleItemPress(int position)
	{
		// The element at position is cast to ListItemData, so the list must hold only that type.
		if(listener != null) listener.onItemPressed(this, (ListItemData)data.get(position), position);
	}

	@Override
	protected void handleItemRelease(int position)
	{
		if(listener != null) listener.onItemReleased(this, (ListItemData)data.get(position), position);
	}

	@Override
	protected void handleItemClick(int position)
	{
		if(listener != null) listener.onItemClick(this, (ListItemData)data.get(position), position);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The flag is set only on a positive size and is never cleared here.
		if(w > 0 && h > 0)
		{
			sizeInitialized = true;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
