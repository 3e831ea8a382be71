/*
 * Wraps a Bitmap and its timestamp as a Frame for still images; it never reports an error or an
 * end, and setEnd() ignores its argument, so a still source never signals completion through the
 * frame.
 */
package app.video.decode;

import android.graphics.Bitmap;

import com.elnenor.videotemplatelibs.player.port.Frame;

public class BitmapFrame implements Frame {

    private Bitmap bitmap;
    private int timestamp;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(int timestamp) {
        this.timestamp=timestamp;
    }

    @Override
    public int getError() {
        return 0;
    }

    @Override
    public boolean isEnd() {
        return false;
    }

    @Override
    public void setEnd(boolean b) {

    }
}
