/*
 * Wraps an Image together with values resolved or assigned around it: the file path to use, media
 * info fetched lazily for videos, rotation, duration and slot. Callers fill duration and slot
 * through the setters. The path choice is fixed at construction by useSourcePath.
 */
package com.elnenor.videotemplatelibs.rhythm.provider.data;

import com.elnenor.media.AVInfo;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.info.FilterInfo;
import com.elnenor.videotemplatelibs.utils.FileUtils2;

import java.util.List;

/**
 * 对Image的包装
 */
public class ImageSource {

    //####################################元数据#############################
    private Image image;

    private AVInfo avInfo;

    private int duration;

    private int rotation;

    private int slot;

    /**
     * Chosen once in the constructor; it decides whether getPath, and so the media info lookup,
     * uses the image's source path or its regular path.
     */
    private boolean useSourcePath;

    public ImageSource(Image image, boolean useSourcePath) {
        this.useSourcePath = useSourcePath;
        this.image = image;
    }

    /**
     * Loads media info at most once per instance, and only for a video image whose file exists.
     * The result stays cached, so later calls return it even if the file is gone. Synchronized so
     * that two concurrent callers don't both run the lookup.
     */
    public synchronized AVInfo getAvInfo() {
        if ((avInfo == null && image != null && image.isVideo()) && FileUtils2.exists(getPath())) {
            avInfo = AVInfoCache.getQuickAvInfo(getPath());
        }
        return avInfo;
    }

    public int getDuration() {
        return duration;
    }

    public List<FilterInfo> getExtraFilters() {
        return image.getExtraFilters();
    }

    public FrameBase getFrameBase(){
        return image == null ? null : image.getFrameBase();
    }

    /**
     * Requires a non-null image; unlike getFrameBase there is no null check here, and none in
     * isVideo or getExtraFilters either.
     */
    public String getPath() {
        String path;
        if (useSourcePath) {
            path = image.getSourcePath();
        } else {
            path = image.getPath();
        }
        return path;
    }

    /**
     * With an image set, the result is image.getRotate(), which is also stored in rotation.
     * Without an image it returns whatever setRotation last stored, 0 by default.
     */
    public int getRotation() {
        if (image != null) {
            if (isVideo()) {
                if (avInfo != null) {
                    rotation = avInfo.videoRotation;
                }
                rotation = image.getRotate();
            }
            rotation = image.getRotate();
        }
        return rotation;
    }

    public Image getImage() {
        return image;
    }

    public int getSlot() {
        return slot;
    }

    public boolean isVideo() {
        return image.isVideo();
    }

    public void setAvInfo(AVInfo avInfo) {
        this.avInfo = avInfo;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
