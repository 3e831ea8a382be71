/*
 * Plays frames in order by reposting the next Runnable on the view's own message queue. Each step
 * decodes the frame's bitmap, redraws, and schedules the following step. playing gates every step,
 * so ClearAll or a new Start cuts off an old chain, and OnAnimationEnd fires once the index passes
 * the last frame.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of frames once, each frame sized for the 720 px wide (xhdpi) design, placed by
 * the gravity (centre by default). A tap while it plays is reported to the callback.
 */
public class AnimationView extends View {

    /** Hears a frame animation: a click on it, and its end. */
    public interface Callback {
        void OnClick();

        void OnAnimationEnd();
    }

    /** The frame of {@link AnimationDialog}, under this view's name. */
    public static class AnimFrameData extends AnimationDialog.AnimFrameData {
        public AnimFrameData(Object res, long duration, boolean isGroupEnd) {
            super(res, duration, isGroupEnd);
        }
    }

    private static final long DEFAULT_FRAME_MS = 40;

    private final ArrayList<AnimationDialog.AnimFrameData> frames = new ArrayList<>();
    private Callback callback;
    private int gravity = Gravity.CENTER;
    /**
     * The Runnable next always shows index + 1, so index must hold the frame on screen, starting
     * at -1 before the first one.
     */
    private int index = -1;
    private Bitmap current;
    private boolean playing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showFrame(index + 1);
        }
    };

    public AnimationView(Context context) {
        super(context);
    }

    public void SetGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    private boolean noDpi;

    /** Frames drawn at their own pixel size. */
    public void SetData_nodpi(List<? extends AnimationDialog.AnimFrameData> data, Callback cb) {
        SetData_xhdpi(data, cb);
        // noDpi is set after SetData_xhdpi because that call resets it to false.
        noDpi = true;
    }

    /** Frames sized for the 720 px wide design. */
    public void SetData_xhdpi(List<? extends AnimationDialog.AnimFrameData> data, Callback cb) {
        ClearAll();
        noDpi = false;
        if (data != null) {
            frames.addAll(data);
        }
        callback = cb;
    }

    public void Start() {
        removeCallbacks(next);
        playing = true;
        // With no frames, Start ends at once: showFrame(0) finds 0 >= size, clears playing and
        // calls OnAnimationEnd.
        showFrame(0);
    }

    public void ClearAll() {
        removeCallbacks(next);
        playing = false;
        frames.clear();
        index = -1;
        current = null;
        invalidate();
    }

    private void showFrame(int i) {
        if (!playing) {
            return;
        }
        if (i >= frames.size()) {
            playing = false;
            if (callback != null) {
                callback.OnAnimationEnd();
            }
            return;
        }
        index = i;
        AnimationDialog.AnimFrameData f = frames.get(i);
        // A frame is decoded again each time it is shown. An Integer is a drawable id, a String a
        // file path, and anything else except a Bitmap gives null, which draws nothing.
        current = decode(f.m_res);
        invalidate();
        // A duration of 0 or less falls back to 40 ms for this frame.
        postDelayed(next, f.m_duration > 0 ? f.m_duration : DEFAULT_FRAME_MS);
    }

    private Bitmap decode(Object res) {
        if (res instanceof Integer) {
            return BitmapFactory.decodeResource(getResources(), (Integer) res);
        }
        if (res instanceof String) {
            return BitmapFactory.decodeFile((String) res);
        }
        return res instanceof Bitmap ? (Bitmap) res : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (current == null || current.isRecycled()) {
            return;
        }
        // Sizes are scaled with ShareData.PxToDpi_xhdpi unless noDpi is set. Gravity.apply then
        // places the w by h box inside the view, and the bitmap is stretched to fill it.
        int w = noDpi ? current.getWidth() : ShareData.PxToDpi_xhdpi(current.getWidth());
        int h = noDpi ? current.getHeight() : ShareData.PxToDpi_xhdpi(current.getHeight());
        Rect out = new Rect();
        Gravity.apply(gravity, w, h, new Rect(0, 0, getWidth(), getHeight()), out);
        canvas.drawBitmap(current, null, out, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (playing && event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            callback.OnClick();
        }
        // While playing, every touch is consumed, so views behind get none; OnClick fires on
        // ACTION_UP only.
        return playing || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending step stops playback from advancing after detach, but playing stays
        // true.
        removeCallbacks(next);
    }
}
