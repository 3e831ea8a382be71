/*
 * Keeps the preview-edit state in static fields shared across the process: the rhythm data with
 * its images, the tail clip, the end text, the clip flag, the picture ratio, effect lists and
 * volumes. setMusicData fills in missing end times, attaches or detaches the tail video and
 * recomputes the duration flag. Two undo paths exist: backupImages/restoreImages copies whole
 * Image objects, and createSnapshots/restoreFromSnapshots records each image's trim values by
 * hashCode along with the settings. getTotalDuration, getImagesCopy, setImages and both snapshot
 * methods use musicData directly, so setMusicData must run first; reset returns everything to its
 * starting values.
 */
package com.elnenor.vlog.previewedit.data;

import androidx.annotation.Nullable;

import com.elnenor.framework.EventInfo;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;
import com.elnenor.videotemplatelibs.template.bean.info.SourceFile;
import com.elnenor.vlog.previewedit.view.mainplayer.SpecialEffectViewWrap;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * 预览编辑页内部状态管理
 */
public class PreviewEditState {

    private static MusicRhythmData musicData;
    private static boolean tailEnabled = true;
    private static String endText = "Today's moment becomes\ntomorrow's memory.Enjoy it!";
    private static boolean clipEnabled = true;
    /**
     * -1 means no image is current.
     */
    private static int currentIndex = -1;
    private static ArrayList<String> effectNames;
    private static SpecialEffectViewWrap.EffectPosition startEffect;
    private static SpecialEffectViewWrap.EffectPosition endEffect;
    private static ArrayList<String> effectFiles;
    /**
     * The stored volumes are kept as set; the getters report 0 while muted, so muting and unmuting
     * never loses the levels.
     */
    private static float musicVolume = 1.0f;
    private static float effectVolume = 0.4f;
    private static boolean muted = false;
    /**
     * Only 16:9 or 9:16 get in through setRatio; savedRatio belongs to the snapshot pair, and
     * coverRatio is set on its own.
     */
    private static PictureRatio ratio;
    private static PictureRatio savedRatio;
    private static PictureRatio coverRatio;
    public static void setMusicData(MusicRhythmData data) {
        if (data == null){
            return;
        }
        // An end of 0 is read as "not trimmed" and replaced by the full duration; for example,
        // duration 5000 with end 0 becomes end 5000. data.images must not be null.
        for (int i = 0; i < data.images.size(); i++) {
            if (data.images.get(i).getEnd() == 0) {
                data.images.get(i).setEnd(data.images.get(i).getDuration());
            }
        }
        musicData = data;
        // The tail is attached before the duration flag is recomputed, so the flag always reflects
        // the data just stored.
        attachTail(musicData);
        updateDurationFlag();
    }


    public static void setTailEnabled(boolean enabled) {
        tailEnabled = enabled;
        // attachTail reads musicData.templateData, so this needs setMusicData to have run.
        attachTail(musicData);
    }

    public static boolean isTailEnabled() {
        return tailEnabled;
    }

    public static void setEndText(String text) {
        endText = text;
    }

    public static String getEndText() {
        return endText;
    }

    public static void setClipEnabled(boolean enabled) {
        clipEnabled = enabled;
    }

    public static boolean isClipEnabled() {
        return clipEnabled;
    }

    public static void setMusicVolume(float volume){
        musicVolume = volume;
    }

    public static float getMusicVolume(){
        return muted ? 0.0f : musicVolume;
    }

    public static void setEffectVolume(float volume){
        effectVolume = volume;
    }

    public static float getEffectVolume(){
        return muted ? 0.0f : effectVolume;
    }

    public static MusicRhythmData getMusicData() {
        return musicData;
    }

    public static void setCoverRatio(PictureRatio ratio) {
        coverRatio = ratio;
    }
    public static PictureRatio getCoverRatio() {
        return coverRatio;
    }

