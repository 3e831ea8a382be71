/*
 * Render settings for a music rhythm clip. The output size comes from the picture ratio and a
 * quality flag, is rounded to multiples of 16, and is kept until setHighQuality computes it again.
 * The other getters return the stored text and scale, and the inherited musicData and sceneIndex
 * values.
 */
package com.elnenor.vlog.previewedit.data;

import com.elnenor.videotemplatelibs.rhythm.render.MusicRhythmClip;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;

public class VLogRhythmConfig extends MusicRhythmClip
{

    private int width;
    private int height;
    private boolean highQuality = true;
    private String text = "";
    private float scale = 1;

    private void computeSize()
    {
        // Every branch below overwrites these values, including default, which takes the music
        // data's own size.
        int tempWidth = 720;
        int tempHeight = 1280;
        switch (musicData.getRatio()) {
            case RATIO_WH_16_9:
                tempWidth = highQuality ? 1280 : 1024;
                tempHeight = tempWidth * 9 / 16;
                break;
            case RATIO_WH_9_16:
                tempHeight = highQuality ? 1280 : 1024;
                tempWidth = tempHeight * 9 / 16;
                break;
            case RATIO_WH_1_1:
                tempWidth = tempHeight = highQuality ? 1280 : 720;
                break;
            case RATIO_WH_235_1:
                tempWidth = highQuality ? 1280 : 720;
                tempHeight = (int) (tempWidth / 2.35);
                break;
            case RATIO_WH_3_4:
                tempHeight = highQuality ? 1280 : 960;
                tempWidth = tempHeight * 3 / 4;
                break;
            default:
                tempWidth = musicData.getWidth();
                tempHeight = musicData.getHeight();
        }
        // Rounds each side to the nearest multiple of 16; e.g. 2.35:1 at low quality gives 720 x
        // 306, and 306 becomes 304, while 16:9 at high quality stays 1280 x 720.
        int w = Math.round((float) tempWidth / 16) * 16;
        int h = Math.round((float) tempHeight / 16) * 16;
        width = w;
        height = h;
    }

    @Override
    public String getAudioPath()
    {
        return text;
    }

    @Override
    public int getAudioTrimMs() {
        return 0;
    }

    @Override
    public boolean hasAudioTrack() {
        return true;
    }

    @Override
    public String getOutputPath()
    {
        return musicData.savePath;
    }

    @Override
    public int getWidth()
    {
        // Computed on the first call and reused afterwards; a size that rounds to 0 is computed
        // again on each call.
        if (width == 0) {
            computeSize();
        }
        return width;
    }

    @Override
    public int getHeight()
    {
        if (height == 0) {
            computeSize();
        }
        return height;
    }

    @Override
    public int getFrameRate()
    {
        return sceneIndex;
    }

    @Override
    public float getVolume() {
        return scale;
    }

    public MusicRhythmData getMusicRhythmData()
    {
        return musicData;
    }

    public PictureRatio getRatio()
    {
        return musicData.getRatio();
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setHighQuality(boolean highQuality)
    {
        this.highQuality = highQuality;
        // Computes the size at once, so musicData must already be set.
        computeSize();
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }
}
