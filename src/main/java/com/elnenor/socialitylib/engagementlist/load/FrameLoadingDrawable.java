/*
 * Draws a pull-to-refresh indicator from bitmap frames listed in a resource array, decoding one
 * frame per draw. While the user pulls, setPercent stores the progress and positions destRect, and
 * draw picks one of the first 42 frames from it. Once progress is exactly 1, draw cycles through
 * the 19 frames after those. start posts this runnable on a shared Handler every 50 ms, and each
 * run invalidates the drawable, so each resulting draw advances the loop by one frame; stop
 * cancels the posts and rewinds the loop. offsetTopAndBottom shifts the drawing vertically and
 * reports the accumulated shift to an optional listener.
 */
package com.elnenor.socialitylib.engagementlist.load;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import app.res.ArrayIds;

import com.elnenor.socialitylib.ui.widget.pulluptorefresh.RefreshDrawable;

import java.util.ArrayList;
import java.util.List;

public class FrameLoadingDrawable extends RefreshDrawable implements Runnable
{
    /**
     * Shared by every instance; the no-argument constructor binds it to the looper of the thread
     * that first initializes this class, so run executes on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * Resource ids in array order; draw reads indices 0 through 60, so the array must hold at
     * least 61 entries.
     */
    private int[] frameResIds;
    protected List<Bitmap> frames = new ArrayList<>();
    protected float progress;
    protected RectF destRect = new RectF();
    /**
     * Half the size of the first frame, used by setPercent to size destRect.
     */
    protected int halfWidth;
    protected int halfHeight;

    private boolean running;
    /**
     * Target that decodeOptions asks BitmapFactory to decode into, so successive frames reuse one
     * allocation instead of creating a bitmap per draw; stays null below Honeycomb.
     */
    private Bitmap reusableBitmap = null;
    private BitmapFactory.Options decodeOptions;
    /**
     * Position within the looping frames, 0 to 18; draw advances it only when progress is 1, and
     * stop resets it.
     */
    private int frameIndex = 0;
    /**
     * Sum of every offset passed to offsetTopAndBottom; draw translates the canvas down by it.
     */
    protected int offsetTop;
    private OnOffsetChangeListener offsetListener;

    public FrameLoadingDrawable(Context context, View refresh) {
        super(context, refresh);
        initFrames(context);
    }


