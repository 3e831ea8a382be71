/*
 * Runs one video export on the thread that calls run. It first waits for a FrameSink source to
 * finish, then starts an encoder thread and binds a FrameDriver to the encoder's input surface. It
 * pumps frames until the source ends, the export is cancelled or the encoder stalls too often.
 * When an audio path is set, the video goes to a temporary file; the audio may be trimmed or
 * re-volumed, then both are muxed into the configured output. The volatile flags are shared
 * between the worker thread and callers of cancel.
 */
package app.video.export;

import android.text.TextUtils;

import app.video.decode.MediaCodecUtils;
import c.a.g0.a.encode.FrameSink;

import com.elnenor.encode.EncodeThread;
import com.elnenor.encode.MediaCodecNotSupportException;
import com.elnenor.encode.VideoEncoderCore;
import com.elnenor.media.AVUtils;

import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.elnenor.videotemplatelibs.utils.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 独立编码类
 */
public class VideoExporter implements Runnable {
    private ExportListener listener;
    private FrameSource callback;
    private FrameDriver frameDriver;
    private EncodeThread encoder;
    private ExportConfig config;
    private String outputPath;
    private volatile boolean finished;
    /**
     * Set once pumpFrames begins. finish reports onFinish(false) only while this is still false,
     * and encode fires onStart only after it has become true.
     */
    private volatile boolean encodingStarted;
    private volatile boolean failed;
    private volatile boolean cancelled;

    /**
     * Counts frames on which the encoder reports failure; the loop fails on the 21st, since the
     * check is stallCount > 20.
     */
    private final int maxStalls = 20;
    private int stallCount;

    /**
     * With a null config it reports failure at once and leaves every field unset, so a later run
     * only marks the export failed.
     */
    public VideoExporter(ExportConfig config, FrameSource callback, ExportListener listener) {
        if (config == null) {
            if (listener != null) {
                listener.onFinish(false);
            }
            return;
        }
        this.listener = listener;
        this.config = config;
        this.callback = callback;
        frameDriver = new FrameDriver(callback);
    }

