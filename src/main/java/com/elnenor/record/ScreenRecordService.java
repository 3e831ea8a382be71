/*
 * Records the device screen to an MP4 file from a bound service. A client binds, takes the service
 * from ScreenRecordBinder, hands over the screen-capture permission result with
 * setProjectionResult, then calls startRecording and stopRecording. Starting prepares a
 * MediaRecorder, mirrors the screen into its input surface through a VirtualDisplay, and starts a
 * one-second timer on the main looper. Each tick reports the elapsed time through RecordManager
 * and stops the recording at 180 seconds or when free storage runs low. On stop, clips of two
 * seconds or less are deleted and longer ones are passed to NetworkUtils.saveVideo.
 */
package com.elnenor.record;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.utils.FileUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.PathUtils;

import java.io.IOException;

/**
 * 屏幕录制
 */
public class ScreenRecordService extends Service implements Handler.Callback
{
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private Intent resultData;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;
    private String outputPath;
    /**
     * Capture size and density are read from ShareData once, when the service object is
     * constructed, and are used for both the virtual display and the encoder.
     */
    private int screenWidth = ShareData.m_screenRealWidth;
    private int screenHeight = ShareData.m_screenRealHeight;
    private int dpi = ShareData.m_dpi;
    private boolean recording;
    /**
     * resultCode and resultData are kept so startRecording can get a new MediaProjection after
     * stopRecording has discarded the previous one.
     */
    private int resultCode;
    private Handler handler;
    /**
     * Counts elapsed whole seconds and is advanced only by the timer message; stopRecording and
     * the timer's stop paths reset it to 0.
     */
    private int recordSeconds = 0;//录制时间