    public static void setRatio(PictureRatio ratio) {
        // Any other ratio, including null, is ignored and leaves both the field and the data
        // unchanged.
        if (ratio == PictureRatio.RATIO_WH_16_9 || ratio == PictureRatio.RATIO_WH_9_16) {
            PreviewEditState.ratio = ratio;
            MusicRhythmData data = getMusicData();
            if (data != null) {
                data.setRatio(ratio);
            }
        }
    }

    public static PictureRatio getRatio() {
        return ratio;
    }

    /**
     * 根据图片方向自动判断输出比例。
     * 横屏占多数 → 16:9，竖屏占多数 → 9:16，平局 → 16:9。
     */
    public static PictureRatio detectRatio(ArrayList<Image> images) {
        // No images gives 16:9.
        if (images == null || images.isEmpty()) {
            return PictureRatio.RATIO_WH_16_9;
        }
        int landscapeCount = 0;
        int portraitCount = 0;
        for (Image img : images) {
            int w = img.getWidth();
            int h = img.getHeight();
            // A rotation of 90 or 270 swaps the sides; for example, 4000x3000 rotated 90 counts as
            // 3000x4000, which is portrait. A square image counts as landscape.
            if (img.getRotate() % 180 != 0) {
                int tmp = w;
                w = h;
                h = tmp;
            }
            if (w >= h) {
                landscapeCount++;
            } else {
                portraitCount++;
            }
        }
        // Portrait must strictly outnumber landscape; 2 against 2 gives 16:9.
        if (portraitCount > landscapeCount) {
            return PictureRatio.RATIO_WH_9_16;
        }
        return PictureRatio.RATIO_WH_16_9;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setEffectNames(ArrayList<String> names) {
        effectNames = names;
    }

    public static ArrayList<String> getEffectNames() {
        return effectNames;
    }

    public static void setEffectFiles(ArrayList<String> files) {
        effectFiles = files;
    }

    public static ArrayList<String> getEffectFiles() {
        return effectFiles;
    }

    public static void setStartEffect(SpecialEffectViewWrap.EffectPosition effect) {
        startEffect = effect;
    }

    public static SpecialEffectViewWrap.EffectPosition getStartEffect() {
        return startEffect;
    }

    public static void setEndEffect(SpecialEffectViewWrap.EffectPosition effect) {
        endEffect = effect;
    }

    public static SpecialEffectViewWrap.EffectPosition getEndEffect() {
        return endEffect;
    }

    /**
     * Creates the tail SourceFile if it is missing. Its file is set to the end video path only
     * when the tail is enabled and EndVideoManager has a path; otherwise it is set to null.
     */
    private static void attachTail(MusicRhythmData data) {
        if (data.templateData.tail == null) {
            data.templateData.tail = new SourceFile();
        }
        if (isTailEnabled() && EndVideoManager.getEndVideoPath() != null) {
            data.templateData.tail.file = EndVideoManager.getEndVideoPath();
        } else {
            data.templateData.tail.file = null;
        }
    }

    /**
     * Sums each image's clip duration, not its full duration.
     */
    public static long getTotalDuration() {
        long total = 0;
        for (Image image : musicData.images) {
            total += image.getClipDuration();
        }
        return total;
    }

    private static boolean durationOk = true;

    public static void updateDurationFlag() {
        // For example, clips of 1200 and 1500 total 2700, which is below 3000, so canExport turns
        // false.
        if (getTotalDuration() < 3000) {
            durationOk = false;
        } else {
            durationOk = true;
        }
    }

    public static boolean isDurationOk() {
        return durationOk;
    }

    private static ArrayList<Image> savedImages;

    /**
     * Builds new Image objects that copy path, type, frame base, rotation, duration, start, end,
     * size and resource id, so later edits to the live images leave the backup alone. Each call
     * replaces the previous backup, and with no musicData the backup is an empty list.
     */
    public static void backupImages() {
        savedImages = new ArrayList<>();
        if (musicData != null) {
            for (Image img : musicData.images) {
                Image backup = new Image(img.getPath(), img.getImageType(), img.getFrameBase());
                backup.setRotate(img.getRotate());
                backup.setDuration(img.getDuration());
                backup.setStart(img.getStart());
                backup.setEnd(img.getEnd());
                backup.setWidth(img.getWidth());
                backup.setHeight(img.getHeight());
                backup.setResID(img.getResID());
                savedImages.add(backup);
            }
        }
    }


    public static void restoreImages() {
        if (savedImages != null && musicData != null) {
            // The backup objects themselves become the live images, so later edits change them,
            // and a second restore without a new backup brings back those edited objects.
            musicData.images.clear();
            musicData.images.addAll(savedImages);
        }
    }

    public static void setImages(ArrayList<Image> images) {
        // The list is copied, but the Image objects are shared. When the template has music,
        // musicDuration becomes the smaller of the clip total and a positive template duration: a
        // total of 40000 with a template of 30000 gives 30000, and a template of 0 gives 40000.
        musicData.images = new ArrayList<>(images);
        if (musicData != null && musicData.templateData != null && musicData.templateData.hasMusic()) {
            long totalDuration = getTotalDuration();
            long templateDuration = musicData.templateData.duration;
            musicData.musicDuration = (int) (templateDuration > 0 && totalDuration > templateDuration ? templateDuration : totalDuration);
        }
    }

    public static ArrayList<Image> getImagesCopy() {
        // A new list holding the same Image objects, so edits to an element affect the live state.
        return new ArrayList<>(musicData.images);
    }

    /**
     * After the clip list was edited: the export check follows the new total, and the saved
     * video is marked stale.
     */
    public static void applyChanges() {
        updateDurationFlag();
        postRefresh();
    }

    public static void postRefresh() {
        // Posts EventInfo code 121 on the default bus for any registered subscriber.
        EventBus.getDefault().post(new EventInfo(121));
    }

    private static String defaultEndText = "";
    private static boolean defaultTailEnabled = true;
    private static int backupIndex = 1;

    /**
     * Pairs with restoreDefaultTail. That restore does not call attachTail, so the tail file in
     * musicData stays as it is until setTailEnabled or setMusicData runs.
     */
    public static void backupDefaults() {
        defaultEndText = endText;
        defaultTailEnabled = tailEnabled;
    }

    public static void restoreDefaultTail() {
        tailEnabled = defaultTailEnabled;
        endText = defaultEndText;
    }

    public static void backupIndex() {
        backupIndex = currentIndex;
    }

    public static void restoreIndex() {
        currentIndex = backupIndex;
    }

    /**
     * Records images that were added after createSnapshots so restoreFromSnapshots can still find
     * them by hash; createSnapshots clears this list.
     */
    public static void addExtraImage(Image image) {
        if (extraImages == null) {
            extraImages = new ArrayList<>();
        }
        extraImages.add(image);
    }

    private static ArrayList<Image> extraImages;
    private static ImageSnapshot trimSnapshot;

    /**
     * A single trim snapshot; its hash stays 0, and applyTrimSnapshot applies it to whatever image
     * it is given.
     */
    public static void setTrimSnapshot(Image image) {
        trimSnapshot = new ImageSnapshot(0);
        trimSnapshot.start = image.getStart();
        trimSnapshot.end = image.getEnd();
        trimSnapshot.duration = image.getDuration();
    }

    public static void applyTrimSnapshot(Image image) {
        if (trimSnapshot != null && image != null) {
            image.setStart(trimSnapshot.start);
            image.setDuration(trimSnapshot.duration);
            image.setEnd(trimSnapshot.end);
        }
    }

    @Nullable
    public static Image getFirstImage() {
        if (musicData != null && musicData.images != null && !musicData.images.isEmpty()) {
            return musicData.images.get(0);
        }
        return null;
    }

    private static class ImageSnapshot {
        int hash;  // Image.hashCode at snapshot time
        int start;
        int end;
        int duration;

        ImageSnapshot(int imageHash) {
            this.hash = imageHash;
        }
    }

    private static boolean savedTailEnabled = true;
    private static String savedEndText = "";
    private static boolean savedClipEnabled = true;
    private static int savedIndex = -1;

    private static ArrayList<ImageSnapshot> imageSnapshots;

    /**
     * Clears the extra images. It then records start, end and duration for each current image
     * under its hashCode, in list order, and saves the tail flag, end text, clip flag, index and
     * ratio.
     */
    public static void createSnapshots() {
        if (extraImages == null) {
            extraImages = new ArrayList<>();
        }
        extraImages.clear();
        if (imageSnapshots == null) {
            imageSnapshots = new ArrayList<>();
        }
        imageSnapshots.clear();
        Iterator<Image> it = musicData.images.iterator();
        while (it.hasNext()) {
            Image img = it.next();
            ImageSnapshot snap = new ImageSnapshot(img.hashCode());
            snap.start = img.getStart();
            snap.end = img.getEnd();
            snap.duration = img.getDuration();
            imageSnapshots.add(snap);
        }
        savedTailEnabled = tailEnabled;
        savedEndText = endText;
        savedClipEnabled = clipEnabled;
        savedIndex = currentIndex;
        savedRatio = ratio;
    }

    /**
     * Requires createSnapshots to have run. The result follows snapshot order, so reordering is
     * undone. Each snapshot is matched first against the current images, then against extraImages.
     * A snapshot with no match is skipped, and a current image that matches no snapshot is
     * dropped.
     */
    public static void restoreFromSnapshots() {
        ArrayList<Image> restored = new ArrayList<>();
        for (ImageSnapshot snap : imageSnapshots) {
            boolean matched = false;
            for (Image img : musicData.images) {
                if (img.hashCode() == snap.hash) {
                    img.setStart(snap.start);
                    img.setEnd(snap.end);
                    img.setDuration(snap.duration);
                    restored.add(img);
                    matched = true;
                    break;
                }
            }
            if (!matched && extraImages != null && extraImages.size() > 0) {
                for (Image img : extraImages) {
                    if (img.hashCode() == snap.hash) {
                        img.setStart(snap.start);
                        img.setEnd(snap.end);
                        img.setDuration(snap.duration);
                        restored.add(img);
                        break;
                    }
                }
            }
        }
        tailEnabled = savedTailEnabled;
        // The tail is reattached with the restored flag before the images are replaced; setImages
        // recomputes musicDuration, but durationOk is not recomputed here.
        attachTail(musicData);
        setImages(restored);
        endText = savedEndText;
        clipEnabled = savedClipEnabled;
        currentIndex = savedIndex;
        // Direct assignment is what restores a null ratio, since setRatio ignores null; setRatio
        // then pushes a valid ratio into musicData.
        ratio = savedRatio;
        setRatio(savedRatio);
    }

    /**
     * Both the duration check and the clip flag must pass.
     */
    public static boolean canExport() {
        return durationOk && clipEnabled;
    }

    /**
     * defaultEndText and defaultTailEnabled are not reset; backupIndex becomes -1 rather than its
     * starting value of 1.
     */
    public static void reset() {
        musicData = null;
        imageSnapshots = null;
        extraImages = null;
        trimSnapshot = null;
        tailEnabled = true;
        savedTailEnabled = true;
        endText = "Today's moment becomes\ntomorrow's memory.Enjoy it!";
        savedEndText = "";
        clipEnabled = true;
        savedClipEnabled = true;
        durationOk = true;
        currentIndex = -1;
        savedIndex = -1;
        backupIndex = -1;
        startEffect = null;
        endEffect = null;
        effectNames = null;
        effectFiles = null;
        ratio = null;
        savedRatio = null;
        coverRatio = null;
        musicVolume = 1.0f;
        effectVolume = 0.4f;
        muted = false;
        savedImages = null;
    }

    public static void setMuted(boolean mute) {
        muted = mute;
    }
}
