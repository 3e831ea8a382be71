/*
 * Builds a video-trimming timeline: a horizontal RecyclerView of thumbnails, a VideoSelectView
 * with two handles over it, a time label above the left handle and a centered hint text.
 * setVideoList sums clip durations, splits config.frameCount thumbnails among the clips, builds
 * thumbnail requests and resets the selection to 0..maxDuration. The first nonzero onSizeChanged,
 * or a later setVideoList, runs layoutTimeline, which sizes thumbnails, computes handle spacing
 * limits and starts ThumbnailLoader. Loaded bitmaps replace placeholders on the list's thread, and
 * handle callbacks update selStart/selEnd and the left label before being forwarded to
 * progressListener.
 */
package com.elnenor.videosupportlibs.videoclip.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.videosupportlibs.StyleResIds;
import com.elnenor.videosupportlibs.utils.TimeFormatter;
import com.elnenor.videosupportlibs.model.clip.ClipInfoProvider;
import com.elnenor.videosupportlibs.thumbnail.ThumbnailLoader;
import com.elnenor.videosupportlibs.videoclip.configuration.ClipConfig;
import com.elnenor.videosupportlibs.videoclip.configuration.DefaultClipConfig;

import java.util.ArrayList;
import java.util.List;

public class VideoClipView extends FrameLayout {

	private ClipConfig config;
	private RecyclerView thumbList;
	private VideoSelectView selectView;
	private TextView leftLabel;
	private TextView hintLabel;
	private int viewWidth;
	private long totalDuration;
	private ThumbAdapter adapter;
	/**
	 * Holds either ThumbnailRequest placeholders or loaded Bitmaps at request.index; the adapter
	 * draws a gray box for anything that is not a Bitmap.
	 */
	private List<Object> thumbData = new ArrayList<>();
	private List<ThumbnailLoader.ThumbnailRequest> thumbItems;
	/**
	 * Pixels per timeScale units of duration; updateSelection uses it as the smallest allowed
	 * handle span.
	 */
	private float maxOffset;
	/**
	 * Pixel width of maxDuration; updateSelection uses it as the largest allowed handle span.
	 */
	private float minOffset;
	private int clipWidth;
	private long frameDuration;
	private List<ClipInfoProvider> clips = new ArrayList<>();
	private VideoSelectView.TimeLineCallback progressListener;
	/**
	 * -1 means unset; layoutTimeline reapplies the selection only when both ends are set.
	 */
	private long selStart = -1;
	private long selEnd = -1;
	/**
	 * Set by the first onSizeChanged with a nonzero size, so later size changes do not lay the
	 * timeline out again.
	 */
	private boolean layoutReady;

	private long leftClipTime;
	/**
	 * Sum of each clip's maximum clip duration; formatTime caps shown lengths at it.
	 */
	private long maxSelectable;
	private ThumbScrollListener imageListListener;

