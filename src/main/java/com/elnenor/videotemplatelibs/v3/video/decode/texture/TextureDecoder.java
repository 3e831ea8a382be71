/*
 * Adapts a VideoSource, built as a SyncFrameProvider, to the AudioDecoder interface the scene
 * uses. applyParams copies the FrameDecoder.Config into a DecodeRequest and passes it to
 * configure; supports adopts a new config only when its path matches the current one, then
 * reconfigures. nextFrame wraps each TextureFrameData in a FramePacket, and seek, reset and
 * release go straight to the source.
 */
package com.elnenor.videotemplatelibs.v3.video.decode.texture;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.media.audio.AudioDecoder;
import app.media.audio.DecodeParams;
import app.media.audio.DualFlag;

import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.v3.video.decode.DecodeRequest;
import com.elnenor.videotemplatelibs.v3.video.decode.GlRenderManager;
import com.elnenor.videotemplatelibs.v3.video.decode.SyncFrameProvider;
import com.elnenor.videotemplatelibs.v3.video.decode.TextureFrameData;
import com.elnenor.videotemplatelibs.v3.video.decode.VideoSource;
import com.elnenor.videotemplatelibs.v3.video.decoder.FrameDecoder;

public class TextureDecoder  implements AudioDecoder {

    private final VideoSource decoder;
    private FrameDecoder.Config params;
    @Nullable
    private DualFlag cancelFrame;

    /**
     * Taken from startPts and returned by getStartPos, which the scene adds to its seek times.
     */
    protected int startTime;
    protected int duration;


    public TextureDecoder(Context context, FrameDecoder.Config params, int frameRate, GlRenderManager renderThread) {
        this.params = params;
        decoder = new SyncFrameProvider(context, frameRate, renderThread);
        startTime = params.startPts;
        duration = params.durationMs;
    }

    @Override
    public boolean seek(int pos) {
        // Returns true whatever the source does with the seek.
        decoder.seek(pos);
        return true;
    }

    /**
     * 设置需要解码的视频
     *
     * @param decodeParams 视频解码的相关参数
     * @return true 成功，否则失败
     */
    @Override
    public boolean supports(DecodeParams decodeParams) {
        // A null or empty current path rejects any config, so supports never adopts one for a
        // decoder without a path.
        if (params == null || TextUtils.isEmpty(params.path) || decodeParams == null) {
            return false;
        }
        // The cast requires a FrameDecoder.Config; any other DecodeParams type throws
        // ClassCastException.
        FrameDecoder.Config config = (FrameDecoder.Config) decodeParams;
        if (params.path.equals(config.path)){
            params = config;
            startTime = params.startPts;
            duration = params.durationMs;
            // Speed goes to the source before applyParams builds and sends the new request.
            decoder.setSpeed(params.speed);
            applyParams();
            return true;
        }
        return false;
    }


    /**
     * Builds a fresh DecodeRequest from params on each call and reconfigures the source with it;
     * without params nothing happens.
     */
    public void applyParams(){
        if (params == null){
            return;
        }
        DecodeRequest request = new DecodeRequest();
        request.path = params.path;
        request.startMs = params.startPts;
        request.mode = params.startFrame;
        request.endMs = params.durationMs;
        request.loop = params.useHardware;
        request.mute = params.mirror;
        request.speed = params.speed;
        decoder.configure(request);
    }

    public void setCancelFrame(DualFlag cancelFrame) {
        this.cancelFrame = cancelFrame;
        decoder.setSource(cancelFrame);
    }

    @Override
    public boolean matches(DecodeParams decodeParams) {
        if (params == null || TextUtils.isEmpty(params.path) || decodeParams == null) {
            return false;
        }
        FrameDecoder.Config config = (FrameDecoder.Config) decodeParams;
        return params.path.equals(config.path);
    }

    @Override
    public Frame nextFrame() {
        TextureFrameData data = decoder.nextFrame();
        // A null from the source stays null, and the scene then produces no FrameInfoV3.
        return data != null ? new FramePacket(data) : null;
    }

    @Override
    public int getStartPos() {
        return startTime;
    }

    @Override
    public void release() {
        decoder.release();
    }

    @Override
    public boolean reset() {
        decoder.reset();
        return true;
    }
}
