package com.elnenor.specialActivity.bean;

/**
 * One picture of an article sent to the campaign server: its uploaded URL and its size.
 */
public class ActivityImageInfo
{
    private String imageUrl;
    private int imageW;
    private int imageH;

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public int getImageW()
    {
        return imageW;
    }

    public void setImageW(int imageW)
    {
        this.imageW = imageW;
    }

    public int getImageH()
    {
        return imageH;
    }

    public void setImageH(int imageH)
    {
        this.imageH = imageH;
    }
}