	private VideoSelectView.TimeLineCallback selectListener = new VideoSelectView.TimeLineCallback() {
		@Override
		public String getRangeText(float leftProgress, float rightProgress, boolean invert) {
			// Rounds to nearest, unlike selStart which truncates: total 10000 and progress 0.12345
			// give 1234.5 + 0.5 = 1235.
			selEnd = (long) (0.5f + totalDuration * rightProgress);
			if (progressListener != null) {
				progressListener.getRangeText(leftProgress, rightProgress, invert);
			}
			if (config.hideHintOnDrag && hintLabel != null && hintLabel.getVisibility() == VISIBLE) {
				hintLabel.setVisibility(INVISIBLE);
			}

			// The returned text is the selected length, capped at maxSelectable by formatTime.
			return formatTime(rightProgress - leftProgress, totalDuration);
		}

		@Override
		public void notifyProgressChanged(float leftProgress, float rightProgress, boolean invert) {
			if (progressListener != null) {
				progressListener.notifyProgressChanged(leftProgress, rightProgress, invert);
			}
			if (config.hideHintOnDrag && hintLabel != null && hintLabel.getVisibility() == VISIBLE) {
				hintLabel.setVisibility(INVISIBLE);
			}
		}

		@Override
		public String onLeftProgressChanged(float left, float right, boolean invert, boolean fromUser) {
			updateLeftLabel(left);
			selStart = (long) (totalDuration * left);
			if (config.hideHintOnDrag && hintLabel != null && hintLabel.getVisibility() == VISIBLE) {
				hintLabel.setVisibility(INVISIBLE);
			}
			if (progressListener != null) {
				progressListener.onLeftProgressChanged(left, right, invert, fromUser);
			}
			return formatTime(right - left, totalDuration);
		}

		@Override
		public void onRightHandleLimit(boolean limited, boolean invert) {
			// The hint is shown only when a handle hits its limit with invert set, and only if
			// hideHintOnDrag is on, the same flag that hides it again on drag.
			if (limited && invert && config.hideHintOnDrag) {
				hintLabel.setVisibility(VISIBLE);
				hintLabel.setText(getContext().getString(StyleResIds.themeResId));
			}
			if (progressListener != null) {
				progressListener.onRightHandleLimit(limited, invert);
			}
		}

		@Override
		public void onLeftHandleLimit(boolean limited, boolean invert) {
			if (limited && invert && config.hideHintOnDrag) {
				hintLabel.setVisibility(VISIBLE);
				hintLabel.setText(getContext().getString(StyleResIds.themeResId));
			}
			if (progressListener != null) {
				progressListener.onLeftHandleLimit(limited, invert);
			}
		}
	};

	private ThumbnailLoader thumbnailLoader;

	public VideoClipView(@NonNull Context context) {
		this(context, new DefaultClipConfig(context));
	}

	public VideoClipView(Context context, ClipConfig config) {
		super(context);
		this.config = config;
		DisplayUtils.init(context);
		initViews();
	}

	private void updateHandleDistance(int width) {
		// The strip is frameCount thumbnails wide but never wider than width: 10 × 100 with width
		// 900 gives 900.
		clipWidth = config.frameCount * config.thumbWidth;
		if (clipWidth > width) {
			clipWidth = width;
		}

		config.displayWidth = clipWidth;

		// Skipped when timeScale is 0 or totalDuration is 0, leaving maxOffset at its previous
		// value; clipWidth 900, total 30000, timeScale 1000 give ret 30 and maxOffset 30.
		if (config.timeScale != 0) {
			float ret = totalDuration / (config.timeScale * 1.0f);
			if (ret != 0) {
				maxOffset = clipWidth / ret;
			}
		}

		config.scaleWidth = maxOffset;

		// Total 30000 and maxDuration 15000 give ret 2 and minOffset 450; after setVideoList,
		// maxDuration is at most totalDuration, so minOffset never exceeds clipWidth.
		if (config.maxDuration != 0) {
			float ret = totalDuration / (config.maxDuration * 1.0f);
			minOffset = clipWidth / ret;
		} else {
			minOffset = clipWidth;
		}

		// The limit adds both handle margins to the rounded span width: handleMargin 100 and
		// minOffset 450 give 650.
		selectView.setMaxHandleDistance(config.handleMargin * 2 + (int) (minOffset + 0.5f));

	}

