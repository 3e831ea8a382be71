/*
 * Encodes OpenGL-rendered frames to H.264 through a MediaCodec input surface. prepare builds the
 * format, creates and configures the codec, wraps its input surface in a WindowSurface sharing the
 * caller's EGL context, and starts it. For each frame, renderFrame makes that surface current, the
 * caller draws, and encodeFrame drains output and swaps the frame in with a timestamp.
 */
package app.media.encoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.util.Log;

import com.elnenor.render.gl.EglCore;
import com.elnenor.render.gl.WindowSurface;

import java.io.IOException;

@SuppressLint("NewApi")
public class VideoEncoder extends BaseEncoder
{
    // FPS
    private static int frameRate = 25;
    private final int width;
    private final int height;
    private EglCore eglCore;
    private WindowSurface renderer;
    // COLOR FORMAT
    protected static int[] colorFormats = new int[]{
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
    };
    /**
     * Surface colour format: input arrives through the EGL window surface, not byte buffers.
     */
    private static int colorFormat = colorFormats[0];//select the first index as default
    private int contextFlags;

    public VideoEncoder(RecordFile file, EncoderListener listener, int width, int height) {
        super(file, listener);
        isVideo = true;
        typeName = "video ";
        this.width = width;
        this.height = height;
    }

    @Override
    public void begin(){
        super.begin();
    }

    /**
     * @throws IOException
     */
    @Override
    public boolean prepare() throws IOException {
        // A second prepare while a codec exists does nothing and returns false.
        if(codec != null){
            return false;
        }
        trackIndex = -1;
        signalled = finished = false;
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, calcBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (Exception e) {
            e.printStackTrace();
            // Used only when creating by type throws.
            codec = MediaCodec.createByCodecName("H264/AVC");
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        try {
            // get Surface for encoder input
            // this method only can call between #configure and #start
            if (eglCore == null) eglCore = new EglCore(EGL14.eglGetCurrentContext(), contextFlags | 1);
            if (eglCore == null) throw new Exception("createInputSurface fail");
            renderer = new WindowSurface(eglCore,codec.createInputSurface(), true);
            codec.start();
        } catch (Throwable exc) {
            Log.e("MediaVideoEncoder", "Something failed during recorder init: " + exc);
            // Failure tears the encoder down, reports it, then throws an unchecked exception
            // rather than IOException.
            stop(false);
            if(listener != null) {
                listener.onEncodeError(this, "init fail:" + exc);
            }
            throw new RuntimeException("prepare fail");
        }

        if(listener != null) {
            try {
                // Listener errors are only logged, so prepare still succeeds.
                listener.onEncodePrepared(this);
            } catch (Throwable exc) {
                exc.printStackTrace();
                Log.e("MediaVideoEncoder", "prepare:", exc);
            }
        }
        return true;
    }

    @Override
    public void release() {
        super.release();
        // The window surface is released before the EglCore it was made from.
        if(renderer != null) {
            renderer.release();
            renderer = null;
        }
        if(eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    @Override
    protected void signalEnd() {
        if(codec != null) {
            try {
                codec.signalEndOfInputStream();
            } catch (Throwable exc) {
                exc.printStackTrace();
            }
            // Marked as signalled even if the call threw.
            signalled = true;
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void renderFrame(){
        final WindowSurface r = renderer;
        if(r != null){
            // Call before drawing each frame so the draws land in the encoder's surface.
            r.makeCurrent();
        }
    }

    private int calcBitrate() {
        // At the default 25 fps and 1280x720: 0.4 x 25 x 921600 = 9,216,000 bits per second.
        final int bitrate = (int)(0.4f * frameRate * width * height);
        return bitrate;
    }

    /**
     * @param flags
     */
    public void setContextFlags(int flags){
        this.contextFlags = flags;
    }

    /**
     * @param fr
     */
    public void setFrameRate(int fr){
        // frameRate is static, so this applies to every encoder prepared afterwards; set it before
        // prepare, which reads it for the format and bitrate.
        this.frameRate = fr;
    }

    public void encodeFrame(){
        final MediaCodec codec = this.codec;
        if(codec == null){
            return;
        }
        // Output is drained before the new frame is submitted; the swap stamps it with
        // System.nanoTime.
        drain();
        final WindowSurface r = this.renderer;
        if(r != null){
            r.setPresentationTime(System.nanoTime());
            r.swapBuffers();
        }
    }

}
