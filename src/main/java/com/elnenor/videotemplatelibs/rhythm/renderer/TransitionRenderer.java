/*
 * GL renderer that shows a sequence of frames from a RhythmTrack and blends each new frame in from
 * the previous one through a transition filter. On every draw it asks the track for the current
 * frame and uploads the frame data to textures. CachedFrameFilter then places the textures using
 * their FrameBase transforms, a cached TransitionFilter can mix the previous and current frame,
 * and TextureFilter2 draws the result. onSurfaceCreated must run before onSurfaceChanged and
 * onDrawFrame, because it builds the filters those methods use.
 */
package com.elnenor.videotemplatelibs.rhythm.renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.render.framebuffer.TextureRendererImpl;

import com.elnenor.videotemplatelibs.gles.filter.FilterFactory;
import com.elnenor.videotemplatelibs.gles.filter.GPUTransitionFilterType;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.CachedFrameFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.TextureFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.TextureFilter2;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameTransformer;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.PictureRatioUtil;
import com.elnenor.videotemplatelibs.gles.util.interpolator.EaseInOutCubicInterpolator;
import com.elnenor.videotemplatelibs.rhythm.Status;
import com.elnenor.videotemplatelibs.rhythm.renderer.track.RhythmTrack;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TransitionRenderer implements GLSurfaceView.Renderer, CachedFrameFilter.ScaleSource {

    /**
     * Guards only the read of rhythmSource in onDrawFrame.
     */
    private final Object lock = new Object();

    //用于把帧数据上传为纹理
    private TextureFilter copyFilterA;
    /**
     * Receives the previous frame's data, uploaded again when a transition starts; copyFilterA
     * holds the current frame.
     */
    private TextureFilter copyFilterB;
    //按FrameBase绘制纹理
    private CachedFrameFilter blendFilter;
    //用于输出到屏幕上
    private TextureFilter2 outputFilter;
    //当前使用的转场滤镜
    private TransitionFilter transitionFilter;
    private int surfaceWidth;
    private int surfaceHeight;
    // 按类型缓存的转场滤镜
    private HashMap<GPUTransitionFilterType, TransitionFilter> transitionFilters;
    private volatile Context context;
    private volatile RhythmTrack rhythmSource;
    /**
     * Source object of the frame currently on screen. It is uploaded again as the previous texture
     * before being replaced.
     */
    private volatile Object frameData;
    private volatile MusicRhythmData musicData;
    /**
     * Transforms of the previous and current frame, which blendFilter applies to the matching
     * textures.
     */
    private FrameBase previousFrame;
    private FrameBase currentFrame;
    /**
     * Offscreen target for the transition filter. It is made lazily at the blend output size,
     * resized on later transitions and dropped when a new surface is created.
     */
    private TextureRendererImpl transitionBuffer;
    private int currentTexture;
    //转场时上一帧的纹理
    private int previousTexture;
    /**
     * Only start advances the track, and end stops drawing altogether; any other state draws the
     * last frame again.
     */
    private volatile Status status = Status.idle;
    private int rhythmCount;
    /**
     * Passed to blendFilter as its cache switch.
     */
    private volatile boolean transitionEnabled = true;
    /**
     * Mode passed to PictureRatioUtil when blendFilter asks for the ratio through getValue.
     */
    private volatile int scaleMode = 4;
    private FrameTransformer drawTarget;
    private float overlayOpacity;

    public TransitionRenderer(Context context) {
        this.context = context;
        transitionFilters = new HashMap<>();
    }

    /**
     * Returns one filter per transition type. A filter is created and set up on first use with the
     * surface size at that time and an ease-in-out interpolator; later calls reuse it unchanged,
     * even after a resize.
     */
    private TransitionFilter getTransitionFilter(Context context, int mId, int width, int height) {
        GPUTransitionFilterType type = GPUTransitionFilterType.getType(mId);
        TransitionFilter pkFilter = null;
        if (transitionFilters != null) {
            pkFilter = transitionFilters.get(type);
            if (pkFilter == null) {
                pkFilter = FilterFactory.createTransitionFilter(context, type);
                pkFilter.onSurfaceCreated(null);
                pkFilter.setViewSize(width, height);
                pkFilter.setInterpolator(new EaseInOutCubicInterpolator());
                transitionFilters.put(type, pkFilter);
            }

        }
        return pkFilter;
    }

    public void setDrawTarget(FrameTransformer drawTarget) {
        this.drawTarget = drawTarget;
    }

    public void setScaleMode(int scaleMode) {
        if (this.scaleMode != scaleMode) {
            this.scaleMode = scaleMode;
        }
    }

    @Override
    public float getValue() {
        return PictureRatioUtil.getRatioValue(scaleMode);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Does nothing unless music data is set and the status is not end.
        if (musicData != null && status != Status.end) {
            long duration = 0;
            RhythmTrack rhythmSource = null;
            // Takes one snapshot of the track under the lock so that the whole frame works with
            // the same instance.
            synchronized (lock) {
                if (this.rhythmSource != null)
                    rhythmSource = this.rhythmSource;
            }
            boolean ready = false;
            int startTime;
            int startOffset;
            // The track is advanced only in start status with a track set. Otherwise the last
            // uploaded textures are drawn again, without a transition, because ready stays false.
            if (status == Status.start && rhythmSource != null) {
                rhythmSource.accept(musicData);
                ready = rhythmSource.isReady();
                startTime = rhythmSource.getStartTime();
                startOffset = rhythmSource.getEndTime();
                FrameBase frameInfo = rhythmSource.getFrame();
                Object frameData = rhythmSource.getSource();
                long duration2 = rhythmSource.getDurationMs();
                duration = duration2;
                rhythmCount = rhythmSource.getTrackIndex();
                if (frameData != null) {
                    int priorityId;
                    // When the track reports ready, a transition begins. The previous transform is
                    // saved, and the data still held in this.frameData (the frame shown so far) is
                    // uploaded to copyFilterB before the new data replaces it. Doing these steps
                    // in the other order would make both textures show the new frame.
                    if (ready) {
                        // 转场滤镜的ID
                        priorityId = rhythmSource.getPriority();
                        previousFrame = currentFrame;
                        transitionFilter = getTransitionFilter(context, priorityId, surfaceWidth, surfaceHeight);
                        copyFilterB.uploadFrame(this.frameData);
                        previousTexture = copyFilterB.getUploadedTextureId();
                    }
                    currentFrame = frameInfo;
                    this.frameData = frameData;
                    //更新当前显示的
                    copyFilterA.uploadFrame(this.frameData);
                    currentTexture = copyFilterA.getUploadedTextureId();
                }
            } else {
                startOffset = 0;
                startTime = 0;
            }

            // Nothing is drawn until a valid texture has been uploaded.
            if (GLES20.glIsTexture(currentTexture)) {
                int trackTexture = currentTexture;
                // The current texture is placed with its FrameBase, at the size copyFilterA
                // reported for the upload.
                blendFilter.setFrameSource(drawTarget);
                blendFilter.setFrame(currentFrame);
                blendFilter.setCacheEnabled(transitionEnabled);
                int inputWidth = copyFilterA.getOutputWidth();
                int inputHeight = copyFilterA.getOutputHeight();
                blendFilter.setOutputSize(inputWidth, inputHeight);
                int texture = blendFilter.drawToTexture(trackTexture);
                int outputWidth = blendFilter.getOutputWidth();
                int outputHeight = blendFilter.getOutputHeight();

                // A transition is drawn only on frames where the track reports ready, a filter
                // exists and the previous texture is valid. The same blendFilter first places the
                // previous texture with its own transform and size.
                if (ready && transitionFilter != null && GLES20.glIsTexture(previousTexture)) {
                    int previous = previousTexture;
                    blendFilter.setFrame(previousFrame);
                    blendFilter.setOutputSize(copyFilterB.getOutputWidth(), copyFilterB.getOutputHeight());
                    int previousOutput = blendFilter.drawToTexture(previous);
                    if (this.transitionBuffer == null) {
                        this.transitionBuffer = new TextureRendererImpl(context, outputWidth, outputHeight, 1, true, false, false, false);
                    } else {
                        this.transitionBuffer.setSize(outputWidth, outputHeight);
                    }
                    // The filter gets the track's start time, its end time as the offset and its
                    // duration, from which it computes progress. It then mixes the previous output
                    // into the current one inside transitionBuffer.
                    transitionFilter.setStartOffset(startOffset);
                    transitionFilter.setStartTime(startTime);
                    transitionFilter.updateProgress(duration);
                    transitionFilter.setRenderer(this.transitionBuffer);
                    transitionFilter.setOutputSize(outputWidth, outputHeight);
                    //上一帧和当前帧进行转场
                    texture = transitionFilter.drawToTexture(previousOutput, texture);
                    outputWidth = transitionFilter.getOutputWidth();
                    outputHeight = transitionFilter.getOutputHeight();
                }
                // The final texture, plain or mixed, is drawn at its own output size.
                outputFilter.setOutputSize(outputWidth, outputHeight);
                outputFilter.setRotation(overlayOpacity);
                outputFilter.drawFrame(texture);
            }
        }
    }


    /**
     * The filters are null before the first onSurfaceCreated, hence the checks. Transition filters
     * already cached keep the size they were created with.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        if (copyFilterA != null) {
            copyFilterA.setViewSize(width, height);
        }
        if (copyFilterB != null) {
            copyFilterB.setViewSize(width, height);
        }
        if (blendFilter != null) {
            blendFilter.setViewSize(width, height);
            blendFilter.setDrawMode(2);
            blendFilter.setCacheEnabled(transitionEnabled);
            blendFilter.setSize(width, height);
        }
        if (outputFilter != null) {
            outputFilter.setViewSize(width, height);
        }
    }

    /**
     * Recreates the per-frame filters. Cached transition filters and the transition buffer are
     * dropped so they are created again in the new context.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        transitionFilters.clear();
        transitionFilter = null;
        transitionBuffer = null;
        copyFilterA = new TextureFilter(context);
        copyFilterA.onSurfaceCreated(null);
        copyFilterB = new TextureFilter(context);
        copyFilterB.onSurfaceCreated(null);
        blendFilter = new CachedFrameFilter(context);
        blendFilter.onSurfaceCreated(null);
        // Lets blendFilter query getValue for the ratio chosen by scaleMode.
        blendFilter.setRatioSource(this);
        outputFilter = new TextureFilter2(context);
        outputFilter.onSurfaceCreated(null);
    }

}