	private void initViews() {

		hintLabel = new TextView(getContext());
		hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		hintLabel.setTextColor(Color.WHITE);
		hintLabel.setVisibility(INVISIBLE);
		LayoutParams hintLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		hintLabelParams.bottomMargin = DisplayUtils.toPixel(276);
		addView(hintLabel, hintLabelParams);

		thumbList = new RecyclerView(getContext());

		LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
			@Override
			public boolean canScrollHorizontally() {
				return config.scrollEnabled;
			}
		};
		thumbList.setLayoutManager(manager);
		thumbList.setItemAnimator(null);
		thumbList.setHorizontalFadingEdgeEnabled(false);
		thumbList.setOverScrollMode(OVER_SCROLL_NEVER);
		// With clipToPadding off, thumbnails start edgePadding in but can scroll into the padding.
		if (config.edgePadding > 0) {
			thumbList.setPadding(config.edgePadding, 0, config.edgePadding, 0);
			thumbList.setClipToPadding(false);
		}
		if (config.scrollEnabled) {
			thumbList.addOnScrollListener(new RecyclerView.OnScrollListener() {

				// Pixels scrolled since the listener was added, summed from each dx.
				private int scrollX;
				private int scrolledX;

				@Override
				public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						if (imageListListener != null) {
							imageListListener.onScrollStopped(scrolledX);
						}
						if (config.showTimeLabel) {
							setLeftClipTime(scrolledX);
						}
					}
				}

				@Override
				public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					scrollX += dx;
					// Converts pixels to time over the full strip width: 250 px of a 10 × 100
					// strip with total 30000 gives 7500.
					scrolledX = Math.round(scrollX * 1F / (config.thumbWidth * config.frameCount) * totalDuration);
					if (imageListListener != null) {
						imageListListener.onScrolling(scrolledX);
					}
					if (config.showTimeLabel) {
						setLeftClipTime(scrolledX);
					}
				}
			});
		}

		LayoutParams thumbListParams = new LayoutParams(LayoutParams.MATCH_PARENT, config.thumbHeight, Gravity.BOTTOM);
		if (!config.fullWidth) {
			thumbListParams.leftMargin = thumbListParams.rightMargin = config.handleMargin;
		}
		thumbListParams.bottomMargin = config.bottomMargin;
		addView(thumbList, thumbListParams);

		selectView = new VideoSelectView(getContext(), config);
		selectView.setTimeLineCallback(selectListener);
		selectView.setTimeGravity(Gravity.LEFT);
		// The select view spans the thumbnails plus clipGapTop above and bottomMargin below,
		// bottom-aligned like the list.
		int h = config.thumbHeight + config.clipGapTop + config.bottomMargin;
		LayoutParams selectViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, h, Gravity.BOTTOM);
		if (config.edgePadding > 0) {
			// With this margin, a point handleMargin inside the select view lies edgePadding from
			// the edge, where the padded list content begins.
			selectViewParams.leftMargin = selectViewParams.rightMargin = config.edgePadding - config.handleMargin;
		}
		addView(selectView, selectViewParams);

		//左侧time label
		leftLabel = new TextView(getContext());
		leftLabel.setText("0S");
		leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.labelTextSize);
		leftLabel.setGravity(Gravity.CENTER);
		leftLabel.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams leftLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
		// Puts the label labelOffset above the top of the select view.
		leftLabelParams.bottomMargin = h + config.labelOffset;
		if (config.edgePadding > 0) {
			leftLabelParams.leftMargin = config.edgePadding;
		} else {
			leftLabelParams.leftMargin = config.handleMargin;
		}

		addView(leftLabel, leftLabelParams);
		if (!config.showTimeLabel) {
			leftLabel.setVisibility(GONE);
		}

		// 0 keeps the TextView's default color.
		if (config.labelTextColor != 0) {
			leftLabel.setTextColor(config.labelTextColor);
		}
	}

	private void updateLeftLabel(float leftProgress) {
		FrameLayout.LayoutParams lp = (LayoutParams) leftLabel.getLayoutParams();
		// Moves the label to follow the left handle; the new margin is applied through
		// requestLayout in setLeftClipTime.
		lp.leftMargin = (int) (config.handleMargin + selectView.getLeftHandleLeftPosition());
		leftClipTime = (long) (leftProgress * totalDuration);
		setLeftClipTime((int) leftClipTime);
	}

	private void loadThumbnails(List<ThumbnailLoader.ThumbnailRequest> requests) {
		if (thumbnailLoader == null) {
			// The loader is created once with its result listener; later calls only swap its
			// requests.
			thumbnailLoader = new ThumbnailLoader(config.threadCount, requests, new ThumbnailLoader.ResultListener() {
				@Override
				public void onResult(final ThumbnailLoader.ThumbnailRequest request, final Bitmap bitmap) {
					// Results are posted to the list before touching thumbData; a null bitmap
					// keeps the placeholder, and the index check drops results beyond the current
					// list, e.g. after a shorter list was set.
					thumbList.post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null && request.index < thumbData.size()) {
								thumbData.set(request.index, bitmap);
								adapter.notifyItemChanged(request.index);
							}
						}
					});
				}
			});
		} else {
			thumbnailLoader.setRequests(requests);
		}
		thumbnailLoader.loadAll(getContext(), false);
	}

	/**
	 * Each clip gets getThumbFrameCount requests frameDuration apart from its clip start, clamped
	 * to its clip end: step 3000, start 1000, end 8000 and 4 frames give 1000, 4000, 7000, 8000.
	 */
	private List<ThumbnailLoader.ThumbnailRequest> buildThumbnailList(List<? extends ClipInfoProvider> clips) {
		List<ThumbnailLoader.ThumbnailRequest> ret = new ArrayList<>();
		int pos = 0;
		for (ClipInfoProvider clip : clips) {
			int thumbFrameCount = clip.getThumbFrameCount();
			for (int i = 0; i < thumbFrameCount; i++) {
				ThumbnailLoader.ThumbnailRequest request = new ThumbnailLoader.ThumbnailRequest();
				request.path = clip.getPath();
				// Equals index, since pos and ret grow together across all clips.
				request.listIndex = ret.size();
				request.index = pos++;
				request.width = config.thumbWidth;
				request.height = config.thumbHeight;
				request.keyFrameOnly = true;
				long time = clip.getClipStartTime() + i * frameDuration;
				if (time > clip.getClipEndTime()) {
					time = clip.getClipEndTime();
				}
				request.timeMs = time;
				ret.add(request);
			}
		}
		return ret;
	}

	private void layoutTimeline(int width) {
		viewWidth = width - getPaddingLeft() - getPaddingRight();
		if (clips.size() > 0) {
			// A thumbWidth of 0 becomes an even share of the width between the margins, e.g. (1188
			// − 2 × 144) / 10 = 90; a nonzero value is kept.
			config.thumbWidth = config.thumbWidth == 0 ? (viewWidth - config.handleMargin * 2) / config.frameCount : config.thumbWidth;
			updateHandleDistance(viewWidth - config.handleMargin * 2);
			// Requests built before the width was known get the final width before loading.
			for (ThumbnailLoader.ThumbnailRequest item : thumbItems) {
				item.width = config.thumbWidth;
			}
			loadThumbnails(thumbItems);
			// Reapplies either the range setVideoList set or the last handle positions.
			if (selStart != -1 && selEnd != -1) {
				updateSelection(selStart, selEnd, false);
			}
		}
	}

	private void setLeftClipTime(int time) {
		String s = TimeFormatter.format(config.timeFormat, time);
		leftLabel.setText(s);
		leftLabel.requestLayout();
	}

	private void setRange(long start, long end) {
		this.selStart = start;
		this.selEnd = end;
	}

	public ClipConfig getConfiguration() {
		return config;
	}

	public long getLeftClipTime() {
		return leftClipTime;
	}

	public float getLeftProgress() {
		return selectView.getLeftProgress();
	}

	public float getRightProgress() {
		return selectView.getRightProgress();
	}

	public String formatTime(float seconds, long total) {
		// Multiplies the progress fraction by total, then caps it: 0.5 × 30000 = 15000 is shown as
		// 12000 when maxSelectable is 12000.
		long value = (long) (seconds * total);
		if (value > maxSelectable) {
			value = maxSelectable;
		}
		return TimeFormatter.format(config.timeFormat, value);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != 0 && h != 0 && !layoutReady) {
			layoutReady = true;
			layoutTimeline(w);
		}
	}

	public void setImageListProgressChangeListener(ThumbScrollListener listener) {
		this.imageListListener = listener;
	}

	public void setProgressChangeListener(VideoSelectView.TimeLineCallback listener) {
		this.progressListener = listener;
	}

	public void setVideoList(List<? extends ClipInfoProvider> videos) {
		clips.clear();
		clips.addAll(videos);
		totalDuration = 0;
		maxSelectable = 0;
		int remain = 0;
		for (int i = 0; i < clips.size(); i++) {
			ClipInfoProvider video = clips.get(i);
			totalDuration += video.getClipDuration();
			maxSelectable += video.getMaxClipDuration();
			if (i == clips.size() - 1) {
				// Each clip but the last gets frameCount / clipCount thumbnails and the last takes
				// the rest: 10 over 3 clips gives 3, 3, 4.
				video.setThumbFrameCount(config.frameCount - remain);
			} else {
				video.setThumbFrameCount(config.frameCount / clips.size());
				remain += video.getThumbFrameCount();
			}
		}
		// Integer division: 30000 / 10 gives 3000 between thumbnails.
		frameDuration = totalDuration / config.frameCount;
		config.totalDuration = totalDuration;
		if (config.maxDuration == 0 || config.maxDuration > totalDuration) {
			config.maxDuration = totalDuration;
		}
		// Only stores the range; it is drawn when layoutTimeline calls updateSelection.
		setRange(0, config.maxDuration);
		thumbItems = buildThumbnailList(clips);
		// Refilled in place, so the adapter keeps the same list object.
		thumbData.clear();
		thumbData.addAll(thumbItems);
		if (adapter == null) {
			adapter = new ThumbAdapter(getContext(), thumbData);
			thumbList.setAdapter(adapter);
			if (layoutReady) {
				layoutTimeline(getMeasuredWidth());
			}
		} else {
			// Later lists are laid out at once with the measured width.
			adapter.setData(thumbData);
			adapter.notifyDataSetChanged();
			// The first list relies on onSizeChanged for layout unless the size is already known.
			layoutTimeline(getMeasuredWidth());
		}
	}

	public void updateSelection(long left, long right, boolean invert) {
		selStart = left;
		selEnd = right;
		float maxValue = 1;
		float p = left * 1.0f / totalDuration;
		// Both handles are placed within the strip between the margins: viewWidth 1188 and
		// handleMargin 144 give 900, so left 3000 of 30000 gives p 0.1 and leftPos 90.
		float leftPos = p * (viewWidth - config.handleMargin * 2);
		float r = right * 1.0f / totalDuration * (viewWidth - config.handleMargin * 2) + config.handleMargin * 2;
		float min = maxOffset + leftPos + config.handleMargin * 2;
		float max = minOffset + leftPos + config.handleMargin * 2;
		// The span is clamped between maxOffset and minOffset pixels: right 24000 gives r 1008,
		// clamped to 90 + 288 + 450 = 828 when minOffset is 450.
		if (r < min) {
			r = min;
		} else if (r > max) {
			r = max;
		}
		// Continuing the example, (828 − 288) / 900 gives clipP 0.6.
		float clipP = (r - config.handleMargin * 2) / clipWidth;
		if (clipP > maxValue) {
			clipP = maxValue;
		}
		if (config.invertProgress) {
			// The right handle then goes to a fixed spot set by viewWidth and edgePadding, while
			// clipP keeps its clamped value.
			r = viewWidth - (config.edgePadding - config.handleMargin) * 2;
		}

		// Both handles are moved before the selection rectangle is recomputed and redrawn.
		selectView.animateRightHandleTo(r, clipP, invert);
		selectView.animateLeftHandleTo(leftPos, p, invert);
		selectView.updateSelectRect();
		selectView.invalidate();

	}

	private static class ThumbViewHolder extends RecyclerView.ViewHolder {

		public ThumbViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}

	private class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<Object> data;

		public ThumbAdapter(Context context, List<Object> data) {
			this.data = data;
		}

		public void setData(List<Object> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			ImageView imageView = (ImageView) holder.itemView;
			Object value = data.get(position);
			if (value instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) value;
				imageView.setBackgroundColor(0);
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setBackgroundColor(0xFF222222);
				imageView.setImageBitmap(null);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			ImageView imageView = new ImageView(parent.getContext());
			imageView.setBackgroundColor(0xFF222222);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each item's size is read from config when the holder is created.
			RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(config.thumbWidth, config.thumbHeight);
			imageView.setLayoutParams(params);
			return new ThumbViewHolder(imageView);
		}
	}

	/**
	 * Receives the list's scroll offset converted to time as in onScrolled, only when
	 * scrollEnabled was true at construction.
	 */
	public interface ThumbScrollListener {

		void onScrollStopped(int leftClipTime);

		void onScrolling(int leftClipTime);
	}
}
