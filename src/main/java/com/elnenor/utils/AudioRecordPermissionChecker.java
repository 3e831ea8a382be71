/*
 * Decides whether the app can record audio. On Android 6.0 and later, for any model whose name
 * doesn't match the listed brands, it asks the permission system. Otherwise it tests the
 * microphone directly: it builds a 44.1 kHz mono 16-bit recorder, starts it, checks that it is
 * recording and reads one 2048-byte buffer. Any exception, a state other than recording, or a read
 * of zero or fewer bytes counts as denied, and any recorder created is released before returning.
 */
package com.elnenor.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class AudioRecordPermissionChecker {

    /**
     * 测试是否有  RECORD_AUDIO  权限
     */
    public static boolean hasRecordAudioPermission(Context context) {
        String model = Build.MODEL;
        // "oppo" and "vivo" match in any letter case, "ZUK" only as written; matching models skip
        // the permission query and take the recording test.
        boolean bIsNewPermissionMsg = model.toLowerCase().contains("oppo") || model.toLowerCase().contains("vivo") || model.contains("ZUK");
        if (!bIsNewPermissionMsg && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查录音权限
            return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }
        // 其余机型通过实际录音来判断
        int minBufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code on failure; the floor keeps the buffer
        // valid and at least as large as the 2048-byte read below.
        if (minBufferSize < 2048) {
            minBufferSize = 2048;
        }
        AudioRecord audioRecord = null;
        boolean isPermitted = true;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            isPermitted = false;
            e.printStackTrace();
        } catch (Exception e) {
            isPermitted = false;
            e.printStackTrace();
        }
        if (isPermitted) {
            if (audioRecord != null) {
                int recordingState = audioRecord.getRecordingState();
                // 3 is AudioRecord.RECORDSTATE_RECORDING.
                if (recordingState != 3) {
                    isPermitted = false;
                }
                if (isPermitted) {
                    byte[] mBuffer = new byte[2048];
                    int length = audioRecord.read(mBuffer, 0, mBuffer.length);
                    if (length <= 0) {
                        isPermitted = false;
                    }
                }
            }
        }
        if (audioRecord != null) {
            try {
                audioRecord.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isPermitted;
    }
}
