/*
 * Plays one progressive-media URL with an ExoPlayer SimpleExoPlayer onto a caller-supplied
 * Surface, optionally through a disk cache. Callers set url, surface, cache directory, looping and
 * listeners, then call prepare. prepare lazily builds the loading, rendering, bandwidth and
 * track-selection parts, builds a media source with or without a SimpleCache, replaces any
 * previous player and starts playback. A player listener keeps the playing and completed flags in
 * step and forwards events. SimpleCache objects live in a static list keyed by directory, shared
 * across instances.
 */
package app.video.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import app.video.player.listener.CompleteListener;
import app.video.player.listener.ErrorListener;
import app.video.player.listener.PlayStateListener;
import app.video.player.listener.PlayerEventListener;
import app.video.player.listener.VideoInfoListener;
import app.video.player.util.MediaChecks;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 播放器
 */
public class VideoPlayer {

    /**
     * 当前Surface
     */
    private Surface surface;

    /**
     * 当前播放器
     */
    private SimpleExoPlayer player;

    /**
     * 当前Context
     */
    private Context context;

    /**
     * 当前包名
     */
    private String packageName;

    /**
     * 视频源地址
     */
    private String url;

    /* 媒体源接口 */
    private MediaSource mediaSource;

    /**
     * 带宽测量
     */
    private BandwidthMeter bandwidthMeter;

    /* 媒体源工厂类 */
    private DataSource.Factory dataSourceFactory;

    /**
     * 缓存目录
     */
    private static String cacheDirectory = "";

    /**
     * 缓存数据源工厂类
     */
    private CacheDataSource.Factory cacheDataSourceFactory;

    /**
     * 轨道选择器
     */
    private TrackSelector trackSelector;

    /**
     * 缓存接口
     */
    private SimpleCache cache;

    /**
     * 是否已有可用缓存对象
     */
    private boolean cacheFound = false;

    /**
     * 错误事件回调
     */
    private ErrorListener errorListener;

    /**
     * 渲染工厂类
     */
    private RenderersFactory renderersFactory;

    /**
     * 播放缓存集合
     */
    private static ArrayList<HashMap> cacheList = new ArrayList<>();

    /* 加载控制器 */
    private LoadControl loadControl;

    /* 播放器播放状态,true为播放中,false为暂停 */
    private boolean playing = false;

    /* 循环标志 */
    private boolean looping = false;

    /* 完成标志 */
    private boolean completed = false;

    /* 完成事件回调 */
    private CompleteListener completeListener;

    /* 播放状态回调 */
    private PlayStateListener playStateListener;

    /* 视频信息回调 */
    private VideoInfoListener videoInfoListener;

    /**
     * 构造方法
     *
     * @param context 当前Context
     */
    public VideoPlayer(Context context) {
        // Delegates with a null url, so setUrl must be called before prepare.
        this(context, null);
    }

    /**
     * 检查缓存
     *
     * @throws FileNotFoundException
     */
    private void ensureCache(String cacheDirectory) throws FileNotFoundException {
        // 如果当前缓存目录为空,抛出异常
        if (TextUtils.isEmpty(cacheDirectory)) {
            // An empty directory, including the default before setCacheDirectory is called, fails
            // here, so prepare aborts before touching the current player.
            throw new FileNotFoundException("找不到当前设置的缓存路径");
        }
        // 如果目录不存在,抛出异常
        File file = new File(cacheDirectory);
        // The directory must already exist; setCacheDirectory is what tries to create it.
        if (!file.exists()) {
            throw new FileNotFoundException("找不到当前设置的缓存路径");
        }
        // 遍历已有缓存,检查是否能匹配当前路径
        cacheFound = false;
        // Linear search of the static list, where each entry is a one-key map from path to its
        // SimpleCache; a path already seen reuses that cache instead of opening a second
        // SimpleCache on the same folder, which ExoPlayer does not allow.
        for (HashMap map : cacheList) {
            if (map.containsKey(cacheDirectory)) {
                // 设置缓存存在标志
                cacheFound = true;
                // 设置缓存接口
                cache = (SimpleCache) map.get(cacheDirectory);
                break;
            }
        }
        // 不存在缓存目录,创建缓存
        if (!cacheFound) {
            // 默认缓存大小 512M
            cache = new SimpleCache(new File(cacheDirectory), new LeastRecentlyUsedCacheEvictor(512L * 1024 * 1024), null, null, false, true);
            // 添加到缓存集合
            HashMap<String, SimpleCache> item = new HashMap<>();
            // The new cache holds at most 512 * 1024 * 1024 = 536,870,912 bytes, evicting least
            // recently used data beyond that; it is keyed by the exact path string, so a
            // differently spelled path to the same folder finds no match.
            item.put(cacheDirectory, cache);
            cacheList.add(item);
        }
    }

    /**
     * 检查带宽
     */
    private void ensureBandwidthMeter() {
        // Each ensure method creates its component only once per instance, so later prepare calls
        // reuse it for each new player.
        if (bandwidthMeter == null) {
            bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        }
    }

    /**
     * 检查加载控制器
     */
    private void ensureLoadControl() {
        if (loadControl == null) {
            loadControl = new DefaultLoadControl();
        }
    }

