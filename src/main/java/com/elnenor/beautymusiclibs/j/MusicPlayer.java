package com.elnenor.beautymusiclibs.j;

/**
 * MusicPlayerController drives network playback through this interface. seekTo, prepare, pause,
 * start and stop may throw IllegalStateException when the player is in the wrong state. The
 * controller catches these.
 */
public interface MusicPlayer {
    /**
     * 跳转到指定位置
     * @param position 位置
     * @throws IllegalStateException 播放器状态错误
     */
    void seekTo(int position) throws IllegalStateException;

    /**
     * 设置静音
     * @param mute 是否静音
     */
    void setMuted(boolean mute);

    /**
     * 设置数据源
     * @param dataPath 数据路径
     * @throws Exception 异常
     */
    void setDataSource(String dataPath) throws Exception;

    /**
     * 准备
     * @throws IllegalStateException 播放器状态错误
     */
    void prepare() throws IllegalStateException;

    /**
     * 是否正在播放
     * @return 播放状态
     */
    boolean isPlaying();

    /**
     * 暂停
     * @throws IllegalStateException 播放器状态错误
     */
    void pause() throws IllegalStateException;

    /**
     * 释放资源
     */
    void release();

    /**
     * 设置完成监听
     * @param listener 监听器
     */
    void setOnCompletionListener(CompletionListener listener);

    /**
     * 设置信息监听
     * @param listener 监听器
     */
    void setOnInfoListener(InfoListener listener);

    /**
     * 设置准备监听
     * @param listener 监听器
     */
    void setOnPreparedListener(PreparedCallback listener);

    /**
     * 设置跳转完成监听
     * @param listener 监听器
     */
    void setOnSeekCompleteListener(SeekCompleteListener listener);

    /**
     * 跳转完成监听接口
     */
    interface SeekCompleteListener{
        /**
         * 跳转完成回调
         * @param mediaPlayer 播放器
         */
        void onSeekComplete(MusicPlayer mediaPlayer);
    }

    /**
     * 信息监听接口
     */
    interface InfoListener {
        /**
         * 信息回调
         * @param mediaPlayer 播放器
         * @param what 消息类型
         * @param extra 附加信息
         * @param extraStr 附加信息字符串
         */
        void onInfo(MusicPlayer mediaPlayer, int what, int extra,String extraStr);
    }

    /**
     * 准备监听接口
     */
    interface PreparedCallback {
        /**
         * 准备完成回调
         * @param mediaPlayer 播放器
         */
        void onPrepared(MusicPlayer mediaPlayer);
    }

    /**
     * 开始播放
     * @throws IllegalStateException 播放器状态错误
     */
    void start() throws IllegalStateException;

    /**
     * 停止播放
     * @throws IllegalStateException 播放器状态错误
     */
    void stop() throws IllegalStateException;

    /**
     * 设置状态改变监听
     * @param listener 监听器
     */
    void setOnStateChangedListener(ErrorListener listener);

    /**
     * 完成监听接口
     */
    interface CompletionListener {
        /**
         * 播放完成回调
         * @param player 播放器
         */
        void onCompletion(MusicPlayer player);
    }

    /**
     * This is the type that setOnStateChangedListener accepts, despite that method's name. what
     * identifies the error.
     */
    interface ErrorListener {
        void onError(MusicPlayer player, int what);
    }
}
