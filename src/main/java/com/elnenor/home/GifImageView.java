/*
 * Plays an animated GIF decoded with android.graphics.Movie inside an image view, and falls back
 * to normal ImageView drawing when no movie is loaded. SetImageRes loads the movie and resets the
 * playback clock. onDraw then scales the canvas for the scale type and picks a mode: endless
 * looping, a single pass, or a still first frame. drawFrame works out the frame from the uptime
 * clock kept in movieStart and tells onDraw when a full cycle has passed, and onDraw keeps the
 * animation going by posting invalidations. Call setAutoPlay before SetImageRes, because the
 * single-pass flag is taken from autoPlay at load time.
 */
package com.elnenor.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends AppCompatImageView {
    private Movie movie;
    /**
     * Uptime in milliseconds when the current cycle began; 0 means not started, so drawFrame takes
     * the time of the next draw as the start.
     */
    private long movieStart;
    /**
     * Set only when autoPlay is off at load time; it asks for one pass of the animation before the
     * view settles on the still first frame.
     */
    private boolean playOnce;
    private boolean autoPlay = true;
    private boolean canLoop = true;
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    public GifImageView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    /**
     * Shows the GIF file at path (a plain image view again when it cannot be decoded).
     */
    public void SetImageRes(String path) {
        this.movie = path != null ? Movie.decodeFile(path) : null;
        this.movieStart = 0L;
        this.playOnce = !autoPlay;
        invalidate();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.movie == null) {
            super.onDraw(canvas);
        } else {
            float width = getWidth();
            float height = getHeight();
            if (width > 0.0F && height > 0.0F) {
                canvas.save();
                canvas.setDrawFilter(this.drawFilter);
                ImageView.ScaleType scaleType = getScaleType();
                switch (scaleType) {
                    case FIT_XY:
                        // Stretches each axis on its own, pivoting on the view centre so that the
                        // movie, which is drawn centred, stays centred.
                        canvas.scale(width / this.movie.width(), height / this.movie.height(), width / 2.0F, height / 2.0F);
                        break;
                    case CENTER:
                    case CENTER_CROP:
                    case CENTER_INSIDE:
                        {
                            // only shrink when the movie is larger than the view
                            if (!(width < this.movie.width()) && !(height < this.movie.height())) {
                                break;
                            }
                            // Uses the smaller of the two ratios so the whole movie fits: an
                            // 800x300 movie in a 400x300 view gives 0.5 and 1.0, and 0.5 is
                            // applied to both axes.
                            float scale = width / this.movie.width();
                            float scaleY = height / this.movie.height();
                            if (!(scale < scaleY)) {
                                scale = scaleY;
                            }
                            canvas.scale(scale, scale, width / 2.0F, height / 2.0F);
                            break;
                        }
                    default:
                        break;
                }
                // Looping redraws forever; without looping, invalidation stops once drawFrame
                // reports a finished cycle, and the last frame stays on screen.
                if (autoPlay) {
                    if (canLoop) {
                        drawFrame(canvas);
                        postInvalidate();
                    } else if (!drawFrame(canvas)) {
                        postInvalidate();
                    }
                } else if (playOnce) {
                    if (drawFrame(canvas)) {
                        playOnce = false;
                    }
                    postInvalidate();
                } else {
                    // Still mode shows the frame at time 0 and requests no further redraws.
                    this.movie.setTime(0);
                    this.movie.draw(canvas, (width - this.movie.width()) / 2.0F, (height - this.movie.height()) / 2.0F);
                }
                canvas.restore();
            }
        }
    }

    /**
     * Draws the current frame; returns true once a full cycle has elapsed.
     */
    private boolean drawFrame(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        long uptimeMillis = SystemClock.uptimeMillis();
        if (movieStart == 0L) {
            movieStart = uptimeMillis;
        }
        int duration = movie.duration();
        // A zero duration is treated as 1000 ms so the modulo below never divides by zero.
        if (duration == 0) {
            duration = 1000;
        }
        long elapsed = uptimeMillis - movieStart;
        long durationLong = duration;
        // Example: a duration of 800 ms with 1900 ms elapsed gives frame time 300.
        int time = (int) (elapsed % durationLong);
        // Without looping, once the cycle is over the frame is pinned at duration - 1, the last
        // frame.
        int frameTime = !canLoop && uptimeMillis - movieStart >= durationLong ? duration - 1 : time;
        movie.setTime(frameTime);
        movie.draw(canvas, width / 2 - movie.width() / 2, height / 2 - movie.height() / 2);
        // Resetting movieStart makes the next call start a new cycle at time 0.
        if (uptimeMillis - movieStart >= durationLong) {
            movieStart = 0L;
            return true;
        }
        return false;
    }
}
