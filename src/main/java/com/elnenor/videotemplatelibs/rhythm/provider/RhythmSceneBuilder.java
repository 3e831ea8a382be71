/*
 * Turns a MusicRhythmData into three things a rhythm video needs. buildSceneResult returns a timed
 * list of FragmentScene objects with optional foreground and background scenes. buildAudioPlan
 * returns a SegmentTimeline of file-audio and silence segments. buildBgmTrack writes one
 * concatenated AAC track to disk. The two public builders dispatch on data.orderType to an
 * ordered, per-scene or random builder, and each of those lays out an optional entrance at time 0,
 * then the main segments, then an optional tail after them. Times are integer milliseconds, video
 * lengths come from AVInfoCache, and the class keeps no state between calls.
 */
package com.elnenor.videotemplatelibs.rhythm.provider;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.videotemplatelibs.gles.filter.GPUEffectFilterType;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.CoverFrame;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.rhythm.provider.data.AudioResult;
import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameLocation;
import com.elnenor.videotemplatelibs.rhythm.provider.data.ImageSource;
import com.elnenor.videotemplatelibs.rhythm.provider.data.RhythmData;
import com.elnenor.videotemplatelibs.rhythm.provider.data.SegmentTimeline;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.videotemplatelibs.template.bean.MusicTemplateBean;
import com.elnenor.videotemplatelibs.template.bean.OrderType;
import com.elnenor.videotemplatelibs.template.bean.info.FilterInfo;
import com.elnenor.videotemplatelibs.template.bean.info.Foreground;
import com.elnenor.videotemplatelibs.template.bean.info.ForegroundInfo;
import com.elnenor.videotemplatelibs.template.bean.info.Scene;
import com.elnenor.videotemplatelibs.template.bean.info.SourceFile;
import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.utils.TempDir;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import app.video.decode.AudioSource;
import app.video.decode.SilenceSource;

/**
 * 将 MusicTemplateBean 转换为 Fragment 列表
 */
public class RhythmSceneBuilder {

