/*
 * Input for a music rhythm video: template, images, music range, output path and ordering, plus an
 * output width and height derived from a picture ratio and a maximum side. Width and height have
 * no setters. setRatio and setMaxSize each recompute them, which is why both constructors go
 * through setRatio.
 */
package com.elnenor.videotemplatelibs.template.bean;

import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicRhythmData implements MediaSource2, Serializable
{
    private static final long serialVersionUID = -3869823235521031184L;

    public MusicTemplateBean templateData;
    public ArrayList<Image> images;
    public int musicStartTime;
    public int musicDuration;
    /** Where the exported video is written. */
    public String savePath;
    public OrderType orderType = OrderType.RANDOM;

    private PictureRatio ratio;
    private int mMaxSize = 1280;
    private int width;
    private int height;

    public int getHeight()
    {
        return height;
    }

    public PictureRatio getRatio()
    {
        return ratio;
    }

    public int getWidth()
    {
        return width;
    }

    public void setMaxSize(int maxSize)
    {
        mMaxSize = maxSize;
        calcSize();
    }

    public void setRatio(PictureRatio ratio)
    {
        this.ratio = ratio;
        calcSize();
    }

    public MusicRhythmData()
    {
        this(PictureRatio.RATIO_WH_9_16);
    }

    public MusicRhythmData(PictureRatio ratio)
    {
        setRatio(ratio);
    }

    /**
     * Gives the longer side mMaxSize, derives the other side from the ratio, then snaps both to
     * multiples of 16. At 1280, 9:16 gives 720x1280 and 2.35:1 gives 1280x544. With maxSize 1000
     * at 9:16, the width of 562 snaps to 560 and the height of 1000 snaps up to 1008, above the
     * maximum.
     */
    private void calcSize()
    {
        switch (getRatio())
        {
            case RATIO_WH_9_16:
                height = mMaxSize;
                width = mMaxSize * 9 / 16;
                break;
            case RATIO_WH_16_9:
                width = mMaxSize;
                height = mMaxSize * 9 / 16;
                break;
            case RATIO_WH_3_4:
                height = mMaxSize;
                width = mMaxSize * 3 / 4;
                break;
            case RATIO_WH_1_1:
                width = height = mMaxSize;
                break;
            case RATIO_WH_235_1:
                width = mMaxSize;
                height = (int)(width / 2.35);
                break;
            default:
                // unsupported ratio falls back to 9:16
                setRatio(PictureRatio.RATIO_WH_9_16);
                break;
        }
        width = Math.round(width / 16f) * 16;
        height = Math.round(height / 16f) * 16;
    }
}