    @Override
    public IBinder onBind(Intent intent)
    {
        return new ScreenRecordBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service if its process is killed; the
        // intent itself is not used.
        return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        recording = false;
        recorder = new MediaRecorder();
        // Timer messages go to handleMessage on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onDestroy()
    {
        // Dropping pending ticks first keeps handleMessage from running after the recorder is
        // released.
        handler.removeMessages(110);
        recording = false;
        if (recorder != null)
        {
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null)
        {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        stopProjection();
        super.onDestroy();
    }

    public boolean isProjectionReady()
    {
        return mediaProjection != null && resultData != null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void resetRecorder()
    {
        // Releases everything and clears resultData, so isProjectionReady stays false until
        // setProjectionResult is called again; prepareRecorder creates a new recorder on the next
        // start.
        stopProjection();
        if (recorder != null)
        {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        resultData = null;
        recording = false;
    }


    /**
     * 看看是否在录制
     */
    public boolean isRecording()
    {
        return recording;
    }

    /**
     * 设置录制
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setProjectionResult(int resultCode, Intent resultData)
    {
        this.resultCode = resultCode;
        this.resultData = resultData;
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null)
        {
            mediaProjection = projectionManager.getMediaProjection(this.resultCode, this.resultData);
        }
    }

    /**
     * 开始录制
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean startRecording()
    {
        // Returns false without changing anything if a recording is already running or the
        // recorder failed to prepare.
        if (recording)
        {
            return false;
        }
        if(mediaProjection == null)
        {
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        }
        // prepareRecorder must run first: the virtual display renders into recorder.getSurface(),
        // which exists only after prepare for a SURFACE video source, and start follows once the
        // display is attached.
        prepareRecorder();
        if (recorder == null)
        {
            return false;
        }
        createVirtualDisplay();
        recorder.start();
        RecordManager.onRecordStart();
        // The first tick fires one second after start, and the recording flag is set only after
        // start has succeeded.
        handler.sendEmptyMessageDelayed(110, 1000);//计时器启动
        recording = true;
        return true;
    }

    /**
     * 停止录制
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean stopRecording(String message)
    {
        if (!recording)
        {
            return false;
        }
        // Cleared before teardown so that a second call, such as one from a timer tick, returns
        // false instead of stopping twice.
        recording = false;
        try
        {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
            virtualDisplay.release();
            mediaProjection.stop();
        }
        catch (Exception e)
        {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; in
            // that case whatever remains is released without stopping.
            e.printStackTrace();
            if (recorder != null)
            {
                recorder.release();
            }
            recorder = null;
            if (virtualDisplay != null)
            {
                virtualDisplay.release();
            }
            stopProjection();
        }
        // Clearing the projection makes the next startRecording request a new one from the stored
        // result.
        mediaProjection = null;
        handler.removeMessages(110);
        RecordManager.onRecordStop(message);
        // 录制过短的视频直接删除
        if (recordSeconds <= 2)
        {
            // recordSeconds counts completed ticks, so a clip stopped before the third tick, under
            // about three seconds, has its file deleted.
            FileUtils.deleteFile(outputPath);
        }
        else
        {
            NetworkUtils.saveVideo(this,outputPath);
        }
        recordSeconds = 0;
        return true;
    }

    /**
     * 创建一个录屏的显示控件
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay()
    {
        // AUTO_MIRROR copies the default display's content, so whatever is on screen is encoded at
        // screenWidth x screenHeight and the given dpi.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", screenWidth, screenHeight, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
    }

    /**
     * 准备录制,初始化录制的一些信息
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void prepareRecorder()
    {
        // Each recording gets a new file named after the current millisecond timestamp, with an
        // .mp4 extension.
        outputPath = (PathUtils.getFilePath(System.currentTimeMillis() + ".mp4"));
        if (recorder == null)
        {
            recorder = new MediaRecorder();
        }
        // MediaRecorder needs this order: the sources, then the output format, then the file,
        // size, encoders and rates, and finally prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputPath);
        recorder.setVideoSize(screenWidth, screenHeight);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The bitrate is 3.6 bits per pixel per second: a 1080x1920 screen gives 2,073,600 × 3.6 =
        // 7,464,960 bps.
        recorder.setVideoEncodingBitRate((int) (screenWidth * screenHeight * 3.6));
        recorder.setVideoFrameRate(20);
        try
        {
            recorder.prepare();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            recorder.release();
            // A null recorder signals the failure to startRecording, which then returns false.
            recorder = null;
        }
    }

    /**
     * 停止录屏的投影
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopProjection()
    {
        if (mediaProjection != null)
        {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    public class ScreenRecordBinder extends Binder
    {
        public ScreenRecordService getService()
        {
            return ScreenRecordService.this;
        }
    }


    /**
     * 录制计时器
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean handleMessage(Message msg)
    {
        if (msg.what == 110)
        {
            // Divides the available size by 1024*1024; if the result is below 4, recording stops
            // with a storage-space message.
            long avail = FileUtils.getAvailableSize() / (1024 * 1024);
            if (avail < 4)
            {
                stopRecording(getString(R.string.record_space_tip));
                recordSeconds = 0;
                return true;
            }
            recordSeconds = recordSeconds + 1;
            int min = 0;
            int sec = recordSeconds;
            // For 75 seconds, min is 1 and sec is 15, shown as "01:15"; under 60, min stays 0, so
            // 9 becomes "00:09".
            if (recordSeconds >= 60)
            {
                min = recordSeconds / 60;
                sec = recordSeconds % 60;
            }
            RecordManager.updateTime("0" + min + ":" + ((sec < 10) ? ("0" + sec) : (sec + "")));
            // The timer is re-armed only below 180; the 180th tick shows "03:00" and then stops
            // the recording with the time-limit message.
            if (recordSeconds < 180)
            {
                handler.sendEmptyMessageDelayed(110, 1000);
            }
            else if (recordSeconds == 180)
            {
                stopRecording(getString(R.string.record_time_end_tip));
                recordSeconds = 0;
            }
        }
        return true;
    }
}
