/*
 * Supplies frames to the export loop; returning a null frame ends the loop.
 */
package app.video.export;

import android.content.Context;

public interface FrameSource {
    void setSize(int width, int height);

    void prepare();

    void release();

    FrameInfo2 nextFrame();

    Context getContext();

    void cancel();
}
