/*
 * Read interface for a group of sprite resources: file names, frames and metadata, offsets, a
 * ratio with its name, an emptiness check and a settable total duration.
 */
package com.elnenor.gles.filter.data.effect;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 复合资源集合
 *
 */

public interface ISubResRatio extends Serializable {
    float DEFAULT_RATIO = -1f;

    ArrayList<String> getFilesName();

    ArrayList<SpriteFrame> getFrames();

    ArrayList<? extends SpriteMeta> getMetas();

    float getOffsetX();

    float getOffsetY();

    float getRatio();

    String getRatioName();

    int getTotalDuration();

    boolean isEmpty();

    void setTotalDuration(int duration);
}
