/*
 * Player view that stacks a GLSurfaceView, drawn by a TransitionRenderer, under a MyFrameSizeView
 * overlay that starts hidden. The constructor builds the FrameTransformer gesture target, the
 * renderer that draws into it, the playback controller, clock and preloader, and then the handler,
 * listeners and views in that order. Callbacks from the gesture target and the player events are
 * posted to a main-looper Handler and passed on to the caller's AdjustGestureListener,
 * SeekListener or PlayerStatusListener on the UI thread. setFrameSizeType resets every clip's
 * frame and pushes the new ratio code to both the overlay and the renderer.
 */
package com.elnenor.videotemplatelibs.rhythm.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnenor.media.AVUtils;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameTransformer;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.PictureRatioUtil;
import com.elnenor.videotemplatelibs.gles.util.GlUtils;
import com.elnenor.videotemplatelibs.rhythm.MyFrameSizeView;
import com.elnenor.videotemplatelibs.rhythm.PlaybackClock;
import com.elnenor.videotemplatelibs.rhythm.ImagePreloader;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.rhythm.player.base.BasePlayer2;
import com.elnenor.videotemplatelibs.rhythm.player.listener.PlayerEventListener;
import com.elnenor.videotemplatelibs.rhythm.player.listener.PlayerListener;
import com.elnenor.videotemplatelibs.rhythm.renderer.TransitionRenderer;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;

import java.util.ArrayList;

public class PluginPlayerViewV2 extends ConstraintLayout {
    //画面
    private GLSurfaceView glSurfaceView;
    /**
     * Overlay added after the GL view so it draws on top; it starts GONE with its UI locked.
     */
    private MyFrameSizeView frameSizeView;
    //手势逻辑这里处理，和调用者无关
    private FrameTransformer gesture;
    //和音乐有关系
    private MusicRhythmData rhythmData;
    //普通渲染器
    private TransitionRenderer renderer;
    //图片比例
    private PictureRatio pictureRatio;
    /**
     * The controller, clock and preloader are all created in the constructor and are not replaced
     * anywhere in this class.
     */
    private PlaybackController playbackController;
    private PlaybackClock audioClock;
    private ImagePreloader rhythmEngine;

    //监听器
    private Handler handler;
    private MyFrameSizeView.GestureListener gestureListener;
    private MyFrameSizeView.MaskAnimListener maskAnimListener;
    private PlayerEventListener playerEventListener;
    private PlayerListener playerListener;
    private AdjustGestureListener adjustGestureListener;
    private PlayerStatusListener playerStatusListener;
    //设置进度用的
    private SeekListener seekListener;
    //状态值，本类中从未赋值
    private BasePlayer2 adjustState;

    /**
     * Order matters: initViews hands the renderer to the GLSurfaceView and the listeners to the
     * overlay, so both must exist before it runs. The gesture callback is registered before
     * initHandler, which is why it checks handler for null.
     */
    public PluginPlayerViewV2(Context context) {
        super(context);
        AVUtils.setAssetManager(getContext().getAssets());
        gesture = new FrameTransformer();
        // The gesture target does not zoom past twice its size.
        gesture.setMaxScale(2f);
        gesture.setOnGestureListener(new FrameTransformer.GestureListener() {
            @Override
            public void onRealScaleChanged(boolean isUser) {
                if(handler != null){
                    // Any pending gesture message is dropped before the new one is posted, so a
                    // burst of scale changes delivers only the latest isUser value. The boolean is
                    // boxed into msg.obj.
                    handler.removeMessages(MSG_GESTURE_STATE);
                    handler.obtainMessage(MSG_GESTURE_STATE,isUser).sendToTarget();
                }
            }
        });
        renderer = new TransitionRenderer(context);
        renderer.setDrawTarget(gesture);
        playbackController = new PlaybackController();
        audioClock = new PlaybackClock(false,0);
        rhythmEngine = new ImagePreloader(context, 3, 3, false);
        initHandler();
        initListeners();
        initViews(context);
    }

