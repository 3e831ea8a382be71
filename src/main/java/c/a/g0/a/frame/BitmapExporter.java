/*
 * Renders one still bitmap from an ImageFrame into a video through the library VideoExporter, with
 * the ImageFrame as its config and an inner FrameProducer as its frame source. exportBlocking runs
 * on the calling thread and judges success by whether the output file exists, while saveAsyn
 * starts the same job on a new thread and reports through the listener. Each call replaces the
 * previous task.
 */
package c.a.g0.a.frame;

import android.content.Context;
import android.graphics.Bitmap;

import app.video.export.ExportListener;
import app.video.export.FrameInfo2;
import app.video.export.FrameSource;
import app.video.export.VideoExporter;

import com.elnenor.videotemplatelibs.gles.filter.common.AlphaFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.TextureFilter2;

import java.io.File;

public class BitmapExporter {

    private VideoExporter task;
    private ImageFrame frame;

    private Context context;


    public BitmapExporter(Context context, ImageFrame frame){
        this.frame = frame;
        this.context = context;
    }

    public boolean exportBlocking(){
        task = new VideoExporter(frame, new FrameProducer(), null);
        task.run();
        return new File(task.getOutputPath()).exists();
    }

    public void saveAsyn(ExportListener listener){
        task = new VideoExporter(frame, new FrameProducer(), listener);
        new Thread(task).start();
    }

    private class FrameProducer implements FrameSource {

        AlphaFilter filter;

        TextureFilter2 overlay;

        /**
         * Milliseconds of the next frame, advanced by frameInterval after each one.
         */
        int nextTimestamp;

        int frameInterval = 33;

        public FrameProducer(){
            if (frame != null && frame.getFrameRate() > 0){
                // Integer division: 30 fps gives a 33 ms step, 24 fps gives 41.
                frameInterval = 1000 / frame.getFrameRate();
            }
        }

        @Override
        public void prepare() {
            filter = new AlphaFilter(context);
            filter.onSurfaceCreated(null);
            overlay = new TextureFilter2(context);
            overlay.onSurfaceCreated(null);
        }

        @Override
        public void setSize(int w, int h) {
            filter.setViewSize(w, h);
            overlay.setViewSize(w, h);
        }

        @Override
        public void release() {
            filter.destroy();
            overlay.destroy();
        }

        @Override
        public void cancel() {

        }

        @Override
        public FrameInfo2 nextFrame() {
            // The frame count is treated as a length in the same milliseconds as nextTimestamp.
            int duration = frame.getFrameCount();
            int fadeout = frame.getPadding();
            // 在前 padding 毫秒内淡入
            if (fadeout > 0){
                float alpha = 1;
                // With padding 500, the frame at 250 ms draws at alpha 0.5; from 500 ms on, or at
                // or past the clip end, alpha is 1.
                if (nextTimestamp < duration && nextTimestamp < fadeout){
                    alpha = nextTimestamp  * 1f / fadeout;
                }
                filter.setAlpha(alpha);
            }


            Bitmap bitmap = frame.getBitmap();
            filter.setBitmap(bitmap);
            int textureId = filter.drawToTexture();

            overlay.setOutputSize(filter.getOutputWidth(), filter.getOutputHeight());

            overlay.drawFrame(textureId);
            FrameInfo2 info = new FrameInfo2();
            int time = nextTimestamp;
            // The frame at or past the clip length is still drawn and marked last, so a 1000 ms
            // clip in 33 ms steps ends with the frame at 1023 ms; a null bitmap also ends it.
            info.last = bitmap == null || nextTimestamp >= duration;
            info.timeSec = time;
            info.durationSec = duration;
            nextTimestamp += frameInterval;
            return info;
        }

        @Override
        public Context getContext() {
            return context;
        }

    }

}
