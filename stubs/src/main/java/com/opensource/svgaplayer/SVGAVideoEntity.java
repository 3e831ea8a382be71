// Stand-in for the SVGA animation player (com.opensource.svgaplayer): no SVGA decoder here; parsing reports an error, the view shows its drawable without animating frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private int frames = 1;
    private int fps = 20;
    private boolean antiAlias;

    public int getFrames() {
        return frames;
    }

    public int getFPS() {
        return fps;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public com.opensource.svgaplayer.utils.SVGARect getVideoSize() {
        return new com.opensource.svgaplayer.utils.SVGARect(0, 0);
    }
}
