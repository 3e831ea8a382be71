/*
 * Wraps an AliPlayer behind the MusicPlayer interface. The constructor creates and configures the
 * native player and installs its own callbacks once. Those callbacks forward each event to
 * whichever MusicPlayer listener field is set at that moment, passing this wrapper instead of the
 * native player. Besides forwarding, the callbacks keep two volatile fields current: playing, from
 * state changes, and currentPosition, from CurrentPosition info events. isPlaying therefore reads
 * a cached flag rather than asking the player. Each callback checks its field for null when the
 * event arrives, so listeners can be set, replaced or cleared at any time.
 */
package com.elnenor.beautymusiclibs.imp;

import android.content.Context;

import com.elnenor.beautymusiclibs.j.MusicPlayer;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.cicada.player.utils.Logger;

/**
 * 阿里云播放器
 */
public class AliyunPlayer implements MusicPlayer {
    /**
     * 播放器
     */
    private AliPlayer player;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 播放状态改变监听
     */
    private ErrorListener stateChangedListener;

    /**
     * 信息回调监听
     */
    private InfoListener infoListener;

    /**
     * 播放完成监听
     */
    private CompletionListener completionListener;

    /**
     * 定位完成监听
     */
    private SeekCompleteListener seekCompleteListener;

    /**
     * 准备完成监听
     */
    private PreparedCallback preparedListener;

    /**
     * 当前是否已经准备完毕
     */
    private boolean ready;

    /**
     * 当前是否正在播放
     */
    private volatile boolean playing;

    /**
     * 当前播放进度
     */
    private volatile long currentPosition;

    /**
     * 构造方法
     */
    public AliyunPlayer(Context context) {
        this.context = context;
        ready = false;
        // The wrapper's listener fields all start null, so events that arrive before a setter is
        // called are simply not forwarded.
        player = AliPlayerFactory.createAliPlayer(this.context);

        configurePlayer(context);
        setPlayerListeners();
    }

    /**
     * 配置播放器
     */
    private void configurePlayer(Context context) {
        // 设置视频 填充模式
        player.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
        // 设置播放配置
        PlayerConfig playerConfig = player.getConfig();
        // When no config object comes back, the player keeps its defaults; the scale mode above
        // and the logger call below still apply.
        if (playerConfig != null) {
            // 最大网络的重试次数
            playerConfig.mNetworkRetryCount = 3;
            // 在缓冲时，高速增长的bufferDuration
            playerConfig.mHighBufferDuration = 1000 * 5;
            // 在开始播放前，设置缓冲区时长
            playerConfig.mStartBufferDuration = 3500;
            // The values set on playerConfig take effect only by passing it back through
            // setConfig.
            player.setConfig(playerConfig);
        }

        // 启用/禁用控制台日志
        Logger.getInstance(context).enableConsoleLog(false);
    }

