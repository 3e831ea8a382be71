/*
 * Describes one clip fragment of a scene and supplies its decoded frames. A fragment copies timing
 * and filters from a source Scene, then setSource turns an ImageSource into decode parameters:
 * DecodeOptions for video, a path string for images. createDecoder builds a decoder from those
 * parameters, and nextFrameInfo pulls frames from it and tags each one with filters, rotation,
 * blend type and location. An optional extra scene is created, reset, released and seeked together
 * with this one, and its frame goes into extraData. Call setSource before createDecoder, and
 * createDecoder before nextFrameInfo or seekTo; until then those calls return null or false.
 */
package com.elnenor.videotemplatelibs.rhythm.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import app.video.decode.BitmapSource;
import app.video.decode.FrameDecoder;
import app.video.decode.FramePrefetcher;
import app.video.decode.MediaSource2;

import com.elnenor.videotemplatelibs.gles.filter.GPUEffectFilterType;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameInfo;
import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameLocation;
import com.elnenor.videotemplatelibs.rhythm.provider.data.ImageSource;
import com.elnenor.videotemplatelibs.template.bean.info.FilterInfo;
import com.elnenor.videotemplatelibs.template.bean.info.Scene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础片段
 */

public class FragmentScene extends Scene implements Serializable {

    private static final long serialVersionUID = -2607194217449918918L;

    /**
     * Secondary fragment driven in step with this one. createDecoder, releaseDecoder, resetDecoder
     * and seekTo forward to it, and nextFrameInfo copies its frame data into extraData.
     */
    private FragmentScene mExtraScene;
    private MediaSource2 mDecoder;
    private int mBlendType;
    private float mBorderRatio; //边框宽度系数
    private FrameBase mFrameBase;
    private FrameLocation mLocation = FrameLocation.NORMAL;
    /**
     * Set by setSource: a DecodeOptions when isVideo is true, otherwise the path String.
     * createDecoder casts by isVideo, so the two fields must be set together.
     */
    private Object mParams;
    private boolean isVideo;
    private int mRotate;
    public Object mRefObject;

    /**
     * Set by resetDecoder so that repeated resets skip the decoder. setSource, releaseDecoder,
     * nextFrameInfo and seekTo clear it, so the next reset takes effect again.
     */
    private volatile boolean hasReset = false;
    /**
     * Taken from hashCode() once at construction and copied into every FrameInfo this fragment
     * produces.
     */
    private int id;

    /**
     * 初始化
     */
    public FragmentScene() {
        this(null);
    }

    /**
     * 初始化
     */
    public FragmentScene(Scene o) {
        this(o, false);
    }

    /**
     * 初始化
     *
     * @param isFullCopy 是否完全复制，为true时，拷贝滤镜效果对象的完整引用
     */
    public FragmentScene(Scene o, boolean isFullCopy) {
        // A null source leaves filters null and the scene times at their defaults.
        if (o != null) {
            setSceneTime(o.getSceneStart(), o.getSceneEnd());
            nextSceneDuration = o.nextSceneDuration;
            List<FilterInfo> filters = o.filters;
            // A full copy shares the source's filter list itself. Otherwise getWholeFilters builds
            // a new list that keeps only zero-duration filters.
            this.filters = isFullCopy ? filters : getWholeFilters(filters);
            // A partial copy resets the speed and reverse settings to 0.
            speedType = isFullCopy ? o.speedType : 0;
            reverseType = isFullCopy ? o.reverseType : 0;
        }
        id = hashCode();
    }

    /**
     * Adds a FilterInfo that carries only filterId, and only when no entry with that id exists, so
     * repeated ids collapse to one entry. checkFilter creates the list first if it is null, so the
     * add cannot hit a null list.
     */
    private void checkAddFilter(int id) {
        FilterInfo info = checkFilter(id);
        if (info == null) {
            info = new FilterInfo();
            info.filterId = id;
            this.filters.add(info);
        }
    }


