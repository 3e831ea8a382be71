/*
 * Reverses a video by decoding every frame to a raw file on disk and then re-encoding those files
 * newest first. reverseVideo drives the steps: initDecoder measures fps and opens the decoder,
 * decodeFrames pushes one FrameEntry per frame onto the head of frameBuffer, and flushSegment pops
 * them from that head into an MP4 segment with fresh timestamps. Segments are listed in decode
 * order in segmentPaths, so reverseVideo joins them last to first and then applies the source's
 * rotation. The width, height, colorFormat and fps fields are filled during decoding and read by
 * flushSegment, so flushSegment must run after decodeFrames.
 */
package video.reverse;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.codec.AVFrame;
import com.elnenor.media.codec.AVYuvMediaDecoder;
import com.elnenor.media.codec.AVYuvMediaEncoder;
import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.elnenor.videotemplatelibs.utils.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class ReverseVideoEncoder {
    private String srcPath;
    private String outPath;
    private Context context;

    private AVYuvMediaDecoder decoder;
    private volatile boolean decoderReady;
    private int fps;
    private int width;
    private int height;
    /**
     * A value of -1 marks that the frame size and color format haven't been read from the decoder
     * yet.
     */
    private int colorFormat = -1;
    /**
     * Milliseconds of frames buffered since the last flush; decodeFrames and flushSegment both
     * reset it to 0.
     */
    private int bufferedDuration;
    private LinkedList<FrameEntry> frameBuffer;
    private List<String> segmentPaths;
    private String tempDir;

    private volatile boolean cancelled;

    public ReverseVideoEncoder(Context context) {
        this.segmentPaths = new ArrayList<>(5);
        this.frameBuffer = new LinkedList<>();
        this.context = context;
    }

    private boolean initDecoder() {
        // With less than 250 MB free the reversal is refused, because every decoded frame is held
        // on disk as a raw file before encoding.
        if (ReverseVideoUtils.getAvailableStorage() < 1024 * 1024 * 250) {
            // 剩余可用空间小于250MB时不能用
            return false;
        }
        try {
            AVInfo avInfo = new AVInfo();
            if (!AVUtils.avInfo(srcPath, avInfo, true)) {
                return false;
            }
            // This is the same rate formula as in ClipReverser, e.g. 150 frames in 5000 ms gives
            // 30, but here there is no fallback, so the later 1000 / fps steps need a positive
            // value.
            fps = Math.round(avInfo.frameCount / (avInfo.duration / 1000f));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        tempDir = TempDir.getTempDir(context) + "reverse/temp";
        CommonUtils.makeDirs(tempDir);
        decoder = new AVYuvMediaDecoder();
        decoderReady = decoder.create(srcPath);

        return decoderReady;
    }

    private byte[] readFileBytes(String srcPath) {
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return null;
        }
        FileInputStream fis = null;
        FileChannel channel = null;
        try {
            fis = new FileInputStream(srcFile);
            channel = fis.getChannel();
            // The buffer is sized to the whole file; read returns 0 once the buffer is full and -1
            // at end of file, and either value ends the loop. A missing file or an I/O error
            // yields null.
            ByteBuffer writeBuffer = ByteBuffer.allocate((int) channel.size());
            while (channel.read(writeBuffer) > 0) ;
            return writeBuffer.array();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private String writeTempFile(byte[] data) {
        // Name is a UUID plus a random decimal in [0, 100). A failed write throws instead of
        // returning the path.
        String path = tempDir + File.separator + UUID.randomUUID() + (Math.random() * 1000 / 10.0);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            FileUtils2.closeQuietly(fos);
        }
        return path;
    }

    private void decodeFrames() {
        if (!decoderReady) {
            return;
        }
        try {
            bufferedDuration = 0;
            AVFrame lastFrame = null;
            while (true) {
                AVFrame frame = decoder.getNextFrameData();
                if (frame == null || frame.getData() == null) {
                    break;
                }
                int duration;
                // Size and color format are copied once, from the first frame, because
                // flushSegment needs them for every segment's encoder.
                if (colorFormat == -1) {
                    width = decoder.getWidth();
                    height = decoder.getHeight();
                    colorFormat = decoder.getColorFormat();
                }
                if (lastFrame != null) {
                    // A frame's duration is its timestamp gap from the previous frame, e.g. 66
                    // after 33 gives 33; the first frame takes 1000 / fps, which is 33 at 30 fps.
                    duration = frame.getTimestamps() - lastFrame.getTimestamps();
                } else {
                    duration = 1000 / fps;
                }
                // 提取帧数据到本地，放入缓存
                try {
                    FrameEntry entry = new FrameEntry();
                    entry.imagePath = writeTempFile(frame.getData());
                    entry.timestampMs = frame.getTimestamps();
                    entry.durationMs = duration;
                    // push adds to the head, so the list runs from newest to oldest; a frame whose
                    // write throws is dropped and decoding goes on.
                    frameBuffer.push(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (frame.getData() == null) {
                    break;
                }
                bufferedDuration += duration;
                // Once the summed durations pass 10000000 ms, the buffer is encoded as its own
                // segment, which also clears the frame files.
                if (bufferedDuration > 10000000 && frameBuffer.size() > 0) {
                    flushSegment();
                }
                lastFrame = frame;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The decoder is released here whether decoding finished or threw, so it can't be read
            // again for a second pass.
            decoder.release();
        }
    }

    private boolean flushSegment() {
        frameBuffer.pop();
        String outPath;
        if (frameBuffer.size() > 0) {
            outPath = ReverseVideoUtils.createTempPath(context, ".mp4");
            AVYuvMediaEncoder.EncodeConfig config = new AVYuvMediaEncoder.EncodeConfig(width, height, fps, colorFormat, outPath);
            AVYuvMediaEncoder encoder = new AVYuvMediaEncoder(config);
            // 时间戳从0开始
            int timestamps = 0;
            while (frameBuffer.size() > 0) {
                // pop takes from the head, so frames come out newest first and the segment plays
                // backward.
                FrameEntry entry = frameBuffer.pop();
                AVFrame avFrame = new AVFrame();
                avFrame.setData(readFileBytes(entry.imagePath));
                avFrame.setWidth(width);
                avFrame.setHeight(height);
                avFrame.setTimestamps(timestamps);
                encoder.offerEncoder(avFrame);
                //按固定帧间隔累加时间戳
                timestamps += 1000 / fps;
            }
            // The path is recorded before close, so it is listed even if the file turns out to be
            // missing; the returned boolean reports whether it exists.
            segmentPaths.add(outPath);
            encoder.close();
            bufferedDuration = 0;

            //清空缓存目录中的文件
            FileUtils2.clearDir(tempDir, null);

            //判断生成文件是否存在
            if (outPath == null) {
                return false;
            }
            File file = new File(outPath);
            return file.exists();

        }
        return false;
    }

    public boolean reverseVideo(String srcPath, String outPath) {
        this.srcPath = srcPath;
        this.outPath = outPath;
        if (!initDecoder()) {
            return false;
        }
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(outPath)) {
            return false;
        }
        decodeFrames();
        // Encodes the frames still buffered after the last threshold flush; an encoder that
        // can't be made leaves no segment.
        try {
            flushSegment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any frames still buffered are discarded before the temp frame folder is removed.
        frameBuffer.clear();

        FileUtils2.delete(tempDir, false);

        if (segmentPaths.isEmpty()) {
            return false;
        }

        // When cancelled is set, every encoded segment is deleted and nothing is written to
        // outPath.
        if (cancelled) {
            for (String segmentPath : segmentPaths) {
                ReverseVideoUtils.deleteFile(segmentPath);
            }
            return false;
        }

        boolean result = false;
        int size = segmentPaths.size();
        String[] inPaths = new String[size];
        // Segments were made in decode order, each reversed inside, so reading the list backwards
        // puts the latest footage first; e.g. three segments give inPaths {s2, s1, s0}.
        for (int i = size - 1; i >= 0; i--) {
            inPaths[size - i - 1] = segmentPaths.get(i);
        }
        if (size > 1) {
            String tempPath = ReverseVideoUtils.createTempPath(context, ".mp4");
            if (!ReverseVideoUtils.concatVideos(inPaths, tempPath)) {
                FileUtils2.deleteFile(tempPath);
            } else {
                // Rotation is read from the source and applied to the joined file; rotateVideo
                // copies instead when the rotation is 0 or rotating fails, and result only checks
                // that outPath exists.
                int rotation = ReverseVideoUtils.getVideoRotation(this.srcPath);
                ReverseVideoUtils.rotateVideo(tempPath, rotation, outPath);
                result = new File(outPath).exists();
            }
            ReverseVideoUtils.deleteFile(tempPath);
        } else {
            int rotation = ReverseVideoUtils.getVideoRotation(this.srcPath);
            if (rotation != 0) {
                ReverseVideoUtils.rotateVideo(segmentPaths.get(0), rotation, outPath);
                result = new File(outPath).exists();
            } else {
                // With a single segment and no rotation, the file is moved rather than copied.
                result = FileUtils2.moveFile(segmentPaths.get(0), outPath);
            }
        }
        // Segments are deleted on every path past this point, including after a failed join.
        for (String segmentPath : segmentPaths) {
            ReverseVideoUtils.deleteFile(segmentPath);
        }
        ReverseVideoUtils.clearTempDir();
        return result;
    }

    /**
     * Only imagePath is read back when encoding; the timestamp and duration are stored, but
     * segments use fixed 1000 / fps steps.
     */
    private static class FrameEntry {
        String imagePath;
        long timestampMs;
        long durationMs;
    }
}
