/*
 * Runs on the main thread once a voice download succeeds. It stores the file path and clip length
 * on the message, saves the message and redraws its row, reaching the activity and message through
 * callback.task.
 */
package com.elnenor.socialitylib.chat;

import com.elnenor.socialitylib.configure.PathConfig;

final class AudioDurationApplyTask implements Runnable {
    final UploadAudioCallback callback;

    AudioDurationApplyTask(UploadAudioCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.task.activity.isDestroyed) {
            return;
        }

        // Points at the file AudioUploadTask downloaded: voicePath plus the task's fileName, which a tap plays (audioPath).
        this.callback.task.message.audioPath = this.callback.task.message.localPath = PathConfig.voicePath + "/" + this.callback.task.fileName;
        int i = 0;

        String fileName = this.callback.task.message.fileName;
        String msgId = this.callback.task.message.msgId;

        com.yueus.audio.AudioDurationReader reader = new com.yueus.audio.AudioDurationReader();
        reader.setSource(this.callback.task.message.localPath);
        int duration = reader.getDuration();
        // Integer division, then a floor of 1: 2500 becomes 2, while 800 gives 0 and is stored as
        // 1, as is any negative value.
        duration /= 1000;
        this.callback.task.message.duration = duration > 0 ? duration : 1;

        while (i < this.callback.task.activity.messages.size()) {
            // Only the first msgId match counts, and it supplies just the row index, offset by the
            // header rows. The task's own message is what gets saved, and with no match nothing is
            // saved.
            if (android.text.TextUtils.equals(msgId, this.callback.task.activity.messages.get(i).msgId)) {
                this.callback.task.activity.chatPresenter.saveMessage(this.callback.task.message);
                this.callback.task.activity.chatAdapter.notifyItemChanged(i + this.callback.task.activity.getHeaderCount());
                return;
            }
            i = i + 1;
        }
    }
}