    /**
     * 构建音频文件
     *
     * @param context   上下文
     * @param data      节奏数据
     * @param loopNum   重复循环次数
     * @param audioPath 输出合成目录
     */
    public static AudioResult buildBgmTrack(Context context, MusicRhythmData data, int loopNum, String audioPath) {
        // Returns null before touching the disk when a required input is missing; an empty images
        // list still passes and yields only entrance and tail audio.
        if (context == null || data == null || data.images == null || TextUtils.isEmpty(audioPath)) {
            return null;
        }
        // A trailing slash is added because every output name below is formed by plain string
        // concatenation onto audioPath.
        if (!audioPath.endsWith("/")) {
            audioPath += "/";
        }
        new File(audioPath).mkdirs();
        // The app's AssetManager is handed to AVUtils before any of its audio calls below.
        AVUtils.setAssetManager(context.getAssets());
        String tmpDir = TempDir.getTempDir(context);
        new File(tmpDir).mkdirs();

        // Holds per-segment files in play order; each one is either extracted audio or generated
        // silence, so the concatenation follows the scene order.
        ArrayList<String> concatList = new ArrayList<>();
        // Sum of entrance and segment lengths in ms; the tail is never added, so
        // AudioResult.duration and the music length requested below exclude it.
        int totalDuration = 0; //记录总长
        /******开头******/
        int entranceDuration = 0;
        String entranceSavePath = tmpDir + "entrance.aac";
        // templateData may be null, in which case there is no entrance, tail or music, only the
        // image segments.
        MusicTemplateBean templateBean = data.templateData;
        if (templateBean != null && templateBean.hasEntrance()) {
            String entranceFile = data.templateData.entrance.file;
            // Only an existing video entrance can supply audio; an image or a missing file falls
            // through to 2000 ms of silence.
            boolean isVideo = isVideoFile(entranceFile);
            if (isVideo && new File(entranceFile).exists()) {
                AVInfo info = AVInfoCache.getAvInfo(entranceFile);
                entranceDuration = info.duration;
                // If extraction fails or leaves no file, silence of the video's probed length
                // takes its place so later segments keep their offsets.
                if (AVUtils.avAudioExtract(entranceFile, entranceSavePath) && new File(entranceSavePath).exists()) {
                    concatList.add(entranceSavePath);
                } else {
                    AVUtils.avAudioCreateBlankAudio(entranceSavePath, 44100, entranceDuration);
                    concatList.add(entranceSavePath);
                }
            } else {
                entranceDuration = 2000;
                AVUtils.avAudioCreateBlankAudio(entranceSavePath, 44100, entranceDuration);
                concatList.add(entranceSavePath);
            }
            totalDuration += entranceDuration;
        }
        /******固定段******/
        for (int i = 0; i < data.images.size(); i++) {
            int duration = 0;
            // The millisecond clock and the index are joined as text, e.g. clock 5000 and i 3 give
            // "50003.aac", so names within one run differ by their index suffix.
            String fileSavePath = tmpDir + System.currentTimeMillis() + i + ".aac";
            Image image = data.images.get(i);
            boolean isExtract = false;
            if (image.isVideo()) {
                AVInfo info = AVInfoCache.getAvInfo(image.getPath());
                // A positive clip duration means only the start..end window of the video is used;
                // otherwise the whole probed length counts.
                int clipDuration = image.getClipDuration();
                if (clipDuration > 0) {
                    duration = clipDuration;
                } else {
                    duration = info.duration;
                }
                isExtract = AVUtils.avAudioExtract(image.getPath(), fileSavePath);
                // The full extracted track is cut to the clip window, then deleted so only the
                // clip file is concatenated.
                if (isExtract && clipDuration > 0) {
                    String clipSavePath = tmpDir + System.currentTimeMillis() + i + "_clip.aac";
                    AVUtils.avClip(fileSavePath, image.getStart(), image.getEnd(), clipSavePath);
                    new File(fileSavePath).delete();
                    fileSavePath = clipSavePath;
                }
            } else {
                // Still images carry no audio, so only their display length matters: their own
                // duration when positive, else 2000 ms.
                if (image.getDuration() > 0) {
                    duration = image.getDuration();
                } else {
                    duration = 2000;
                }
            }
            // Covers still images and videos whose extraction failed, generating silence of the
            // segment length in either case.
            if (!isExtract) {
                AVUtils.avAudioCreateBlankAudio(fileSavePath, 44100, duration);
            }

            totalDuration += duration;
            concatList.add(fileSavePath);
        }
        /******结尾******/
        if (templateBean != null && templateBean.hasTail()) {
            String tailPath = data.templateData.tail.file;
            String tailSavePath = tmpDir + "tail.aac";
            if (isVideoFile(tailPath) && new File(tailPath).exists()) {
                AVInfo info = AVInfoCache.getAvInfo(tailPath);
                int tailDuration = info.duration;
                if (AVUtils.avAudioExtract(tailPath, tailSavePath) && new File(tailSavePath).exists()) {
                    concatList.add(tailSavePath);
                } else {
                    AVUtils.avAudioCreateBlankAudio(tailSavePath, 44100, tailDuration);
                    concatList.add(tailSavePath);
                }
            } else {
                AVUtils.avAudioCreateBlankAudio(tailSavePath, 44100, 2000);
                concatList.add(tailSavePath);
            }
        }
        /******背景音******/
        boolean isBgmClip = false;
        // Music output is written to audioPath rather than tmpDir and is kept, since its path is
        // returned as AudioResult.musicPath.
        String bgmSavePath = audioPath + "repeat" + System.currentTimeMillis() + ".aac";
        MusicTemplateBean musicTemplateBean = data.templateData;
        if (musicTemplateBean != null && musicTemplateBean.hasMusic()) {
            // The music is requested for the segment span only (totalDuration minus entrance), and
            // the entrance gap is filled with silence afterwards. Example: entrance 3000 ms and
            // segments of 2000 and 5000 ms give totalDuration 10000 and a 7000 ms request, then
            // 3000 ms of silence is prepended.
            isBgmClip = AVUtils.avAudioRepeat(data.templateData.music, loopNum, -1, totalDuration - entranceDuration, bgmSavePath);
            File file = new File(bgmSavePath);
            if (isBgmClip && file.exists() && file.length() > 0) {
                String tmpSavePath = audioPath + "repeat" + System.currentTimeMillis() + ".aac";
                // When the volume pass succeeds its output replaces the repeat file; on failure
                // the unprocessed repeat file is kept.
                if (AVUtils.avAudioVolume(bgmSavePath, 1.0f, false, 0, true, 1000, tmpSavePath)) {
                    new File(bgmSavePath).delete();
                    bgmSavePath = tmpSavePath;
                }
                //重复音频插入空白音频
                if (entranceDuration > 0) {
                    String blankPath = tmpDir + "blank_entrance.aac";
                    AVUtils.avAudioCreateBlankAudio(blankPath, 44100, entranceDuration);
                    String[] copies = new String[]{blankPath, bgmSavePath};
                    String savePath = audioPath + "repeat" + System.currentTimeMillis() + ".aac";
                    //片头插入空白音频
                    if (AVUtils.avConcat(copies, savePath)) {
                        // If concatenation fails, the music without the leading silence is kept.
                        bgmSavePath = savePath;
                    }
                    // The blank file is removed whether or not the concatenation succeeded.
                    new File(blankPath).delete();
                }
            } else {
                // A failed or empty repeat leaves musicPath null in the result; the main track is
                // still built and returned.
                bgmSavePath = null;
            }
        }

        // Empty only when there is no image, entrance or tail; then nothing is written and null is
        // returned.
        if (concatList.size() > 0) {
            String concatSavePath = audioPath + "bgm" + System.currentTimeMillis() + ".aac";
            String[] sources = concatList.toArray(new String[concatList.size()]);
            boolean isConcat = AVUtils.avConcat(sources, concatSavePath);
            // Intermediate files are deleted even when concatenation failed, so no temp segment
            // audio is left behind either way.
            for (String path : sources) {
                new File(path).delete();
            }

            if (isConcat) {
                // The volume pass runs only on a non-empty output; if it fails, the raw
                // concatenation is returned instead.
                if (new File(concatSavePath).exists() && new File(concatSavePath).length() > 0) {
                    String savePath = audioPath + "bgm" + System.currentTimeMillis() + ".aac";
                    if (AVUtils.avAudioVolume(concatSavePath, 1.0f, false, 0, true, 1000, savePath)) {
                        new File(concatSavePath).delete();
                        concatSavePath = savePath;
                    }
                }
                // duration is the planned length summed above, not a length measured from the
                // written file.
                AudioResult audioResult = new AudioResult();
                audioResult.path = concatSavePath;
                audioResult.duration = totalDuration;
                audioResult.musicPath = bgmSavePath;
                return audioResult;
            }
        }
        return null;
    }


