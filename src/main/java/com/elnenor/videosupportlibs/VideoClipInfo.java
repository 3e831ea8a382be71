/*
 * Keeps one video's paths and two nested time ranges in source time: a clip range inside the full
 * duration and a select range inside the clip range. The range getters report playback time,
 * mirroring the range around the duration when mIsReverse is set and dividing by mCurSpeed.
 * setClipTime and setSelectTime take playback times, undo both conversions and then clamp.
 * initDuration should come first, since clamping reads mDuration and the clip bounds, and reverse
 * and speed should be set before times are converted, since both steps use them.
 */
package com.elnenor.videosupportlibs;

import com.elnenor.video.page.ProcessMode;
import com.elnenor.videosupportlibs.model.clip.ClipInfoProvider;

import java.io.Serializable;

public class VideoClipInfo implements ClipInfoProvider, Serializable {
    private static final long serialVersionUID = -4180080670084240235L;

    //初始路径
    public String mOriginPath;
    //新的路径
    public String mPath;

    //裁剪的路径
    public String mClipPath;
    //视频原始时长
    protected int mDuration;
    //裁剪开始时间
    protected int mClipStartTime;
    //裁剪结束时间
    protected int mClipEndTime;
    //选择开始时间
    protected int mSelectStartTime;
    //选择结束时间
    protected int mSelectEndTime;
    //视频缩略图的帧数
    public int mThumbFrameCount;
    //最长裁剪时间
    protected int mMaxClipDuration = -1;

    //当前选择的速度
    public float mCurSpeed = 1;
    //是否是反向的视频
    public boolean mIsReverse = false;

    /**
     * Pulls start up to 0 and end down to mDuration, then swaps an inverted pair: with duration
     * 1000, start -50 and end 1200 become 0 and 1000.
     */
    private void checkClipData() {
        if (mClipStartTime < 0) {
            mClipStartTime = 0;
        }
        if (mClipEndTime > mDuration) {
            mClipEndTime = mDuration;
        }

        if (mClipStartTime > mClipEndTime) {
            int temp = mClipEndTime;
            mClipEndTime = mClipStartTime;
            mClipStartTime = temp;
        }
    }

    /**
     * Keeps the select range inside the clip range, then swaps an inverted pair; setClipTime
     * doesn't call this, so narrowing the clip leaves the select range as it was.
     */
    private void checkSelectData() {
        if (mSelectEndTime > mClipEndTime) {
            mSelectEndTime = mClipEndTime;
        }

        if (mSelectStartTime < mClipStartTime) {
            mSelectStartTime = mClipStartTime;
        }

        if (mSelectStartTime > mSelectEndTime) {
            int temp = mSelectEndTime;
            mSelectEndTime = mSelectStartTime;
            mSelectStartTime = temp;
        }
    }

    public String getOriginalPath() {
        return this.mOriginPath;
    }

    public void setOriginalPath(String path) {
        this.mOriginPath = path;
    }

    @Override
    public String getPath() {
        return this.mPath;
    }

