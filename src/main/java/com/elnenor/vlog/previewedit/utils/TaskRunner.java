/*
 * Runs a known number of tasks on a fixed four-thread pool and fires the finish listener once
 * completed submissions reach the count given at construction. Each submitted Task is bound to its
 * runner, so it can check the shared cancelled flag before delivering a callback. cancel sets that
 * flag and shuts the pool down. InfoTask loads media info for a path, and FrameDecodeTask decodes
 * one frame at a given time.
 */
package com.elnenor.vlog.previewedit.utils;

import android.graphics.Bitmap;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner
{
	private ExecutorService executor;
	private int threadCount = 4;
	/**
	 * This must match the number of submissions that actually run. For example, with 3 expected
	 * and 3 submitted, the third completion calls onFinish; with only 2 submitted, onFinish never
	 * fires.
	 */
	private int totalTasks = 0;
	private int finishedTasks = 0;
	private FinishListener finishListener;
	private volatile boolean cancelled = false;

	public interface FinishListener
	{
		void onFinish();
	}

	public TaskRunner(int taskCount, FinishListener listener)
	{
		totalTasks = taskCount;
		finishListener = listener;
		executor = Executors.newFixedThreadPool(threadCount);
	}

	private synchronized void taskFinished()
	{
		finishedTasks++;
		if(finishedTasks == totalTasks)
		{
			// Shutting down after the last task makes later submit calls do nothing, since submit
			// checks isShutdown.
			executor.shutdownNow();
			// After cancel the count can still reach the total, but onFinish is skipped.
			if(finishListener != null && !cancelled)
			{
				finishListener.onFinish();
			}
		}
	}

	public synchronized void submit(final Task task)
	{
		if(!executor.isShutdown())
		{
			task.setRunner(this);
			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					task.run();
					// A task is counted only after its run returns normally; a task that throws is
					// not counted.
					taskFinished();
				}
			});
		}
	}

	public void cancel()
	{
		cancelled = true;
		if(executor != null)
		{
			executor.shutdownNow();
		}
	}

	public static class Task implements Runnable
	{
		TaskRunner runner;

		private Task()
		{
		}

		void setRunner(TaskRunner runner)
		{
			this.runner = runner;
		}

		@Override
		public void run()
		{
			// subclasses supply the work
			throw null;
		}
	}

	public static class InfoTask extends Task
	{
		String videoPath;
		InfoCallback callback;

		public InfoTask(String videoPath, InfoCallback callback)
		{
			super();
			this.videoPath = videoPath;
			this.callback = callback;
		}

		@Override
		public void run()
		{
			AVInfo info = new AVInfo();
			boolean success = AVUtils.avInfo(videoPath, info, false);
			if(success && callback != null && !runner.cancelled)
			{
				callback.onInfoLoaded(info);
			}
		}

		public interface InfoCallback
		{
			void onInfoLoaded(AVInfo avInfo);
		}
	}

	public static class FrameDecodeTask extends Task
	{
		private String videoPath;
		private int frameIndex;
		private long timeMs;
		private FrameCallback callback;

		public FrameDecodeTask(String videoPath, int frameIndex, long timeMs, FrameCallback callback)
		{
			super();
			this.videoPath = videoPath;
			this.frameIndex = frameIndex;
			this.timeMs = timeMs;
			this.callback = callback;
		}

		@Override
		public void run()
		{
			Bitmap bitmap = null;
			try
			{
				// Exceptions are swallowed and the finally block still reports the index, so a
				// failed frame arrives as a null bitmap.
				bitmap = AVUtils.avDecodeOneFrame(videoPath, timeMs, true, true, 240);
			}
			catch(Exception ignore)
			{

			}
			finally
			{
				// Delivery is skipped once the runner has been cancelled.
				if(callback != null && !runner.cancelled)
				{
					callback.onFrameDecoded(frameIndex, bitmap);
				}
			}
		}

		public interface FrameCallback
		{
			void onFrameDecoded(int index, Bitmap frame);
		}
	}
}
