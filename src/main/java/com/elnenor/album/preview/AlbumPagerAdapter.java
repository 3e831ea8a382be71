/*
 * Loads local photos into a photo pager. Each PhotoItem is turned into its resource path. The
 * path's image bounds are read first to choose a downsampling factor. Glide then decodes the file
 * at that reduced size and passes the bitmap, or null on failure, to the pager's
 * ImageLoadCallback. Pages are AlbumPagerItemView instances that receive the watermark bitmap,
 * layout params and click listener held here. A new listener is also pushed to every page already
 * in pageMap.
 */
package com.elnenor.album.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.photoview.AbsLocalAdapter;
import cn.garmevio.photoview.AbsLocalPhotoPage;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.ImageLoadCallback;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.photoview.WaterClickListener;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.photocache.PhotoItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Map;

public class AlbumPagerAdapter extends AbsLocalAdapter<PhotoItem> {
	/**
	 * Pixel budget of 3.5 screens. For a 1080x1920 screen this is 2,073,600 * 3.5 = 7,257,600, and
	 * calculateSampleSize doubles its factor once when the sampled image is still larger.
	 */
	protected final int maxPixelCount;

	/**
	 * Kept so pages created later by createItemView get the same listener that
	 * setOnWaterClickListener gave the existing pages.
	 */
	private WaterClickListener waterClickListener;
	private Bitmap waterBitmap;
	private FrameLayout.LayoutParams waterParams;

	public AlbumPagerAdapter(PhotosViewPager mViewPager, int width, int height) {
		super(mViewPager, width, height);

		maxPixelCount = (int) (DisplayUtils.screenWidth * DisplayUtils.screenHeight * 3.5f);
	}

	@Override
	protected Object getItemData(PhotoItem item) {
		// A null item yields null data instead of failing.
		return item != null ? item.getResPath() : null;
	}

	/**
	 * Preloading does nothing here; images are decoded only through loadItemImage.
	 */
	@Override
	protected void preloadItem(Context context, ImageLoadCallback listener, String filePath, int reqWidth, int reqHeight) {

	}

	@Override
	protected void loadItemImage(Context context, final ImageLoadCallback listener, final String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options tempOpt = new BitmapFactory.Options();
		// With inJustDecodeBounds set, a decode only fills outWidth and outHeight without pixel
		// memory, and those bounds are what calculateSampleSize reads.
		tempOpt.inJustDecodeBounds = true;
		Utils.DecodeFile(false, filePath, tempOpt, true);

		int size = calculateSampleSize(tempOpt, reqWidth, reqHeight);
		tempOpt.inSampleSize = size;
		// This is the Glide target size. For example, a 4000x3000 photo with size 3 gives 1333x1000
		// after integer division.
		int sampleWidth = tempOpt.outWidth / size;
		int sampleHeight = tempOpt.outHeight / size;

		// Glide does the real decode at the override size and delivers the result to the
		// CustomTarget below.
		Glide.with(context)
				.asBitmap()
				.load(filePath)
				.override(sampleWidth, sampleHeight)
				.into(new CustomTarget<Bitmap>() {
					@Override
					public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
						listener.onImageLoaded(filePath, resource);
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						// A null bitmap is how the listener learns that loading failed.
						listener.onImageLoaded(filePath, null);
					}
				});
	}

	@Override
	protected AbsLocalPhotoPage createItemView(@NonNull Context context) {
		// Each new page starts with the adapter's current watermark bitmap, params and listener.
		AlbumPagerItemView itemView = new AlbumPagerItemView(context);
		itemView.setWaterBitmap(waterBitmap);
		itemView.setWaterParams(waterParams);
		itemView.setOnWaterClickListener(waterClickListener);
		return itemView;
	}

	public void setOnWaterClickListener(WaterClickListener listener) {
		waterClickListener = listener;
		// Pages that already exist get the listener too; null map values are skipped, and the cast
		// relies on pages coming from createItemView.
		for (Map.Entry<Integer, AbsPhotoPage> next : pageMap.entrySet()) {
			AlbumPagerItemView pagerItemView = (AlbumPagerItemView) next.getValue();
			if (pagerItemView != null) {
				pagerItemView.setOnWaterClickListener(listener);
			}
		}

	}



	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * Fits the source aspect ratio into the requested box and returns the truncated ratio along
	 * the less-reduced axis. Example: 4000x3000 into 1080x1920 gives ratio 1.333, so height 1920
	 * needs width 2560, capped at 1080 with height 810; both ratios are 3.70, so the result is 3,
	 * and 1333*3000/3 = 1,333,000 stays under the budget.
	 */
	public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		int sampleSize = 1;
		float ratio = (float) outWidth / outHeight;
		// A request below 1 means no height limit, so twice the source height is used.
		float scale_h = reqHeight < 1 ? outHeight << 1 : reqHeight;
		float scale_w = scale_h * ratio;
		float maxWidth = reqWidth < 1 ? outWidth << 1 : reqWidth;  //允许放大一倍

		if (scale_w > maxWidth) {  //不大于最大宽度
			scale_w = maxWidth;
			scale_h = scale_w / ratio;
		}

		// The smaller ratio is taken so that the sampled image still covers the fitted box;
		// truncation to int then rounds the factor down, and anything below 1 becomes 1.
		float wr = outWidth / scale_w;
		float hr = outHeight / scale_h;
		sampleSize = (int) (wr < hr ? wr : hr);
		if (sampleSize < 1) {
			sampleSize = 1;
		}

		// Only one doubling is applied, so the returned size can still leave more pixels than
		// maxPixelCount.
		long pixelCount = outWidth / sampleSize * outHeight / sampleSize;
		if (pixelCount > maxPixelCount) {
			sampleSize *= 2;
		}

		return sampleSize;
	}
}