    @Override
    public String getClipPath() {
        return this.mClipPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setClipPath(String path) {
        this.mClipPath = path;
    }

    /**
     * 初始化路径
     */
    public void initPath(String path) {
        // With all three paths equal, isHasClipped reports false.
        this.mOriginPath = this.mPath = this.mClipPath = path;
    }

    @Override
    public void setThumbFrameCount(int count) {
        this.mThumbFrameCount = count;
    }

    @Override
    public int getThumbFrameCount() {
        return this.mThumbFrameCount;
    }

    public int getDuration() {
        return this.mDuration;
    }

    /**
     * Resets both ranges to the whole video.
     */
    public void initDuration(int duration) {
        this.mDuration = duration;
        this.mClipStartTime = 0;
        this.mClipEndTime = duration;
        this.mSelectStartTime = 0;
        this.mSelectEndTime = duration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    @Override
    public int getClipStartTime() {
        // 逆向的情况
        int startTime = mIsReverse ? this.mDuration - this.mClipEndTime : this.mClipStartTime;
        //有倍速的情况
        return (int) (startTime / mCurSpeed);
    }

    /**
     * Raw setters like this one store source time as given, with no speed or reverse conversion
     * and no clamping.
     */
    public void setClipStartTime(int startTime) {
        this.mClipStartTime = startTime;
    }

    @Override
    public int getClipEndTime() {
        int endTime = mIsReverse ? this.mDuration - this.mClipStartTime : this.mClipEndTime;
        //有倍速的情况
        return (int) (endTime / mCurSpeed);
    }

    public void setClipEndTime(int endTime) {
        this.mClipEndTime = endTime;
    }

    public void setMaxClipDuration(int duration) {
        this.mMaxClipDuration = duration;
    }

    @Override
    public int getMaxClipDuration() {
        // -1 means no limit; otherwise the smaller of the limit and the clip duration wins, so a
        // 4000 ms clip with a 3000 limit gives 3000.
        int rst = getClipDuration();
        if (mMaxClipDuration == -1 || mMaxClipDuration > rst) {
            return rst;
        } else {
            return mMaxClipDuration;
        }
    }

    @Override
    public int getClipDuration() {
        // Reversing doesn't change the length, so only speed applies; the int result truncates, so
        // 1001 at speed 2 gives 500.
        return (int) ((this.mClipEndTime - this.mClipStartTime) / mCurSpeed);
    }

    @Override
    public int getSelectStartTime() {
        int startTime = mIsReverse ? this.mDuration - this.mSelectEndTime : this.mSelectStartTime;
        return (int) (startTime / mCurSpeed);
    }

    public void setSelectStartTime(int startTime) {
        this.mSelectStartTime = startTime;
    }

    @Override
    public int getSelectEndTime() {
        int endTime = mIsReverse ? this.mDuration - this.mSelectStartTime : this.mSelectEndTime;
        return (int) (endTime / mCurSpeed);
    }

    public void setSelectEndTime(int endTime) {
        this.mSelectEndTime = endTime;
    }

    @Override
    public int getSelectDuration() {
        return (int) ((this.mSelectEndTime - this.mSelectStartTime) / mCurSpeed);
    }

    public void Copy(VideoClipInfo video) {
        // Keeps the other clip's own clip path.
        Copy(video, video.mClipPath);
    }

    public void Copy(VideoClipInfo video, String clipPath) {
        // A null source leaves this object unchanged; mThumbFrameCount is not copied.
        if (video == null) {
            return;
        }
        this.mOriginPath = video.mOriginPath;
        this.mPath = video.mPath;
        this.mDuration = video.mDuration;
        this.mClipPath = clipPath;
        this.mSelectStartTime = video.mSelectStartTime;
        this.mSelectEndTime = video.mSelectEndTime;
        this.mClipStartTime = video.mClipStartTime;
        this.mClipEndTime = video.mClipEndTime;

        this.mMaxClipDuration = video.mMaxClipDuration;
        this.mCurSpeed = video.mCurSpeed;
        this.mIsReverse = video.mIsReverse;
    }


    /**
     * 设置逆向信息
     *
     * @param isReverse 是否逆向
     */
    public void setReverse(boolean isReverse) {
        this.mIsReverse = isReverse;
    }

    /**
     * 获取逆向信息
     *
     * @return true:倒放
     */
    public boolean isReverse() {
        return this.mIsReverse;
    }

    /**
     * 设置速度
     *
     * @param speed 速度
     */
    public void setSpeed(float speed) {
        this.mCurSpeed = speed;
    }

    /**
     * 获取速度
     */
    public float getSpeed() {
        return this.mCurSpeed;
    }

    /**
     * 设置选择时间
     *
     * @param start 开始时间 -1, 表示无处理
     * @param end   结束时间 -1, 表示无处理
     */
    public void setSelectTime(int start, int end) {
        // When reversed, the playback start maps to the stored end: with the clip covering a 10000
        // video, speed 2, start 1000 and end 3000 store select 4000..8000, and getSelectStartTime
        // gives back (10000 - 8000) / 2 = 1000.
        if (mIsReverse) { //逆向情况下
            // Any negative value, not only -1, leaves that bound as it was.
            if (start > -1) {
                mSelectEndTime = (int) (this.mDuration - start * mCurSpeed);
            }

            if (end > -1) {
                mSelectStartTime = (int) (this.mDuration - end * mCurSpeed);
            }
        } else {
            if (start > -1) {
                mSelectStartTime = (int) (start * mCurSpeed);
            }

            if (end > -1) {
                mSelectEndTime = (int) (end * mCurSpeed);
            }
        }
        checkSelectData();
    }

    /**
     * 设置裁剪的时间
     *
     * @param start 开始时间 -1, 表示无处理
     * @param end   结束时间 -1, 表示无处理
     */
    public void setClipTime(int start, int end) {
        // Same mapping as setSelectTime, but clamped to the full duration instead of the clip
        // range.
        if (mIsReverse) {
            if (start > -1) {
                mClipEndTime = (int) (this.mDuration - start * mCurSpeed);
            }

            if (end > -1) {
                mClipStartTime = (int) (this.mDuration - end * mCurSpeed);
            }
        } else {
            if (start > -1) {
                mClipStartTime = (int) (start * mCurSpeed);
            }

            if (end > -1) {
                mClipEndTime = (int) (end * mCurSpeed);
            }
        }
        checkClipData();
    }

    public void setSplitTime(int startTime, int endTime) {
        setSelectTime(startTime, endTime);
    }

    /**
     * CLIP mode works from the uncut path, every other mode from the clipped file.
     */
    public String getVideoPath(ProcessMode mode) {
        switch (mode) {
            case CLIP:
                return getPath();
            default:
                return getClipPath();
        }
    }

    /**
     * As in getVideoPath, CLIP mode uses the clip range's length and other modes the select
     * range's, both in playback time.
     */
    public long getVideoTime(ProcessMode mode) {
        switch (mode) {
            case CLIP:
                return getClipDuration();
            default:
                return getSelectDuration();
        }
    }

    /**
     * 视频是否已裁切
     */
    public boolean isHasClipped() {
        // Compares by content and needs a non-null mClipPath, which initPath or setClipPath
        // provides.
        return !mClipPath.equals(mPath);
    }
}
