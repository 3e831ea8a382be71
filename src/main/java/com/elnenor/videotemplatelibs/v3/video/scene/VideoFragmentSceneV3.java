/*
 * Holds one clip of a template timeline and drives its frame decoder. setSource turns SourceParams
 * into a FrameDecoder.Config and a decode duration, createDecoder picks one of four decoder types
 * from the video and texture flags, and nextFrameInfo advances a clock by one frame interval
 * before pulling a frame. In loop mode the clock is split into passes of the decode duration, and
 * seekTo maps a timeline time into the clip by adding the decoder's start position. mCurFrameTime
 * and mLoopIndex are the shared clock state, reset by resetDecoder, seekTo and setSource.
 */
package com.elnenor.videotemplatelibs.v3.video.scene;

import android.content.Context;
import android.text.TextUtils;

import app.media.audio.AudioDecoder;
import app.media.audio.DualFlag;
import app.media.transition.SceneTransition;

import com.elnenor.media.AVInfo;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.v3.data.FrameInfoV3;
import com.elnenor.videotemplatelibs.v3.video.decode.GlRenderManager;
import com.elnenor.videotemplatelibs.v3.video.decode.texture.TextureDecoder;
import com.elnenor.videotemplatelibs.v3.video.decoder.FrameDecoder;
import com.elnenor.videotemplatelibs.v3.video.decoder.ImageFrameDecoder;
import com.elnenor.videotemplatelibs.v3.video.decoder.TextureFrameDecoder;
import com.elnenor.videotemplatelibs.v3.video.decoder.ThreadedFrameDecoder;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoFragmentSceneV3 extends SceneTransition implements Serializable {

    private static final long serialVersionUID = 8749412091332959239L;

    /**
     * Set from SourceParams and reported only for video through getRotate.
     */
    protected int mRotate;

    protected AudioDecoder mDecoder;

    protected FrameDecoder.Config mParams;

    /**
     * Selects between the video and image decoder types in createDecoder.
     */
    protected boolean isVideo;

    /**
     * Copied into mParams.mirror by createDecoder.
     */
    private final boolean mIsSaveMode;

    /**是否循环播放*/
    private boolean mIsLoop = false;

    /**播放时间*/
    private float mCurFrameTime;

    /**
     * Overwritten by createDecoder; sets the clock step in nextFrameInfo.
     */
    private int mFrameRate = 30;
    /**硬解开关*/
    private final boolean mIsSuggestHardware;

    /**
     * The loop pass the clock is in; seekTo sets it from the target time.
     */
    private int mLoopIndex = 0;

    /**纹理解码开关*/
    private final boolean mIsUseTexture;

    /**
     * 纹理线程驱动
     */
    private final GlRenderManager mTextureRenderThread;

    /**
     * 场景唯一编号
     */
    private final String mUUID;

    /**
     * 可保存原始数据的引用
     */
    public Object ref;

    /**
     * 取消解码的flag
     */
    private DualFlag mCancelFrame;

    public VideoFragmentSceneV3(String uuid, boolean useHardware, boolean isSuggestHardware,
                                boolean isSaveMode, GlRenderManager renderThread, DualFlag cancelFlag) {
        mUUID = uuid;
        mIsUseTexture = useHardware;
        mIsSuggestHardware = isSuggestHardware;
        mIsSaveMode = isSaveMode;
        mTextureRenderThread = renderThread;
        // With this constructor mCancelFrame is never null, while the other constructor leaves it
        // null.
        mCancelFrame = (cancelFlag == null)? new DualFlag(new AtomicBoolean()) : cancelFlag;
    }

    public VideoFragmentSceneV3(String uuid, boolean useHardware, boolean isSuggestHardware,
                                boolean isSaveMode, GlRenderManager renderThread) {
        mUUID = uuid;
        mIsUseTexture = useHardware;
        mIsSuggestHardware = isSuggestHardware;
        mIsSaveMode = isSaveMode;
        mTextureRenderThread = renderThread;
    }

    /**
     * 获得下一帧，循环播放时按需重置解码器
     *
     * @return 下一帧数据，和数据相关的信息
     */
    public FrameInfoV3 nextFrameInfo() {
        // At 30 fps each call adds about 33.3 ms, and the clock moves before decoding, so the
        // first call after a reset is at 33.3 rather than 0.
        mCurFrameTime += 1000f / mFrameRate;

        // 兼容循环播放
        if (mIsLoop && mDecoder != null && getDecodeDuration() != 0) {
            // The index is the frame time divided by the decode duration. With decode duration 2000
            // and frame time 5000, the index is 5000 / 2000 = 2. A change of index resets the decoder.
            int curLoopIndex = (int) (mCurFrameTime / getDecodeDuration());
            if (mLoopIndex != curLoopIndex) {
                // The reset sets both the clock and the index back to 0, so each loop pass counts
                // again from time 0.
                resetDecoder();
            }
        }

        return nextFrame();
    }

    /**
     * 从解码器获得下一帧
     * @return 下一帧数据信息
     */
    private FrameInfoV3 nextFrame() {
        if (mDecoder == null) {
            DebugLog.logVerbose("nextFrame null");
            return null;
        }

        FrameInfoV3 frameInfo = null;
        // A null frame from the decoder yields a null result rather than an empty FrameInfoV3.
        final Frame frame = mDecoder.nextFrame();

        if (frame != null) {
            frameInfo = new FrameInfoV3();
            frameInfo.data = frame;
            frameInfo.rotate = getRotate();
            frameInfo.ref = ref; // 可保存原始数据的引用
        }

        return frameInfo;
    }

    public boolean canReuse(FrameDecoder.Config configParams) {
        // Requires a decoder to exist; with none, mDecoder is null and the call throws
        // NullPointerException.
        return mDecoder.matches(configParams);
    }

    public void createDecoder(Context context, int frameRate) {
        // The frame rate is stored even when an existing decoder makes the call return early.
        mFrameRate = frameRate;

        if (mDecoder != null) {
            return;
        }

        if (mParams == null || TextUtils.isEmpty(mParams.path)) {
            return;
        }

        // Both flags are written into the shared config before any decoder reads it.
        mParams.useHardware = mIsSuggestHardware;
        mParams.mirror = mIsSaveMode;

        if (isVideo) {
            if (mIsUseTexture) {
                // Video texture decoding uses TextureDecoder, which needs the cancel flag and an
                // explicit applyParams call to configure its source.
                TextureDecoder textureDecoder = new TextureDecoder(context, mParams, frameRate, mTextureRenderThread);
                textureDecoder.setCancelFrame(mCancelFrame);
                textureDecoder.applyParams();
                mDecoder = textureDecoder;
            } else {
                mDecoder = new ThreadedFrameDecoder(context, mParams, frameRate);
            }

        } else {
            if (mIsUseTexture) {
                mDecoder = new TextureFrameDecoder(context, mParams, frameRate, mTextureRenderThread);
            } else {
                mDecoder = new ImageFrameDecoder(context, mParams, frameRate);
            }
        }
    }

    public void resetDecoder() {
        if (mDecoder != null) {
            mDecoder.reset();
        }
        mCurFrameTime = 0;
        mLoopIndex = 0;
    }

    /**
     * Unlike resetDecoder, this leaves mLoopIndex as it is.
     */
    public void releaseDecoder() {
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
        mCurFrameTime = 0;
    }

    /**
     * seekTo 输出时间为时间轴时间 = 定义seek时间 + 裁剪的起始时间
     */
    public boolean seekTo(int time) {
        if (mDecoder != null) {
            // Example: start position 1000, decode duration 2000, loop on, seekTo(5000): modValue
            // is 1000, the loop index 2, and the decoder seeks to 2000. Without loop, or with time
            // at most the duration, it seeks to 6000 unchanged.
            int position = mDecoder.getStartPos() + time;
            mCurFrameTime = time;
            mLoopIndex = 0;
            if (mIsLoop && time > getDecodeDuration()) {
                int modValue = getDecodeDuration() == 0 ? 0 : time % getDecodeDuration();
                mLoopIndex = getDecodeDuration() == 0 ? 0 : time / getDecodeDuration();
                position = modValue + mDecoder.getStartPos();
            }
            return mDecoder.seek(position);
        }
        return false;
    }

    public FrameDecoder.Config getDecodeParams() {
        return mParams;
    }

    public AudioDecoder getDecoder() {
        return mDecoder;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setDecoder(AudioDecoder decoder) {
        // The old decoder is released before the new one is stored; supports then adopts mParams
        // only if the new decoder's path matches.
        if (mDecoder != null) {
            mDecoder.release();
        }
        mDecoder = decoder;
        mDecoder.supports(mParams);
    }

    public boolean isVideo() {
        return isVideo;
    }

    public int getRotate() {
        return isVideo() ? mRotate : 0;
    }

    public void setCancelFrame(DualFlag flag) {
        mCancelFrame = flag;
        // Only TextureDecoder receives the flag; other decoder types are not given it.
        if (mDecoder instanceof TextureDecoder) {
            ((TextureDecoder) mDecoder).setCancelFrame(flag);
        }
    }

    /**
     * 源的信息，用于生成解码参数
     */
    public static class SourceParams {
        /**
         * 旋转角度
         */
        private int rotate;

        /**
         * 解码 loop 参数
         */
        private boolean loop;

        /**
         * 解码的视频路径
         */
        private String path;

        /**
         * 解码的开始时间，单位：ms
         */
        private int startTime;

        /**
         * 解码的持续时间
         */
        private int duration;

        /**
         * 偏移量
         */
        private int offset = -1;

        /**
         * 是否静音
         */
        private boolean silent = false;

        /**
         * 是否是视频
         */
        private boolean video;

        /**
         * 视频加速倍率
         */
        private float speed = 1.0f;

        /**
         * 是否建议硬件解码
         */
        private boolean suggestHardware;

        public float getSpeed() {
            return speed;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setRotate(int rotate) {
            this.rotate = rotate;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }

    }

    public void setSource(SourceParams params) {
        if (params != null) {
            // Video sources copy start and duration, while images set only the path, so the rest
            // keep what a new Config holds.
            FrameDecoder.Config config = new FrameDecoder.Config();

            if (params.video) {
                config.path = params.path;
                config.startPts = params.startTime;
                config.durationMs = params.duration;
            } else {
                config.path = params.path;
            }
            // -1 means no offset was given, and then the Config's own offset is kept.
            if (params.offset != -1) {
                config.offset = params.offset;
            }
            config.cacheEnabled = params.suggestHardware;
            config.loop = params.loop;
            config.forceHevcCheck = params.silent;
            config.speed = params.getSpeed();
            mParams = config;

            isVideo = params.video;
            mRotate = params.rotate;
            mIsLoop = config.loop;

            AVInfo avInfo = AVInfoCache.getQuickAvInfo(config.path);

            // In loop mode the decode duration is the shorter of the requested duration and what
            // remains of the file after startPts. Example: file 10000, startPts 7000, duration
            // 5000 gives 3000.
            if (config.loop) {
                setDecodeDuration(Math.min(avInfo.duration - config.startPts, config.durationMs));
            } else {
                setDecodeDuration(config.durationMs);
            }
        } else {
            // A null source clears the config and loop mode, and the zero duration also turns off
            // the loop check in nextFrameInfo.
            setDecodeDuration(0);
            mParams = null;
            mIsLoop = false;
        }

        // The clock restarts on every source change, but mLoopIndex is not touched here.
        mCurFrameTime = 0;
    }
}
