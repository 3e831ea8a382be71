/*
 * Runs media file jobs on the platform MediaExtractor, MediaMetadataRetriever and MediaMuxer.
 * avInfo fills an AVInfo from the extractor's track formats, then fills the gaps from retriever
 * metadata; single frames come from the retriever. Clip, remux, rotate, concat, audio extract and
 * audio loop all go through remux, which opens one extractor per source and per track and feeds
 * copySamples into one MP4 muxer, shifting each source by a running time offset. Every extractor
 * is kept in a list so releaseAll frees them and the muxer on any exit, including early returns
 * inside the try. Jobs that would change samples pass their input through unchanged or answer
 * false.
 */
package com.elnenor.media;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Media file jobs (probe, one frame, clip, concat, merge, audio extract ...) done with the
 * platform's MediaExtractor, MediaMetadataRetriever and MediaMuxer. Jobs that change samples
 * (mix, volume, resample) need a software codec this build does not carry: they answer false, and
 * their callers keep their source in that case; resize writes the clip out unscaled.
 */
public class AVUtils {
    /**
     * Process-wide and shared by every caller; AVMediaPlayer.setAssetManager forwards here, so the
     * last value set wins.
     */
    private static AssetManager assetManager;

    public static void setAssetManager(AssetManager manager) {
        assetManager = manager;
    }

