/*
 * Bundles a template's source description, its edit data and per-index lists of image positions.
 * It answers size, frame rate, filter and music lookups with 0, -1 or null defaults when
 * sourceData is absent.
 */
package com.elnenor.videotemplatelibs.template.bean;

import android.text.TextUtils;

import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.template.bean.info.PositionInfo;

import java.io.Serializable;
import java.util.List;

public class TemplateData implements MediaSource2, Serializable
{
    private static final long serialVersionUID = -5264766743137828912L;

    public SourceBean sourceData;
    public EditBean editData;
    public List<List<PositionInfo>> positionList;

    public int getSize()
    {
        return positionList != null ? positionList.size() : 0;
    }

    /**
     * Frame rate times the first index, so 30 and index 4 give 120.
     */
    public int getFirstFrameTime(String imgFile)
    {
        return getFrameRate() * getFirstIndex(imgFile);
    }

    /**
     * Returns the outer index of the first position list holding an entry whose src equals
     * imgFile; a miss returns 0, the same as a match at index 0.
     */
    public int getFirstIndex(String imgFile)
    {
        if (positionList == null || TextUtils.isEmpty(imgFile)) return 0;
        int len = positionList.size();
        for (int i = 0; i < len; i++)
        {
            List<PositionInfo> positions = positionList.get(i);
            for (int j = 0; j < positions.size(); j++)
                if (imgFile.equals(positions.get(j).src))
                    return i;
        }
        return 0;
    }

    public int getFrameRate()
    {
        return sourceData != null ? sourceData.frameRate : 0;
    }

    public int getWidth()
    {
        return sourceData != null ? sourceData.width : 0;
    }

    public int getHeight()
    {
        return sourceData != null ? sourceData.height : 0;
    }

    public int getLayerFilter(int layerType)
    {
        return sourceData != null ? sourceData.getLayerFilter(layerType) : -1;
    }

    public String getMusic()
    {
        return sourceData != null && sourceData.music != null ? sourceData.music.file : null;
    }
}