    /**
     * 设置播放器监听方法
     */
    private void setPlayerListeners() {
        //准备完成触发
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(AliyunPlayer.this);
                }
            }
        });

        // 播放状态改变监听
        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {

                // Every raw state value reaches the listener's onError, not only error states, and
                // this happens before playing is updated.
                if (stateChangedListener != null) {
                    // 通知播放状态改变
                    stateChangedListener.onError(AliyunPlayer.this, newState);
                }

                // playing follows the states: 3 sets it, 4 to 7 clear it, and the rest leave it
                // alone. State 2 only resets currentPosition.
                if (newState == IPlayer.prepared) {
                    // 重置播放进度
                    currentPosition = 0;
                } else if (newState == IPlayer.started) {
                    // 播放中
                    playing = true;
                } else if (newState == IPlayer.paused || newState == IPlayer.stopped || newState == IPlayer.completion || newState == IPlayer.error) {
                    // 暂停播放，停止播放，播放完成，播放出错
                    playing = false;
                }
            }
        });

        //监听播放器信息
        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                if (infoListener != null) {
                    // 播放器发生信息监听
                    if (infoBean != null) {
                        // The InfoCode enum is reduced to its int value, and the long extra value
                        // is cast to int, so only its low 32 bits reach the listener.
                        infoListener.onInfo(AliyunPlayer.this, infoBean.getCode().getValue(), (int) infoBean.getExtraValue(), infoBean.getExtraMsg());
                    } else {
                        // A null InfoBean is still reported, with -1 for both code and extra and a
                        // null message.
                        infoListener.onInfo(AliyunPlayer.this, -1, -1, null);
                    }
                }

                // Position tracking runs whether or not a listener is set; currentPosition holds
                // the extra value from the latest CurrentPosition event.
                if (infoBean != null && infoBean.getCode() == InfoCode.CurrentPosition) {
                    // 当前播放时长
                    currentPosition = infoBean.getExtraValue();
                }
            }
        });

        //播放完成
        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (completionListener != null) {
                    completionListener.onCompletion(AliyunPlayer.this);
                }
            }
        });

        //视频Seek完成
        player.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(AliyunPlayer.this);
                }
            }
        });
    }

    /**
     * 停止播放
     */
    @Override
    public void stop() throws IllegalStateException {
        // Exceptions from the native stop are printed and swallowed, so this method does not
        // throw, and playing is cleared even if stop fails.
        try{
            player.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
        playing = false;
    }

    /**
     * 定位到指定位置
     */
    @Override
    public void seekTo(int time) throws IllegalStateException {
        // The time is passed straight to the native seek; completion comes back through the
        // seek-complete callback to seekCompleteListener.
        player.seekTo(time);
    }

    /**
     * 设置是否循环播放
     */
    @Override
    public void setMuted(boolean loop) {
        // The flag is passed to the native player's setLoop.
        player.setLoop(loop);
    }

    /**
     * 设置数据源
     */
    @Override
    public void setDataSource(String url) throws Exception {
        // The url is wrapped in a UrlSource for the native player; null or empty urls are not
        // checked here.
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(url);
        player.setDataSource(urlSource);
    }

    /**
     * 准备播放
     */
    @Override
    public void prepare() throws IllegalStateException {
        // Completion is reported through the onPrepared callback installed in setPlayerListeners,
        // which passes this wrapper to preparedListener.
        player.prepare();
    }

    /**
     * 当前是否正在播放
     */
    @Override
    public boolean isPlaying() {
        // The flag is changed by the state callback, stop and pause, so it reflects the last of
        // those events rather than a live query.
        return playing;
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() throws IllegalStateException {
        // As in stop, a failure of the native pause is printed and swallowed, and playing is still
        // cleared.
        try{
            player.pause();
        }catch (Exception e){
            e.printStackTrace();
        }
        playing = false;
    }

    /**
     * 释放播放器资源
     */
    @Override
    public void release() {
        // 移除监听
        player.setOnSeekCompleteListener(null);
        // Only the seek-complete, completion and prepared callbacks are cleared here; the
        // state-change and info callbacks are not removed before player.release().
        player.setOnCompletionListener(null);
        player.setOnPreparedListener(null);
        // 释放资源
        player.release();

        // Clearing context drops the wrapper's reference to it once the native player has been
        // freed.
        context = null;
    }

    /**
     * 设置播放完成监听器
     */
    @Override
    public void setOnCompletionListener(CompletionListener completionListener) {
        // Each setter only stores the field; the matching callback reads it when the event
        // arrives, and null turns forwarding off.
        this.completionListener = completionListener;
    }

    /**
     * 设置播放信息监听
     */
    @Override
    public void setOnInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * 设置准备播放监听器
     */
    @Override
    public void setOnPreparedListener(PreparedCallback preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * 设置定位完成监听器
     */
    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    /**
     * 设置播放状态改变监听
     */
    @Override
    public void setOnStateChangedListener(ErrorListener stateChangedListener) {
        // This ErrorListener receives every state change through onError, as the state callback
        // shows.
        this.stateChangedListener = stateChangedListener;
    }

    /**
     * 开始播放
     */
    @Override
    public void start() throws IllegalStateException {
        // playing becomes true only when the native player reports the started state, not on this
        // call.
        player.start();
    }
}
