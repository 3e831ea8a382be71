/*
 * Turns one source video into a resized clip. export validates paths and target size, fills in
 * missing media info and duration, optionally extracts and trims the source audio, builds an
 * EncodeConfig and GlFrameSink, and runs the library exporter synchronously on the calling thread
 * before merging the audio back. When audio is kept the video goes to a temp file first, and the
 * finally block deletes temp files on every outcome.
 */
package c.a.g0.a.encode;

import android.content.Context;
import android.text.TextUtils;

import app.video.decode.FrameDecoder;
import app.video.decode.MediaCodecUtils;
import app.video.export.ExportListener;
import app.video.task.QueueListener;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.elnenor.videotemplatelibs.utils.TempDir;

import java.io.File;
import java.util.UUID;

public class VideoExporter {

    private Context context;
    private volatile boolean cancelled;

    private QueueListener progressListener;

    private volatile app.video.export.VideoExporter currentJob;

    public VideoExporter(Context context){
       this.context = context;
    }

    private String generateTempPath(){
        // Mixes the clock with two random numbers so jobs started in the same millisecond are
        // unlikely to share a name.
        return TempDir.getTempDir(context) + System.currentTimeMillis() + (int)(Math.random()*1000) + "_" + (int)(Math.random()*10000) + "temp.mp4";
    }

