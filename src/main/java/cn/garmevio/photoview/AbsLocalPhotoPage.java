package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Page of a browser over local pictures. The subclass builds its views (initViews, which may set
 * its own photoView) and shows the states loading, shown, missing file and load error; the
 * adapter drives them.
 */
public abstract class AbsLocalPhotoPage extends AbsPhotoPage
{
	public AbsLocalPhotoPage(@NonNull Context context)
	{
		super(context);
		// the subclass puts its own photo view where it wants it
		removeView(photoView);
		initViews();
		if(photoView != null && photoView.getParent() == null)
		{
			addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	protected abstract void initViews();

	protected abstract void showLoading();

	protected abstract void showImage();

	protected abstract void showNotExist();

	protected abstract void showLoadError();

	@Override
	public void onImageLoaded(Object bmp)
	{
		if(bmp instanceof Bitmap && !((Bitmap)bmp).isRecycled())
		{
			photoView.setImageBitmap((Bitmap)bmp);
			showImage();
		}
		else
		{
			showLoadError();
		}
	}
}
