/*
 * Supplies frames for a music rhythm template through a FrameProvider. openSource validates the
 * data, builds scenes at the current frame rate, then rewrites video scenes on disk before loading
 * them. In random order mode oversized clips are scaled down, then each scene may be replaced by a
 * reversed copy and speed-adjusted. The derived clips go to a temp directory under the app's temp
 * path. Errors are kept in errorCode as negative values, -1 for missing scenes and -2 for a failed
 * build, and while it is negative openSource loads nothing and returns no frame.
 */
package com.elnenor.videotemplatelibs.rhythm.render;

import android.content.Context;
import android.text.TextUtils;

import app.video.decode.FrameDecoder;
import app.video.task.QueueListener;
import app.video.task.QueueTask;
import app.video.task.TaskQueue;
import video.clip.ClipTask;
import c.a.g0.a.encode.ExportTask;
import c.a.g0.a.encode.VideoTaskParams;
import video.reverse.ClipReverser;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.videotemplatelibs.player.entry.PlayerResult;
import com.elnenor.videotemplatelibs.player.port.AudioDecoder;
import com.elnenor.videotemplatelibs.player.port.AudioResult;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.rhythm.provider.FragmentScene;
import com.elnenor.videotemplatelibs.rhythm.provider.FrameProvider;
import com.elnenor.videotemplatelibs.rhythm.provider.RhythmSceneBuilder;
import com.elnenor.videotemplatelibs.rhythm.provider.data.RhythmData;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.videotemplatelibs.template.bean.OrderType;
import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.elnenor.videotemplatelibs.utils.TempDir;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MusicRhythmTemplateSource implements AudioDecoder<MusicRhythmData>
{
	private volatile FrameProvider frameProvider;

	private Context context;
	private String tempDir;
	private final int targetSize = 720;
	private int frameRate = 30;
	private volatile int errorCode = 0;

	public MusicRhythmTemplateSource(Context _context)
	{
		super();
		this.context = _context;

		if (this.frameProvider != null)
			this.frameProvider.release();
		this.frameProvider = new FrameProvider(this.context);

		// The temp directory is resolved first so clearTempDir has a path to hand to
		// FileUtils2.deleteFile.
		this.tempDir = this.getTempDir();
		this.clearTempDir();
	}

	// Scales down video scenes larger than the target size, three at a time, and waits for all of them
	private void resizeScenes(Context _context, int _size, List<FragmentScene> _scenes, int _frameRate)
	{
		if (_scenes == null || _scenes.size() < 1) return;

		Queue<QueueTask> tasks = new LinkedList<>();
		for (FragmentScene scene : _scenes)
		{
			if (scene == null || !scene.isVideo()) continue;

			FrameDecoder.DecodeOptions options = (FrameDecoder.DecodeOptions) scene.getDecodeParams();
			if (options == null) continue;

			// The resize is skipped when the shorter side already fits, e.g. a 1280x720 clip with
			// size 720 gives 720 >= 720; clips without info are always resized.
			if (options.info != null && _size >= Math.min(options.info.width, options.info.height))
			{
				continue;
			}

			// The cache path combines the source path hash and the time range, so the same cut of
			// the same file reuses its earlier output.
			final String path = this.buildCachePath(options.path, options.startTime, options.endTime);
			if (new File(path).exists())
			{
				// A cached output already holds just the cut, so the range is cleared and the old
				// media info dropped for the new file.
				options.endTime = 0;
				options.startTime = 0;
				options.path = path;
				if (options.info != null) options.info = null;
				DebugLog.log("***", "resize命中缓存");
				continue;
			} else DebugLog.log("***", "resize:" + _size);

			VideoTaskParams params = new VideoTaskParams();
			params.targetSize = _size;
			params.sourcePath = options.path;
			params.outputPath = path;
			params.startTime = options.startTime;
			// endTime is used as a length here, as reverseScene also treats it when adding it to
			// startTime.
			params.duration = options.endTime;
			params.mediaInfo = options.info;
			params.fps = _frameRate;
			ExportTask task = new ExportTask(_context, params);
			task.setTaskListener(new QueueListener()
			{
				@Override
				public void onQueueFinish(boolean _success)
				{
					// Only a successful task whose output exists repoints the scene, so a failed
					// resize keeps the original source and range.
					if (_success && new File(path).exists())
					{
						options.endTime = 0;
						options.startTime = 0;
						options.path = path;
						if (options.info != null) options.info = null;
					}
				}

				@Override
				public void onProgress(int _progress)
				{
				}
			});
			tasks.offer(task);
		}

		if (!tasks.isEmpty())
		{
			// The calling thread polls every 10 ms until the queue is idle, so all decode options
			// are final before openSource continues; an interrupt is printed and polling goes on.
			TaskQueue queue = new TaskQueue(tasks, 3);
			queue.start();
			while (!queue.isIdle())
			{
				try
				{
					Thread.sleep(10);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void applySpeed(FragmentScene _scene)
	{
		if (_scene == null || !_scene.isVideo()) return;

		int speedType = _scene.speedType;
		// Any non-zero speed type hands the scene to ClipTask, run on this thread with the temp
		// directory.
		if (speedType != 0)
		{
			String dir = this.getTempDir();
			new ClipTask(_scene, dir).run();
		}
	}

	private String buildCachePath(String path, int startTime, int endTime)
	{
		// Parts are joined without separators, e.g. hash 123, start 0, end 5000 gives
		// ".../temp/12305000.mp4".
		return this.getTempDir() + path.hashCode() + startTime + endTime + ".mp4";
	}

	private String getTempDir()
	{
		// Built once; later calls reuse the stored path.
		if (TextUtils.isEmpty(this.tempDir))
		{
			this.tempDir = TempDir.getTempDir(this.context) + ".edit/temp/";
			new File(this.tempDir).mkdirs();
		}
		return this.tempDir;
	}

	@Override
	public Frame seekFrame(int _ms)
	{
		if (this.frameProvider != null)
		{
			this.frameProvider.seekTo(_ms);
			return this.getKeyFrame(_ms);
		}
		return null;
	}

	@Override
	public Frame getKeyFrame(int _ms)
	{
		// Ignores _ms; the result is whatever FrameProvider.nextFrame returns.
		if (this.frameProvider != null)
			return this.frameProvider.nextFrame();
		return null;
	}

	@Override
	public int getDuration()
	{
		return this.frameProvider == null ? 0 : this.frameProvider.getDuration();
	}

	public void clearTempDir()
	{
		this.deleteTempFiles();
	}

	private void deleteTempFiles()
	{
		FileUtils2.deleteFile(this.tempDir);
	}

	public FrameProvider getRenderer()
	{
		return this.frameProvider;
	}


	@Override
	public void release()
	{
		if (this.frameProvider != null)
			this.frameProvider.release();
	}

	private int getErrorCode()
	{
		return this.errorCode;
	}

	public boolean hasError()
	{
		// Only negative codes count as errors; zero is the initial value.
		return this.errorCode < 0;
	}

	@Override
	public AudioResult openSource(MusicRhythmData _source, int _ms)
	{
		PlayerResult result = new PlayerResult();

		// Only random order mode is checked for a missing or empty scene list before building.
		if (_source.orderType == OrderType.RANDOM)
		{
			if (_source.templateData != null)
			{
				if (_source.templateData.sceneList == null || _source.templateData.sceneList.size() < 1)
					this.errorCode = -1;
			} else this.errorCode = -1;
		}

		if (!this.hasError())
		{
			RhythmData data = RhythmSceneBuilder.buildSceneResult(this.context, _source, this.frameRate);
			// Resizing must finish before reversing and speed changes, since those read the decode
			// options the resize may have repointed.
			if (data != null && _source.orderType == OrderType.RANDOM)
				this.resizeScenes(this.context, this.targetSize, data.scenes, this.frameRate);

			if (data != null)
				for (FragmentScene scene : data.scenes)
				{
					this.reverseScene(scene);
					this.applySpeed(scene);
				}
			else
				this.errorCode = -2;

			// Also reached when the build returned null, in which case the provider is loaded with
			// null.
			this.frameProvider.load(data, _ms);
			result.setFrame(this.getKeyFrame(0));
		}

		int error = this.getErrorCode();
		result.setError(error);
		// end is true on success; on any error the frame is cleared.
		result.setEnd(error >= 0);
		if (error < 0)
			result.setFrame(null);
		return result;
	}

	// Cuts the scene's range out if needed and replaces the scene source with a reversed copy
	public void reverseScene(FragmentScene _scene)
	{
		String tempDir = this.getTempDir();
		// Only video scenes marked reverse and longer than one second are reversed.
		if (_scene != null && _scene.isVideo() && _scene.isReverse() && _scene.getDurationMillisecond() > 1000)
		{
			FrameDecoder.DecodeOptions options = (FrameDecoder.DecodeOptions) _scene.getDecodeParams();
			String src = null;
			// Zero start and end mean the whole file is used, so no cut is needed.
			if (options.endTime == 0 && options.startTime == 0)
				src = options.path;
			else
			{
				String out = tempDir + "reverse_cut" + System.currentTimeMillis() + ".mp4";
				int start = options.startTime;
				int end = start + options.endTime;
				// A zero length means up to the end of the file, e.g. start 2000 with endTime 0
				// gives end 2000, which is replaced by the duration AVUtils.avInfo reports.
				if (start == end && start >= 0)
				{
					AVInfo info = new AVInfo();
					AVUtils.avInfo(options.path, info, false);
					end = info.duration;
				}
				if (start < end)
				{
					if (AVUtils.avClip(options.path, start, end, out))
						src = out;
				}
			}

			// If the cut failed src stays null and the scene keeps its source.
			if (!TextUtils.isEmpty(src) && new File(src).exists())
			{
				String out = tempDir + "reverse_" + System.currentTimeMillis() + ".mp4";
				ClipReverser.ClipConfig config = new ClipReverser.ClipConfig();
				config.srcPath = src;
				config.outPath = out;
				config.lengthMs = 1000;
				config.loops = 1;

				ClipReverser reverser = new ClipReverser(this.context);
				boolean result = reverser.reverseClip(config);
				// On success the scene points at the reversed file, used whole.
				if (result)
				{
					options.startTime = 0;
					options.path = out;
					options.endTime = 0;
				}
			}
		}
	}

	public void setFrameRate(int _rate)
	{
		this.frameRate = _rate;
	}

	public boolean isFrameReady(int _frameIndex)
	{
		// Returns what setFilterId reports for the index, or false with no provider.
		if (this.frameProvider != null)
			return this.frameProvider.setFilterId(_frameIndex);
		return false;
	}

	@Override
	public float getFrameRate()
	{
		return 0;
	}
}
