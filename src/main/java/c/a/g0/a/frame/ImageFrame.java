/*
 * Export config for a single still image: the getters the library exporter calls return the
 * constructor's values, and BitmapExporter reads the bitmap, frame count and padding. Width and
 * height fall back to the bitmap's size when either one is zero.
 */
package c.a.g0.a.frame;

import android.graphics.Bitmap;

import app.video.export.ExportConfig;

public class ImageFrame extends ExportConfig {


    private int width;
    private int height;
    private int duration;
    private String path;

    private Bitmap bitmap;

    private String label;

    private int frameCount;

    @Override
    public String getOutputPath() {
        return label;
    }

    /**
     * Returns the constructor's frameRate argument, stored in the field named duration.
     */
    @Override
    public int getFrameRate() {
        return duration;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getAudioPath() {
        return path;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public int getPadding() {
        return padding;
    }



    private int padding;


    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public  ImageFrame(Bitmap bitmap, int w, int h, int frameRate, int frameCount
            , String audio
            , String out
    ){
        this.width = w;
        this.height = h;
        this.duration = frameRate;
        this.path = audio;
        this.label = out;
        this.frameCount = frameCount;
        this.bitmap = bitmap;

        if (bitmap != null && (width == 0 || height == 0)){
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ImageFrame setPadding(int padding){
        this.padding  = padding;
        return this;
    }

}