    /**
     * 生成场景
     */
    public static RhythmData buildSceneResult(Context context, MusicRhythmData data, int sourceMode) {
        // A null context only skips installing the AssetManager; scene building continues.
        if (context != null) {
            AVUtils.setAssetManager(context.getAssets());
        }
        if (data == null) {
            return null;
        }

        // Random templates are rejected early without a non-empty sceneList, since their scenes
        // come entirely from it; the other modes check their inputs inside their own builders.
        if (data.orderType == OrderType.RANDOM) {//随机模板
            if (data.templateData == null) {
                return null;
            }
            if (data.templateData.sceneList == null || data.templateData.sceneList.size() < 1) {
                return null;
            }
        }

        RhythmData sceneList = null;
        // Any orderType other than ORDER and ORDER_SCENE, RANDOM included, goes to the random
        // builder.
        if (data.orderType == OrderType.ORDER) {//顺序模板
            sceneList = buildOrderScenes(context, data, sourceMode);
        } else if (data.orderType == OrderType.ORDER_SCENE) {//顺序每场景单独模板
            sceneList = buildOrderSceneScenes(context, data, sourceMode);
        } else {//随机模板
            sceneList = buildRandomScenes(context, data, sourceMode);
        }

        // sourceMode and the template's filterId are stamped on the result here rather than inside
        // each builder.
        if (sceneList != null) {
            sceneList.sourceMode = sourceMode;
            if (data.templateData != null) {
                sceneList.filterId = data.templateData.filterId;
            }
        }
        return sceneList;
    }

    public static SegmentTimeline buildAudioPlan(Context context, MusicRhythmData data, int sampleRate, int channels, boolean isUseDecoder) {
        if (null == data) {
            return null;
        }

        SegmentTimeline timeLine = null;
        // ORDER gets a plan with per-clip audio on a picture track; RANDOM and ORDER_SCENE share
        // the scene plan.
        if (data.orderType == OrderType.ORDER) {//顺序模板
            timeLine = buildOrderedAudioPlan(context, data, sampleRate, channels, isUseDecoder);
        } else {//随机模板 与 顺序每场景单独配音 同一套处理
            timeLine = buildSceneAudioPlan(context, data, sampleRate, channels, isUseDecoder);
        }

        if (timeLine != null) {
            timeLine.offsetMs = sampleRate;
            timeLine.paddingMs = channels;
        }

        return timeLine;
    }

    private static String getMimeType(String path) {
        // The MIME type is looked up from the file name's extension through the JDK name map;
        // contents are never read, and an unknown extension gives null.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(path);
    }

    private static boolean isVideoFile(String path) {
        // A path counts as video only when it is non-empty and its extension maps to a "video/"
        // type; the result selects type 1 (video) versus 0 (image) throughout this class.
        String type = getMimeType(path);
        return !TextUtils.isEmpty(path) && type != null && type.contains("video/");
    }

    /**
     * 创建背景场景
     */
    private static FragmentScene createBackgroundScene(SourceFile sourceFile, int startTime, int sourceType, int defaultDuration, boolean needSelect) {
        // Returns null for a missing SourceFile, leaving RhythmData.background null.
        FragmentScene fragmentScene = null;
        if (sourceFile != null) {
            fragmentScene = new FragmentScene();
            fragmentScene.setBorderRatio(sourceFile.borderRatio);
            fragmentScene.setBlendType(sourceFile.blendType);
            // Images keep defaultDuration, which every caller here sets to the template duration;
            // a video with a known positive length uses that length instead.
            int duration = defaultDuration;

            int type = isVideoFile(sourceFile.file) ? 1 : 0;
            Image image = new Image(sourceFile.file, type, new CoverFrame());
            ImageSource source = new ImageSource(image, false);

            if (type == 1) {
                AVInfo avInfo = source.getAvInfo();
                if (avInfo != null && avInfo.duration > 0) {
                    duration = avInfo.duration;
                }
            }
            // The scene starts at the caller's startTime, which is the entrance end in every
            // builder here.
            fragmentScene.setSceneTime(startTime, startTime + duration);
            fragmentScene.setSource(source, sourceType, needSelect);
        }
        return fragmentScene;
    }

    /**
     * 创建前景场景
     */
    private static FragmentScene createForegroundScene(Foreground fg, int startTime, int sourceType, int defaultDuration) {
        if (fg == null) {
            return null;
        }
        // Foregrounds are never selectable (needSelect false) and carry their blend mode and an
        // optional reference file.
        return createFileScene(fg.file, fg.blend, fg.reference, startTime, sourceType, defaultDuration, false);
    }

    /**
     * 创建图片视频场景，可附带参考文件场景
     */
    private static FragmentScene createFileScene(String file, int blend, String referenceFile, int startTime, int sourceType, int defaultDuration, boolean needSelect) {
        FragmentScene fragmentScene = null;
        // An empty path yields null, which callers skip.
        if (!TextUtils.isEmpty(file)) {
            fragmentScene = new FragmentScene();
            fragmentScene.setBlendType(blend);
            int duration = defaultDuration;

            int type = isVideoFile(file) ? 1 : 0;
            Image image = new Image(file, type, new CoverFrame());
            ImageSource source = new ImageSource(image, false);

            if (type == 1) {
                AVInfo avInfo = source.getAvInfo();
                if (avInfo != null && avInfo.duration > 0) {
                    duration = avInfo.duration;
                }
            }
            fragmentScene.setSceneTime(startTime, startTime + duration);
            fragmentScene.setSource(source, sourceType, needSelect);
            // The reference file becomes an extra scene with the same start and default duration,
            // blend 0 and no reference of its own, so recursion stops after one level; its own
            // length still comes from its file when it is a video.
            if (!TextUtils.isEmpty(referenceFile)) {
                FragmentScene extraScene = createFileScene(referenceFile, 0, null, startTime, sourceType, defaultDuration, needSelect);
                fragmentScene.setExtraScene(extraScene);
            }
        }
        return fragmentScene;
    }

