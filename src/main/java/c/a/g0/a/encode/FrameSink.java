/*
 * A FrameSource with one extra status query, isFinished.
 */
package c.a.g0.a.encode;

import app.video.export.FrameSource;

public interface FrameSink extends FrameSource {

    boolean isFinished();
}
