/*
 * Drives an AVMediaPlayer for one video, guarding its calls with a source flag and a stored start
 * position. setSource records whether a path was given and sets it on the player; for paths that
 * PathUtils does not treat as local, it first gives the player the context's AssetManager.
 * prepareAsync stops the player and prepares it again, and when preparation finishes the prepared
 * callback seeks to the stored position. position is shared state: setScope and seekTo update it,
 * and resume and the prepared callback seek back to it.
 */
package com.elnenor.beautymusiclibs.imp;

import android.content.Context;
import android.content.res.AssetManager;

import com.elnenor.beautymusiclibs.utils.PathUtils;
import com.elnenor.media.avmediaplayer.AVMediaPlayer;

/**
 * 视频播放控制
 */
public class VideoPlayerController {
    /**
     * 播放器
     */
    private AVMediaPlayer player;

    /**
     * 开始位置
     */
    private int position = 0;
    /**
     * autoPlay is set only by prepareAsync and cleared by cancelAutoPlay.
     */
    private boolean autoPlay;
    /**
     * hasSource stays false until setSource gets a non-null path; while it is false, resume,
     * seekTo, play and prepareAsync return without touching the player.
     */
    private boolean hasSource;
    private Context context;

    /**
     * 构造方法
     */
    public VideoPlayerController(Context context) {
        this.context = context;
        player = new AVMediaPlayer(false, false);
        setupListeners();
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 准备完毕监听
        player.setOnPreparedListener(new AVMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(AVMediaPlayer mp) {
                // 没有播放源
                if (!hasSource || VideoPlayerController.this.player == null) {
                    // A prepare that finishes after setSource(null) is ignored, so no seek is made
                    // for a cleared source.
                    return;
                }

                // 设置播放历史
                player.seek(position, false);
                // 是否自动播放
                if (autoPlay && isReady()) {
                    player.start();
                }
            }
        });

        // 错误监听
        player.setOnErrorListener(new AVMediaPlayer.OnErrorListener() {
            @Override
            public void onError(AVMediaPlayer mp, int what) {

            }
        });

        // 定位完毕更新
        player.setOnSeekCompleteListener(new AVMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(AVMediaPlayer mp) {

            }
        });
    }

    /**
     * 获取播放器
     */
    public AVMediaPlayer getPlayer() {
        return player;
    }

    /**
     * 是否准备就绪
     */
    public boolean isReady() {
        throw new NullPointerException();
    }

    /**
     * 当前是否播放中
     */
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * 异步准备
     * @param autoPlay 是否自动播放
     */
    public void prepareAsync(boolean autoPlay) {
        if (!hasSource) {
            return;
        }

        if (player == null) {
            return;
        }

        try {
            this.autoPlay = autoPlay;
            // The player is stopped before each prepare; an exception from either call is printed
            // and swallowed, and autoPlay keeps its new value even then.
            player.stop();
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        if (player == null || !hasSource) {
            return;
        }
        // Resume restarts from the stored position rather than where playback paused; after
        // setScope(2000, 8000, true), for example, it seeks to 2000 again.
        player.seek(position, false);
        player.start();
    }

    /**
     * 释放播放资源
     */
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * 取消自动播放
     */
    public void cancelAutoPlay() {
        this.autoPlay = false;
    }

    /**
     * 定位到某个位置
     */
    public void seekTo(int step) {
        if (player == null || !hasSource) {
            return;
        }
        // The target is kept as position, so a later resume or prepare returns here, and playback
        // starts right after the seek request.
        this.position = step;
        player.seek(step, false);
        player.start();
    }

    /**
     * 设置播放源
     */
    public void setSource(String path) {
        if (player == null) {
            return;
        }
        // A null path only clears hasSource; nothing is sent to the player.
        if (path == null) {
            hasSource = false;
        } else {
            hasSource = true;

            // Both branches pass the same one-element array; only non-local paths also give the
            // player the AssetManager.
            if (PathUtils.isLocalPath(path)) {
                player.setVideoSource(new String[]{path});
            } else {
                AssetManager assetManager = context.getAssets();
                player.setAssetManager(assetManager);
                player.setVideoSource(new String[]{path});
            }
        }
    }

    /**
     * 设置播放范围
     */
    public void setScope(int startTime, int endTime, boolean canPlayInScope) {
        // position is updated even when player is null, so the scope start becomes the seek target
        // for resume and prepare.
        this.position = startTime;
        if (player != null) {
            player.setScope(startTime, endTime, canPlayInScope);
        }
    }

    /**
     * 播放
     */
    public void play() {
        if (player != null) {
            // Unlike resume, play starts without seeking.
            if (!player.isPlaying() && hasSource) {
                player.start();
            }
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }
}
