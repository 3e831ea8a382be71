package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

/**
 * Photo browser adapter over local files: each page loads its file (loadItemImage) when it is
 * created, the neighbours of the shown page may be preloaded, and the shown page's bitmap is kept
 * as the preview bitmap.
 */
public abstract class AbsLocalAdapter<T> extends AbsPhotoAdapter<T>
{
	private Bitmap previewBitmap;
	private int primaryPosition = -1;
	private boolean paused;

	public AbsLocalAdapter(PhotosViewPager pager, int width, int height)
	{
		super(pager, width, height);
	}

	/** The file path of an item (a String), or null. */
	protected abstract Object getItemData(T item);

	protected abstract void preloadItem(Context context, ImageLoadCallback listener, String filePath, int reqWidth, int reqHeight);

	protected abstract void loadItemImage(Context context, ImageLoadCallback listener, String filePath, int reqWidth, int reqHeight);

	protected abstract AbsLocalPhotoPage createItemView(@NonNull Context context);

	@Override
	protected AbsPhotoPage createPage(Context context)
	{
		return createItemView(context);
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, final int position)
	{
		final AbsPhotoPage page = (AbsPhotoPage)super.instantiateItem(container, position);
		if(page instanceof AbsLocalPhotoPage)
		{
			final AbsLocalPhotoPage localPage = (AbsLocalPhotoPage)page;
			Object data = getItemData(getItem(position));
			final String path = data instanceof String ? (String)data : null;
			if(path == null || !new File(path).exists())
			{
				localPage.showNotExist();
			}
			else
			{
				localPage.showLoading();
				loadItemImage(container.getContext(), (filePath, bitmap) -> {
					// the page may have been recycled or reused meanwhile
					if(pageMap.get(position) != localPage)
					{
						return;
					}
					localPage.onImageLoaded(bitmap);
					if(position == primaryPosition)
					{
						previewBitmap = bitmap;
					}
				}, path, pageWidth, pageHeight);
			}
		}
		return page;
	}

	@Override
	public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object)
	{
		super.setPrimaryItem(container, position, object);
		if(paused)
		{
			primaryPosition = -1;
		}
		paused = false;
		if(position != primaryPosition)
		{
			primaryPosition = position;
			previewBitmap = null;
			AbsPhotoPage page = pageMap.get(position);
			if(page instanceof AbsLocalPhotoPage && page.photoView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)
			{
				previewBitmap = ((android.graphics.drawable.BitmapDrawable)page.photoView.getDrawable()).getBitmap();
			}
			for(int p : new int[]{position - 1, position + 1})
			{
				Object data = getItemData(getItem(p));
				if(data instanceof String)
				{
					preloadItem(container.getContext(), (filePath, bitmap) -> { }, (String)data, pageWidth, pageHeight);
				}
			}
		}
	}

	/** The bitmap of the page shown now, or null while it loads. */
	public Bitmap getPreviewBitmap()
	{
		return paused ? null : previewBitmap;
	}

	/** The live page at position, or null. */
	public View getItemView(int position)
	{
		return pageMap.get(position);
	}

	public void removeItem(int index)
	{
		if(index >= 0 && index < dataList.size())
		{
			dataList.remove(index);
			primaryPosition = -1;
			notifyDataSetChanged();
		}
	}

	/** Adds items after lastPage, the index of the last page before the append. */
	public void appendItems(List<T> list, int lastPage)
	{
		if(list == null || list.isEmpty())
		{
			return;
		}
		int at = Math.max(0, Math.min(lastPage + 1, dataList.size()));
		dataList.addAll(at, list);
		notifyDataSetChanged();
	}

	/** The page is paused: the preview bitmap is dropped until a page is shown again. */
	public void pause()
	{
		paused = true;
		previewBitmap = null;
	}
}