    /**
     * 创建图片视频场景
     */
    private static FragmentScene createImageScene(Image image, int startTime, int sourceType, boolean needSelect) {
        // Null images or empty paths yield null; callers skip them, and buildOrderScenes then
        // leaves its time cursor where it was.
        if (image == null || TextUtils.isEmpty(image.getPath())) {
            return null;
        }
        FragmentScene fragmentScene = new FragmentScene();
        // The source carries rotation, clip start and clip length; the scene length below is
        // worked out separately from the same Image fields.
        ImageSource source = new ImageSource(image, needSelect);
        source.setRotation(image.getRotate());
        source.setSlot(image.getStart());
        source.setDuration(image.getClipDuration());

        // Length rule: a video uses its clip length if positive, else its probed length if
        // positive, else 2000 ms; an image uses its own duration if positive, else 2000 ms.
        // Example: a 9000 ms video clipped to 4000 ms spans startTime..startTime+4000.
        int duration = 2000;
        if (image.isVideo()) {
            AVInfo avInfo = source.getAvInfo();
            if (image.getClipDuration() > 0) {
                duration = image.getClipDuration();
            } else if (avInfo != null && avInfo.duration > 0) {
                duration = avInfo.duration;
            }
        } else {
            if (image.getDuration() > 0) {
                duration = image.getDuration();
            }
        }

        fragmentScene.setSource(source, sourceType);
        fragmentScene.setSceneTime(startTime, startTime + duration);
        return fragmentScene;
    }

    private static FrameSegment createAudioItem(Context context, AudioSource.AudioParams params, int startTime, boolean isUseDecoder) {
        AudioSource audio = null;
        // A decoder is created and opened only when isUseDecoder is set; otherwise the segment
        // carries a null source and only the parameters copied below.
        if (isUseDecoder) {
            audio = new AudioSource(context);
            audio.open(params);
        }
        // The segment covers params.duration ms from startTime; offset is the read position within
        // the file and step holds the fade length.
        FrameSegment segment = new FrameSegment(startTime, startTime + params.duration, audio);
        segment.enabled = false;
        segment.startFrame = params.channels;// ALERT: 这里有个奇葩的对应
        segment.endFrame = params.sampleRate;
        segment.label = params.path;
        segment.offset = params.start;
        segment.length = params.duration;
        segment.step = params.fadeLength;
        return segment;
    }

    private static FrameSegment createBlankAudioItem(int startTime, int endTime, int sampleRate, int channels, boolean isUseDecoder) {
        SilenceSource blankAudio = null;
        // Silence is sized to endTime - startTime; with no decoder the segment has a null source.
        // Unlike file items, blank items are marked enabled and labelled "empty" with zero offset
        // and fade.
        if (isUseDecoder) {
            blankAudio = new SilenceSource(sampleRate, channels, endTime - startTime);
        }
        FrameSegment segment = new FrameSegment(startTime, endTime, blankAudio);
        segment.enabled = true;
        segment.startFrame = channels;// ALERT: 这里有个奇葩的对应
        segment.endFrame = sampleRate;
        segment.label = "empty";
        segment.offset = 0;
        segment.length = segment.getEnd() - segment.getStart();
        segment.step = 0;
        return segment;
    }

