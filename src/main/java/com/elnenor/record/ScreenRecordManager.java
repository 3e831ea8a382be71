package com.elnenor.record;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * The camera pages' handle on screen recording: asks the system for the screen capture, binds
 * ScreenRecordService with the answer and starts or stops its recording, and tells the pages'
 * listeners what happens.
 */
public class ScreenRecordManager {
    public interface PageRecordListener {
        void onStopRecord();

        void onBeforeShowAnim();

        void onAfterHideAnim();

        void onShowRequestDialog();

        void onDismissRequestDialog();

        void onStartRecord();
    }

    private static final ArrayList<PageRecordListener> listeners = new ArrayList<>();
    private static ScreenRecordService service;
    private static ServiceConnection connection;
    private static Context boundContext;

    /** Screen capture needs Android 5.0 (MediaProjection). */
    public static boolean isScreenRecordEnable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void addPageRecordListener(PageRecordListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removePageRecordListener(PageRecordListener listener) {
        listeners.remove(listener);
    }

    /** Shows the system's capture request; the answer comes to the activity's onActivityResult. */
    public static void startScreenRecord(Activity activity, int requestCode) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            return;
        }
        for (PageRecordListener listener : new ArrayList<>(listeners)) {
            listener.onShowRequestDialog();
        }
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    /** The user allowed the capture: the service gets the answer and starts recording. */
    public static void setData(final int resultCode, final Intent data) {
        for (PageRecordListener listener : new ArrayList<>(listeners)) {
            listener.onDismissRequestDialog();
        }
        Context app = com.elnenor.framework.MyApplication.getApp();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((ScreenRecordService.ScreenRecordBinder) binder).getService();
                service.setProjectionResult(resultCode, data);
                if (service.startRecording()) {
                    for (PageRecordListener listener : new ArrayList<>(listeners)) {
                        listener.onStartRecord();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        boundContext = app;
        app.bindService(new Intent(app, ScreenRecordService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** Drops the service and the capture answer, e.g. after a failed start. */
    public static void clearRecordElement() {
        if (connection != null && boundContext != null) {
            try {
                boundContext.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
            }
        }
        connection = null;
        boundContext = null;
        service = null;
    }

    public static boolean isRecording() {
        return service != null && service.isRecording();
    }

    /** The recording tip is on screen while a recording runs. */
    public static boolean isRecodingTipShow() {
        return isRecording();
    }

    public static void stopScreenRecord(Context context) {
        if (service != null) {
            service.stopRecording(null);
        }
        for (PageRecordListener listener : new ArrayList<>(listeners)) {
            listener.onStopRecord();
        }
        clearRecordElement();
    }

    /** Whether the microphone can really be opened (a permission can be granted yet blocked). */
    public static boolean queryAudioRecordPermission() {
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }
}