    /**
     * Message codes used only as msg.what for the handler below; their values are arbitrary but
     * must stay distinct from one another.
     */
    private static final int MSG_GESTURE_STATE = 3333;
    private static final int MSG_ON_SEEK_COMPLETE = 5555;
    private static final int MSG_PLAYER_PREPARE = 7776;
    private static final int MSG_PLAYER_PAUSE = 7777;
    private static final int MSG_PLAYER_AUDIO_TIME = 7778;
    private static final int MSG_PLAYER_STOP = 7779;

    private void initHandler(){
        // Bound to the main looper, so every listener callback below runs on the UI thread
        // whatever thread posted the message. handleMessage returns true, so each message counts
        // as handled, including unknown codes.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_GESTURE_STATE://手势改变
                        if(adjustGestureListener != null){
                            // The cast matches the Boolean that onRealScaleChanged boxes into
                            // msg.obj.
                            adjustGestureListener.onGestureState((Boolean) msg.obj);
                        }
                        break;
                    case MSG_PLAYER_PREPARE:
                        if(playerStatusListener != null){
                            playerStatusListener.onPrepare();
                        }
                        break;
                    case MSG_PLAYER_PAUSE:
                        if(playerStatusListener != null){
                            playerStatusListener.onPause();
                        }
                        break;
                    case MSG_PLAYER_STOP:
                        if(playerStatusListener != null){
                            playerStatusListener.onStop();
                        }
                        break;
                    case MSG_PLAYER_AUDIO_TIME:
                        if(playerStatusListener != null){
                            // The audio time is read from the clock when the message is handled,
                            // not when it was sent.
                            playerStatusListener.onAudioTime(getAudioCurrentTime());
                        }
                        break;
                    case MSG_ON_SEEK_COMPLETE:
                        // When no seek listener is set, seek completion falls back to dispatchSeek
                        // on this view instead.
                        if(seekListener != null){
                            seekListener.onSeekComplete();
                        }else {
                            dispatchSeek();
                        }
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Only creates the listener objects; initViews registers them on the overlay. The mask, player
     * event and player listeners add no methods of their own here.
     */
    private void initListeners() {
        gestureListener = new MyFrameSizeView.GestureListener() {
            @Override
            public void onScale(float sweptAngle) {
                if (adjustState != null) {
                    throw null;
                }
            }

            @Override
            public void onDown() {
                if (adjustState != null) {
                    throw null;
                }
            }

            @Override
            public void onUp() {
                if (adjustState != null) {
                    throw null;
                }
            }

            @Override
            public void onSecondPointerUp() {
                if (adjustState != null) {
                    throw null;
                }
            }

            @Override
            public void onSecondPointerDown() {
                if (adjustState != null) {
                    throw null;
                }
            }

            @Override
            public void onMove(float scaleX, float scaleY) {
                if (adjustState != null) {
                    throw null;
                }
            }
        };
        maskAnimListener = new MyFrameSizeView.MaskAnimListener() {
        };

        playerEventListener = new PlayerEventListener() {
        };
        playerListener = new PlayerListener() {
        };
    }

    private void initViews(Context context) {
        glSurfaceView = new GLSurfaceView(context);
        glSurfaceView.setId(View.generateViewId());
        // The GLES client version comes from GlUtils for this device and must be set before
        // setRenderer.
        glSurfaceView.setEGLContextClientVersion(GlUtils.getGlEsVersionInt(context));
        glSurfaceView.setRenderer(renderer);
        // With this render mode, frames are drawn only when a render is requested, not
        // continuously.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Asks the view to keep the EGL context, and with it the GL resources, across onPause
        // where the device supports it.
        glSurfaceView.setPreserveEGLContextOnPause(true);
        // Both children fill the parent and are pinned to its top-left corner, so the overlay
        // lines up exactly with the GL surface.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.leftToLeft = LayoutParams.PARENT_ID;
        lp.topToTop = LayoutParams.PARENT_ID;
        addView(glSurfaceView,lp);
        frameSizeView = new MyFrameSizeView(context);
        frameSizeView.setUILock(true);
        frameSizeView.setVisibility(GONE);
        frameSizeView.setFrameSize(1);
        frameSizeView.setGestureDetector(gestureListener);
        frameSizeView.setMaskAnimListener(maskAnimListener);
        LayoutParams frameSizeViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameSizeViewParams.leftToLeft = LayoutParams.PARENT_ID;
        frameSizeViewParams.topToTop = LayoutParams.PARENT_ID;
        addView(frameSizeView,frameSizeViewParams);
    }

    private void setState(BasePlayer2 newState) {
    }

    /**
     * 设置图片比例
     * @param ratio 图片比例
     */
    public void setFrameSizeType(PictureRatio ratio) {
        //先还原画框
        if (rhythmData != null) {
            // The new ratio is stored on the rhythm data before any frames are reset.
            rhythmData.setRatio(ratio);
        }
        // Each non-null clip's FrameBase is reset, its rotation set to 0, its gesture parameters
        // cleared and its scale type forced to cover, so offsets and zoom from the old ratio do
        // not carry over. Null clips and clips without a frame base are skipped.
        if (rhythmData != null && rhythmData.images != null) {
            ArrayList<Image> clips = rhythmData.images;
            for (int i = 0, size = clips.size(); i < size; i++) {
                // Reads the same list as clips, through rhythmData.images.
                Image clip = rhythmData.images.get(i);
                if (clip != null) {
                    FrameBase base = clip.getFrameBase();
                    if (base != null) {
                        base.reset();
                        base.setDegree(0);
                        base.resetGestureParams();
                        base.setScaleType(FrameBase.SCALE_TYPE_COVER);
                    }
                }
            }
        }
        pictureRatio = ratio;
        // The ratio is turned into an integer code, which the overlay and the renderer both take
        // as their frame size and scale mode.
        int frameSizeType = PictureRatioUtil.getRatioCode(pictureRatio);
        if (null != frameSizeView)
            frameSizeView.setFrameSize(frameSizeType);
        if (null != renderer) {
            renderer.setScaleMode(frameSizeType);
        }
    }

    /**
     * 设置扇形角度
     * @param sweptAngle 角度
     */
    public void setSweptAngle(float sweptAngle){
        if(adjustState != null){
            throw null;
        }
    }

    public void setImageIndexInAdjustMode(int index){
        if(adjustState != null){
            throw null;
        }
    }

    public void dispatchSeek(){
        if(adjustState != null){
            throw null;
        }
    }

    public int getCurrentImageIndex(){
        if(adjustState != null){
            throw null;
        }
        // Returns -1 when adjustState is null.
        return -1;
    }

    /**
     * 缩放类型
     * @param scaleType 缩放类型
     */
    public void setScaleType(int scaleType){
        if(adjustState != null){
            throw null;
        }
    }

    //----------------------------------获取当前参数--------------------------------

    /**
     * 获取当前音系进度
     */
    public long getAudioCurrentTime(){
        // Falls back to 0 if audioClock is null; the constructor always sets it.
        return audioClock != null ? audioClock.getTimestamp() : 0;
    }

    //----------------------------------获取当前参数--------------------------------

    public void setOnAdjustGestureScaleListener(AdjustGestureListener adjustGestureListener) {
        this.adjustGestureListener = adjustGestureListener;
    }

    /**
     * With no seek listener set, MSG_ON_SEEK_COMPLETE calls dispatchSeek instead.
     */
    public void setOnSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setPlayerStatusListener(PlayerStatusListener playerStatusListener) {
        this.playerStatusListener = playerStatusListener;
    }

    /**
     * Receives the isUser flag from the gesture target's onRealScaleChanged, delivered on the main
     * thread.
     */
    public interface AdjustGestureListener {
        void onGestureState(boolean adjust);
    }

    public interface SeekListener {
        void onSeekComplete();
    }

    /**
     * Every method is called from the main-looper handler. onAudioTime receives the clock
     * timestamp from getAudioCurrentTime.
     */
    public interface PlayerStatusListener{
        void onPrepare();
        void onPause();
        void onAudioTime(long audioTime);
        void onStop();
    }

}