    /**
     * 检查渲染工厂
     */
    private void ensureRenderersFactory(Context context) {
        if (renderersFactory == null) {
            renderersFactory = new DefaultRenderersFactory(context);
        }
    }

    /**
     * 检查轨道选择器
     */
    private void ensureTrackSelector() {
        if (trackSelector == null) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        }
    }

    /**
     * 设置播放器监听
     */
    private void attachPlayerListener() {
        // 解码器事件回调
        player.addListener(new PlayerEventListener() {
            // Only the change to true is handled: pause and stop clear playing themselves, and
            // completed is reset so a later STATE_ENDED is reported again.
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // 播放标志
                if (playWhenReady) {
                    // 改变播放标志
                    playing = true;
                    // 已播放,重置播放完成标志
                    completed = false;
                    // 通知状态回调
                    if (playStateListener != null) {
                        playStateListener.onPlaying();
                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // 播放状态变更
                if (playbackState == Player.STATE_BUFFERING/* 解码器缓存中状态 */) {
                    // 如果已经播放过了并且player不为null,回调加载状态
                    if (player != null && playing && playStateListener != null) {
                        // Buffering is reported only while playing is true, so buffering while
                        // paused produces no onLoading.
                        playStateListener.onLoading();
                    }
                } else if (playbackState == Player.STATE_READY/* 解码器准备播放状态 */) {
                    // 解码器准备完成,告知状态回调
                    if (playStateListener != null) {
                        // onPrepare fires on every entry into STATE_READY, including after a
                        // rebuffer or seek, followed by onPlaying whenever the playing flag is
                        // set.
                        playStateListener.onPrepare();
                    }
                    // 播放标志判断
                    if (playing) {
                        // 重置播放完成标志
                        completed = false;
                        if (playStateListener != null) {
                            playStateListener.onPlaying();
                        }
                    }
                } else if (playbackState == Player.STATE_ENDED/* 解码器播放完成状态 */) {
                    // 标记播放状态
                    playing = false;
                    // 标记播放完成状态
                    completed = true;
                    // 通知播放完成回调接口
                    if (completeListener != null) {
                        // The listener runs before the loop restart; with looping on, play sees
                        // completed true, seeks to 0 and resumes. For example, a 10 s clip ends,
                        // onComplete fires, then playback restarts from 0 ms.
                        completeListener.onComplete();
                    }
                    // 如果设置的是可循环播放,则重新开始播放操作
                    if (looping) {
                        play();
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Runs the interface's default implementation first, then forwards the same
                // PlaybackException unchanged.
                PlayerEventListener.super.onPlayerError(error);
                // 出现错误时回调
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }

            // The first rendered frame also marks playing true, even without a playWhenReady
            // change.
            @Override
            public void onRenderedFirstFrame() {
                // 进行首帧渲染标记
                playing = true;
                // 回调监听接口
                if (playStateListener != null) {
                    playStateListener.onFirstFrame();
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                // 通知视频信息回调视频信息变更
                if (videoInfoListener != null) {
                    // Passes ExoPlayer's VideoSize fields through as they are: width, height, the
                    // rotation not yet applied, and the pixel aspect ratio.
                    videoInfoListener.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
                }
            }
        });
    }

    /**
     * 设置播放源
     *
     * @param url
     */
    public void setUrl(String url) {
        // Read only in prepare, so a new url takes effect at the next prepare.
        this.url = url;
    }

    /**
     * 设置循环标志
     *
     * @param loop
     */
    public void setLooping(boolean loop) {
        // Read when playback ends, so turning it on mid-playback still restarts the current item
        // when it ends.
        this.looping = loop;
    }

    /**
     * 设置Surface
     *
     * @param surface 要设置的Surface
     */
    public void setSurface(Surface surface) {
        // Read only in prepare, so a surface set afterwards is not attached to the running player.
        this.surface = surface;
    }

    /**
     * 设置音量
     *
     * @param volume
     */
    public void setVolume(float volume) {
        // Ignored until prepare has created a player, and the value is not kept for later players.
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (player != null) {
            // 标记不在播放标志
            playing = false;
            // completed is left untouched, so play after stop seeks to 0 only if the item had
            // already ended.
            player.stop();
        }
    }

    /**
     * 获取当前的播放缓冲进度
     *
     * @return 当前的缓冲进度
     */
    public int getBufferedPosition() {
        if (player != null) {
            // ExoPlayer positions are long milliseconds; the int cast wraps for values past
            // Integer.MAX_VALUE, about 24.8 days.
            return (int) player.getBufferedPosition();
        }
        return 0;
    }

    /**
     * 获取当前的播放进度
     *
     * @return 当前的播放进度
     */
    public int getCurrentPosition() {
        if (player != null) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 获取视频长度
     *
     * @return 视频长度
     */
    public int getDuration() {
        if (player != null) {
            long duration = player.getDuration();
            // C.TIME_UNSET, reported while the duration is unknown, maps to 0, as does having no
            // player.
            return duration == C.TIME_UNSET ? 0 : (int) duration;
        }
        return 0;
    }

    /**
     * 正在播放方法
     *
     * @return true 正在播放,false 停止播放
     */
    public boolean isPlaying() {
        // Returns the tracked flag, not the player's own state, so it reflects the last play,
        // pause or stop call and the listener's updates.
        return playing;
    }

    /**
     * 设置播放完成事件回调接口
     *
     * @param listener
     */
    public void setOnCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    /**
     * 设置播放错误回调事件
     *
     * @param listener
     */
    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * 设置播放状态改变回调接口
     *
     * @param listener
     */
    public void setOnPlayStateListener(PlayStateListener listener) {
        playStateListener = listener;
    }

    /**
     * 设置视频信息监听
     *
     * @param listener
     */
    public void setOnVideoInfoListener(VideoInfoListener listener) {
        videoInfoListener = listener;
    }

    /**
     * 暂停方法
     */
    public void pause() {
        if (player != null) {
            // 标记不在播放标志
            playing = false;
            player.setPlayWhenReady(false);
        }
    }

    /**
     * 开始播放方法
     */
    public void play() {
        if (player != null) {
            // 如果解码器标志已经播放完成,则先跳转到播放头位置
            if (completed) {
                // After STATE_ENDED the playhead sits at the end, so it is moved to 0 first;
                // otherwise play resumes from the current position.
                player.seekTo(0);
                // 标记未播放完成状态
                completed = false;
            }
            // 标记为播放状态
            playing = true;
            player.setPlayWhenReady(true);
        }
    }

    /**
     * 视频准备方法
     */
    public void prepare() throws FileNotFoundException {

        // 检查加载控制器
        ensureLoadControl();
        // 检查渲染器
        ensureRenderersFactory(context);
        // 检查带宽
        ensureBandwidthMeter();
        // 检查轨道选择器
        ensureTrackSelector();

        // 设置数据源工厂类
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, packageName));
        // 判断是否跳过缓存
        if (!MediaChecks.skipsCache(url)) {
            // When MediaChecks.skipsCache(url) is false, data goes through a CacheDataSource over
            // the shared SimpleCache with the plain factory as upstream; this call throws
            // FileNotFoundException before the old player is released.
            ensureCache(cacheDirectory);
            // 初始化缓存数据工厂类
            cacheDataSourceFactory = new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(dataSourceFactory);
            // 初始化渐进式媒体源，用于不可分割的容器（例如MP4）
            mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).
                    createMediaSource(new MediaItem.Builder().setUri(Uri.parse(url)).build());
        } else {
            // 初始化渐进式媒体源，用于不可分割的容器（例如MP4）
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).
                    createMediaSource(new MediaItem.Builder().setUri(Uri.parse(url)).build());
        }

        // 初始化播放器,传入渲染器工厂类
        if (player != null) {
            // The old player is stopped and released before the new one is built, because the new
            // player reuses the same load control and track selector.
            player.stop();
            player.release();
        }
        // Each prepare builds a fresh player, attaches a new event listener to it, and ends with
        // setPlayWhenReady(true), so playback starts as soon as the media is ready.
        player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        // 如果Surface 可用则设置为SimpleExoPlayer播放界面
        if (MediaChecks.isValid(surface)) {
            // MediaChecks.isValid decides whether the surface is attached; if not, this player has
            // no video output until another prepare.
            player.setVideoSurface(surface);
        }
        // 初始化播放监听器
        attachPlayerListener();
        // 准备播放器
        player.setMediaSource(mediaSource);
        // prepare
        player.prepare();
        // 开始播放
        player.setPlayWhenReady(true);
    }

    /**
     * 释放资源
     */
    public void release() {
        // player, surface and context are cleared, while url, looping, listeners and the cache
        // components stay on this object.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // 将playing状态变更为false
        playing = false;
        surface = null;
        context = null;
    }

    /**
     * 拖动到position位置
     *
     * @param position
     */
    public void seekTo(int position) {
        if (player != null) {
            // Position is in milliseconds, and completed is not reset here.
            player.seekTo(position);
        }
    }

    /**
     * 设置缓存目录
     *
     * @param cacheDirectory 缓存目录
     */
    public void setCacheDirectory(String cacheDirectory) {
        // Assigns a static field, so the directory applies to the next prepare of every
        // VideoPlayer, not just this one.
        this.cacheDirectory = cacheDirectory;
        // A null path is stored and the method returns, so ensureCache later throws whenever
        // caching is used.
        if (cacheDirectory == null) {
            return;
        }
        try {
            File es = new File(this.cacheDirectory);
            // The folder and its parents are created when missing or when the path is not a
            // directory; the mkdirs result is not checked, and any Throwable is printed and
            // swallowed.
            if (!es.exists() || !es.isDirectory()) {
                es.mkdirs();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 有参构造
     *
     * @param context 上下文
     * @param url     播放链接
     */
    public VideoPlayer(Context context, String url) {
        this.context = context;
        // The package name from the application info is later passed to Util.getUserAgent in
        // prepare to build the user agent for the data source.
        packageName = context.getApplicationContext().getApplicationInfo().packageName;
        this.url = url;
    }
}
