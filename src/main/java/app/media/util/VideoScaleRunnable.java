/*
 * Decides whether a video must be transcoded and, if so, starts an ExportTask that writes a 30
 * fps, 720-size copy with audio into a timestamped file in the shared video directory. The probe
 * values give an output size and frame rate for estimateBitrate. The source is re-encoded if
 * either side exceeds 1280, the frame rate exceeds 30, the bitrate exceeds that estimate, or the
 * codec id is not 28. ScaleTaskListener reports when the export finishes; when no re-encode is
 * needed, the source goes through faststartVideo and is reported with compressed false.
 */
package app.media.util;

import android.content.Context;

import app.dialog.ViewUtils;

import c.a.g0.a.encode.ExportTask;
import c.a.g0.a.encode.VideoTaskParams;

import com.elnenor.media.AVInfo;
import com.elnenor.socialitylib.configure.PathConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class VideoScaleRunnable implements Runnable {
	final String sourcePath;
	final VideoCompressor.CompressTask task;
	final Context context;
	final VideoCompressor.CompressListener listener;

	VideoScaleRunnable(String sourcePath, VideoCompressor.CompressTask task, Context context, VideoCompressor.CompressListener listener) {
		this.sourcePath = sourcePath;
		this.task = task;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		final int maxSize = 1280;

		String videoPath = sourcePath;
		AVInfo avInfo = VideoCompressor.probeInfo(videoPath, true);
		if (avInfo == null) {
			if (listener != null) {
				listener.onError();
			}
			return;
		}
		boolean reencode = false;
		float scaleRatio = 1.0f;

		int outputWidth;
		int outputHeight;
		int fps;
		int originWidth = avInfo.width, originHeight = avInfo.height;

		if (originWidth > maxSize || originHeight > maxSize) {
			// Scales so the shorter side becomes maxSize: 1920x1080 gives 1280/1080 ≈ 1.185 and an
			// output of 2275x1280. These sizes only feed the bitrate estimate, because the encoder
			// itself gets targetSize 720.
			scaleRatio = maxSize / (float)(originWidth < originHeight ? originWidth : originHeight);
		}

		outputWidth = (int)(originWidth * scaleRatio);
		outputHeight = (int)(originHeight * scaleRatio);

		// A rotation that is not a multiple of 180 swaps the sides through their sum, so 2275x1280
		// becomes 1280x2275.
		if (avInfo.videoRotation % 180 != 0) {
			int temp = outputWidth + outputHeight;

			outputHeight = temp - outputHeight;
			outputWidth = temp - outputHeight;
		}


		if (originWidth > maxSize || originHeight > maxSize) {
			reencode = true;
		}

		fps = (int)(1000.0f * avInfo.frameCount / avInfo.videoDuration);

		// The frame rate is capped at 30 before the bitrate estimate, so a 60 fps source is
		// measured against a 30 fps budget.
		if (fps > 30) {
			reencode = true;
			fps = 30;
		}

		// For 2275x1280 at 30 fps, the threshold is 30 * 0.25 * 2,912,000 = 21,840,000.
		int bitrate = VideoCompressor.estimateBitrate(outputWidth, outputHeight, fps);

		if (avInfo.videoBitRate > bitrate) {
			reencode = true;
		}

		//re-encode unless codec id is 28
		reencode |= avInfo.videoCodecId != 28;

		if (reencode) {
			String videoTmpPath = ViewUtils.getStorageRoot() + PathConfig.videoDirPath;
			File dir = new File(videoTmpPath);
			if (!dir.exists())
				dir.mkdirs();

			File nomedia = new File(videoTmpPath + "/.nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			Date curDate = new Date(System.currentTimeMillis());
			String videoName = formatter.format(curDate) + String.format("%d", (int) (Math.random() * 10000)) + ".mp4";

			if (task.cancelled) {
				return;
			}

			videoPath = videoTmpPath + videoName;

			VideoTaskParams params = new VideoTaskParams();
			params.sourcePath = sourcePath;
			params.outputPath = videoPath;
			params.keepAudio = true;
			params.fps = 30;
			params.targetSize = 720;

			// The local task hides the field, so this.task is the CompressTask, and setTask
			// cancels the new ExportTask at once if the caller has already cancelled.
			ExportTask task = new ExportTask(context, params);
			task.setTaskListener(new ScaleTaskListener(this, videoPath));
			this.task.setTask(task);

			try {
				// The export runs on yet another thread, and this runnable returns right after
				// starting it.
				new Thread(task).start();
			} catch (Exception e) {
				e.printStackTrace();

				if (listener != null) {
					listener.onError();
				}
			}
		} else {
			if (listener != null) {
				String destPath = VideoCompressor.faststartVideo(videoPath);
				listener.onDone(destPath, false);
			}
		}
	}

}