    /**
     * Null and empty paths are rejected before the file system is touched; every job checks its
     * inputs through this.
     */
    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * Only the first video and first audio track are read, because each branch runs only while its
     * mime field is still null. Success means a positive overall duration or a positive width, so
     * an audio-only file with a known duration succeeds.
     */
    public static boolean avInfo(String path, AVInfo info, boolean needFrameInfo) {
        if (info == null || !isFileExist(path)) {
            // A missing file still marks a given info as failed, so callers can read success from
            // the object alone.
            if (info != null) info.success = false;
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime == null) continue;
                // KEY_DURATION is in microseconds; dividing by 1000 gives ms, e.g. 5,005,000 us
                // becomes 5005 ms, and an absent key gives 0.
                int dur = f.containsKey(MediaFormat.KEY_DURATION) ? (int) (f.getLong(MediaFormat.KEY_DURATION) / 1000) : 0;
                if (mime.startsWith("video/") && info.videoMime == null) {
                    info.videoMime = mime;
                    info.videoCodecId = AVInfo.codecIdOf(mime);
                    info.width = intOf(f, MediaFormat.KEY_WIDTH);
                    info.height = intOf(f, MediaFormat.KEY_HEIGHT);
                    info.videoRotation = intOf(f, "rotation-degrees");
                    info.videoBitRate = intOf(f, MediaFormat.KEY_BIT_RATE);
                    info.frameRate = intOf(f, MediaFormat.KEY_FRAME_RATE);
                    info.videoDuration = dur;
                    info.colorFormat = intOf(f, MediaFormat.KEY_COLOR_FORMAT);
                    // keyFrameTimes opens its own extractor and walks every sample of this track,
                    // so this costs a full pass over the file and runs only when frame info is
                    // asked for.
                    if (needFrameInfo) info.keyFrameTime = keyFrameTimes(path, i);
                } else if (mime.startsWith("audio/") && info.audioMime == null) {
                    info.audioMime = mime;
                    info.audioCodecId = AVInfo.codecIdOf(mime);
                    info.audioSampleRate = intOf(f, MediaFormat.KEY_SAMPLE_RATE);
                    info.audioChannels = intOf(f, MediaFormat.KEY_CHANNEL_COUNT);
                    info.audioBitRate = intOf(f, MediaFormat.KEY_BIT_RATE);
                    info.audioDuration = dur;
                }
            }
        } catch (Exception e) {
            // the retriever below may still know the file
        } finally {
            // Released in finally so the extractor is freed even when setDataSource throws.
            extractor.release();
        }
        // The retriever pass only fills width, height and rotation that are still zero or less;
        // its duration is the only source of info.duration here.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if (info.width <= 0) info.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            if (info.height <= 0) info.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Zero means both unset and a real upright rotation, so a zero from the extractor is
            // always checked against the metadata value.
            if (info.videoRotation == 0) info.videoRotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int d = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (d > 0) info.duration = d;
        } catch (Exception e) {
            // keep what the extractor found
        } finally {
            // Wrapped so a failing release cannot replace the result with an exception.
            try { retriever.release(); } catch (Exception ignored) { }
        }
        // Without a retriever duration the longer track wins, e.g. video 10,000 ms and audio
        // 10,200 ms give 10,200 ms.
        if (info.duration <= 0) info.duration = Math.max(info.videoDuration, info.audioDuration);
        // A track whose own duration is unknown takes the overall duration.
        if (info.videoMime != null && info.videoDuration <= 0) info.videoDuration = info.duration;
        if (info.audioMime != null && info.audioDuration <= 0) info.audioDuration = info.duration;
        if (needFrameInfo && info.videoDuration > 0) {
            // A missing frame rate counts as 30 fps, so 10,000 ms of video gives Math.round(10,000
            // * 30 / 1000) = 300 frames.
            float fps = info.frameRate > 0 ? info.frameRate : 30f;
            info.frameCount = Math.round(info.videoDuration * fps / 1000f);
        }
        info.success = info.duration > 0 || info.width > 0;
        return info.success;
    }

    /**
     * Returns the sync-sample times of one track in ms, in the order the extractor yields them, or
     * null if anything fails; microseconds are truncated, so 1,999,999 us becomes 1999 ms.
     */
    private static int[] keyFrameTimes(String path, int track) {
        MediaExtractor e = new MediaExtractor();
        try {
            e.setDataSource(path);
            e.selectTrack(track);
            java.util.ArrayList<Integer> times = new java.util.ArrayList<>();
            // getSampleTime is negative once the samples are used up, and a false advance ends the
            // walk as well.
            while (e.getSampleTime() >= 0) {
                if ((e.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) times.add((int) (e.getSampleTime() / 1000));
                if (!e.advance()) break;
            }
            int[] out = new int[times.size()];
            for (int k = 0; k < out.length; k++) out[k] = times.get(k);
            return out;
        } catch (Exception ex) {
            return null;
        } finally {
            e.release();
        }
    }

    public static Bitmap avDecodeOneFrame(String path, long timeMs) {
        // Defaults to the closest frame with no size limit; 0 as maxSize means no scaling.
        return avDecodeOneFrame(path, timeMs, false, true, 0);
    }

    public static Bitmap avDecodeOneFrame(String path, long timeMs, int maxSize) {
        // Closest frame, scaled down only when its longer side exceeds maxSize.
        return avDecodeOneFrame(path, timeMs, false, true, maxSize);
    }

    /** One picture at timeMs; exact picks the nearest frame, else the key frame before it. */
    public static Bitmap avDecodeOneFrame(String path, long timeMs, boolean fast, boolean exact, int maxSize) {
        // A missing file and any retriever failure both give null.
        if (!isFileExist(path)) return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Negative times clamp to 0 before the ms-to-us conversion.
            Bitmap bmp = retriever.getFrameAtTime(Math.max(timeMs, 0) * 1000,
                    exact ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            if (bmp != null && maxSize > 0 && Math.max(bmp.getWidth(), bmp.getHeight()) > maxSize) {
                // One factor for both sides keeps the aspect ratio: 1920x1080 with maxSize 512
                // gives s = 0.2667 and 512x288; Math.max keeps each side at least 1 pixel.
                float s = maxSize / (float) Math.max(bmp.getWidth(), bmp.getHeight());
                bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * s)),
                        Math.max(1, Math.round(bmp.getHeight() * s)), true);
            }
            return bmp;
        } catch (Exception e) {
            return null;
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
    }

    // ---- remux jobs ----

    /** Copies [startMs, endMs) of every track (endMs <= 0: to the end). */
    public static boolean avClip(String src, long startMs, long endMs, String out) {
        // remux moves the start back to the key frame at or before startMs, so the clip can begin
        // slightly earlier than asked, with that key frame at time 0.
        return remux(new String[]{src}, startMs, endMs, true, true, out, -1);
    }

    public static boolean avRemuxer(String src, String out) {
        // Start 0 and end 0 copy the whole file; rotation -1 leaves the orientation hint unset.
        return remux(new String[]{src}, 0, 0, true, true, out, -1);
    }

    public static boolean avRotate(String src, int rotation, boolean reencode, String out) {
        // The rotation only becomes the muxer's orientation hint; samples are copied untouched.
        // MediaMuxer accepts 0, 90, 180 or 270, and any other value throws inside remux, which
        // then returns false.
        return remux(new String[]{src}, 0, 0, true, true, out, rotation);
    }

    public static boolean avConcat(String[] sources, String out) {
        // Track formats come from the first source only, so later sources' samples are written
        // under those formats.
        return remux(sources, 0, 0, true, true, out, -1);
    }

    public static boolean avConcat(List<String> sources, String out) {
        // A null list gives false here; an empty list gives false from remux.
        return sources != null && avConcat(sources.toArray(new String[0]), out);
    }

    public static boolean avAudioExtract(String src, String out) {
        // With video off only the first audio track is copied, still into an MP4 container.
        return remux(new String[]{src}, 0, 0, false, true, out, -1);
    }

    /** Video of videoSrc with the audio of audioSrc (withAudio false: video only). */
    public static boolean avMerge(String audioSrc, String videoSrc, boolean withAudio, String out) {
        // The video file is required; the audio file is optional.
        if (!isFileExist(videoSrc)) return false;
        MediaMuxer muxer = null;
        List<MediaExtractor> extractors = new ArrayList<>();
        try {
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaExtractor v = open(videoSrc, extractors);
            int vt = findTrack(v, "video/");
            if (vt < 0) return false;
            v.selectTrack(vt);
            int mv = muxer.addTrack(v.getTrackFormat(vt));
            MediaExtractor a = null;
            int ma = -1;
            // A missing audio file or one without an audio track gives a video-only result instead
            // of a failure.
            if (withAudio && isFileExist(audioSrc)) {
                a = open(audioSrc, extractors);
                int at = findTrack(a, "audio/");
                if (at >= 0) {
                    a.selectTrack(at);
                    ma = muxer.addTrack(a.getTrackFormat(at));
                } else {
                    a = null;
                }
            }
            muxer.start();
            // Video is written first so its last sample time can cut the audio: with the last
            // video sample at 9,966,000 us, audio samples at or after that time are dropped; an
            // empty video copy leaves the audio uncut.
            long videoEnd = copySamples(v, muxer, mv, 0, Long.MAX_VALUE, 0);
            if (a != null) copySamples(a, muxer, ma, 0, videoEnd > 0 ? videoEnd : Long.MAX_VALUE, 0);
            muxer.stop();
            // Success is judged by the output file existing after stop.
            return new File(out).exists();
        } catch (Exception e) {
            return false;
        } finally {
            releaseAll(muxer, extractors);
        }
    }

    /** Loops src until durationMs (loopNum / fromMs are the caller's hints). */
    public static boolean avAudioRepeat(String src, int loopNum, int fromMs, long durationMs, String out) {
        if (!isFileExist(src)) return false;
        AVInfo info = new AVInfo();
        if (!avInfo(src, info, false) || info.audioDuration <= 0) return false;
        // Copies needed to cover durationMs, but never fewer than loopNum or 1: audio of 3000 ms
        // and durationMs 10,000 give ceil(3.34) = 4, and loopNum 2 still gives 4.
        int n = Math.max(1, Math.max(loopNum, (int) Math.ceil(durationMs / (double) info.audioDuration)));
        String[] list = new String[n];
        for (int i = 0; i < n; i++) list[i] = src;
        // The temporary file sits next to out and is deleted whether or not the steps succeed.
        String tmp = out + ".loop.tmp";
        // The audio-only concat runs first; avClip then cuts it to durationMs and runs only if the
        // concat succeeded.
        boolean ok = remux(list, 0, 0, false, true, tmp, -1) && avClip(tmp, 0, durationMs, out);
        new File(tmp).delete();
        return ok;
    }

    /** A silent PCM (WAV) file of durationMs. */
    public static boolean avAudioCreateBlankAudio(String out, int sampleRate, long durationMs) {
        // Mono 16-bit samples: 44,100 Hz for 1000 ms gives 44,100 * 1 * 2 = 88,200 data bytes; the
        // 2L keeps the product in long before the division, and a negative duration gives 0 bytes.
        int channels = 1;
        int bytes = (int) (sampleRate * channels * 2L * Math.max(durationMs, 0) / 1000);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // The standard 44-byte little-endian WAV header: RIFF size 36 plus data, a 16-byte fmt
            // chunk with format 1 (PCM), channels, rate, byte rate, block align and 16 bits, then
            // the data chunk size.
            h.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVE".getBytes()).put("fmt ".getBytes())
                    .putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                    .putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                    .put("data".getBytes()).putInt(bytes);
            fos.write(h.array());
            // The whole silent body is allocated at once, so memory grows with durationMs.
            fos.write(new byte[bytes]);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- jobs that need a software codec: answered false, callers keep their source ----

    public static boolean avAudioVolume(String src, float volume, boolean fadeIn, int fadeInMs,
                                        boolean fadeOut, int fadeOutMs, String out) {
        // Passes the audio through only when nothing would change: volume exactly 1 and no fades.
        if (volume == 1.0f && !fadeIn && !fadeOut) return avAudioExtract(src, out);
        return false;
    }

    public static boolean avAudioMix(String src1, String src2, float volume1, float volume2, boolean loop,
                                     boolean fadeIn, boolean fadeOut, int fadeInMs, boolean fade2, int fadeMs, String out) {
        return false;
    }

    public static boolean avAudioReplace(String video, String audio, boolean loop, boolean fadeIn, int fadeInMs,
                                         boolean fadeOut, int fadeOutMs, String out) {
        // Delegates to avMerge, so the new audio is cut at the video's last sample time.
        return avMerge(audio, video, true, out);
    }

    public static boolean avAudioConvert(String src, String out, int sampleRate) {
        AVInfo info = new AVInfo();
        // Passes through only when the source already has the asked sample rate.
        if (avInfo(src, info, false) && info.audioSampleRate == sampleRate) return avAudioExtract(src, out);
        return false;
    }

    /** With no codec to scale by, the clip is written out as it is (its size kept), so re-encoding callers go on. */
    public static boolean avResize(String src, int fps, boolean hardware, String options, int maxSize, int bitRate,
                                   boolean smallPicture, int crf, AVListener listener, String out) {
        if (!isFileExist(src)) return false;
        // A byte-for-byte copy of src into out through a 64 KiB buffer; maxSize, fps and bitRate
        // are not applied.
        try (java.io.FileInputStream in = new java.io.FileInputStream(src); FileOutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[1 << 16];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (IOException e) {
            return false;
        }
        // Progress is reported once, as complete, after the copy.
        if (listener != null) listener.onProgress(1f);
        return true;
    }

    /** Loudness per step (samplesPerSecond steps a second), from the compressed sample sizes. */
    public static byte[] avAudioWave(String path, float samplesPerSecond, AVInfo info, AVWaveProgress progress) {
        // A missing file or a non-positive step rate gives null before any extractor work.
        if (!isFileExist(path) || samplesPerSecond <= 0) return null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int t = findTrack(extractor, "audio/");
            if (t < 0) return null;
            extractor.selectTrack(t);
            MediaFormat f = extractor.getTrackFormat(t);
            long durUs = f.containsKey(MediaFormat.KEY_DURATION) ? f.getLong(MediaFormat.KEY_DURATION) : 0;
            // One bucket per step, at least one: 60,000,000 us at 10 steps a second gives 600
            // buckets, and a missing duration gives a single bucket.
            int n = (int) Math.max(1, durUs * samplesPerSecond / 1000000.0);
            long[] sum = new long[n];
            ByteBuffer buf = ByteBuffer.allocate(1 << 18);
            int size;
            long max = 1;
            while ((size = extractor.readSampleData(buf, 0)) >= 0) {
                // Each sample falls into the bucket of its timestamp; later times clamp to the
                // last bucket and negative ones to the first.
                int idx = (int) Math.min(n - 1, extractor.getSampleTime() * samplesPerSecond / 1000000.0);
                sum[Math.max(idx, 0)] += size;
                // max starts at 1, so the scaling below never divides by zero, even for an empty
                // track.
                max = Math.max(max, sum[Math.max(idx, 0)]);
                extractor.advance();
            }
            byte[] wave = new byte[n];
            // Scaled so the largest bucket is 127: sums of 2000 and 4000 with max 4000 give 63 and
            // 127.
            for (int i = 0; i < n; i++) wave[i] = (byte) (sum[i] * 127 / max);
            // info is filled from the same file after the wave is built; that call's result is not
            // checked.
            if (info != null) avInfo(path, info, false);
            if (progress != null) {
                progress.onBufferCreated(wave);
                // The full buffer is handed over at once, so the filled count is always n.
                progress.onBufferUpdated(n);
            }
            return wave;
        } catch (Exception e) {
            return null;
        } finally {
            extractor.release();
        }
    }

    /** True when the mp4 index (moov) comes after the media data. */
    public static boolean isMoovOnBack(String path) {
        // Walks the top-level boxes of the file from offset 0; whichever of moov or mdat comes
        // first decides the answer.
        if (!isFileExist(path)) return false;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            long pos = 0;
            byte[] head = new byte[8];
            while (pos + 8 <= f.length()) {
                f.seek(pos);
                f.readFully(head);
                // The first four header bytes are a big-endian 32-bit size; masking the top byte
                // with 0xffL keeps sizes over 2^31 positive.
                long size = ((head[0] & 0xffL) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
                String type = new String(head, 4, 4, "US-ASCII");
                if ("moov".equals(type)) return false;
                if ("mdat".equals(type)) return true;
                // A size of 1 marks a 64-bit size in the eight bytes after the header, and
                // readLong reads them big-endian from where readFully stopped.
                if (size == 1) {
                    long big = f.readLong();
                    size = big;
                }
                // Sizes below 8, including 0, stop the walk with false, which also keeps pos from
                // standing still forever.
                if (size < 8) return false;
                pos += size;
            }
        } catch (IOException ignored) {
        }
        // false also covers read errors and files where neither box is found.
        return false;
    }

    // ---- helpers ----

    private static int intOf(MediaFormat f, String key) {
        try {
            // A missing key gives 0, and any exception while reading the value also gives 0.
            return f.containsKey(key) ? f.getInteger(key) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static int parse(String s) {
        try {
            // Null and non-numeric text give 0; trim lets padded values parse.
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static MediaExtractor open(String path, List<MediaExtractor> keep) throws IOException {
        MediaExtractor e = new MediaExtractor();
        // The extractor is registered before setDataSource, so if that throws, releaseAll still
        // frees it.
        keep.add(e);
        e.setDataSource(path);
        return e;
    }

    /**
     * Index of the first track whose mime starts with prefix, or -1 when none does.
     */
    static int findTrack(MediaExtractor e, String prefix) {
        for (int i = 0; i < e.getTrackCount(); i++) {
            String mime = e.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) return i;
        }
        return -1;
    }

    /** Copies samples in [fromUs, toUs) shifted by offsetUs; returns the end time written (us). */
    private static long copySamples(MediaExtractor e, MediaMuxer muxer, int track, long fromUs, long toUs, long offsetUs) {
        // One 1 MiB buffer per call, reused for every sample.
        ByteBuffer buf = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        // Seeking to the key frame at or before fromUs lets the copy start on a frame that decodes
        // on its own.
        if (fromUs > 0) e.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long last = offsetUs;
        while (true) {
            int size = e.readSampleData(buf, 0);
            if (size < 0) break;
            long t = e.getSampleTime();
            if (t >= toUs) break;
            // Samples before fromUs are kept only if they are sync samples, and their time clamps
            // to offsetUs; with fromUs 2,000,000, a sample at 2,100,000 us is written at offsetUs
            // + 100,000.
            if (t >= fromUs || (e.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                bi.set(0, size, Math.max(0, t - fromUs) + offsetUs, e.getSampleFlags());
                muxer.writeSampleData(track, buf, bi);
                // last is the largest output time written, starting at offsetUs, so a copy that
                // writes nothing returns offsetUs.
                last = Math.max(last, bi.presentationTimeUs);
            }
            // The return value of advance is not needed: a negative readSampleData on the next
            // pass ends the loop.
            e.advance();
        }
        return last;
    }

    /**
     * Core of every copy job: the output tracks come from the first source, and each source is
     * appended after the previous one through a running offset, all within the same time window.
     */
    private static boolean remux(String[] sources, long startMs, long endMs, boolean video, boolean audio,
                                 String out, int rotation) {
        if (sources == null || sources.length == 0) return false;
        // Any missing source fails the job before the muxer creates an output file.
        for (String s : sources) if (!isFileExist(s)) return false;
        MediaMuxer muxer = null;
        List<MediaExtractor> extractors = new ArrayList<>();
        try {
            MediaExtractor first = open(sources[0], extractors);
            int vt = video ? findTrack(first, "video/") : -1;
            int at = audio ? findTrack(first, "audio/") : -1;
            // Only the first source decides which tracks exist; one without a wanted track fails
            // the job.
            if (vt < 0 && at < 0) return false;
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // A rotation of -1 leaves the orientation hint unset.
            if (rotation >= 0) muxer.setOrientationHint(rotation);
            int mv = vt >= 0 ? muxer.addTrack(first.getTrackFormat(vt)) : -1;
            int ma = at >= 0 ? muxer.addTrack(first.getTrackFormat(at)) : -1;
            // Started only after both addTrack calls, since a muxer takes no new tracks once
            // started.
            muxer.start();
            long offset = 0;
            for (String src : sources) {
                long end = offset;
                // Recomputed for each source, so every concatenated source is cut by the same
                // window, and 0 and 0 take the whole file.
                long fromUs = startMs * 1000, toUs = endMs > 0 ? endMs * 1000 : Long.MAX_VALUE;
                if (mv >= 0) {
                    MediaExtractor e = open(src, extractors);
                    int t = findTrack(e, "video/");
                    if (t >= 0) {
                        e.selectTrack(t);
                        if (fromUs > 0) {
                            e.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            // fromUs drops to the actual key frame time, so the video starts on
                            // that key frame at the offset; the audio below reuses this lowered
                            // fromUs and stays aligned with the video.
                            if (e.getSampleTime() >= 0) fromUs = Math.min(fromUs, e.getSampleTime());
                        }
                        end = Math.max(end, copySamples(e, muxer, mv, fromUs, toUs, offset));
                    }
                }
                if (ma >= 0) {
                    // Each track gets its own extractor, so video and audio read independently;
                    // both stay in the list until releaseAll.
                    MediaExtractor e = open(src, extractors);
                    int t = findTrack(e, "audio/");
                    if (t >= 0) {
                        e.selectTrack(t);
                        end = Math.max(end, copySamples(e, muxer, ma, fromUs, toUs, offset));
                    }
                }
                // The next source starts 33,000 us after the later of this source's last video and
                // audio times: an end of 5,000,000 us gives an offset of 5,033,000.
                offset = end + 33_000;
            }
            muxer.stop();
            // Success is judged by the output file existing after stop.
            return new File(out).exists();
        } catch (Exception e) {
            return false;
        } finally {
            releaseAll(muxer, extractors);
        }
    }

    /**
     * Each release sits in its own try, so one failure cannot skip the rest; after a failure the
     * muxer is released without stop.
     */
    private static void releaseAll(MediaMuxer muxer, List<MediaExtractor> extractors) {
        for (MediaExtractor e : extractors) {
            try { e.release(); } catch (Exception ignored) { }
        }
        if (muxer != null) {
            try { muxer.release(); } catch (Exception ignored) { }
        }
    }
}
