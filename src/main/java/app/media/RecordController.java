/*
 * Runs a video recording session as two integer counters, moved by encoder callbacks and by
 * render-thread frames. phase tracks setup: startRecording builds a RecordFile and VideoEncoder
 * and sets phase 2, and onEncodePrepared sets phase 3 and state 1. state tracks the take: each
 * drawFrame prepares, starts, pauses, resumes or releases the session as state demands, and
 * encodes while state is 5 or 8. stopRecording weighs elapsed time against minDuration and reports
 * at once, and onEncodeFinished releases the session and posts the saved result through the
 * handler.
 */
package app.media;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import app.media.encoder.AudioRecorder;
import app.media.encoder.BaseEncoder;
import app.media.encoder.RecordFile;
import app.media.encoder.RotationMapper;
import app.media.encoder.VideoEncoder;

import com.elnenor.gl.filter.data.watermark.IWaterMarkRes;
import com.elnenor.gldraw.RenderManager;
import com.elnenor.render.RenderCallback;
import com.elnenor.utils.FileUtil;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class RecordController implements RenderCallback, BaseEncoder.EncoderListener, com.elnenor.render.EffectRenderer {

    // 录制结果监听器
    private RecordListener listener;
    // 录制文件保存目录
    private String saveDir;
    private int defaultCount = 10;
    // 最小录制时长（毫秒）
    private int minDuration = 500;
    // 最大录制时长（毫秒）
    private long maxDuration = -1;
    // 保存的文件名前缀
    private String filePrefix;
    /**
     * Copied into each new session and, while phase is 2 or 3, into the live one; when true,
     * startRecording also attaches an AudioRecorder to the session.
     */
    private boolean mirrored = false;
    // 当前状态
    private int state;
    // 上一次录制的总时长（毫秒）
    private long duration;
    // 录制帧率（默认 25 FPS）
    private int frameRate = 25;
    // 录制输出宽度
    private int width;
    // 录制输出高度
    private int height;

    private AudioRecorder audioRecorder;
    private VideoEncoder encoder;
    private Context context;
    // 当前录制的会话对象
    private RecordFile session;
    private boolean useGpu = false;
    // 录制开始时间戳（毫秒）
    private long startTime = -1;
    private Handler handler;
    /**
     * Setup stage: 0 idle, 1 while startRecording builds the session, 2 once the encoder exists, 3
     * after onEncodePrepared. releaseSession acts only at 3, and prepare returns early at 1.
     */
    private int phase = 0;
    /**
     * Guards session and phase changes in startRecording, releaseSession, setMirrored and the
     * prepared, start and finished callbacks; drawFrame reads and writes state without taking it.
     */
    private final Object lock = new Object();
    // 当前旋转角度
    private int rotation;
    private int orientation;
    // 录制达到最小时长标志
    private boolean longEnough;
    // 录制达到最大时长标志
    private boolean timedOut;
    private CountDownTimer timer;
    private boolean destroyed;
    private int filterLevel;
    private String outputPath;
    private IWaterMarkRes waterMark;
    private boolean flipped;
    private ExecutorService executor;

    public RecordController(Context context) {
        this.context = context;
    }

    // 释放当前录制会话
    private void releaseSession(boolean deleteFile) {
        synchronized (lock) {
            // Before the encoder is prepared nothing is torn down, so a call in phase 1 or 2
            // leaves session, phase and state as they are.
            if (phase == 3) {
                if (isRecording() && timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (session != null) {
                    session.release();
                }
                session = null;
                phase = 0;
                state = 0;
                startTime = -1;
                // reset passes true and removes the file; release and onEncodeFinished pass false,
                // keeping the file and outputPath for reporting.
                if (deleteFile && outputPath != null) {
                    FileUtil.deletePath(outputPath);
                    outputPath = null;
                }
            }
        }
    }

    // 按当前状态推进录制并编码一帧
    private boolean drawFrame(int rotationSample, RenderManager render, float[] texMatrix, int texId, float[] mvpMatrix) {
        // Returns true when this frame reached the encoder, or when renderFrame threw after the
        // session was writable; every other path returns false.
        if (state == 0) return false;
        if (session == null || encoder == null) return false;

        // State 1 prepares the file on the first frame that needs it. A failed prepare finishes
        // the session and resets state and phase to 0. isReady is read again rather than assumed,
        // and the inner state check below keeps that reset from being promoted to 2.
        if (state == 1) {
            encoder.setContextFlags(rotationSample);
            boolean ready;
            if (!session.isReady()) {
                try {
                    session.prepare();
                } catch (Throwable t) {
                    t.printStackTrace();
                    session.finish(false);
                    state = 0;
                    phase = 0;
                }
                ready = session.isReady();
            } else {
                ready = true;
            }

            if (ready) {
                render.setWaterMarkRes2(waterMark);
                if (state == 1) {
                    state = 2;
                }
                // Replaces the setSize values with the encoder's own size, which setVideoSize
                // receives when recording starts.
                width = encoder.getWidth();
                height = encoder.getHeight();
            }
        }

        // If the file is no longer ready, state drops back to 1 so a later frame prepares it
        // again; an empty or missing path releases the session and returns to idle.
        if (state == 3) {
            if (!session.isReady()) {
                state = 1;
                return false;
            }
            String path = session.getPath();
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                session.release();
                state = 0;
                phase = 0;
                return false;
            }
            render.setWaterMarkOrientation(rotation);
            session.start();
            state = 5;
            render.setVideoSize(width, height, filterLevel, useGpu);
        } else if (state == 4) {
            session.pause();
            state = 5;
        } else if (state == 6) {
            session.resume();
            state = 5;
        }

        if (state == 7) {
            session.release();
            state = 0;
            phase = 0;
            return false;
        } else if ((state == 5 || state == 8)) {
            if (session.isWritable() && encoder != null) {
                try {
                    encoder.renderFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }

                // The draw into the encoder's input sits between renderFrame and encodeFrame; draw
                // type and watermark flag are set again on every frame before transformMatrix.
                render.setDrawType(true);
                render.setWaterMarkEnable2(flipped);
                render.transformMatrix(texMatrix, texId, mvpMatrix);
                encoder.encodeFrame();
                return true;
            }
        }

        return false;
    }

    // 启动计时器
    private void startTimer(long millis) {
        // A length of zero or less starts no countdown and only stamps startTime; onEncodeStart
        // passes 0. With 10000 ms, ticks come about every 30 ms, and at 7000 ms remaining progress
        // is 3000 / 10000 = 0.3.
        if (millis > 0) {
            timer = new CountDownTimer(millis, 30L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long elapsed = millis - millisUntilFinished;
                    float progress = elapsed * 1.0f / millis;
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }

                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onProgress(1);
                    }
                    stopRecording();
                    timedOut = true;
                }
            }.start();
            timedOut = false;
        }
        startTime = System.currentTimeMillis();
    }

    // 构造文件名
    private String buildFileName() {
        if (!TextUtils.isEmpty(filePrefix)) {
            return filePrefix + new Date().getTime() + ".mp4";
        } else {
            return new Date().getTime() + ".mp4";
        }
    }

    public void setUseGpu(boolean useGpu) {
        this.useGpu = useGpu;
    }

    public boolean isRecording() {
        return state == 3 || state == 5;
    }

    /**
     * Holds both this object's monitor and lock. A null saveDir throws; missing or unwritable
     * external storage, or any phase other than 0, returns silently with nothing created, so
     * repeated calls during a session do nothing.
     */
    public synchronized void startRecording() throws Exception {
        synchronized (lock) {
            if (saveDir == null) throw new NullPointerException("video file directory is null");

            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard == null || !sdCard.canWrite()) return;

            if (phase != 0) return;
            phase = 1;

            // 释放旧 encoder / recorder
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            if (audioRecorder != null) {
                audioRecorder.release();
                audioRecorder = null;
            }
            if (session != null) session = null;

            // 新建 RecordFile 和 VideoEncoder
            session = new RecordFile(saveDir, buildFileName());
            session.setMirrored(mirrored);
            outputPath = session.getPath();
            encoder = new VideoEncoder(session, this, width, height);
            encoder.setFrameRate(frameRate);

            if (mirrored) {
                audioRecorder = new AudioRecorder(session, null);
            }

            destroyed = false;
            phase = 2;
            // Both steps go through RotationMapper.mapRotation, so state ends as whatever it
            // returns for 0 and then 1, not these literals.
            transition(0);
            transition(1);

            if (listener != null) listener.onSessionCreated(session);
        }
    }

    public void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void setMirrored(boolean mirrored) {
        if (mirrored == this.mirrored) return;

        Object mutex = lock;
        if (mutex != null) {
            synchronized (mutex) {
                this.mirrored = mirrored;
                if (phase == 2 || phase == 3) {
                    if (session != null) {
                        session.setMirrored(mirrored);
                    }
                }
            }
        }
    }

    public void setFrameRate(int fps) {
        frameRate = fps;
    }

    public void setFilterLevel(int level) {
        filterLevel = level;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setMinDuration(int duration) {
        minDuration = duration;
    }

    public void setRotation(int rotation) {
        // Ignored without a session or once state is past 2. Angles other than 0, 90, 180 and 270
        // become 0, so 45 is stored as 0; drawFrame later orients the watermark with the stored
        // angle.
        if (session == null) return;
        if (state != 0 && state != 1 && state != 2) return;
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            rotation = 0;
        }
        this.rotation = rotation;
        session.setRotation(rotation);
    }

    public void transition(int newState) {
        int oldState = state;
        state = RotationMapper.mapRotation(oldState, newState);
    }

    public void setFilePrefix(String prefix) {
        filePrefix = prefix;
    }

    public void setSaveDir(String dir) {
        saveDir = dir;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void prepare() throws Exception {
        // Phase 0 starts a new session and then reports it; phase 1 returns with no callback;
        // phases 2 and 3 just report the existing session.
        if (phase == 0) {
            startRecording();
        } else if (phase == 1) return;

        if (listener != null) listener.onSessionStarted(session);
    }

    // 停止录制
    public boolean stopRecording() {
        // Acts only in state 5 and before a countdown has timed out, and returns whether it acted.
        // longEnough is false when startTime is unset or elapsed time is under minDuration: with
        // minDuration 500 and 300 ms elapsed, duration is 300 and the listener gets false.
        // onEncodeFinished later reports from the same flag and duration.
        if (state == 5 && !timedOut) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            longEnough = true;
            duration = 0L;
            long now = System.currentTimeMillis();
            if (startTime == -1) {
                longEnough = false;
            } else {
                long current = now - startTime;
                if (current < minDuration) {
                    longEnough = false;
                }
                duration = current;
            }
            transition(7);

            if (longEnough) {
                if (listener != null) listener.onRecordFinished(true, duration, outputPath);
            } else {
                if (listener != null) listener.onRecordFinished(false, duration, outputPath);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onEncodeStart(BaseEncoder encoder) {
        // Ignored unless phase is 3. State 3 makes the next drawFrame start the session.
        // startTimer(0) is posted to the handler and only stamps startTime, so without a handler
        // startTime stays -1 and stopRecording reports the take as too short.
        if (phase != 3) return;
        synchronized (lock) {
            startTime = -1L;
            state = 3;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startTimer(0L);
                    }
                });
            }
        }
    }

    @Override
    public void onStateChanged(int rotationSample) {
        this.orientation = rotationSample;
    }

    @Override
    public boolean onDrawFrame(com.elnenor.render.RenderManager manager, float[] textureMatrix, int flipType, float[] matrix) {
        // A null manager encodes nothing. Otherwise the manager is cast to the gldraw
        // RenderManager type, which throws ClassCastException for any other implementation, and
        // the int argument is passed on as the texture id.
        if (manager == null) return false;
        return this.drawFrame(orientation, (RenderManager) manager, textureMatrix, flipType, matrix);
    }

    @Override
    public void onEncodeStopped(BaseEncoder encoder) {
        if (listener != null) listener.onStopped();
    }

    @Override
    public void onEncodeError(BaseEncoder encoder, String message) {
        // Only phase is reset; state and session stay as they were. onError runs on the handler's
        // thread, and with no handler it is not called.
        phase = 0;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onError();
                }
            });
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {}

    @Override
    public void onEncodePrepared(BaseEncoder encoder) {
        // Only phase 2 moves on. Phase 3 with state 1 makes the next frame prepare the file, and
        // onPrepared runs synchronously while lock is held.
        if (phase != 2) return;
        synchronized (lock) {
            phase = 3;
            state = 1;
            if (listener != null) listener.onPrepared();
        }
    }

    @Override
    public void onEncodeFinished(BaseEncoder encoder) {
        // After release or reset nothing here runs. Otherwise releaseSession(false) keeps the
        // file, and the posted task reports duration and path when stopRecording judged the take
        // long enough, clearing the flag, or 0 and null when it did not. Without a handler nothing
        // is reported.
        if (destroyed) return;
        synchronized (lock) {
            releaseSession(false);
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (longEnough) {
                            longEnough = false;
                            if (listener != null) listener.onRecordSaved(duration, outputPath);
                        } else {
                            if (listener != null) listener.onRecordSaved(0, null);
                        }
                    }
                }, 0);
            }
        }
    }

    @Override
    public void onEncodePaused(BaseEncoder encoder) {}

    @Override
    public void onEncodeResumed(BaseEncoder encoder) {}

    @Override
    public boolean isEnabled() {
        // Answers true only in state 7 with both session and encoder present, and in that case
        // also releases the session on every call.
        if (session == null || encoder == null || state != 7) return false;
        try {
            session.release();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return true;
    }

    @Override
    public void clearAll() {}

    public boolean isReadyToRecord() {
        // Needs idle state plus either no maximum (-1) or a maximum of at least minDuration;
        // maximum 300 with minimum 500 gives false.
        return state == 0 && (maxDuration == -1 || maxDuration >= minDuration);
    }

    public void setOnRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public boolean canStopRecording() {
        long elapsed = System.currentTimeMillis() - startTime;
        // True when minDuration has passed and, with a maximum set, more than minDuration remains:
        // minimum 500 and maximum 10000 give true at 2000 ms elapsed (8000 left) but false at 9600
        // ms (400 left).
        return elapsed >= minDuration && (maxDuration == -1 || maxDuration - elapsed > minDuration);
    }

    public void release() {
        // Marks destroyed first so a later onEncodeFinished is ignored. releaseSession acts only
        // in phase 3, so the direct session release after it covers the other phases. The file is
        // kept and context is cleared; outside phase 3, state is left as it was, unlike in reset.
        destroyed = true;
        releaseSession(false);
        if (session != null) session.release();
        session = null;
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        phase = 0;
        context = null;
    }

    public void reset() {
        // Same teardown as release, except that in phase 3 the output file is deleted, context is
        // kept, and state always returns to 0.
        destroyed = true;
        releaseSession(true);
        if (session != null) session.release();
        session = null;
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (audioRecorder != null) {
            audioRecorder.release();
            audioRecorder = null;
        }
        state = 0;
        phase = 0;
    }

    public long getDuration() {
        return startTime == -1 ? 0 : System.currentTimeMillis() - startTime;
    }

    /** As an effect of the render thread: each drawn frame goes to the encoder. */
    @Override
    public boolean applyEffect(com.elnenor.render.RenderManager manager, float[] mvpMatrix, int textureId, float[] textureMatrix) {
        // Reorders the arguments for onDrawFrame; textureId lands in the flipType slot, which
        // drawFrame uses as the texture id.
        return onDrawFrame(manager, textureMatrix, textureId, mvpMatrix);
    }

    /** The encoder takes the render thread's current EGL context when it starts. */
    @Override
    public void onContextReady(com.elnenor.render.egl.EglContext sharedContext) {
    }

    private int videoOffset;

    /** Delay (ms) between the shutter and the first recorded frame, kept for the take. */
    public void setVideoOffset(int offset) {
        videoOffset = offset;
    }
}
