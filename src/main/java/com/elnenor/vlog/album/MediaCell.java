/*
 * Builds an album thumbnail cell in code: a center-cropped image that fills the cell, a white
 * duration label at the bottom right and a zoom icon at the top right. setData loads the media
 * file through Glide and shows the duration only for videos. Zoom clicks and presses on the cell
 * go to one OnCellActionListener, set with setOnItemClickListener. With no listener, both are
 * ignored.
 */
package com.elnenor.vlog.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.elnenor.camera21.R;
import com.elnenor.view.IconWord;
import com.elnenor.mediastore.model.Media;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import cn.garmevio.tianutils.DisplayUtils;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

public class MediaCell extends RelativeLayout {
	AppCompatTextView durationView;
	AppCompatImageView zoomView;
	AppCompatImageView imageView;

	/**
	 * Created once per cell in init and passed to NetworkUtils.formatDuration on every video bind;
	 * the formatter writes into formatBuilder using the default locale.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;
	OnCellActionListener listener;

	public interface OnCellActionListener {
		void onZoomClick(MediaCell cell);

		void onCellTouched(MediaCell cell);
	}

	public MediaCell(@NonNull Context context) {
		super(context);
		init(context);
	}

	public MediaCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MediaCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Target of the zoom icon's click listener; it does nothing until a listener is set.
	 */
	private void onZoomClick(View v) {
		if (listener != null) listener.onZoomClick(this);
	}

	/**
	 * Called by every constructor. Children are added as image, then duration, then zoom, so the
	 * later ones draw over the image. The press-scale touch listener reports a click on the cell
	 * as onCellTouched.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void init(Context context) {
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(CENTER_IN_PARENT);
		imageView = new AppCompatImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, params);
		// A new params object is made for each child because every added view keeps the
		// LayoutParams instance it was added with.
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.rightMargin = DisplayUtils.toPx(8);
		params.bottomMargin = DisplayUtils.toPx(6);
		durationView = new AppCompatTextView(context);
		durationView.setTextSize(13);
		durationView.setTextColor(Color.WHITE);
		durationView.setGravity(Gravity.CENTER);
		addView(durationView, params);

		zoomView = new AppCompatImageView(context);
		zoomView.setImageResource(R.drawable.ic_21_album_media_zoom);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.rightMargin = DisplayUtils.toPx(4);
		params.topMargin = DisplayUtils.toPx(4);
		addView(zoomView, params);
		zoomView.setOnClickListener(this::onZoomClick);
		addView(IconWord.on(zoomView, R.string.vlog_album_zoom));
		setOnTouchListener(new DefaultPressScaleListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onCellTouched(MediaCell.this);
				}
			}
		});
	}

	public void reset() {

	}

	public Drawable getDrawable() {
		return imageView.getDrawable();
	}

	/**
	 * Null media is ignored and leaves the previous image and duration in place. The image is
	 * decoded at 177dp square and center-cropped, with a light gray placeholder while it loads and
	 * a cross-fade when it is done. The disk cache keeps the source data when
	 * NetworkUtils.shouldCacheSource returns true for the path, and keeps the resized result
	 * otherwise.
	 */
	public void setData(Media media) {
		if (media == null) return;
		String path = media.getPath();
		Glide.with(imageView.getContext())
				.load(Uri.fromFile(new File(path)))
				.transition(DrawableTransitionOptions.withCrossFade())
				.placeholder(new ColorDrawable(Color.parseColor("#e7e7e7")))
				.centerCrop()
				.override(DisplayUtils.toPx(177), DisplayUtils.toPx(177))
				.diskCacheStrategy(NetworkUtils.shouldCacheSource(path) ? DiskCacheStrategy.DATA : DiskCacheStrategy.RESOURCE)
				.into(imageView);
		if (media.isVideo()) {
			durationView.setText(NetworkUtils.formatDuration(formatBuilder, formatter, media.getDuration()));
			durationView.setVisibility(VISIBLE);
		} else {
			// Clearing the text means a cell that last showed a video never carries a stale
			// duration. INVISIBLE, unlike GONE, keeps the label's space in the layout.
			durationView.setText("");
			durationView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Replaces any earlier listener. The one listener receives both the zoom and the touch
	 * callbacks.
	 */
	public void setOnItemClickListener(OnCellActionListener listener) {
		this.listener = listener;
	}
}
