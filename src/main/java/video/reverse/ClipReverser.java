/*
 * Produces a video that plays the first lengthMs of a source forward, then backward, then the
 * whole source, by chaining steps that each write a file into one temp folder. reverseClip checks
 * that the source is long enough and re-encodes it through a YUV decoder/encoder pair at its own
 * measured frame rate. It then cuts the opening clip, hands that clip to ReverseVideoEncoder and
 * joins the three files. Any failed step returns false at once, and the temp folder is deleted
 * only after the final join.
 */
package video.reverse;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.codec.AVFrame;
import com.elnenor.media.codec.AVYuvMediaDecoder;
import com.elnenor.media.codec.AVYuvMediaEncoder;
import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.elnenor.videotemplatelibs.utils.TempDir;

import java.io.File;

public class ClipReverser {
    private Context context;

    public ClipReverser(Context context) {
        this.context = context;
    }

    /**
     * The folder is created if absent on every call, and reverseClip deletes it whole at the end,
     * so the fixed file names inside it are reused on each run.
     */
    private String getTempDir() {
        String dir = TempDir.getTempDir(context) + "repeat/temp/";
        new File(dir).mkdirs();
        return dir;
    }

    public static class ClipConfig {
        public String srcPath;
        public String outPath;
        public int lengthMs;
        public int loops = 1;
    }

    public boolean reverseClip(ClipConfig config) {
        if (config == null || TextUtils.isEmpty(config.srcPath) || TextUtils.isEmpty(config.outPath)) {
            return false;
        }
        String tempDir = getTempDir();
        // 检查视频长度是否满足
        AVInfo avInfo = new AVInfo();
        if (!AVUtils.avInfo(config.srcPath, avInfo, true)) {
            return false;
        }
        // The source must be more than 100 ms longer than the clip: with lengthMs 3000, a 3100 ms
        // source is refused and a 3101 ms source passes.
        if (avInfo.duration <= config.lengthMs + 100) {
            return false;
        }
        // 重新编码，变更帧率
        String reencodePath = tempDir + "input_src_format.mp4";
        if (!reencodeVideo(config.srcPath, reencodePath)) {
            return false;
        }
        String clipPath = tempDir + "clip_src.mp4";
        if (!AVUtils.avClip(reencodePath, 0, 0 + config.lengthMs, clipPath)) {
            return false;
        }
        String reversePath = tempDir + "reverse_src.mp4";
        ReverseVideoEncoder encoder = new ReverseVideoEncoder(context);
        if (!encoder.reverseVideo(clipPath, reversePath)) {
            return false;
        }
        // This order gives the forward clip, then the reversed clip, then the full re-encoded
        // video, so playback runs back to the start before the full run begins.
        boolean result = AVUtils.avConcat(new String[]{clipPath, reversePath, reencodePath}, config.outPath);
        FileUtils2.deleteDir(tempDir);
        return result;
    }

    public boolean reencodeVideo(String srcPath, String outPath) {
        int fps;
        try {
            AVInfo avInfo = new AVInfo();
            if (!AVUtils.avInfo(srcPath, avInfo, true)) {
                return false;
            }
            // Frames per second is the frame count over the duration in seconds, e.g. 300 frames
            // in 10000 ms gives 30; a zero frame count gives 0 and takes the 30 fallback below.
            fps = Math.round(avInfo.frameCount / (avInfo.duration / 1000f));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (fps <= 0) {
            fps = 30;
        }
        AVYuvMediaDecoder decoder = new AVYuvMediaDecoder();
        if (decoder.create(srcPath)) {
            AVYuvMediaEncoder encoder = null;
            try {
                AVYuvMediaEncoder.EncodeConfig config;
                while (true) {
                    AVFrame avFrame = decoder.getNextFrameData();
                    if (avFrame == null) {
                        break;
                    }
                    // The encoder is built on the first frame, from the size and color format the
                    // decoder reports at that point.
                    if (encoder == null) {
                        config = new AVYuvMediaEncoder.EncodeConfig(decoder.getWidth(), decoder.getHeight(), fps, decoder.getColorFormat(), outPath);
                        encoder = new AVYuvMediaEncoder(config);
                    }
                    // A frame with null data is still offered to the encoder before the loop ends
                    // on it.
                    encoder.offerEncoder(avFrame);
                    if (avFrame.getData() == null) {
                        break;
                    }
                }
                decoder.release();
                //关闭编码器
                if (encoder != null) {
                    encoder.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // close() catches its own errors, so only the decoder's release is guarded.
                if (encoder != null) {
                    encoder.close();
                }
                try {
                    decoder.release();
                } catch (Exception re) {
                    re.printStackTrace();
                }
                return false;
            }
            return true;
        }
        return false;
    }
}
