/*
 * Holds one clip for the rhythm template, either a still image or a video, with its source path,
 * an optional resized path, size, rotation, resource id, clip window, frame settings and extra
 * filters. The constructor derives scaleType from the FrameBase's own scale type, so a non-null
 * frameBase is required at creation. After that, every field is a plain getter/setter pair, and
 * getSourcePath and getClipDuration compute their results from the stored fields.
 */
package com.elnenor.videotemplatelibs.rhythm.entity;

import android.text.TextUtils;

import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.template.bean.FrameScaleType;
import com.elnenor.videotemplatelibs.template.bean.info.FilterInfo;

import java.io.Serializable;
import java.util.List;

public class Image implements MediaSource2, Serializable {
    private static final long serialVersionUID = -6564059002097307422L;
    /**
     * Values for imageType; isVideo checks only for IMAGE_TYPE_VIDEO, so any other number counts
     * as not a video.
     */
    public static final int IMAGE_TYPE_IMAGE = 0;
    public static final int IMAGE_TYPE_VIDEO = 1;

    private String path;
    private String resizePath;
    private int duration;
    private int width;
    private int height;
    private int resID;
    private int rotate;

    private int clipStart;
    private int clipEnd;

    private FrameBase frameBase;
    private FrameScaleType scaleType;
    //图片是0,视频是1
    private int imageType;
    //附加滤镜
    private List<FilterInfo> extraFilters;

    /**
     * Shortcut for a still image: imageType is IMAGE_TYPE_IMAGE.
     */
    public Image(String path, FrameBase frameBase) {
        this(path, IMAGE_TYPE_IMAGE, frameBase);
    }

    public Image(String path, int imageType, FrameBase frameBase) {
        this.path = path;
        this.frameBase = frameBase;
        this.imageType = imageType;
        // Reads frameBase right away, so a null frameBase throws here instead of leaving scaleType
        // unset.
        this.scaleType = FrameScaleType.getScaleType(frameBase.getScaleType());
    }

    /**
     * Length of the clip window, computed as end minus start, for example start 1000 and end 4000
     * give 3000. Nothing checks the order, so an end set before the start gives a negative result.
     */
    public int getClipDuration() {
        return getEnd() - getStart();
    }

    public int getDuration() {
        return duration;
    }

    public int getEnd() {
        return clipEnd;
    }

    public List<FilterInfo> getExtraFilters() {
        return extraFilters;
    }

    public FrameBase getFrameBase() {
        return frameBase;
    }

    public FrameScaleType getFrameScaleType() {
        return scaleType;
    }

    public int getHeight() {
        return height;
    }

    public int getImageType() {
        return imageType;
    }

    public String getPath() {
        return path;
    }

    public int getResID() {
        return resID;
    }

    public String getResizePath() {
        return resizePath;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * Prefers resizePath whenever it is neither null nor empty (TextUtils.isEmpty covers both
     * cases), and otherwise falls back to the original path.
     */
    public String getSourcePath() {
        if (!TextUtils.isEmpty(getResizePath())) {
            return getResizePath();
        }
        return getPath();
    }

    public int getStart() {
        return clipStart;
    }

    public int getWidth() {
        return width;
    }

    public boolean isVideo() {
        return IMAGE_TYPE_VIDEO == imageType;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnd(int clipEnd) {
        this.clipEnd = clipEnd;
    }

    public void setExtraFilters(List<FilterInfo> extraFilters) {
        this.extraFilters = extraFilters;
    }

    /**
     * Replacing the frame base leaves the cached scaleType as it was; update it through
     * setFrameScaleType if the new base uses a different scale type.
     */
    public void setFrameBase(FrameBase frameBase) {
        this.frameBase = frameBase;
    }

    public void setFrameScaleType(FrameScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public void setResizePath(String resizePath) {
        this.resizePath = resizePath;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setStart(int clipStart) {
        this.clipStart = clipStart;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