    private static boolean isReadableFile(String path){
        if (TextUtils.isEmpty(path)){
            return false;
        }
        // Asset URIs cannot be checked through File, so they are accepted without a check.
        if (path.startsWith("file:///android_asset/")){
            return true;
        }
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    private static boolean hasParentDir(String path){
        if (TextUtils.isEmpty(path)){
            return false;
        }
        File dir = new File(path).getParentFile();
        // The output directory must already exist; nothing here creates it.
        return dir != null && dir.exists();
    }

    public void cancel(){
        cancelled = true;
        if (currentJob != null){
            currentJob.cancel();
        }
    }

    public boolean export(VideoTaskParams params){
        if (params == null || cancelled || TextUtils.isEmpty(params.sourcePath) || TextUtils.isEmpty(params.outputPath) || params.targetSize == 0){
            return false;
        }
        if (!isReadableFile(params.sourcePath) || !hasParentDir(params.outputPath)){
            return false;
        }

        if (params.sourcePath.startsWith("file:///android_asset/")){
            // Registers the app's assets with AVUtils before an asset source is probed.
            AVUtils.setAssetManager(context.getAssets());
        }
        int rotation = 0;
        if (params.mediaInfo == null){
            AVInfo avInfo = new AVInfo();
            // Probes only when the caller supplied no media info; if probing fails, mediaInfo
            // stays null.
            if (AVUtils.avInfo(params.sourcePath, avInfo, true)){
                params.mediaInfo = avInfo;
            }
        }
        if (params.mediaInfo != null){
            rotation = params.mediaInfo.videoRotation;
            int minSize = Math.min(params.mediaInfo.width, params.mediaInfo.height);
            // Unless allowLarger is set, the target must be below the shorter source side: a
            // 1920x1080 source accepts targetSize 720 but rejects 1080.
            if (!params.allowLarger && params.targetSize >= minSize){
                return false;
            }
        }
        // A zero duration means to the end of the source: a 10000 ms source starting at 3000 gives
        // 7000, clamped to zero when the start lies past the end.
        if (params.duration == 0 && params.mediaInfo != null){
            params.duration = params.mediaInfo.duration - params.startTime;
            if (params.duration < 0){
                params.duration = 0;
            }
        }
        FrameDecoder.DecodeOptions options = new FrameDecoder.DecodeOptions();
        options.startTime = params.startTime;
        options.endTime = params.duration;
        options.hardwareDecode = true;
        options.size = params.targetSize;
        options.path = params.sourcePath;
        options.frameRate = params.fps;
        options.info = params.mediaInfo;
        boolean done = false;
        String audiotemp = null;
        String videoOut = null;
        try{
            String audioTarget = null;
            // 提取源音频并按时间段裁剪，导出后再合并
            if (params.keepAudio){
                audioTarget = TempDir.getTempDir(context) + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".aac";
                if (AVUtils.avAudioExtract(params.sourcePath, audioTarget) && new File(audioTarget).exists()){
                    audiotemp = audioTarget;
                    if (params.startTime > 0 || params.duration > 0){
                        if (params.duration <= 0){
                            params.duration = params.mediaInfo.duration - params.startTime;
                        }
                        // Trimming runs only for a start after zero; if avClip fails, the
                        // untrimmed track is kept.
                        if (params.duration > 0 && params.startTime > 0){
                            audioTarget = TempDir.getTempDir(context) + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".aac";
                            if (AVUtils.avClip(audiotemp, params.startTime, params.startTime + params.duration, audioTarget)){
                                FileUtils2.deleteFile(audiotemp);
                                audiotemp = audioTarget;
                            }
                        }
                    }
                }else{
                    FileUtils2.deleteFile(audioTarget);
                    params.keepAudio = false;
                }

            }

            // A null mediaInfo throws here, and the catch turns that into a failed export.
            int w = params.mediaInfo.width;
            int h = params.mediaInfo.height;
            int minSize = Math.min(w, h);
            // Scales both sides so the shorter equals targetSize: 1920x1080 with targetSize 720
            // gives f about 0.667, so 1280x720 before alignment.
            float f = params.targetSize / (float)minSize;
            int outputWidth = (int)(w * f);
            int outputHeight = (int)(h * f);
            int frameRate = params.fps;
            if (frameRate == 0){
                // With fps zero the rate is frames over seconds: 300 frames over 10000 ms gives
                // 30.
                frameRate = Math.round(params.mediaInfo.frameCount / (params.mediaInfo.duration / 1000f));
            }
            int[] size = MediaCodecUtils.alignedSize(outputWidth, outputHeight, frameRate);
            outputWidth = size[0];
            outputHeight = size[1];
            int totalRotation = params.extraRotation + rotation;
            videoOut = generateTempPath();
            // With audio kept, the encoder writes to the temp videoOut for merging; otherwise it
            // writes straight to outputPath.
            EncodeConfig config = new EncodeConfig(
                    outputWidth, outputHeight, frameRate, totalRotation, params.quality, params.keepAudio ? videoOut : params.outputPath);
            if (cancelled){
                return false;
            }
            GlFrameSink source = new GlFrameSink(context, options);
            currentJob = new app.video.export.VideoExporter(config, source, new ExportListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {
                    if (progressListener != null){
                        progressListener.onProgress(progress);
                    }
                }

                @Override
                public void onFinish(boolean success) {

                }
            });
            // Checked again after building the job, because cancel only reaches currentJob once it
            // is assigned.
            if (cancelled){
                return false;
            }
            currentJob.run();
            done = !currentJob.isFailed();
            if (done && params.keepAudio){
                // If the merge fails, the silent video is copied to outputPath so the export still
                // yields a file.
                if (!AVUtils.avMerge(audiotemp, videoOut, true, params.outputPath)){
                    FileUtils2.copyFile(videoOut, params.outputPath);
                }
                FileUtils2.deleteFile(audiotemp);
                FileUtils2.deleteFile(videoOut);
            }

        }catch (Exception ex){
            ex.printStackTrace();
            done = false;
        }finally {
            // Runs on every exit, including the cancel returns inside the try.
            if (audiotemp != null){
                FileUtils2.deleteFile(audiotemp);
            }
            if (videoOut != null){
                FileUtils2.deleteFile(videoOut);
            }
        }
        // Success also requires the output file to exist.
        return done && new File(params.outputPath).exists();
    }

    public void setTaskListener(QueueListener listener){
        progressListener = listener;
    }
}