    /**
     * 顺序模板 时间轴分布
     */
    private static SegmentTimeline buildOrderedAudioPlan(Context context, MusicRhythmData data, int sampleRate, int channels, boolean isUseDecoder) {
        // Builds two tracks on one ms clock starting at 0: bgSegments follow the picture (entrance
        // silence, each clip's own audio or silence, tail silence), and fgSegments hold the looped
        // music and the tail's audio.
        if (null == data || null == data.templateData) {
            return null;
        }

        SegmentTimeline segmentTimeline = new SegmentTimeline();
        segmentTimeline.bgSegments = new ArrayList<>();

        MusicTemplateBean template = data.templateData;

        int entranceDuration = 0;
        /** 开场动画 ***/
        if (template.hasEntrance()) {
            // The entrance occupies time only when it probes successfully with a positive length;
            // otherwise the first segment starts at 0.
            AVInfo avInfo = AVInfoCache.getAvInfo(template.entrance.file);
            if (avInfo.success && avInfo.duration > 0) {
                entranceDuration = avInfo.duration;
                FrameSegment segment = createBlankAudioItem(0, 0 + entranceDuration, sampleRate, channels, isUseDecoder);
                segmentTimeline.bgSegments.add(segment);
            }
        }

        /** 段数 ***/
        int endTime = entranceDuration;
        // endTime advances by each segment's full length, so segment i starts at the entrance
        // length plus the lengths of segments 0..i-1.
        if (data.images != null && data.images.size() > 0) {
            for (int i = 0; i < data.images.size(); i++) {
                int duration = 2000;
                Image image = data.images.get(i);
                if (image.isVideo()) {
                    AVInfo avInfo = AVInfoCache.getAvInfo(image.getPath());
                    if (image.getClipDuration() > 0) {
                        duration = image.getClipDuration();
                    } else {
                        duration = avInfo.duration;
                    }
                    //是否有音频
                    if (avInfo.audioCodecId >= 0 && avInfo.audioDuration > 0) {
                        AudioSource.AudioParams params = new AudioSource.AudioParams();
                        params.channels = channels;
                        params.sampleRate = sampleRate;
                        params.path = image.getPath();
                        params.start = image.getStart();
                        params.duration = duration;
                        // Only the last clip fades, over 1000 ms.
                        params.fadeLength = (i == data.images.size() - 1) ? 1000 : 0;

                        FrameSegment segment = createAudioItem(context, params, endTime, isUseDecoder);
                        segmentTimeline.bgSegments.add(segment);
                    } else {
                        FrameSegment segment = createBlankAudioItem(endTime, endTime + duration, sampleRate, channels, isUseDecoder);
                        segmentTimeline.bgSegments.add(segment);
                    }
                } else {
                    if (image.getDuration() > 0) {
                        duration = image.getDuration();
                    }
                    FrameSegment segment = createBlankAudioItem(endTime, endTime + duration, sampleRate, channels, isUseDecoder);
                    segmentTimeline.bgSegments.add(segment);
                }

                endTime += duration;
            }
        }

        /** 片尾 ***/
        int tailDuration = 0;
        if (template.hasTail()) {
            AVInfo avInfo = AVInfoCache.getAvInfo(template.tail.file);
            // As with the entrance, the tail takes time only when it probes successfully with a
            // positive length.
            if (avInfo.success && avInfo.duration > 0) {
                tailDuration = avInfo.duration;
                FrameSegment segment = createBlankAudioItem(endTime, endTime + tailDuration, sampleRate, channels, isUseDecoder);
                segmentTimeline.bgSegments.add(segment);
            }
        }
        // With neither music nor a tail, fgSegments is left unset and only the picture track is
        // returned.
        if (!template.hasMusic() && tailDuration <= 0) {
            return segmentTimeline;
        }

        segmentTimeline.fgSegments = new ArrayList<>();

        int startTime = 0;
        /** 背景音 ***/
        if (template.hasMusic()) {
            // 循环铺满片头和各片段的时长，不包含片尾
            while (startTime < endTime) {
                // Each pass lays one music copy. musicDuration falls back to the file length minus
                // musicStartTime when data.musicDuration is not positive, and the last copy is cut
                // at endTime. Example: endTime 10000 and 4000 ms copies give copies at 0, 4000 and
                // 8000, the last 2000 ms long with a 1000 ms fade.
                int musicDuration = data.musicDuration;
                if (musicDuration <= 0) {
                    musicDuration = AVInfoCache.getAvInfo(template.music).duration - data.musicStartTime;
                }
                if (startTime + musicDuration > endTime) {
                    musicDuration = endTime - startTime;
                }

                AudioSource.AudioParams params = new AudioSource.AudioParams();
                params.channels = channels;
                params.sampleRate = sampleRate;
                params.path = data.templateData.music;
                params.start = data.musicStartTime;
                params.duration = musicDuration;
                // The >= also catches a copy ending exactly at endTime, so the final copy fades.
                if (startTime + musicDuration >= endTime) {
                    params.fadeLength = 1000;
                }

                FrameSegment segment = createAudioItem(context, params, startTime, isUseDecoder);
                segmentTimeline.fgSegments.add(segment);
                startTime += musicDuration;
            }
        } else {
            // With no music, silence of the entrance and clips' length stands in before the tail.
            if (endTime > 0) {
                FrameSegment segment = createBlankAudioItem(0, 0 + endTime, sampleRate, channels, isUseDecoder);
                segmentTimeline.fgSegments.add(segment);
                startTime += endTime;
            }
        }

        /** 片尾 ***/
        if (tailDuration > 0) {
            // The tail's audio starts where the music or silence ended, which is endTime, and runs
            // its probed length.
            AudioSource.AudioParams params = new AudioSource.AudioParams();
            params.channels = channels;
            params.sampleRate = sampleRate;
            params.path = template.tail.file;
            params.start = 0;
            params.duration = tailDuration;

            FrameSegment segment = createAudioItem(context, params, startTime, isUseDecoder);
            segmentTimeline.fgSegments.add(segment);
        }

        return segmentTimeline;
    }

    /**
     * 随机模板 与 顺序每场景单独配音 的时间轴分布
     */
    private static SegmentTimeline buildSceneAudioPlan(Context context, MusicRhythmData data, int sampleRate, int channels, boolean isUseDecoder) {
        // Only fgSegments is filled for these modes. data itself is not checked here;
        // buildAudioPlan rejects null before calling.
        if (null == data.templateData) {
            return null;
        }

        SegmentTimeline segmentTimeline = new SegmentTimeline();
        segmentTimeline.fgSegments = new ArrayList<>();

        int startTime = 0;
        /** 开场动画 ***/
        if (data.templateData.hasEntrance()) {
            String filePath = data.templateData.entrance.file;
            AVInfo avInfo = AVInfoCache.getAvInfo(filePath);
            // The entrance contributes audio only when it has an audio stream; without one,
            // startTime stays 0 and the music starts at 0, under the entrance.
            if (avInfo.success && avInfo.audioCodecId >= 0 && avInfo.audioDuration > 0) {
                AudioSource.AudioParams params = new AudioSource.AudioParams();
                params.channels = channels;
                params.sampleRate = sampleRate;
                params.path = filePath;
                params.duration = avInfo.duration;

                FrameSegment segment = createAudioItem(context, params, 0, isUseDecoder);
                segmentTimeline.fgSegments.add(segment);
                startTime = avInfo.duration + 0;
            }
        }

        /** 背景音 ***/
        if (data.templateData.hasMusic()) {
            // Music is laid once, neither looped nor trimmed to the scenes: data.musicDuration
            // when positive, else the file's full probed length without subtracting
            // musicStartTime.
            int musicDuration = data.musicDuration;
            if (musicDuration <= 0) {
                musicDuration = AVInfoCache.getAvInfo(data.templateData.music).duration;
            }

            AudioSource.AudioParams params = new AudioSource.AudioParams();
            params.channels = channels;
            params.sampleRate = sampleRate;
            params.path = data.templateData.music;
            params.start = data.musicStartTime;
            params.duration = musicDuration;
            // The music fades over 1000 ms only when no tail follows it.
            params.fadeLength = !data.templateData.hasTail() ? 1000 : 0;

            FrameSegment segment = createAudioItem(context, params, startTime, isUseDecoder);
            segmentTimeline.fgSegments.add(segment);
            startTime += musicDuration;
        }

        /** 片尾 ***/
        if (data.templateData.hasTail()) {
            // The tail starts where the music ended, or after the entrance when there is no music;
            // it is skipped if it has no audio stream.
            String filePath = data.templateData.tail.file;
            AVInfo avInfo = AVInfoCache.getAvInfo(filePath);
            if (avInfo.success && avInfo.audioCodecId >= 0 && avInfo.audioDuration > 0) {
                AudioSource.AudioParams params = new AudioSource.AudioParams();
                params.channels = channels;
                params.sampleRate = sampleRate;
                params.path = filePath;
                params.duration = avInfo.duration;

                FrameSegment segment = createAudioItem(context, params, startTime, isUseDecoder);
                segmentTimeline.fgSegments.add(segment);
            }
        }

        return segmentTimeline;
    }

