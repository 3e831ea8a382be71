/*
 * Wraps a SceneRenderer, created on first load, behind a ready flag so callers can load a
 * RhythmData set, seek, and pull rendered frames. load() releases the previous decoders,
 * normalises the frame rate, marks video scenes for hardware decoding within half the device's
 * decoder budget, gives the data to the renderer and then seeks. While ready is false, renderFrame
 * and seekTo skip the renderer, and renderFrame returns the last cached RenderData instead.
 */
package com.elnenor.videotemplatelibs.rhythm.provider;

import android.content.Context;

import app.video.decode.FrameDecoder;
import app.video.decode.MediaCodecUtils;

import com.elnenor.videotemplatelibs.rhythm.provider.data.RenderData;
import com.elnenor.videotemplatelibs.rhythm.provider.data.RhythmData;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.List;

public class FrameProvider {

    private SceneRenderer renderer;

    private Context context;
    private RenderData currentData;

    private int pendingSeek;
    private int pendingFrame;
    private boolean dirty;
    private int frameRate;
    /**
     * Volatile so that the value load() writes is visible to threads calling renderFrame or
     * seekTo; it stays false until setData has finished.
     */
    private volatile boolean ready;


    private boolean isReady() {
        return ready;
    }

    public FrameProvider(Context context) {
        this.context = context;
    }

    public int getDuration() {
        if (renderer != null) {
            return renderer.getDuration();
        }
        return 0;
    }


    /**
     * A negative timestamp makes the renderer use its own frame counter, so repeated calls step
     * forward one frame each.
     */
    public RenderData nextFrame() {
        return renderFrame(-1);
    }

    public RenderData renderFrame(int pts) {
        if (renderer != null && isReady()) {
            dirty = false;
            this.currentData = renderer.renderFrame(pts);
        }
        // When there is no renderer or it is not ready, this returns the previous result, which is
        // null after release().
        return this.currentData;
    }

    public void release() {
        if (renderer != null) {
            renderer.releaseAll();
        }
        this.currentData = null;
        this.pendingSeek = 0;
        this.pendingFrame = 0;
        this.dirty = true;
    }

    public void reset() {
        if (renderer != null) {
            renderer.resetAll();
        }
        this.dirty = true;
    }

    /**
     * 建议调用 renderFrame(-1) 刷新当前帧。
     */
    public boolean seekTo(int timestamp) {
        boolean ret = false;
        if (renderer != null && isReady()) {
            dirty = true;
            ret = renderer.seekTo(timestamp);
        } else {
            DebugLog.log("***", "FrameProvider seekTo fail");
        }
        return ret;
    }

    public void load(RhythmData dataSet, int seek) {
        if(dataSet==null)return;
        ready = false;
        release();
        // Rates of 5 or below, including an unset 0, fall back to 30 fps; for example 24 stays 24
        // and 5 becomes 30.
        frameRate = dataSet.frameRate > 5 ? dataSet.frameRate : 30;
        if (renderer == null) {
            renderer = new SceneRenderer(context);
        }
        List<FragmentScene> scenes = dataSet.scenes;
        if (scenes != null && scenes.size() > 0) {
            // Only half of the reported decoder instances are budgeted. With a budget above 3,
            // every video scene that has DecodeOptions gets hardware decoding. Otherwise only the
            // first budget-1 such scenes do: a budget of 3 marks video scenes one and two, and a
            // budget of 0 or 1 marks none.
            int maxInstance = MediaCodecUtils.getDecoderMaxInstances() / 2;
            int instances = 0;
            for (FragmentScene scene : scenes) {
                if (scene.isVideo()) {
                    instances++;
                    Object options = scene.getDecodeParams();
                    if (options instanceof FrameDecoder.DecodeOptions) {
                        FrameDecoder.DecodeOptions decodeOptions = (FrameDecoder.DecodeOptions) options;

                        if (maxInstance > 3 || instances < maxInstance) {
                            decodeOptions.hardwareDecode = true;
                        }
                    }
                }
            }
            renderer.setData(dataSet, frameRate);
            // The first scene's decoder is created eagerly; the renderer creates later decoders on
            // demand as playback reaches them.
            scenes.get(0).createDecoder(context);
        }
        // ready has to be set before seekTo, because seekTo refuses to act while it is false.
        ready = true;
        seekTo(seek);
    }

    public boolean setFilterId(int filterId) {
        if (renderer != null) {
            renderer.setFilterId(filterId);
            return true;
        }
        return false;
    }


}