    private void initFrames(Context context) {
        // The first frame is loaded as a drawable only to learn its size and pixel config, so it
        // must be a BitmapDrawable or the cast fails.
        frameResIds = resolveResourceIds(context, ArrayIds.loadingFrames);
        Drawable drawable = context.getResources().getDrawable(frameResIds[0]);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        halfWidth = bitmapDrawable.getMinimumWidth() / 2;
        halfHeight = bitmapDrawable.getMinimumHeight() / 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (reusableBitmap == null || decodeOptions == null)) {
            final Bitmap b = bitmapDrawable.getBitmap();
            decodeOptions = new BitmapFactory.Options();
            // From KitKat a separate blank bitmap with the frame's size and config is the decode
            // target; before that the drawable's own bitmap is reused as the target.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                reusableBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
            } else {
                reusableBitmap = b;
            }
            decodeOptions.inBitmap = reusableBitmap;
            // inBitmap needs a mutable target, and a sample size of 1 keeps decoded frames at full
            // resolution.
            decodeOptions.inMutable = true;
            decodeOptions.inSampleSize = 1;
        }
    }

    private int[] resolveResourceIds(Context context, int arrayResId) {
        TypedArray typedArray = context.getResources().obtainTypedArray(arrayResId);
        int count = typedArray.length();
        int[] resourceIds = new int[typedArray.length()];
        for (int i = 0; i < count; i++) {
            resourceIds[i] = typedArray.getResourceId(i, 0);
        }
        // Recycling releases the TypedArray once the ids are copied out; an entry with no resource
        // yields id 0.
        typedArray.recycle();
        return resourceIds;
    }

    @Override
    public void draw(Canvas canvas) {
        // Exact equality, so only a progress of exactly 1f plays the loop; any other value shows a
        // pull frame.
        if (progress == 1f) {
            int bottom = getBounds().centerX();
            if (bottom == 0) {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                bottom = dm.widthPixels / 2;
            }
            long index = System.currentTimeMillis() / 50 % 11;
            int saveCount = canvas.save();
            // Shift drawing by the accumulated offset; the save/restore pair keeps the translation
            // from affecting later drawing on this canvas.
            canvas.translate(0, offsetTop);
            Bitmap bitmap = null;
            // fully pulled: loop through the frames starting at 42
            try {
                // Loop frames are ids 42 to 60; for example, frameIndex 5 decodes entry 47.
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), frameResIds[frameIndex + 42], decodeOptions);
            } catch (Exception e) {
                // If decoding into the reused bitmap throws, decode again into a freshly allocated
                // bitmap.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inBitmap = null;
                options.inMutable = true;
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), frameResIds[frameIndex + 42], options);
            }

            // A null source rect draws the whole frame, scaled into destRect as setPercent left
            // it.
            canvas.drawBitmap(bitmap, null, destRect, null);
            canvas.restoreToCount(saveCount);
            frameIndex++;
            // Wrap after 19 frames: 18 is the last index, then back to 0.
            if (frameIndex > 18) {
                frameIndex = 0;
            }
        } else {
            // while pulling, the progress selects one of the first frames
            int i = (int) (100 * progress);
            // Progress becomes a percentage clamped to 58..99 and then offset by 58, giving frame
            // indices 0 to 41: 0.3 gives 30, clamped to 58, frame 0; 0.7 gives 70, frame 12; 0.99
            // and above give frame 41.
            if (i < 58) {
                i = 58;
            }
            if (i > 99) {
                i = 99;
            }
            int saveCount = canvas.save();
            canvas.translate(0, offsetTop);
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), frameResIds[i - 58], decodeOptions);
            } catch (Exception e) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inBitmap = null;
                options.inMutable = true;
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), frameResIds[i - 58], options);
            }

            canvas.drawBitmap(bitmap, null, destRect, null);
            canvas.restoreToCount(saveCount);
        }
    }


    @Override
    public void setPercent(float progress) {
        this.progress = progress;
        // bottom holds the horizontal centre of the bounds; while the bounds are unset (centre 0),
        // half the screen width is used instead.
        int bottom = getBounds().centerX();
        if (bottom == 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            bottom = dm.widthPixels / 2;
        }
        // The rect is centred on that x and sits entirely above y 0, two half-heights tall; for
        // example, centre 540 and halfWidth 40 give left 500 and right 580. draw then moves it
        // down by offsetTop.
        destRect.left = bottom - halfWidth;
        destRect.bottom =0;
        destRect.right = bottom + halfWidth;
        destRect.top = -halfHeight * 2;
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        // Offsets accumulate, and the listener receives the running total rather than the single
        // step.
        offsetTop += offset;
        if (offsetListener != null) offsetListener.onOffsetChanged(offsetTop);
        invalidateSelf();
    }

    @Override
    public void setColorSchemeColors(int[] colors) {

    }

    @Override
    public void start() {
        running = true;
        // The first tick comes after 50 ms; run keeps re-posting itself while running is true.
        handler.postDelayed(this, 50);
    }

    @Override
    public void stop() {
        running = false;
        // Rewinding makes the next loop start again at frame 42.
        frameIndex = 0;
        handler.removeCallbacks(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (running) {
            // Re-post before invalidating so the 50 ms cadence continues; the invalidate leads to
            // draw, which advances frameIndex when progress is 1.
            handler.postDelayed(this, 50);
            invalidateSelf();
        }
    }

    public void setmOnOffsetTopAndBottomListener(OnOffsetChangeListener listener) {
        this.offsetListener = listener;
    }

    public static interface OnOffsetChangeListener {
        void onOffsetChanged(int offset);
    }

}
