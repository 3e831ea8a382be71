/*
 * Supplies decoded video frames to the export library: a FramePrefetcher decodes the source,
 * TextureFilter uploads each frame to a texture and CropFillFilter draws it at the output size.
 * prepare must run before nextFrame, because the filters are created there and nextFrame uses them
 * without null checks, while setSize skips filters not yet created. One FrameInfo2 object is
 * reused for every frame, with timestamps shifted so the first decoded frame sits at zero.
 */
package c.a.g0.a.encode;

import android.content.Context;

import app.video.decode.FrameData;
import app.video.decode.FrameDecoder;
import app.video.decode.FramePrefetcher;
import app.video.export.FrameInfo2;

import com.elnenor.videotemplatelibs.gles.filter.common.CropFillFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.TextureFilter;

public class GlFrameSink implements FrameSink {

    private FrameDecoder.DecodeOptions decodeOptions;

    private FramePrefetcher pipeline;

    private CropFillFilter filter;
    private TextureFilter textureFilter;
    private Context context;

    private FrameInfo2 output;


    private int firstTimestamp = -1;

    private int maxFrames = 0;

    private volatile boolean cancelled;

    /**
     * With a null context or options the pipeline stays null, so nextFrame returns null and
     * isFinished returns false.
     */
    public GlFrameSink(Context context, FrameDecoder.DecodeOptions options){
        if (options == null || context == null){
            return;
        }
        this.context = context;
        pipeline = new FramePrefetcher(context, options);
        // The decode length, which VideoExporter sets from the clip duration, is reported as every
        // frame's duration.
        maxFrames = options.endTime;
    }

    @Override
    public void prepare() {
        filter = new CropFillFilter(context);
        textureFilter = new TextureFilter(context);
    }

    @Override
    public void setSize(int w, int h) {
        if (filter != null){
            filter.onSurfaceCreated(null);
            filter.setViewSize(w, h);
        }
        if (textureFilter != null){
            textureFilter.onSurfaceCreated(null);
            textureFilter.setViewSize(w, h);
        }
    }

    @Override
    public void release() {
        if (filter != null){
            filter.destroy();
        }

        if (textureFilter != null){
            textureFilter.destroy();
        }
        if (pipeline != null){
            pipeline.release();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public FrameInfo2 nextFrame() {
        // After cancel, the last frame info is handed back unchanged, or null if no frame was
        // produced yet.
        if (pipeline == null || cancelled){
            return output;
        }
        FrameData frame = pipeline.nextFrame();
        if (output == null){
            output = new FrameInfo2();
        }
        // A missing frame or one without planes ends the stream.
        if (frame == null || frame.getPlanes() == null){
            output.last = true;
            return output;
        }
        if (firstTimestamp < 0){
            firstTimestamp = frame.getTimestamp();
        }

        textureFilter.setFrame(frame);
        int textureId = textureFilter.drawToTexture();

        filter.setOutputSize(textureFilter.getOutputWidth(), textureFilter.getOutputHeight());

        filter.drawFrame(textureId);
        output.timeSec = frame.getTimestamp() - firstTimestamp;
        output.last = frame.isEnd();
        output.durationSec = maxFrames;

        return output;
    }

    @Override
    public boolean isFinished() {
        return pipeline != null && pipeline.isRunning();
    }

    @Override
    public Context getContext() {
        return context;
    }
}