    /**
     * 获得整段滤镜配置
     */
    private List<FilterInfo> getWholeFilters(List<FilterInfo> filters) {
        // Returns null rather than an empty list for null input, empty input, or input with no
        // zero-duration filter. Kept entries are shared, not copied. Example: durations [0, 500,
        // 0] give a new list holding the first and third entries.
        List<FilterInfo> result = null;
        if (filters != null && filters.size() > 0) {
            List<FilterInfo> tempFilters = new ArrayList<>();
            for (FilterInfo filter : filters) {
                if (filter.filterDuration == 0) {
                    tempFilters.add(filter);
                }
            }
            if (tempFilters.size() > 0) {
                result = tempFilters;
            }
        }
        return result;
    }

    /**
     * As a side effect, replaces a null filter list with an empty one. Returns the first non-null
     * entry whose filterId matches, or null when none does.
     */
    public FilterInfo checkFilter(int id) {
        if (this.filters == null) {
            this.filters = new ArrayList<>();
        }
        FilterInfo result = null;
        for (FilterInfo filter : this.filters) {
            if (filter != null && filter.filterId == id) {
                result = filter;
                break;
            }
        }
        return result;
    }

    /**
     * 取得边框宽度系数
     */
    public float getBorderRatio() {
        return mBorderRatio;
    }

    /**
     * 设置边框宽度系数
     */
    public void setBorderRatio(float ratio) {
        mBorderRatio = ratio;
    }

    /**
     * 设置片段位置
     */
    public void setFragmentLocation(FrameLocation location) {
        mLocation = location;
    }

    /**
     * 设置额外的素材片段
     */
    public void setExtraScene(FragmentScene scene) {
        mExtraScene = scene;
    }

    /**
     * 取得片段位置
     */
    public FrameLocation getFrameLocation() {
        // A null location, for example after setFragmentLocation(null), reads as NORMAL.
        return mLocation == null ? FrameLocation.NORMAL : mLocation;
    }

    /**
     * 是否普通片段
     */
    public boolean isNormalFragment() {
        return FrameLocation.NORMAL == getFrameLocation();
    }

    /**
     * 取得混合类型
     */
    public int getBlendType() {
        return mBlendType;
    }

    /**
     * 设置混合模式
     */
    public void setBlendType(int type) {
        mBlendType = type;
    }

    public void setSource(ImageSource src, int frameRate) {
        setSource(src, frameRate, false);
    }

    public void setSource(ImageSource src, int frameRate, boolean allowRestart) {
        // Clears the reset flag so the next resetDecoder really resets the new source.
        hasReset = false;
        // A null source leaves the earlier parameters, media type, frame base and rotation
        // unchanged.
        if (src != null) {
            Object result = null;
            if (src.isVideo()) {
                // For video, the source's slot becomes the decode start time and its duration
                // becomes endTime.
                FrameDecoder.DecodeOptions options = new FrameDecoder.DecodeOptions();
                options.path = src.getPath();
                options.startTime = src.getSlot();
                options.frameRate = frameRate;
                options.endTime = src.getDuration();
                options.info = src.getAvInfo();
                options.allowRestart = allowRestart;
                result = options;
            } else {
                result = src.getPath();
            }
            mParams = result;
            isVideo = src.isVideo();
            mFrameBase = src.getFrameBase();
            mRotate = src.getRotation();
            List<FilterInfo> extraFilters = src.getExtraFilters();
            // Filters are added only for images: each extra filter id from the source, or the
            // smooth-step filter when the source gives none. Videos get no filters here.
            if (!isVideo()) {
                if (extraFilters != null) {
                    for (FilterInfo filterInfo : extraFilters) {
                        checkAddFilter(filterInfo.filterId);
                    }
                } else {
                    checkAddFilter(GPUEffectFilterType.getSmoothStepType().getValue());
                }
            }
        }
    }

