/*
 * Hands out media sources for scene fragments from a fixed list of images and videos. Each item
 * tracks what it has given out: a still image is marked used, and a video keeps unused time
 * segments that shrink as clips starting at key frames are cut from them. nextSource first tries
 * an item not handed out yet when noDup is set, then any item whose remaining capacity covers the
 * request. If both fail, it resets every item and tries again, and finally falls back to a random
 * item. The chosen item then builds an ImageSource carrying its start slot and duration.
 */
package com.elnenor.videotemplatelibs.rhythm.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.rhythm.provider.data.ImageSource;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SourceProvider {

    private List<SourceItem> items = new ArrayList<>();
    /**
     * Paths not yet handed out by the no-duplicate search; entries are removed as items are picked
     * and are never refilled.
     */
    private List<String> pendingPaths = new ArrayList<>();
    /**
     * Prevents the duration-based search from returning the same item twice in a row when there
     * are two or more items.
     */
    private SourceItem lastPicked = null;

    public SourceProvider(Context context, List<Image> images) {
        if (images == null || images.size() == 0) {
            return;
        }
        if (context != null) {
            // AVUtils receives the asset manager before any SourceItem probes its media below.
            AVUtils.setAssetManager(context.getAssets());
        }
        for (Image image : images) {
            items.add(new SourceItem(image));
            pendingPaths.add(image.getSourcePath());
        }
    }

    private SourceItem pickItem(int duration, boolean useAllImages, boolean shuffle) {
        SourceItem itemToUse = null;
        // This branch ignores duration: it takes the first item, in shuffled or list order, whose
        // path is still pending, and removes that path.
        if (useAllImages && pendingPaths.size() > 0) {
            int[] numbers = null;
            if (shuffle) {
                numbers = shuffledIndices(items.size());
            }
            for (int i = 0; i < items.size(); ++i) {
                int index = numbers != null ? numbers[i] : i;
                final SourceItem item = items.get(index);
                if (item != null && item.image != null && pendingPaths.contains(item.image.getSourcePath())) {
                    itemToUse = item;
                    break;
                }
            }
            if (itemToUse != null) {
                if (itemToUse.image != null) {
                    pendingPaths.remove(itemToUse.image.getSourcePath());
                }
            }
        } else {
            int[] numbers = null;
            if (shuffle) {
                numbers = shuffledIndices(items.size());
            }
            for (int i = 0; i < items.size(); ++i) {
                int index = numbers != null ? numbers[i] : i;
                final SourceItem item = items.get(index);
                // Duration search: an unused image has priority Integer.MAX_VALUE and a used one
                // has 0, so used images qualify only for non-positive durations. A video qualifies
                // when its longest free segment is at least the requested duration.
                if (item.getPriority() >= duration && (items.size() < 2 || item != lastPicked)) {
                    itemToUse = item;
                    break;
                }
            }
            lastPicked = itemToUse;
        }
        lastPicked = itemToUse;
        return itemToUse;
    }

    /**
     * Builds 0..size-1 and swaps each position with a random one, giving a permutation of the
     * indices.
     */
    private static int[] shuffledIndices(int size) {

        int[] v = new int[size];
        final int realSize = size;
        for (int i = 0; i < realSize; ++i) {
            v[i] = i;
        }
        for (int i = 0; i < realSize; ++i) {
            int rand = (int) (Math.random() * size);
            int tmp = v[i];
            v[i] = v[rand];
            v[rand] = tmp;
        }

        return v;
    }

    private void resetAll() {
        DebugLog.log("***", "SourceProvide reSetAll()");
        for (SourceItem item : items) {
            item.reset();
        }
    }

    public ImageSource nextSource(int duration, boolean noDup, boolean random) {
        SourceItem target = pickItem(duration, noDup, random);
        // If no pending item exists, the no-duplicate request falls back to the duration search.
        if (target == null && noDup) {
            target = pickItem(duration, false, random);
        }
        if (target == null) {
            resetAll();
            target = pickItem(duration, false, random);
            if (target == null && !items.isEmpty()) {
                // Picks a random index in [0, size) when even a reset left nothing long enough.
                int rand = (int) ((Math.random() * items.size() * 2) % items.size());
                target = items.get(rand);
            }
        }
        if (target != null) {
            // This can still return null when a video has no key frame where a clip of the
            // requested length fits.
            return target.createFrameSource(duration);
        }
        return null;
    }

    private class SourceItem {

        private class Segment {
            int start;
            int end;

            public int length() {
                return end - start;
            }

            @NonNull
            @Override
            public String toString() {
                return "[" + start + "," + end + "]";
            }
        }

        private List<Segment> segments = new ArrayList<>();

        private Image image;
        private AVInfo videoInfo;
        private boolean used;


        /**
         * If probing fails, videoInfo stays null and segments stay empty, so the video's priority
         * is 0.
         */
        SourceItem(Image image) {
            this.image = image;
            if (image != null && image.isVideo()) {
                AVInfo avInfo = new AVInfo();
                if (AVUtils.avInfo(image.getSourcePath(), avInfo, true)) {
                    videoInfo = avInfo;
                    DebugLog.log("**", image + ":" + videoInfo.toString());
                    resetSegments();
                }
            }
        }

        /**
         * Returns the length of the longest free segment, not an end position.
         */
        private int maxSegmentEnd() {
            int end = 0;
            for (Segment seg : segments) {
                if (seg.length() > end) {
                    end = seg.length();
                }
            }
            return end;
        }

        private int getPriority() {
            return image.isVideo() ? (maxSegmentEnd()) : (used ? 0 : Integer.MAX_VALUE);
        }

        private void resetSegments() {
            segments.clear();
            Segment segment = new Segment();
            if (image.isVideo() && videoInfo != null) {
                segment.start = 0;
                segment.end = videoInfo.duration;
                segments.add(segment);
            }
        }

        /**
         * Returns the first key time in list order that is strictly after pos, or -1 when there is
         * none.
         */
        private int nextKeyFrameAfter(int pos) {
            if (videoInfo != null && videoInfo.keyFrameTime != null) {
                for (int keyTime : videoInfo.keyFrameTime) {
                    if (pos < keyTime) {
                        return keyTime;
                    }
                }
            }
            return -1;
        }

        /**
         * The duration is clamped to the video's length. An image uses slot 0 and is marked used,
         * while a video takes its slot from pickKeyFrame, and -1 from there yields null.
         */
        private ImageSource createFrameSource(int duration) {
            int slot = 0;
            if (image.isVideo()) {
                if (videoInfo != null) {
                    if (duration > videoInfo.duration) {
                        duration = videoInfo.duration;
                    }
                    slot = pickKeyFrame(duration);
                }
            } else {
                used = true;
            }
            if (slot >= 0) {
                ImageSource frameSource = new ImageSource(image, true);
                frameSource.setSlot(slot);
                frameSource.setDuration(duration);
                frameSource.setAvInfo(videoInfo);
                return frameSource;
            }
            return null;
        }

        /**
         * Takes the first segment that is long enough, collects the key frames from which a clip
         * of that duration fits inside it, and picks one at random. Example: for segment [0,10000]
         * with key frames every 2000 and duration 3000, the candidates are 0, 2000, 4000 and 6000.
         * Picking 4000 leaves [0,4000] and adds [8000,10000], while picking 0 turns the segment
         * into [4000,10000].
         */
        private int pickKeyFrame(int duration) {
            int idx = -1;
            for (int i = 0; i < segments.size(); ++i) {
                Segment seg = segments.get(i);
                if (seg.length() >= duration) {
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                Segment segment = segments.get(idx);
                List<Integer> times = new ArrayList<>();
                if (videoInfo.keyFrameTime != null) {
                    for (int keyTime : videoInfo.keyFrameTime) {
                        if (keyTime >= segment.start && keyTime + duration <= segment.end) {
                            times.add(keyTime);
                        }
                    }
                }

                if (times.size() > 0) {
                    int rand = (int) ((Math.random() * times.size() * 2) % times.size());
                    int markTime = times.get(rand);
                    if (markTime == segment.start) {
                        segment.start = nextKeyFrameAfter(markTime + duration);
                        // The segment is dropped when no key frame follows the clip or the next
                        // key frame is past its end.
                        if (segment.start >= segment.end || segment.start < 0) {
                            segments.remove(segment);
                        }
                    } else {
                        int end = segment.end;
                        segment.end = markTime;
                        Segment right = new Segment();
                        right.start = nextKeyFrameAfter(markTime + duration);
                        right.end = end;
                        // The right part is kept only if a key frame after the clip exists before
                        // the old end.
                        if (right.start < end && right.start > 0) {
                            segments.add(right);
                        }
                    }
                    return markTime;
                }
            }
            return -1;
        }

        /**
         * Restores the video's full-length segment and makes an image available again.
         */
        public void reset() {
            resetSegments();
            used = false;
        }
    }
}
