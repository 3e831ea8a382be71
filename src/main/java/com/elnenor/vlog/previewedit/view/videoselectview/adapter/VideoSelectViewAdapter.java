/*
 * Fills a horizontal strip of fixed-size thumbnails with frameCount frames taken from either a
 * video or a still image. For a video, loadFrames submits one info task and frameCount decode
 * tasks to a TaskRunner. Decoded bitmaps collect in a locked map keyed by index, and when the
 * runner finishes they are ordered, stamped with the video rotation and posted to the main thread.
 * For an image, a FrameLoader thread decodes the file once and repeats that bitmap frameCount
 * times. clear() cancels the pending job and drops its reference, so a result that is posted later
 * sees a different job and is discarded.
 */
package com.elnenor.vlog.previewedit.view.videoselectview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.vlog.previewedit.utils.TaskRunner;
import com.elnenor.vlog.previewedit.view.videoselectview.AngleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoSelectViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context context;
	private ArrayList<Frame> frames;
	/**
	 * Static, so it is shared by every adapter instance and read by FrameLoader as well; it sets
	 * how many thumbnails each load produces.
	 */
	private static int frameCount = 8;
	/**
	 * The video job that is current now; posted results compare their own runner against it by
	 * identity to detect a superseded load.
	 */
	private TaskRunner extractor;
	private FrameLoader loader;

	public VideoSelectViewAdapter(Context context)
	{
		super();
		this.context = context;
		frames = new ArrayList<>();
	}

	/**
	 * Cancels whichever job is pending and empties the list without notifying; the view is only
	 * refreshed when a later load posts its frames.
	 */
	public void clear()
	{
		if (extractor != null)
		{
			extractor.cancel();
			extractor = null;
		}
		if (loader != null)
		{
			loader.cancelled = true;
			loader = null;
		}
		frames.clear();
	}

	@Override
	public int getItemCount()
	{
		return frames.size();
	}

	public void loadFrames(String path, boolean isVideo, long duration)
	{
		clear();
		// The cast applies to duration before the division, so a duration of 8000 gives 1000 per
		// frame.
		int frameDuration = (int) duration / frameCount;
		if (isVideo)
		{
			// One-element arrays let the anonymous callbacks write and read values that are shared
			// with this method, because captured locals must be effectively final; runner[0]
			// remembers which job this load started.
			int[] rotation = new int[1];
			TaskRunner[] runner = new TaskRunner[1];
			HashMap<Integer, Frame> frameMap = new HashMap<>();
			// frameCount + 1 matches what is submitted below: one info task plus frameCount decode
			// tasks.
			extractor = runner[0] = new TaskRunner(frameCount + 1, new TaskRunner.FinishListener()
			{
				@Override
				public void onFinish()
				{
					synchronized (frameMap)
					{
						ArrayList<Frame> loaded = new ArrayList<>();
						// Walks indices 0 to frameCount-1 in order, so the list always has
						// frameCount entries; an index with no decoded frame is added as null, and
						// the rotation is applied here, once all tasks are done.
						for (int i = 0; i < frameCount; i++)
						{
							Frame frame = frameMap.get(i);
							if (frame != null)
								frame.rotation = rotation[0];
							loaded.add(frame);
						}
						// The list update and notifyDataSetChanged are posted to the main looper
						// because onFinish runs on a worker.
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								// clear() or a newer loadFrames has replaced extractor, so this
								// result belongs to an old load and is dropped.
								if (extractor != runner[0])
									return;
								frames.addAll(loaded);
								notifyDataSetChanged();
							}
						});
					}
				}
			});
			extractor.submit(new TaskRunner.InfoTask(path, new TaskRunner.InfoTask.InfoCallback()
			{
				@Override
				public void onInfoLoaded(AVInfo avInfo)
				{
					rotation[0] = avInfo.videoRotation;
				}
			}));
			int time = 0;
			for (int i = 0; i < frameCount; i++)
			{
				// time is advanced before each submit, so frames sit at frameDuration,
				// 2×frameDuration up to the full duration, for example 1000 through 8000 and never
				// at 0.
				time += frameDuration;
				extractor.submit(new TaskRunner.FrameDecodeTask(path, i, time, new TaskRunner.FrameDecodeTask.FrameCallback()
				{
					@Override
					public void onFrameDecoded(int index, Bitmap bitmap)
					{
						synchronized (frameMap)
						{
							Frame frame = new Frame();
							frame.bitmap = bitmap;
							frameMap.put(index, frame);
						}
					}
				}));
			}
		}
		else
		{
			ArrayList<Frame> loaded = new ArrayList<>();
			loader = new FrameLoader(loaded, path, new FrameLoader.FinishCallback()
			{
				@Override
				public void onFinish()
				{
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// loader is null after clear(), or holds a different list after a
							// newer load; either way these frames are stale.
							if (loader == null || loader.frames != loaded)
								return;
							frames.addAll(loaded);
							notifyDataSetChanged();
						}
					}, 300);
				}
			});
			loader.start();
		}
	}

	private static class Frame
	{
		int rotation;
		Bitmap bitmap;

		public Frame()
		{
			rotation = 0;
			bitmap = null;
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		// A null entry skips binding, so a recycled view keeps whatever bitmap it last showed.
		if (frames.get(position) != null)
			((AngleImageView) holder.itemView).setBitmap(frames.get(position).bitmap, frames.get(position).rotation);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		ImageView img = new AngleImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.toPx(64), DisplayUtils.toPx(96)));
		return new RecyclerView.ViewHolder(img)
		{
		};
	}

	private static class FrameLoader extends Thread
	{
		private FinishCallback callback;
		private String path;
		private ArrayList<Frame> frames;
		/**
		 * Set from clear(); it is checked only after decoding, so it suppresses the callback but
		 * not the decode work.
		 */
		boolean cancelled = false;

		@Override
		public void run()
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Decodes at one eighth of the width and height, for example 4000×3000 becomes
			// 500×375, using 16-bit pixels.
			opt.inSampleSize = 8;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
			// Every Frame gets the same Bitmap instance and keeps rotation 0.
			for (int i = 0; i < frameCount; i++)
			{
				Frame frame = new Frame();
				frame.bitmap = bitmap;
				frames.add(frame);
			}
			if (!cancelled)
				callback.onFinish();
		}

		private FrameLoader(ArrayList<Frame> frames, String path, FinishCallback callback)
		{
			super();
			this.callback = callback;
			this.path = path;
			this.frames = frames;
		}

		public interface FinishCallback
		{
			void onFinish();
		}
	}


}
