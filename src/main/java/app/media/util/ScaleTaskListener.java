/*
 * Relays an ExportTask queue's progress and completion to the owning VideoScaleRunnable's
 * CompressListener, running faststartVideo on the output before onDone. Once the CompressTask is
 * cancelled, neither onDone nor onError is sent, although progress still is.
 */
package app.media.util;

import app.video.task.QueueListener;

class ScaleTaskListener implements QueueListener {
	final VideoScaleRunnable owner;
	final String outputPath;

	ScaleTaskListener(VideoScaleRunnable owner, String outputPath) {
		this.owner = owner;
		this.outputPath = outputPath;
	}

	@Override
	public void onQueueFinish(boolean success) {
		if (success) {
			if (owner.task.cancelled) {
				return;
			}

			if (owner.listener != null) {
				owner.listener.onProgress2(100, 100);

				String destPath = VideoCompressor.faststartVideo(outputPath);
				owner.listener.onDone(destPath, true);
			}
		} else {
			if (owner.task.cancelled) {
				return;
			}

			if (owner.listener != null) {
				owner.listener.onError();
			}
		}
	}

	@Override
	public void onProgress(int percent) {
		if (owner.listener != null) {
			owner.listener.onProgress2(percent, 100);
		}
	}
}
