/*
 * Runs video clipping, resizing and transcoding on background threads and reports the results
 * through a CompressListener. Each public entry returns a CompressTask at once, or returns null
 * after calling onError for an empty path. The worker thread probes the source with probeInfo and
 * decides from size, bitrate, frame rate or codec whether to re-encode into a timestamped file in
 * the shared video directory. It then finishes with faststartVideo before onDone. The cancelled
 * flag is polled between steps, and an ExportTask attached later through setTask is cancelled as
 * soon as it arrives.
 */
package app.media.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.dialog.ViewUtils;

import c.a.g0.a.encode.ExportTask;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVListener;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.configure.PathConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoCompressor {

    /**
     * A cancellation handle shared by the caller and a worker thread. Both fields are volatile, so
     * a cancel on one thread is seen by the other.
     */
    public static class CompressTask {
        volatile boolean cancelled = false;
        volatile ExportTask task;

        public void cancel() {
            cancelled = true;

            if (task != null) {
                task.cancel();
            }
        }

        /**
         * Cancelling here also covers a cancel() that ran before the task was attached, when task
         * was still null and only the flag could be set.
         */
        public void setTask(ExportTask task) {
            this.task = task;

            if (cancelled && task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Callbacks arrive on the worker thread, not the caller's. onDone's second argument is true
     * when the video was re-encoded and false when the file, clipped or not, is returned without
     * re-encoding.
     */
    public interface CompressListener {
        void onProgress2(int current, int total);

        void onDone(String destPath, boolean compreesed);

        void onError();
    }

    /**
     * to limit bitrate of video
     */
    public static CompressTask compressVideo(final String srcPath, final int maxSize, final int bitrate,
			final int clipStart, final int clipEnd, final CompressListener listener) {

		// An empty or null path fails synchronously: onError runs on the caller's thread and no
		// task is returned.
		if(TextUtils.isEmpty(srcPath)) {
			if(listener != null) {
				listener.onError();
			}

			return null;
		}

		final CompressTask task = new CompressTask();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String videoPath = srcPath;
				// The probe reads the original source, and its values drive every later decision,
				// even after clipping.
				AVInfo avInfo = probeInfo(videoPath, true);
				if (avInfo == null) {
					if (listener != null) {
						listener.onError();
					}
					return;
				}
				Log.v("comptag","compAndClipVideoVerSoft videoBitRate--->" + avInfo.videoBitRate);
				boolean modified = false;

				//clip video if needed
				if(clipStart != -1 && clipEnd != -1) {
					// Clipping runs only when both bounds are given, since -1 in either skips it.
					// The clip goes to a new file named from a 14-digit timestamp followed by a
					// random number below 10000.
					String videoTmpPath = ViewUtils.getStorageRoot() + PathConfig.videoDirPath;
					File dir = new File(videoTmpPath);
					if (!dir.exists())
						dir.mkdirs();

					// The empty .nomedia marker keeps Android's media scanner from listing files
					// in this directory. A failure to create it is only logged.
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
					String videoName = formatter.format(curDate) + String.format("%d", (int)(Math.random() * 10000)) + ".mp4";

					videoPath = videoTmpPath + "/" + videoName;
					if (!AVUtils.avClip(srcPath,clipStart, clipEnd, videoPath)) {
						if (listener != null) {
							listener.onError();
						}
						return;
					}
					modified = true;

					if (listener != null) {
						listener.onProgress2(30, 100);
					}

					// A cancel seen after clipping ends the worker without any further callback.
					if (task.cancelled) {
						return;
					}
				}

				// check video size and bitrate
				boolean needReencode = false;

				// Any one of three tests forces re-encoding: a side longer than maxSize when
				// maxSize is positive, a bitrate above the given limit unless that limit is -1, or
				// a known codec other than ids 13 and 28.
				if (maxSize > 0 && (avInfo.width > maxSize || avInfo.height > maxSize)) {
					needReencode = true;
				}

				if (bitrate != -1 && avInfo.videoBitRate > bitrate) {
					needReencode = true;
				}

				if (avInfo.videoCodecId != -1 && isReencodableCodec(avInfo.videoCodecId)) {
					needReencode = true;
				}

				if (needReencode) {
					String srcVideoPath = "";

					// srcVideoPath stays empty unless a clip was made, so the only file ever
					// removed afterwards is the intermediate clip, never the caller's source.
					if (modified) {
						srcVideoPath = videoPath;
					}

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

					if (listener != null) {
						listener.onProgress2(2, 100);
					}

					if (task.cancelled) {
						return;
					}

					String destVideoPath = videoTmpPath + videoName;

					// True when the longer side is under 3000 pixels; 4000x2250 gives false.
					boolean le3MegPixel =  (avInfo.width > avInfo.height ? avInfo.width : avInfo.height) < 3000;

					// Resizes from videoPath, which is the clip when one was made. Fractional
					// progress from 0.0 to 1.0 is turned into a percentage, so 0.456 reports 45.
					if (AVUtils.avResize(videoPath, 30, false, "crf=28", maxSize, 0, le3MegPixel, isReencodableCodec(avInfo.videoCodecId) ? 28 : 0, new AVListener() {
						@Override
						public void onProgress(float preogress) {
							if (listener != null) {
								int percent = (int)(preogress * 100);
								listener.onProgress2(percent, 100);
							}
						}
					}, destVideoPath)) {
						if (task.cancelled) {
							return;
						}

						if (listener != null) {
							listener.onProgress2(100, 100);
							String destPath = faststartVideo(destVideoPath);
							listener.onDone(destPath, true);
						}

						//delete tmp src video
						if (!TextUtils.isEmpty(srcVideoPath)) {
							File file = new File(srcVideoPath);
							if (file.exists()) {
								file.delete();
							}
						}
					} else {
						if (listener != null) {
							listener.onError();
						}
					}
				} else {
					// Without re-encoding, the file still goes through faststartVideo, and a clip
					// made earlier is reported with compressed false.
					if (listener != null) {
						String destPath = faststartVideo(videoPath);
						listener.onDone(destPath, false);
					}
				}
			}
		}).start();

		return task;
	}

	public static CompressTask transcodeVideo(Context context, String srcPath, final CompressListener listener) {
    	if (TextUtils.isEmpty(srcPath)) {
    		if (listener != null) {
    			listener.onError();
			}

    		return null;
		}

    	CompressTask task = new CompressTask();

		// All the work runs in VideoScaleRunnable on a new thread, which attaches its ExportTask
		// to this task once encoding starts.
		new Thread(new VideoScaleRunnable(srcPath, task, context, listener)).start();

    	return task;
	}

	public static CompressTask reencodeVideo(final String srcPath, final CompressListener listener) {
    	if (TextUtils.isEmpty(srcPath)) {
    		if (listener != null) {
    			listener.onError();
			}

    		return null;
		}

    	final CompressTask task = new CompressTask();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String videoPath = srcPath;
				AVInfo avInfo = VideoCompressor.probeInfo(videoPath, true);
				if (avInfo == null) {
					if (listener != null) {
						listener.onError();
					}
					return;
				}
				boolean reencode = false;

				// The limits here are fixed: a side over 720 pixels, a bitrate over 3 MiB
				// (3,145,728), or more than 30 frames per second.
				if (avInfo.width > 720 || avInfo.height > 720) {
					reencode = true;
				}

				int bitrate = avInfo.videoBitRate;

				if (bitrate > 1024 * 1024 * 3) {
					reencode = true;
				}

				// Gives frames per second when videoDuration is in milliseconds, so 900 frames
				// over 30000 give 30.0, which does not trigger. A zero duration yields Infinity,
				// which does trigger, or NaN when there are no frames, which does not.
				float fps = 1000.0f * avInfo.frameCount / avInfo.videoDuration;

				if (fps > 30) {
					reencode = true;
				}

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

					boolean le3MegPixel =  (avInfo.width > avInfo.height ? avInfo.width : avInfo.height) < 3000;

					// Always resizes from the original srcPath with a 720 size limit, and the
					// argument after le3MegPixel is 0 here, unlike in compressVideo.
					if (AVUtils.avResize(srcPath, 30, false, "crf=28", 720, 0, le3MegPixel, 0, new AVListener() {
						@Override
						public void onProgress(float preogress) {
							if (listener != null) {
								int percent = (int)(preogress * 100);
								listener.onProgress2(percent, 100);
							}
						}
					}, videoPath)) {
						if (task.cancelled) {
							return;
						}

						if (listener != null) {
							listener.onProgress2(100, 100);
							String destPath = faststartVideo(videoPath);
							listener.onDone(destPath, true);
						}
					} else {
						if (listener != null) {
							listener.onError();
						}
					}
				} else {
					if (listener != null) {
						String destPath = faststartVideo(videoPath);
						listener.onDone(destPath, false);
					}
				}
			}
		}).start();

		return task;
	}

	/**
	 * Returns a filled AVInfo, or null when AVUtils.avInfo reports failure; needFrameInfo is
	 * passed through unchanged.
	 */
	public static AVInfo probeInfo(String videoPath, boolean needFrameInfo) {
		AVInfo info = new AVInfo();

		if (AVUtils.avInfo(videoPath, info, needFrameInfo) ) {
			return info;
		} else {
			return null;
		}
	}

	/**
	 * When AVUtils.isMoovOnBack reports true, remuxes the video into a new timestamped file and
	 * returns that path. If the check is false, the remux fails or anything throws, the source
	 * path is returned unchanged.
	 */
	static String faststartVideo(String srcVideoPath) {
		try {
			if (AVUtils.isMoovOnBack(srcVideoPath)) {
				String videoTmpPath = ViewUtils.getStorageRoot() + PathConfig.videoDirPath;
				File dir = new File(videoTmpPath);
				if (!dir.exists())
					dir.mkdirs();

				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				Date curDate = new Date(System.currentTimeMillis());
				String videoName = formatter.format(curDate) + String.format("%d", (int) (Math.random() * 10000)) + ".mp4";

				String videoPath = videoTmpPath + videoName;

				if (AVUtils.avRemuxer(srcVideoPath, videoPath)) {
					return videoPath;
				} else {
					return srcVideoPath;
				}
			} else {
				return srcVideoPath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return srcVideoPath;
	}

	private static boolean isReencodableCodec(int codec) {
		//codec ids 13 and 28 are not re-encoded
		if (codec == 13 || codec == 28)
			return false;

		return true;
	}

	/**
	 * Uses 0.25 per pixel per frame, so 720x1280 at 30 fps gives 30 * 0.25 * 921,600 = 6,912,000.
	 */
	static int estimateBitrate(int width, int height, int fps) {
		return (int)(fps * 0.25f * width * height);
	}
}