    public Object getDecodeParams() {
        return mParams;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Keeps an existing decoder. Without parameters it returns early and also leaves the extra
     * scene's decoder uncreated.
     */
    public void createDecoder(Context context) {
        if (mDecoder == null) {
            if (mParams == null) {
                return;
            }
            if (isVideo) {
                mDecoder = new FramePrefetcher(context, (FrameDecoder.DecodeOptions) mParams, true, 1);
            } else {
                mDecoder = new BitmapSource(context, (String) mParams);
            }
        }

        if (mExtraScene != null) {
            mExtraScene.createDecoder(context);
        }
    }

    /**
     * Releases the decoder and nulls it so a later createDecoder builds a fresh one, then does the
     * same for the extra scene.
     */
    public void releaseDecoder() {
        hasReset = false;
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
        if (mExtraScene != null) {
            mExtraScene.releaseDecoder();
        }
    }

    /**
     * Repeated calls do nothing until a frame read, seek, release or new source clears the flag.
     * The extra scene keeps its own flag.
     */
    public void resetDecoder() {
        if (hasReset) {
            return;
        }
        if (mDecoder != null) {
            mDecoder.reset();
        }
        if (mExtraScene != null) {
            mExtraScene.resetDecoder();
        }
        hasReset = true;
    }

    public FrameBase getFrameBase() {
        return mFrameBase;
    }

    public int getRotate() {
        // Rotation applies only to video; images always report 0.
        return isVideo() ? mRotate : 0;
    }

    /**
     * Returns null when there is no decoder or the decoder yields no frame. In that case the extra
     * scene is not read, so its decoder only advances when this one produced a frame.
     */
    public FrameInfo nextFrameInfo(int tick) {
        FrameInfo result = null;
        hasReset = false;
        if (mDecoder == null) {
            return result;
        }
        Frame frame = mDecoder.nextFrame();
        if (frame != null) {
            result = new FrameInfo();
            result.data = frame;
            List<Integer> filters = getDrawFilters(tick);
            result.filters = filters;
            // drawFilter is true only when the draw-filter list for this tick is non-empty.
            result.drawFilter = filters != null && filters.size() > 0;
            result.frameBase = getFrameBase();
            result.id = getId();
            result.rotate = getRotate();
            result.blendType = getBlendType();
            result.location = getFrameLocation();
        }
        if (mExtraScene != null && result != null) {
            FrameInfo frameInfo = mExtraScene.nextFrameInfo(tick);
            if (frameInfo != null) {
                result.extraData = frameInfo.data;
            }
        }
        return result;
    }

    /**
     * tick is relative to the decoder's start position. The extra scene's seek result is ignored.
     * With no decoder the method returns false and the extra scene is not seeked.
     */
    public boolean seekTo(int tick) {
        hasReset = false;
        if (mDecoder != null) {
            if (mExtraScene != null) {
                mExtraScene.seekTo(tick);
            }
            return mDecoder.seek(mDecoder.getStartPos() + tick);
        }
        return false;
    }

    public int getId() {
        return id;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns an empty string when no decode parameters have been set.
        StringBuilder builder = new StringBuilder();
        if (mParams != null) {
            builder.append("{reverse:");
            builder.append(isReverse());
            builder.append(", ");
            builder.append("speedType:");
            builder.append(speedType);
            builder.append(", ");
            builder.append("sceneStart:");
            builder.append(getSceneStart());
            builder.append(", ");
            builder.append("sceneEnd:");
            builder.append(getSceneEnd());
            builder.append(", ");
            if (mParams instanceof FrameDecoder.DecodeOptions) {
                FrameDecoder.DecodeOptions options = (FrameDecoder.DecodeOptions) mParams;
                builder.append("fragment duration:");
                builder.append(getDurationMillisecond());
                builder.append(", ");
                builder.append("startTime:");
                builder.append(options.startTime);
                builder.append(", ");
                builder.append("decodeDuration:");
                builder.append(options.endTime);
                builder.append(", ");
                builder.append("path:");
                builder.append(options.path);
                builder.append("}");
            } else if (mParams instanceof String) {
                builder.append("src:");
                builder.append(mParams);
                builder.append("}");
            } else {
                builder.append("FragmentInfo toString: {data type undefine}");
            }
        }
        return builder.toString();
    }
}
