/*
 * One pager page built from three stacked children: a centered progress spinner, a full-size
 * WaterPhotoView for the image, and a full-size black "photo not exist" text layer. The overridden
 * loading, image, not-exist and error states only toggle the spinner and the text layer. The photo
 * view stays visible and is simply covered or uncovered. Watermark bitmap, params and click
 * listener are forwarded to the photo view only when it is a WaterPhotoView, which is what
 * initViews creates.
 */
package com.elnenor.album.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.photoview.AbsLocalPhotoPage;
import cn.garmevio.photoview.WaterClickListener;
import cn.garmevio.photoview.WaterPhotoView;

import com.elnenor.camera21.R;

public class AlbumPagerItemView extends AbsLocalPhotoPage {
	private ProgressBar progressBar;
	private TextView notExistView;



	public AlbumPagerItemView(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		// Children of a FrameLayout draw in the order they are added, so the spinner sits at the
		// bottom, the photo above it, and the not-exist layer on top.
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
		addView(progressBar, progressParams);

		photoView = new WaterPhotoView(getContext());
		photoView.setIsResetMatrix(false);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(photoView, imageParams);

		notExistView = new TextView(getContext());
		notExistView.setVisibility(View.GONE);
		// Being clickable makes the text layer consume touches while it is shown, so the photo
		// view underneath does not get them.
		notExistView.setClickable(true);
		notExistView.setLongClickable(true);
		notExistView.setBackgroundColor(Color.BLACK);
		notExistView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		notExistView.setTextColor(Color.WHITE);
		notExistView.setText(getResources().getString(R.string.PhotoNotExist));
		notExistView.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(notExistView, textParams);

	}

	@Override
	protected void showNotExist() {
		// The null checks cover state calls that arrive before initViews has created the views.
		if (notExistView != null) {
			notExistView.setVisibility(VISIBLE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(GONE);
		}
	}

	@Override
	protected void showImage() {
		if (notExistView != null) {
			notExistView.setVisibility(GONE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(GONE);
		}
	}

	@Override
	protected void showLoading() {
		if (notExistView != null) {
			notExistView.setVisibility(GONE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(VISIBLE);
		}
	}

	public RectF getCacheShowRect() {
		// Returns null when the photo view is not a WaterPhotoView.
		return photoView instanceof WaterPhotoView ? ((WaterPhotoView) photoView).getDisplayRect() : null;
	}

	public Matrix getGlassBitmapMatrix(){
		// Returns the photo view's image matrix, or null before the photo view exists.
		return photoView!=null?photoView.getImageMatrix():null;
	}

	@Override
	protected void showLoadError() {
		// A load error shows the same not-exist layer as a missing file.
		if (notExistView != null) {
			notExistView.setVisibility(VISIBLE);
		}

		if (progressBar != null) {
			progressBar.setVisibility(GONE);
		}
	}

	public void setOnWaterClickListener(WaterClickListener listener) {
		// Each setter here does nothing unless the photo view is a WaterPhotoView.
		if (photoView instanceof WaterPhotoView) {
			((WaterPhotoView) photoView).setWaterClickListener(listener);
		}
	}

	public void setWaterBitmap(Bitmap bitmap) {
		if (photoView instanceof WaterPhotoView) {
			((WaterPhotoView) photoView).setWaterBitmap(bitmap);
		}
	}

	public void setWaterParams(FrameLayout.LayoutParams params) {
		if (photoView instanceof WaterPhotoView) {
			((WaterPhotoView) photoView).setWaterParams(params);
		}
	}
}
