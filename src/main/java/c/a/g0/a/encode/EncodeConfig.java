/*
 * Holds the fixed output settings for one encode job and exposes them through the ExportConfig
 * getters that the library exporter reads; every value is set once in the constructor and never
 * changed.
 */
package c.a.g0.a.encode;

import app.video.export.ExportConfig;

public class EncodeConfig extends ExportConfig {

    private int width;
    private int height;
    private int frameRate;

    private int bitRate;

    private float quality;

    private String outputPath;

    public EncodeConfig(int w, int h, int fps, int bitRate, float quality, String output){
        this.width = w;
        this.height = h;
        this.frameRate = fps;
        this.outputPath = output;
        this.bitRate = bitRate;
        this.quality = quality;
    }

    @Override
    public float getSpeed() {
        // Reports the quality argument as the speed value.
        return quality;
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public String getAudioPath() {
        return null;
    }

    @Override
    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getRotation() {
        // Returns the fourth constructor argument; VideoExporter passes the summed source and
        // extra rotation in that position.
        return bitRate;
    }

    @Override
    public int getWidth() {
        return width;
    }
}
