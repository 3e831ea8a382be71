/*
 * Runs on its own thread and turns either album items or video beans into FaceDetectImage entries,
 * then loads music and reports both to a TrackListener. For items, run goes through processItems,
 * which may first start an asynchronous TaskQueue that shrinks large videos; it then blocks on
 * lock while resizing is true and only afterwards searches each video for a face and picks a
 * 4-second clip window. For beans, processVideos skips resizing and face search. A MusicLoader
 * thread is then started and joined, and its result becomes a MusicSegment passed to onComplete.
 * Cancellation goes through interrupt, which sets cancelled; each loop and the resize progress
 * callback poll it.
 */
package com.elnenor.vlog.track;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.common.util.file.TextFileUtils;
import c.a.g0.a.encode.ExportTask;
import c.a.g0.a.encode.VideoTaskParams;

import app.video.task.QueueListener;
import app.video.task.QueueTask;
import app.video.task.TaskQueue;

import cn.garmevio.image.PocoFace;
import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.resource.ResItem;
import cn.garmevio.resource.BitmapUtil;
import cn.garmevio.tianutils.FileUtils3;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.config.ConfigPaths;
import com.elnenor.framework.MyApplication;
import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.AVVideoDecoder;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.DeviceLevel;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.TimeLogger;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.UnCoverFrame;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.vlog.album.widget.VLogAdapter;
import com.elnenor.vlog.previewedit.data.MusicInfo;
import com.elnenor.vlog.previewedit.data.MusicSegment;
import com.elnenor.vlog.widget.LoadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class FaceTrackThread extends Thread {
    /**
     * Length of the clip window; start times are clamped so that start plus this length fits in
     * the video.
     */
    private static long clipDurationMs = 4000;// 剪裁的时长
    /**
     * Gap between sampled frames in the face search, so a 30000 ms video is sampled at 0, 2000,
     * ... 30000, at most 16 frames.
     */
    private static long seekStepMs = 2000; // 2秒连续间隔
    /**
     * Face search runs only for videos whose duration is above minDetectMs and at most this value;
     * other videos keep their face position unchanged.
     */
    private static long maxDetectMs = 30 * 1000; // 检测脸时长最大30秒
    private static long minDetectMs = 6 * 1000; // 检测脸时长大于6秒
    /**
     * Base of the resize target size; resizeLargeVideos lowers it further by screen width, device
     * level and device model.
     */
    private static int defaultMaxSize = 1080;
    /**
     * Result list; stays null until run finishes processing and is null again when processing was
     * cancelled.
     */
    private ArrayList<FaceDetectImage> detectImages;
    @Nullable
    private ArrayList<AbsAdapter.ItemInfo> itemInfos;
    @Nullable
    private ArrayList<VideoBean> videoBeans;
    /**
     * Read once in run, so it must be set before start to take effect.
     */
    private volatile boolean checkFaces = true;
    private TrackListener listener;

    private Context context;
    /**
     * Set by interrupt from another thread and polled between items and inside the resize progress
     * callback.
     */
    private volatile boolean cancelled = false;
    /**
     * True while a resize TaskQueue runs; written under lock by the queue callbacks, and
     * processItems waits on lock until it is false.
     */
    private volatile boolean resizing = false;

    private final Object lock = new Object();
    private String cacheDir;
    /**
     * Created lazily and filled only by processItems, keyed by each entry's current path, which is
     * the resized file path when a resize succeeded.
     */
    private HashMap<String, ImageCache> imageCacheMap;
    @Nullable
    private MusicLoader musicThread;

    @Nullable
    private MusicSegment musicData;
    @NonNull
    private TrackOptions options;

    /**
     * Makes sure the face position cache directory exists before any detection writes into it.
     */
    public FaceTrackThread(Context context, @NonNull TrackOptions options) {
        this.options = options;
        this.context = context;
        cacheDir = ResourceUtils.ensureDirPath(ConfigPaths.getFaceDir());
        FileUtils2.makeDirs(cacheDir);
    }

    /**
     * Has an empty body, so every log call produces no output.
     */
    private void log(String str) {
    }

    private boolean isFileValid(String path) {
        return FileUtil.isExistingFile(path);
    }

    /**
     * Copies the cached metadata into a new Image; type 1 marks a video and 0 a photo, and the
     * duration is truncated to int.
     */
    @NotNull
    private Image toImage(ImageCache cache) {
        Image image = new Image(cache.getPath(), cache.isVideo() ? 1 : 0, new UnCoverFrame());
        image.setWidth(cache.getWidth());
        image.setHeight(cache.getHeight());
        image.setRotate(cache.getRotate());
        image.setDuration((int) cache.getDuration());
        return image;
    }

    // 为了照片、视频Image重用缓存对象
    private FaceDetectImage getOrCreateImage(HashMap<String, ImageCache> map, String path, boolean isVideo) {
        // Within one map, repeated paths share one ImageCache, but each call still returns a new
        // FaceDetectImage marked for face checking; photos get a fixed 2000 ms duration.
        ImageCache cache = map.get(path);
        if (cache == null) {
            if (isVideo) {
                cache = ImageCache.Video(path);
            } else {
                cache = ImageCache.Img(path);
                cache.setDuration(2000L);
            }
            map.put(cache.getPath(), cache);
        }
        Image image = toImage(cache);
        FaceDetectImage deImg = new FaceDetectImage(image);
        deImg.setSource(cache);
        deImg.setNeedCheckFace(true);
        return deImg;
    }

    /**
     * Returns null as soon as cancelled is seen; items without media or whose file no longer
     * exists are skipped.
     */
    private ArrayList<FaceDetectImage> processItems(ArrayList<AbsAdapter.ItemInfo> infos, boolean checkFaces) {
        ArrayList<FaceDetectImage> list = new ArrayList<>();
        HashMap<String, ImageCache> map = new HashMap<>();
        int size = infos.size();
        VLogAdapter.ItemInfo item;
        FaceDetectImage deImg;
        for (int i = 0; i < size; i++) {
            if (cancelled) {
                return null;
            }
            // Every entry is cast to VLogAdapter.ItemInfo, so other ItemInfo subclasses throw
            // ClassCastException here.
            item = (VLogAdapter.ItemInfo) infos.get(i);
            if (item.getMedia() != null) {
                // An existing item cache is used as is, without going through getOrCreateImage.
                if (item.getCache() != null) {
                    if (!isFileValid(item.getCache().getPath())) {
                        continue;
                    }
                    deImg = new FaceDetectImage(item.getCache());
                    deImg.setNeedCheckFace(true);
                } else {
                    if (!isFileValid(item.getMedia().getPath())) {
                        continue;
                    }
                    deImg = getOrCreateImage(map, item.getMedia().getPath(), item.getMedia().isVideo());
                }
                list.add(deImg);
            }
        }

        map.clear();
        if (!list.isEmpty()) {
            // May start the resize queue and set resizing to true before returning, which the wait
            // below relies on.
            resizeLargeVideos(list);
        }

        // 等待转码完成
        synchronized (lock) {
            // The loop guards against spurious wakeups; an InterruptedException is only printed,
            // and the wait ends once a queue callback clears resizing, including the cancel path
            // in onProgress.
            while (resizing) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // 检测人脸
        if (!list.isEmpty()) {
            size = list.size();
            for (int i = 0; i < size; i++) {
                if (cancelled) {
                    return null;
                }
                // Progress is the 1-based count of items processed so far.
                notifyProgress(LoadMode.clip, (i + 1));
                FaceDetectImage fdImg = list.get(i);
                // Detection must come before clipping because clipVideoRange reads the face
                // position it stores.
                fdImg = detectFacePosition(fdImg, checkFaces);
                fdImg = clipVideoRange(fdImg, checkFaces);
                ImageCache source = fdImg.getSource();
                if (source != null) {
                    // Stays null when no entry has a source cache.
                    if (imageCacheMap == null) {
                        imageCacheMap = new HashMap<>();
                    }
                    imageCacheMap.put(fdImg.getPath(), source);
                }
            }
        }
        return list;
    }

    /**
     * Entries are marked as not needing a face check, so detectFacePosition and clipVideoRange
     * hand them back unchanged and they keep their full duration; progress is reported even for
     * beans skipped as invalid.
     */
    private ArrayList<FaceDetectImage> processVideos(ArrayList<VideoBean> beans, boolean checkFaces) {
        long start = System.currentTimeMillis();
        ArrayList<FaceDetectImage> result = new ArrayList<>();
        HashMap<String, ImageCache> map = new HashMap<>();
        int size = beans.size();
        for (int i = 0; i < size; i++) {
            if (cancelled) {
                return null;
            }
            VideoBean bean = beans.get(i);
            notifyProgress(LoadMode.clip, i + 1);
            if (bean == null || !isFileValid(bean.path)) {
                continue;
            }

            FaceDetectImage image = getOrCreateImage(map, bean.path, true);
            image.setNeedCheckFace(false);
            FaceDetectImage fdImg = detectFacePosition(image, checkFaces);
            fdImg = clipVideoRange(fdImg, checkFaces);
            result.add(fdImg);
        }
        log("impl:" + (System.currentTimeMillis() - start));
        return result;
    }

    /**
     * Queues a scale-down export for each distinct video that needs a face check and whose shorter
     * side exceeds the target size; an earlier export on disk is reused instead. When the queue
     * finishes with success, every image whose source was exported is switched to the new file.
     */
    private void resizeLargeVideos(final ArrayList<FaceDetectImage> images) {
        if (images == null || images.isEmpty()) {
            resizing = false;
            return;
        }

        DisplayUtils.init(context);

        Queue<QueueTask> tasks = new LinkedList<>();
        HashSet<String> pathSet = new HashSet<>();
        final HashMap<String, VideoTaskParams> hashMap = new HashMap<>();
        final HashMap<String, ImageCache> caches = new HashMap<>();

        DeviceLevel level = new DeviceLevel(MyApplication.getInstance());
        level.init();
        int deviceLevel = level.getLevel();
        TimeLogger.logDebug("@@", "device level code:" + deviceLevel);

        for (FaceDetectImage deImg : images) {
            if (!deImg.isVideo() || TextUtils.isEmpty(deImg.getPath()) || pathSet.contains(deImg.getPath()) || !deImg.isNeedCheckFace()) {
                continue;
            }

            // Target size: with a known screen width it is min(1296, screenWidth); device level 2
            // or above forces 720, and one device model forces 512.
            int def_size = defaultMaxSize;
            int s = DisplayUtils.screenWidth;
            if (s > 0) {
                def_size = Math.min((int) (defaultMaxSize * 1.2), s);
            }
            if (deviceLevel >= 2) {
                def_size = 720;
            }
            if (Build.MODEL.equalsIgnoreCase("LLD-1024")) {
                def_size = 512;
            }

            // The shorter side decides, so a 1920x1080 video is resized for target 720 but skipped
            // for target 1080.
            int mis = Math.min(deImg.getWidth(), deImg.getHeight());
            if (mis <= def_size) {
                continue;
            }

            TimeLogger.logVerbose("@@", deImg.getPath() + " ==> def_size:" + def_size);
            // The target size is part of the file name, so outputs for different targets never
            // share a file.
            File resizeFile = getResizeFile(deImg.getPath(), def_size);
            if (ResourceUtils.hasContent(resizeFile)) {
                // A previous export is reused directly, so no task or path entry is added for this
                // video.
                deImg.setImage(toImage(ImageCache.Video(resizeFile.getAbsolutePath())));
                continue;
            }

            final VideoTaskParams params = new VideoTaskParams();
            params.targetSize = def_size;
            params.fps = 0;
            params.sourcePath = deImg.getPath();
            params.outputPath = resizeFile.getAbsolutePath();
            params.keepAudio = true;

            final ExportTask task = new ExportTask(context, params);
            task.setTaskListener(new QueueListener() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onQueueFinish(boolean success) {
                    // Only exports that report success and left an output file are recorded, keyed
                    // by the source path.
                    if (success && FileUtil.isExistingFile(params.outputPath)) {
                        hashMap.put(deImg.getPath(), params);
                    }
                }
            });

            // Prevents a second task for a source path that appears more than once in the list.
            pathSet.add(deImg.getPath());
            tasks.add(task);
        }
        if (!tasks.isEmpty()) {
            resizing = true;
            final TaskQueue taskQueue = new TaskQueue(tasks, 3);
            taskQueue.setOnProgressListener(new QueueListener() {
                @Override
                public void onProgress(int progress) {
                    // On cancel, stops the queue, deletes outputs finished so far and wakes the
                    // waiting processItems.
                    if (cancelled) {
                        taskQueue.cancelAll();
                        for (VideoTaskParams item : hashMap.values()) {
                            if (item != null) {
                                FileUtil.deletePath(item.outputPath);
                            }
                        }
                        synchronized (lock) {
                            resizing = false;
                            lock.notifyAll();
                        }
                    }
                    notifyProgress(LoadMode.resize, progress);
                }

                @Override
                public void onQueueFinish(boolean success) {
                    // Images whose source path has a recorded output switch to it, sharing one
                    // ImageCache per output file; without success every image keeps its original
                    // file.
                    if (success) {
                        for (FaceDetectImage image : images) {
                            String path = image.getPath();
                            VideoTaskParams params = hashMap.get(path);
                            String resizeFile = params != null ? params.outputPath : null;
                            if (!TextUtils.isEmpty(resizeFile)) {
                                ImageCache cache = caches.get(resizeFile);
                                if (cache == null) {
                                    cache = ImageCache.Video(resizeFile);
                                    caches.put(resizeFile, cache);
                                }
                                image.setImage(toImage(cache));
                            }
                        }
                    }
                    // Always clears resizing so processItems can continue, whether the queue
                    // succeeded or not.
                    synchronized (lock) {
                        resizing = false;
                        lock.notifyAll();
                    }
                }
            });
            taskQueue.start();
        } else {
            // No tasks were queued, so processItems must not wait.
            resizing = false;
        }
    }

    @NonNull
    private File getResizeFile(String sourcePath, int def_size) {
        // Outputs live in the app-private directory vlog_video_resize as resize_<size>_<source
        // file name>.
        String path = context.getDir("vlog_video_resize", Context.MODE_PRIVATE).getAbsolutePath() + File.separator +
                "resize_" + def_size + "_" + FileUtils3.getFileName(sourcePath);
        return new File(path);
    }


    /**
     * Stores in deImg the start in ms of the first sampled frame with a face, or -1 when none was
     * found. The value is cached in cacheDir as <md5 of path>.f and read back on later runs
     * instead of decoding again.
     */
    private FaceDetectImage detectFacePosition(FaceDetectImage deImg, boolean checkFace) {
        if (!checkFace) {
            return deImg;
        }

        if (deImg.isVideo() && FileUtil.isExistingFile(deImg.getPath()) && deImg.isNeedCheckFace() && deImg.getDuration() <= maxDetectMs && deImg.getDuration() > minDetectMs) {
            String md5 = FileUtils2.digest("MD5", deImg.getPath());
            File positionFile = null;
            if (cacheDir != null && !TextUtils.isEmpty(md5)) {
                positionFile = new File(cacheDir, md5 + ".f");
            }

            String facePositionStr;
            if (positionFile == null || !positionFile.exists()) {
                // 没有缓存，需要检测人脸
                log("detect: " + deImg);
                // facePositionStr keeps the cache path for the write after detection and is null
                // when no cache file could be named.
                facePositionStr = positionFile != null ? positionFile.getPath() : null;
                positionFile = facePositionStr != null ? new File(facePositionStr) : null;
                if (positionFile != null && positionFile.exists()) {
                    String position = TextFileUtils.readText(positionFile.getPath());
                    try {
                        long p = Integer.parseInt(position);
                        deImg.setFacePosition(p);
                        return deImg;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Exceptions are only printed; if build fails, decoder stays null, the search loop
                // is skipped and the position becomes -1.
                AVVideoDecoder decoder = null;
                try {
                    decoder = AVVideoDecoder.build(false);
                    decoder.create(deImg.getPath(), 0, 26);
                    decoder.setSize(320);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AVFrameInfo info = new AVFrameInfo();
                boolean firstInit = true;
                byte[] bytes = null;
                int yLen = -1, uLen = -1, _allLen = -1;
                long st = 0;
                long ms = 0;
                boolean hasFace = false;
                byte[][] data;
                ArrayList<PocoFace> result;
                // 找到第一个有脸的片段
                while (decoder != null && ms <= deImg.getDuration()) {
                    st = System.currentTimeMillis();
                    decoder.seek((int) ms, false);
                    data = (byte[][]) decoder.nextFrame(info);
                    if (data != null) {
                        // The buffer holds the Y plane plus half that size for chroma, so a
                        // 320x180 frame needs 57600 + 28800 = 86400 bytes; it is allocated from
                        // the first decoded frame and then reused.
                        if (bytes == null || bytes.length != _allLen) {
                            yLen = info.width * info.height;
                            uLen = yLen / 2;
                            _allLen = yLen + uLen;
                            bytes = new byte[_allLen];
                        }
                        // The Y plane and the second plane are packed back to back into the one
                        // buffer handed to the tracker.
                        System.arraycopy(data[0], 0, bytes, 0, yLen);
                        System.arraycopy(data[1], 0, bytes, yLen, uLen);
                        if (firstInit) {
                            firstInit = false;
                            // The tracker is reset once with the first frame size before any
                            // tracking call.
                            PocoFaceTracker.getInstance().resetTracker(info.width, info.height);
                        }
                        // The rotation is passed both as quarter turns and as degrees.
                        result = PocoFaceTracker.getInstance().trackFacesForVideo2(bytes, info.width, info.height,
                                deImg.getRotate() / 90, true, 5, deImg.getRotate());
                        if (result != null && !result.isEmpty()) {
                            hasFace = true;
                            break;
                        }
                    }
                    log("run: detect " + ms + ", cost time:" + (System.currentTimeMillis() - st));
                    // The search stops at the first face or once ms passes the duration.
                    ms += seekStepMs;
                }

                try {
                    if (decoder != null) {
                        decoder.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The start is clamped so a full clip fits: for a 20000 ms video with a face at
                // 18000, ms becomes 16000.
                if (hasFace) {
                    long dur = deImg.getDuration();
                    if (ms > dur - clipDurationMs) {
                        ms = dur - clipDurationMs;
                    }
                } else {
                    ms = -1;
                }
                deImg.setFacePosition(ms);
                if (cacheDir != null) {
                    // Writes the result, including -1, so the next run reads it instead of
                    // decoding.
                    TextFileUtils.writeText(String.valueOf(ms), facePositionStr, true);
                }
                log("run: has face time:" + ms + ", " + hasFace + ", cost time:" + (System.currentTimeMillis() - st));
            } else {
                // Reads the cached value; a parse failure leaves the face position unchanged.
                String position = TextFileUtils.readText(positionFile.getPath());
                try {
                    long p = Integer.parseInt(position);
                    deImg.setFacePosition(p);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return deImg;
    }

    /**
     * Sets the clip start and end in ms for videos that need a face check; photos and other videos
     * come back unchanged.
     */
    private FaceDetectImage clipVideoRange(FaceDetectImage deImg, boolean checkFace) {
        if (deImg == null || !deImg.isVideo()) {
            return deImg;
        }
        if (!deImg.isNeedCheckFace()) {
            return deImg;
        }
        long time = deImg.getFacePosition();
        long dur = deImg.getDuration();
        // The full range set here is replaced below for any video longer than clipDurationMs.
        if (!checkFace) {
            long start = 0, end = dur;
            deImg.setStart((int) start);
            deImg.setEnd((int) end);
        }
        // Videos no longer than the clip length use their whole duration.
        if (dur <= clipDurationMs) {
            deImg.setStart(0);
            deImg.setEnd((int) dur);
            return deImg;
        }

        long ms = 0, end;
        // Between 4000 and 6000 ms the clip starts at 0; above that it starts at the face
        // position, and with -1 at a random point in [0, dur - 4000), for example in [0, 6000) for
        // a 10000 ms video.
        if (dur > minDetectMs) {
            ms = time;
            if (ms < 0) {
                Random random = new Random();
                int r = (int) (dur - clipDurationMs);
                if (r > 0) {
                    ms = random.nextInt(r);
                } else {
                    ms = 0;
                }
            }
        }
        // Clamps a face position that would run past the end, such as 9000 in a 10000 ms video, to
        // 6000.
        if (ms > dur - clipDurationMs) {
            ms = dur - clipDurationMs;
        }
        end = ms + clipDurationMs;
        if (end > dur) {
            end = dur;
        }
        deImg.setStart((int) ms);
        deImg.setEnd((int) end);
        return deImg;
    }

    /**
     * All listener callbacks run on this worker thread.
     */
    private void notifyStart() {
        if (listener != null) {
            listener.onStart(this);
        }
    }

    private void notifyProgress(LoadMode mode, int progress) {
        if (listener != null) {
            listener.onProgress3(this, mode, progress);
        }
        log(mode.toString() + ", progress:" + progress);
    }

    /**
     * Not reached when processing returned null or was cancelled, so a listener may get onStart
     * without onComplete.
     */
    private void notifyComplete() {
        if (listener != null) {
            listener.onComplete(this, detectImages, musicData);
        }
    }

    public ArrayList<FaceDetectImage> getDetectImages() {
        return detectImages;
    }

    /**
     * Besides the Thread interrupt, sets cancelled and stops and detaches the music loader; the
     * item being processed finishes before the flag is seen.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        cancelled = true;
        if (musicThread != null) {
            musicThread.interrupt();
            musicThread.setDownloadListener(null);
            musicThread = null;
        }
    }

    public MusicSegment getMusicData() {
        return musicData;
    }

    public HashMap<String, ImageCache> getImageCacheMap() {
        return imageCacheMap;
    }

    /**
     * Only download progress is forwarded; completion and failure are read after join in run.
     */
    private BitmapUtil.ResCallback musicListener = new BitmapUtil.ResCallback() {
        @Override
        public void onProgress(int i, ResItem resItem, int progress) {
            notifyProgress(LoadMode.music, progress);
        }

        @Override
        public void onComplete(int i, ResItem resItem) {

        }

        @Override
        public void onFail(int i, ResItem resItem) {

        }
    };

    @Override
    public void run() {
        notifyStart();
        musicData = null;
        detectImages = null;
        if (itemInfos != null) {
            detectImages = processItems(itemInfos, checkFaces); // 内部会等待转码完成后才检测人脸
            itemInfos = null;
        }
        if (videoBeans != null) {
            detectImages = processVideos(videoBeans, checkFaces);
            videoBeans = null;
        }

        // Cancelled or empty processing ends without onComplete or music loading.
        if (detectImages == null || cancelled) {
            return;
        }

        notifyProgress(LoadMode.music_start, 1);
        musicThread = new MusicLoader(options);
        musicThread.setDownloadListener(musicListener);
        musicThread.start();
        // 同步等待
        try {
            // Copied to a local because interrupt may set musicThread to null from another thread
            // at any moment.
            MusicLoader loader = musicThread;
            if (null != loader) {
                loader.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted join ends the run without onComplete.
            return;
        }
        // 通知完毕
        notifyProgress(LoadMode.music, 100);
        // The album reads the segment as: start second = theme id, select duration = music id,
        // position = music duration.
        MusicInfo info = musicThread != null ? musicThread.musicInfo : null;
        if (info != null) {
            musicData = new MusicSegment(info.getThemeId(), info.getMusicId(), info.getMusic());
            musicData.setPosition(info.getDuration());
        } else {
            musicData = null;
        }
        notifyComplete();
    }

    public interface TrackListener {
        @WorkerThread
        void onStart(FaceTrackThread thread);

        @WorkerThread
        void onComplete(FaceTrackThread thread, ArrayList<FaceDetectImage> detectImages, MusicSegment musicData);

        @WorkerThread
        void onProgress3(FaceTrackThread thread, LoadMode mode, int progress);
    }

    /**
     * Clears inputs and results; with cacheDir null, detection still runs but neither reads nor
     * writes cached face positions.
     */
    public void reset() {
        itemInfos = null;
        detectImages = null;
        cacheDir = null;
    }

    public void setCheckFaces(boolean checkFaces) {
        this.checkFaces = checkFaces;
    }

    public void setListener(TrackListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the input and starts the thread, so each instance can be started only once; a second
     * start throws IllegalThreadStateException.
     */
    public void startWithItems(ArrayList<AbsAdapter.ItemInfo> infos) {
        itemInfos = infos;
        start();
    }

    public void startWithVideos(ArrayList<VideoBean> beans) {
        videoBeans = beans;
        start();
    }
}
