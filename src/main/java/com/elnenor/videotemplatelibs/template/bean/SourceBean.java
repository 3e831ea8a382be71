/*
 * Parsed template source description: output size, frame rate, image, text, music, background,
 * mask, foreground and filter entries, plus a resource directory and a duration set from outside.
 * The getters derive lookups such as which filter applies to a layer, and the nested classes hold
 * per-item fields.
 */
package com.elnenor.videotemplatelibs.template.bean;

import android.text.TextUtils;

import com.elnenor.videotemplatelibs.template.bean.info.Background;
import com.elnenor.videotemplatelibs.template.bean.info.FilterData;
import com.elnenor.videotemplatelibs.template.bean.info.Foreground;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class SourceBean implements Serializable
{
    private static final long serialVersionUID = 2006303960578596442L;

    public int width;
    public int height;
    public int frameRate;
    public List<Image> images;
    public List<Text> texts;
    public Music music;
    public Background bg;
    public Mask mask;
    public List<FilterData> filters;
    private String resDir;
    public Foreground fg;

    /**
     * Not derived from content; this class sets it only via setDuration.
     */
    private long duration;

    public long getDuration()
    {
        return duration;
    }

    /**
     * @return foreground layer blend type
     */
    public int getFgBlendType()
    {
        // Returns -1 when there is no foreground.
        return fg != null ? fg.blend : -1;
    }

    public List<FilterData> getFilters()
    {
        return filters;
    }

    /**
     * Scans the filters in order and returns the filterId of the first one whose layers include
     * this id; returns -1 when no filter matches or the list is empty.
     */
    public int getLayerFilter(int layer)
    {
        if (filters == null || filters.size() <= 0) return -1;
        for (FilterData filter : filters)
            for (FilterData.Layer l : filter.layers)
                if (l.id == layer) return filter.filterId;
        return -1;
    }

    public int getMinSize()
    {
        // The shorter side of the output size.
        return Math.min(width, height);
    }

    public String getResDir()
    {
        if (!TextUtils.isEmpty(resDir))
        {
            // Normalizes the stored field in place so that it ends with the platform separator;
            // null or empty values are returned unchanged.
            resDir = resDir.endsWith(File.separator)? resDir : resDir + File.separator;
        }
        return resDir;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public void setResDir(String resDir)
    {
        this.resDir = resDir;
    }

    public static class Image implements Serializable
    {
        private static final long serialVersionUID = -8124196175341361386L;

        public int type;
        public String srcId;
        public String file;
        public int width;
        public int height;
        public int startTime;
        public int flags;
        public int rotate;
        public int minSize;
        public float cropLeft, cropTop, cropRight, cropBottom;
        public boolean needRepeat;

        public int getMaxSize()
        {
            return Math.max(width, height);
        }

        public int getMinSize()
        {
            return Math.min(width, height);
        }
    }

    public static class Text implements Serializable
    {
        private static final long serialVersionUID = -3635785484673934868L;

        public String srcId;
        public int width;
        public int height;
        public int layerType;
        public String file;

        public boolean isOnTopLayer()
        {
            // Only layerType 1 counts as the top layer.
            return layerType == 1;
        }
    }

    public static class Music implements Serializable
    {
        private static final long serialVersionUID = 1431304866750297353L;

        public String file;
    }

    public static class Mask implements Serializable
    {
        private static final long serialVersionUID = -8926599877507637696L;

        public int type;
        public String file;
    }
}
