/*
 * Mutable, serializable state of the floating player: position, pack-up, play, like and loading
 * flags, avatar link, times in milliseconds and avatar angle. FloatAudioContainer reads this
 * object and writes to it in place.
 */
package com.elnenor.socialitylib.floatview;

import java.io.Serializable;

/**
 * 创建音频弹窗的时候需要带上的状态信息
 */

public class FloatStateInfo implements Serializable
{
    public float mLocationX = 0.0f;
    public float mLocationY = 0.0f;
    public boolean mIsPackUp = false;//view是否吸附
    public boolean mIsPlay = false; //是否正在播放
    public boolean mIsLike = false;//是否喜欢
    public String mAvatarUrl;//图片的链接
    public int mCurTime;//当前的播放时长
    public int mTotalTime;//总时长
    public boolean isLoading = false;//是否加载中
    public float mAvatarRotation = 0.0f; //头像的旋转角度
}