    /**
     * Returns true without copying when src does not exist, and false only if opening, reading or
     * writing throws. The target is overwritten in 4 KB chunks.
     */
    private boolean copyFile(String src, String target) {
        try {
            File file = new File(src);
            if (!file.exists()) {
                return true;
            }
            try (InputStream is = new FileInputStream(src);
                 FileOutputStream os = new FileOutputStream(target)) {
                byte[] bytes = new byte[1024 * 4];
                int c;
                while ((c = is.read(bytes)) != -1) {
                    os.write(bytes, 0, c);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void encode() throws Exception {
        if (config == null) {
            failed = true;
            return;
        }

        // 此处根据有无AudioPath决定是否要先转成中间文件，再和音频合并
        outputPath = TextUtils.isEmpty(config.getAudioPath()) ? config.getOutputPath() : resolveOutputPath(null);

        int w = config.getWidth(), h = config.getHeight();
        // A frame rate of zero or below falls back to 30 fps.
        int fps = config.getFrameRate() > 0 ? config.getFrameRate() : 30;
        // When the helper returns a pair, it replaces the configured size; a null result keeps the
        // configured width and height.
        int[] wh = MediaCodecUtils.alignedSize(config.getWidth(), config.getHeight(), fps);
        if (wh != null) {
            w = wh[0];
            h = wh[1];
        }
        DebugLog.log("***", "encode w:" + w + ",h:" + h);
        float speed = config.getSpeed();
        VideoEncoderCore.EncodeConfig encodeCfg = new VideoEncoderCore.EncodeConfig(w, h, fps, outputPath, 1, speed);
        encodeCfg.rotation = config.getRotation();
        // The encoder runs on a separate thread, and its input surface becomes the EGL target that
        // frames are drawn into.
        encoder = new EncodeThread(encodeCfg);
        new Thread(encoder).start();

        // start makes the EGL surface current on this thread before the source is prepared and
        // sized, so the source's calls run with that context current.
        frameDriver.start(encoder.getInputSurface());
        frameDriver.prepare();
        frameDriver.setSize(w, h);

        pumpFrames();

        // finish folds a false result from the encoder's stopAndWait into failed before mergeAudio
        // touches the file, and it releases the driver.
        finish();

        // onStart fires only here, after all frames have been pumped, and only if pumping began.
        if (listener != null && encodingStarted) {
            listener.onStart();
        }

        mergeAudio();
        if (listener != null) {
            listener.onFinish(!failed && !cancelled);
        }
        frameDriver = null;
    }

    /**
     * Called from encode and again from run's finally. Nulling frameDriver keeps the second call
     * from releasing the source and EGL surface twice. The source is released before the surface
     * and core.
     */
    private void finish() {
        finished = true;
        if (encoder != null) {
            failed = failed || !encoder.stopAndWait();
        }

        if (frameDriver != null) {
            frameDriver.release();
            frameDriver.stop();
            frameDriver = null;
        }

        // Reports failure when pumping never began, for example when an exception is thrown during
        // encoder or surface setup.
        if (listener != null && !encodingStarted) {
            listener.onFinish(false);
        }
    }

    /**
     * Builds a video path and creates its parent directory. A path with no slash becomes null. A
     * last segment that is empty, has no dot or starts with a dot gets a timestamped .mp4 name
     * appended, so /a/b becomes /a/b/<millis>.mp4. A null or empty path falls back to the temp
     * directory plus <millis>.mp4. encode passes null, so there it always yields a temp file.
     */
    private String resolveOutputPath(String outputPath) {
        if (!TextUtils.isEmpty(outputPath)) {
            int pos = outputPath.lastIndexOf("/");
            if (pos == -1) {
                outputPath = null;
            } else {
                String name = null;
                if (pos + 1 < outputPath.length()) {
                    name = outputPath.substring(pos + 1);
                }
                if (TextUtils.isEmpty(name) || !name.contains(".") || name.startsWith(".")) {
                    name = System.currentTimeMillis() + ".mp4";
                    String ds = File.separator;
                    if (!outputPath.endsWith(ds)) {
                        outputPath += ds;
                    }
                    outputPath += name;
                }
            }
        } else {
            outputPath = null;
        }
        if (TextUtils.isEmpty(outputPath)) {
            FrameSource cb = callback;
            String tmp = TempDir.getTempDir(cb.getContext());
            outputPath = tmp + System.currentTimeMillis() + ".mp4";
        }
        if (outputPath != null) {
            // The parent is everything before the last slash, so /tmp/x/1.mp4 gives /tmp/x.
            String dir = outputPath.substring(0, outputPath.lastIndexOf("/"));
            if (!TextUtils.isEmpty(dir)) {
                File outputFile = new File(dir);
                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }
            }
        }
        return outputPath;
    }

    /**
     * Does nothing after a failure or a cancel; any copy or merge failure here sets failed.
     */
    private void mergeAudio() {
        if (failed || cancelled) {
            return;
        }

        String audioSrc = config.getAudioPath();
        if (!TextUtils.isEmpty(audioSrc)) {
            String videoSrc = outputPath;
            String output = config.getOutputPath();
            String tmp = TempDir.getTempDir(callback.getContext()) + System.currentTimeMillis() + ".aac";
            // Audio is re-encoded into the temp .aac only when a trim above zero or a volume other
            // than 1.0 is requested. A volume of zero or below drops the audio entirely. A failed
            // re-encode keeps the original audio file.
            if (config.getAudioTrimMs() > 0 || config.getVolume() != 1.0f) {
                float volume = config.getVolume();
                if (volume > 0) {
                    int trimMs = config.getAudioTrimMs();
                    if (AVUtils.avAudioVolume(audioSrc, volume, false, 0, trimMs > 0,
                            trimMs, tmp)) {
                        audioSrc = tmp;
                    }
                } else {
                    audioSrc = null;
                }
            }

            // Without usable audio, either dropped or missing on disk, the video alone is copied
            // to the output and the intermediate file is deleted.
            if (!(!TextUtils.isEmpty(audioSrc) && new File(audioSrc).exists())) {
                // 只有视频
                if (!outputPath.equals(output)) {
                    // 输出路径和原来路径不同，需要拷贝
                    if (copyFile(videoSrc, output)) {
                        FileUtils2.deleteFile(videoSrc);
                    } else {
                        failed = true;
                    }
                }
                return;
            }
            // hasAudioTrack is passed to the merge. On success the intermediate video and the temp
            // .aac are deleted; on failure both are kept and the export is marked failed.
            boolean success = AVUtils.avMerge(audioSrc, videoSrc, config.hasAudioTrack(), output);
            if (success) {
                FileUtils2.deleteFile(videoSrc);
                FileUtils2.deleteFile(tmp);
            } else {
                failed = true;
            }
        } else if (config.getOutputPath() != null && !outputPath.equals(config.getOutputPath())) {
            // 输出路径和原来路径不同，需要拷贝
            String videoSrc = outputPath;
            String output = config.getOutputPath();
            if (copyFile(videoSrc, output)) {
                FileUtils2.deleteFile(videoSrc);
            } else {
                failed = true;
            }
        }
    }

    /**
     * Pulls frames until the source returns null or a last frame, finished is set, or the export
     * is cancelled. Each frame is drawn at its timeline time and the encoder is signalled. Each
     * frame on which the encoder reports failure costs a 50 ms pause and one stall.
     */
    private void pumpFrames() {
        long t = -1;
        encodingStarted = true;
        while (!finished && !cancelled) {
            FrameInfo2 now = frameDriver.nextFrame();
            if (now != null) {
                t = now.timeSec;
                frameDriver.renderAt(t * 1000);
                encoder.signalFrame();
                if (encoder.isFailed()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    stallCount++;
                }
                if (listener != null && now.durationSec > 0) {
                    // Progress is the frame time over the reported duration, so timeSec 3 of
                    // durationSec 12 gives 25.
                    listener.onProgress((int) ((t / (float) now.durationSec) * 100));
                }
            }
            // A null frame, or one flagged last, ends the loop after the current pass; a last
            // frame is still rendered before that.
            if (!finished) {
                finished = now == null || now.last;
            }

            if (stallCount > maxStalls) {
                failed = true;
                break;
            }
        }
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Asks the source to stop and sets the flag that the frame loop and mergeAudio check.
     * cancelled is volatile so that the worker thread sees the change.
     */
    public void cancel() {
        if (callback != null) {
            callback.cancel();
        }
        cancelled = true;
    }

    /**
     * Returns the configured path whenever a config exists, not the intermediate file that encode
     * may write to.
     */
    public String getOutputPath() {
        return config != null ? config.getOutputPath() : outputPath;
    }

    @Override
    public void run() {
        // For a FrameSink source, polls every 50 ms until it reports finished before encoding
        // starts; any other source starts at once.
        if (callback instanceof FrameSink) {
            FrameSink sink = (FrameSink) callback;
            while (!sink.isFinished()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        try {
            encode();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Codec-not-supported errors carrying that code get an extra debug log. Every
            // exception marks the export failed, and finally still runs finish.
            if (ex instanceof MediaCodecNotSupportException) {
                String message = ex.getMessage();
                if (message != null && message.contains("0xfffffc0e"))
                    DebugLog.logDefault("可能有未释放硬件资源或者尺寸不支持 , CodecException :" + message);

            }
            failed = true;
        } finally {
            finish();
        }
    }
}
