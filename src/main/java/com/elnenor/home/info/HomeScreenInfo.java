package com.elnenor.home.info;

/**
 * One home-screen picture from the app config: its position, image URL and optional link.
 */
public class HomeScreenInfo
{
    private int mPicPos;
    private String mPicUrl;
    private String mHref;

    public int getmPicPos()
    {
        return mPicPos;
    }

    public void setmPicPos(int picPos)
    {
        mPicPos = picPos;
    }

    public String getmPicUrl()
    {
        return mPicUrl;
    }

    public void setmPicUrl(String picUrl)
    {
        mPicUrl = picUrl;
    }

    public String getmHref()
    {
        return mHref;
    }

    public void setmHref(String href)
    {
        mHref = href;
    }
}