    /**
     * 顺序模板
     */
    private static RhythmData buildOrderScenes(Context context, MusicRhythmData data, int sourceType) {
        // Builds scenes one after another in image order, cycling the template's scene list for
        // filters and transitions.
        if (data == null || data.images == null) {
            return null;
        }
        MusicTemplateBean template = data.templateData;
        if (template == null) {
            return null;
        }

        ArrayList<FragmentScene> fragmentScenes = new ArrayList<>();
        List<FragmentScene> foregrounds = null;
        FragmentScene background = null;

        // startTime is the running cursor: it moves to the entrance end, then to each image
        // scene's end minus half its transition.
        int startTime = 0;
        // 开场动画
        if (template.hasEntrance()) {
            String filePath = template.entrance.file;
            int type = isVideoFile(filePath) ? 1 : 0;
            // Unlike the other two builders, the entrance is added here without a positive-length
            // check.
            FragmentScene fragmentScene = createImageScene(new Image(filePath, type, new CoverFrame()), 0, sourceType, false);
            if (fragmentScene != null) {
                fragmentScene.setFragmentLocation(FrameLocation.HEAD);
                fragmentScenes.add(fragmentScene);
                startTime = fragmentScene.getSceneEnd();
            }
        }

        // 贴纸
        if (template.hasFg() && !template.fg.isDismissOnOrder()) {
            foregrounds = new ArrayList<>();
            ForegroundInfo foregroundInfo = template.fg;
            if (foregroundInfo.foregroundList != null) {
                for (Foreground foreground : foregroundInfo.foregroundList) {
                    FragmentScene fragmentScene = createForegroundScene(foreground, startTime, sourceType, (int) template.duration);
                    if (fragmentScene != null) {
                        foregrounds.add(fragmentScene);
                    }
                }
            } else {
                // Without a list, the single file on ForegroundInfo is used with its blendType.
                FragmentScene foreground = createFileScene(foregroundInfo.file, foregroundInfo.blendType, null, startTime, sourceType, (int) template.duration, false);
                if (foreground != null) {
                    foregrounds.add(foreground);
                }
            }
        }
        // 背景
        if (template.hasBg()) {
            background = createBackgroundScene(template.bg, startTime, sourceType, (int) template.duration, true);
        }

        //固定段
        for (int i = 0; i < data.images.size(); i++) {
            // Scene settings are reused cyclically: 5 images and 2 scenes use scenes 0, 1, 0, 1,
            // 0. With no scene list the image gets no filters or transition from the template.
            int size = 0;
            if (template.sceneList != null) {
                size = template.sceneList.size();
            }
            FragmentScene fragmentScene = createImageScene(data.images.get(i), startTime, sourceType, false);
            if (fragmentScene != null) {
                if (size > 0) {
                    Scene sceneBeen = template.sceneList.get(i % size);
                    fragmentScene.filters = sceneBeen.getFilters();
                    fragmentScene.transitionId = sceneBeen.transitionId;
                    fragmentScene.setTransitionDuration(sceneBeen.getTransitionDuration());
                    // Filter adjustments apply to still images only; videos keep the scene's
                    // filters as they are.
                    if (!data.images.get(i).isVideo()) {
                        int openAnimId = GPUEffectFilterType.OPEN_SCENE.getValue();
                        // Every image except the first has the OPEN_SCENE filter removed; the
                        // result is built into a new list, so the template's Scene is not
                        // modified.
                        if (i != 0 && fragmentScene.checkFilter(openAnimId) != null) {
                            List<FilterInfo> filters = sceneBeen.getFilters();
                            List<FilterInfo> filterList = new ArrayList<>();
                            if (filters == null || filters.size() == 0) {
                                fragmentScene.filters = filterList;
                            } else {
                                // 过滤图片的进入动画
                                for (FilterInfo f : filters) {
                                    if (f.filterId != openAnimId) {
                                        filterList.add(f);
                                    }
                                }
                                fragmentScene.filters = filterList;
                            }
                        }

                        // A smooth-step filter is added to each still image that does not already
                        // have one.
                        int keyFaseId = GPUEffectFilterType.getSmoothStepType().getValue();
                        if (fragmentScene.checkFilter(keyFaseId) == null) {
                            FilterInfo info = new FilterInfo();
                            info.filterId = keyFaseId;
                            // If filters is still the list object returned by getFilters(), it is
                            // copied first so the add does not reach the shared Scene; a list
                            // already rebuilt above is appended to directly.
                            if (fragmentScene.filters == sceneBeen.getFilters()) {
                                fragmentScene.filters = new ArrayList<>(fragmentScene.filters);
                            }
                            fragmentScene.filters.add(info);
                        }
                    }
                }

                fragmentScenes.add(fragmentScene);
                // 转场修正：下一片段提前半个转场时长开始
                int transitionDuration = 0;
                // Half the transition overlaps the next scene. Example: a scene 0..3000 with an
                // 800 ms transition moves startTime to 2600.
                if (fragmentScene.needDrawTransition()) {
                    transitionDuration = fragmentScene.getTransitionDuration() / 2;
                }
                startTime = fragmentScene.getSceneEnd() - transitionDuration;
            }
        }

        // 片尾动画
        if (data.templateData != null && data.templateData.hasTail()) {
            String filePath = data.templateData.tail.file;
            int type = isVideoFile(filePath) ? 1 : 0;
            FragmentScene fragmentScene = createImageScene(new Image(filePath, type, new CoverFrame()), startTime, sourceType, false);
            if (fragmentScene != null && fragmentScene.getDurationMillisecond() > 0) {
                fragmentScene.setFragmentLocation(FrameLocation.TAIL);
                fragmentScenes.add(fragmentScene);
            }
        }

        // foregrounds stays null when the template has no stickers, and background stays null when
        // there is none.
        RhythmData rhythmData = new RhythmData();
        rhythmData.scenes = fragmentScenes;
        rhythmData.foregrounds = foregrounds;
        rhythmData.background = background;

        return rhythmData;
    }

