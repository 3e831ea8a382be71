/*
 * Holds a video's music choice and volume settings as a Serializable value. Defaults are 0.6 for
 * music volume, not muted, and full video volume.
 */
package com.elnenor.video.videoMusic;

import com.elnenor.resource.MusicRes2;

import java.io.Serializable;

public class MusicSaveInfo implements Serializable
{
    private static final long serialVersionUID = -1238299713014038445L;
    public String mMusicName;
    /**
     * Transient, so it is left out of serialization and is null after deserializing.
     */
    public transient MusicRes2 mMusicRes;
    public int mMusicUri;
    public String mMusicPath; //音乐路径
    public int mMusicStartTime;
    public float mMaxVolume; //保存音乐最大音量
    public float mCurVolume;//音乐音量大小
    public boolean mIsVideoSilence; //视频是否静音，默认不静音
    public float mVideoVolume;//视频音频音量大小

    public MusicSaveInfo()
    {
        mMaxVolume = 0.6f;
        mCurVolume = mMaxVolume;
        //默认视频没有静音
        mIsVideoSilence = false;
        mVideoVolume = 1f;
    }
}