    /**
     * 顺序每场景单独配音
     */
    private static RhythmData buildOrderSceneScenes(Context context, MusicRhythmData data, int sourceType) {
        // Timing comes from the template's scenes rather than the images: each scene keeps its own
        // start and length, shifted by the entrance length.
        if (data == null || data.templateData == null || data.templateData.sceneList == null || data.images == null) {
            return null;
        }
        MusicTemplateBean template = data.templateData;
        ArrayList<Scene> scenes = template.sceneList;

        List<FragmentScene> fragmentScenes = new ArrayList<>();
        List<FragmentScene> foregrounds = null;
        FragmentScene background = null;

        // delayDuration is the entrance length, or 0 when there is no entrance or its length is
        // not positive.
        int delayDuration = 0;
        // 开场动画
        if (template.hasEntrance()) {
            String filePath = template.entrance.file;
            int type = isVideoFile(filePath) ? 1 : 0;
            FragmentScene fragmentScene = createImageScene(new Image(filePath, type, new CoverFrame()), 0, sourceType, false);
            if (fragmentScene != null && fragmentScene.getDurationMillisecond() > 0) {
                fragmentScene.setFragmentLocation(FrameLocation.HEAD);
                delayDuration = fragmentScene.getDurationMillisecond();
                fragmentScenes.add(fragmentScene);
            }
        }

        // 主场景
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            Image image = data.images.get(i % data.images.size());
            // The fragment is built from the Scene itself, and its image source is marked
            // selectable, unlike the image scenes in ordered mode.
            FragmentScene fragmentScene = new FragmentScene(scene, true);
            fragmentScene.transitionId = scene.transitionId;
            fragmentScene.setTransitionDuration(scene.getTransitionDuration());
            ImageSource imageSource = new ImageSource(image, true);
            // Example: a scene starting at 1500 ms after a 2000 ms entrance runs from 3500 to 3500
            // plus its length.
            int start = scene.getSceneStart() + delayDuration;
            fragmentScene.setSource(imageSource, sourceType);
            fragmentScene.setSceneTime(start, start + scene.getDurationMillisecond());
            fragmentScenes.add(fragmentScene);
        }

        // 贴纸
        if (template.hasFg() && !template.fg.isDismissOnOrder()) {
            // Stickers and background start at delayDuration, that is, right after the entrance.
            foregrounds = new ArrayList<>();
            ForegroundInfo foregroundInfo = template.fg;
            if (foregroundInfo.foregroundList != null) {
                for (Foreground foreground : foregroundInfo.foregroundList) {
                    FragmentScene fragmentScene = createForegroundScene(foreground, delayDuration, sourceType, (int) template.duration);
                    if (fragmentScene != null) {
                        foregrounds.add(fragmentScene);
                    }
                }
            } else {
                FragmentScene foreground = createFileScene(foregroundInfo.file, foregroundInfo.blendType, null, delayDuration, sourceType, (int) template.duration, false);
                if (foreground != null) {
                    foregrounds.add(foreground);
                }
            }
        }
        // 背景
        if (template.hasBg()) {
            background = createBackgroundScene(template.bg, delayDuration, sourceType, (int) template.duration, true);
        }

        // 片尾动画
        if (template.hasTail()) {
            // The tail starts at the end of the last fragment added: the last scene in list order,
            // or the entrance when there are no scenes, or delayDuration when the list is empty.
            int start = delayDuration;
            if (fragmentScenes.size() > 0) {
                start = fragmentScenes.get(fragmentScenes.size() - 1).getSceneEnd();
            }
            String filePath = data.templateData.tail.file;
            int type = isVideoFile(filePath) ? 1 : 0;
            FragmentScene fragmentScene = createImageScene(new Image(filePath, type, new CoverFrame()), start, sourceType, false);
            if (fragmentScene != null && fragmentScene.getDurationMillisecond() > 0) {
                fragmentScene.setFragmentLocation(FrameLocation.TAIL);
                fragmentScenes.add(fragmentScene);
            }
        }

        RhythmData rhythmData = new RhythmData();
        rhythmData.scenes = fragmentScenes;
        rhythmData.foregrounds = foregrounds;
        rhythmData.background = background;

        return rhythmData;
    }

    /**
     * 随机模板
     */
    private static RhythmData buildRandomScenes(Context context, MusicRhythmData data, int sourceType) {
        // Unlike the ordered builders, an empty images list returns null here.
        if (data == null || data.templateData == null || data.templateData.sceneList == null || data.images == null || data.images.isEmpty()) {
            return null;
        }
        ArrayList<Scene> sceneList = data.templateData.sceneList;

        DebugLog.log("SceneToFragment", "*** Scenes size:" + sceneList.size());

        ArrayList<SceneBuilder> sceneBuilders = new ArrayList<>();
        // One SourceProvider built over all the images is passed to every SceneBuilder.
        SourceProvider sourceProvider = new SourceProvider(context, data.images);
        List<FragmentScene> fragmentScenes = new ArrayList<>();
        List<FragmentScene> foregrounds = null;
        FragmentScene background = null;

        int delayDuration = 0;
        // 开场动画
        if (data.templateData.entrance != null && !TextUtils.isEmpty(data.templateData.entrance.file)) {
            String filePath = data.templateData.entrance.file;
            int type = isVideoFile(filePath) ? 1 : 0;
            FragmentScene fragmentScene = createImageScene(new Image(filePath, type, new CoverFrame()), 0, sourceType, false);
            if (fragmentScene != null && fragmentScene.getDurationMillisecond() > 0) {
                fragmentScene.setFragmentLocation(FrameLocation.HEAD);
                delayDuration = fragmentScene.getDurationMillisecond();
                fragmentScenes.add(fragmentScene);
            }
        }

        // 为每个场景创建构建器
        for (int i = 0; i < sceneList.size(); i++) {
            // Each builder gets the entrance offset and the transition length of the scene before
            // it; the first scene gets 0.
            int preTransitionDuration = 0;
            if (i > 0) {
                Scene scene = sceneList.get(i - 1);
                preTransitionDuration = scene.getTransitionDuration();
            }
            sceneBuilders.add(new SceneBuilder(sceneList.get(i), sourceType, delayDuration, preTransitionDuration));
        }
        boolean finished = false;
        // 反复构建，直到所有场景构建完成
        while (!finished) {
            finished = true;
            for (int i = 0; i < sceneBuilders.size(); i++) {
                //没有遍历完
                if (!sceneBuilders.get(i).isFinished()) {
                    finished = false;
                    sceneBuilders.get(i).build(sourceProvider);
                }
            }
        }

        // 主场景
        for (int i = 0; i < sceneBuilders.size(); i++) {
            // Results are appended builder by builder, so output follows template scene order
            // however many rounds each took.
            fragmentScenes.addAll(sceneBuilders.get(i).getScenes());
        }

        // 日志
        DebugLog.log("SceneToFragment", "*** Fragment size:" + fragmentScenes.size());
        for (int i = 0; i < fragmentScenes.size(); i++) {
            DebugLog.log("SceneToFragment", "*** fragmentInfo:" + fragmentScenes.get(i).toString());
        }

        // 贴纸
        if (data.templateData.hasFg()) {
            foregrounds = new ArrayList<>();
            ForegroundInfo foregroundInfo = data.templateData.fg;
            if (foregroundInfo.foregroundList != null) {
                for (Foreground foreground : foregroundInfo.foregroundList) {
                    FragmentScene fragmentScene = createForegroundScene(foreground, delayDuration, sourceType, (int) data.templateData.duration);
                    if (fragmentScene != null) {
                        foregrounds.add(fragmentScene);
                    }
                }
            } else {
                FragmentScene foreground = createFileScene(foregroundInfo.file, foregroundInfo.blendType, null, delayDuration, sourceType, (int) data.templateData.duration, false);
                if (foreground != null) {
                    foregrounds.add(foreground);
                }
            }
        }
        // 背景
        if (data.templateData.hasBg()) {
            background = createBackgroundScene(data.templateData.bg, delayDuration, sourceType, (int) data.templateData.duration, true);
        }

        // 片尾动画
        if (data.templateData.hasTail()) {
            // As in the per-scene mode, the tail follows the last fragment added, or delayDuration
            // when none exists, and is dropped if its length is not positive.
            int start = delayDuration;
            if (fragmentScenes.size() > 0) {
                start = fragmentScenes.get(fragmentScenes.size() - 1).getSceneEnd();
            }
            String filePath = data.templateData.tail.file;
            int type = isVideoFile(filePath) ? 1 : 0;
            FragmentScene fragmentScene = createImageScene(new Image(filePath, type, new CoverFrame()), start, sourceType, false);
            if (fragmentScene != null && fragmentScene.getDurationMillisecond() > 0) {
                fragmentScene.setFragmentLocation(FrameLocation.TAIL);
                fragmentScenes.add(fragmentScene);
            }
        }

        RhythmData rhythmData = new RhythmData();
        rhythmData.scenes = fragmentScenes;
        rhythmData.foregrounds = foregrounds;
        rhythmData.background = background;

        return rhythmData;
    }
}
