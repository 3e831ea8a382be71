/*
 * Wraps an Android MediaPlayer in a small integer state machine and turns its prepare, seek and
 * completion callbacks into onReady, onStart and onFinish calls on a PlayListener, each delivered
 * on the main thread. Callers run create first, then prepare with a source and surface, then
 * start, and reset before preparing again, because prepare rejects any state but idle. Looping is
 * done by hand: completion seeks back to zero and starts again. Boolean flags tell onSeekComplete
 * whether a seek came from preparing, looping or restarting, so it reports the right event.
 */
package com.elnenor.videosupportlibs.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import androidx.core.math.MathUtils;

import java.io.IOException;

public class PlayerImpl implements VideoPlayer
{
    private String dataSource;
    private Context context;
    private Handler mainHandler;
    private Handler callbackHandler;
    private MediaPlayer mediaPlayer;
    private PlayListener listener;

    /**
     * Volatile because public calls and MediaPlayer callbacks both write it, and the retry
     * runnable posted to callbackHandler reads it.
     */
    private volatile int state = 0; //0 idle, 1 preparing, 2 prepared, 3 playing, 6 completed
    private float volume = 1f;
    private boolean looping = false;
    /**
     * Set when start is called while still preparing; onPrepared then calls start once state is 2.
     */
    private boolean startOnPrepared = false;
    /**
     * True only while a restart's seek to zero is outstanding; onSeekComplete consumes it and
     * reports nothing.
     */
    private boolean seekingToStart = false;
    private long startPosition = 0;
    private boolean restartPending;
    /**
     * True only while a loop's seek to zero is outstanding; onSeekComplete turns it into onStart
     * instead of onReady.
     */
    private boolean loopingSeek = false;
    /**
     * Makes start report onStart once per prepared source; onPrepared and resetState clear it.
     */
    private boolean startNotified = false;

    private long pendingPosition = -1;
    private int retryCount = 0;

    public PlayerImpl(Context context)
    {
        this.context = context;
        // Every listener event is run on, or posted to, this main-looper handler.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on a freshly reset or new player, so setDataSource is legal. A surface failure is only
     * logged and setup continues without it. Native looping stays off because onCompletion loops
     * by hand, and the stored volume is applied so a value set while idle takes effect.
     */
    private void setupPlayer(String dataSource, Surface surface) throws IOException
    {
        this.dataSource = dataSource;
        mediaPlayer.setDataSource(dataSource);
        try
        {
            mediaPlayer.setSurface(surface);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mediaPlayer.setLooping(false);

        mediaPlayer.setVolume(volume, volume);

        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    private boolean isMainThread()
    {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Detached before release or reset so a late callback from the old player cannot change state
     * or fire listener events.
     */
    private void clearListeners()
    {
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnCompletionListener(null);
    }

    private void prepareWithRetry(final String source, final Surface surface)
    {
        // An invalid surface returns silently and leaves state at 0, so no event fires for this
        // attempt.
        if (!surface.isValid())
        {
            return;
        }
        
        boolean success = false;
        try
        {
            try
            {
                // reset returns the player to idle so setDataSource is allowed; if reset itself
                // throws, the player is released and replaced by a new instance.
                mediaPlayer.reset();
            }
            catch (Exception e)
            {
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }

            setupPlayer(source, surface);
            // State becomes 1 before prepareAsync because onPrepared ignores results that arrive
            // in any other state.
            state = 1;
            mediaPlayer.prepareAsync();
            success = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 失败后不再重试
            retryCount = 3;
            success = false;
        }
        
        // On failure state returns to 0 and retryCount is counted. A retry is posted to
        // callbackHandler 100 ms later only while retryCount stays below 3.
        if (!success)
        {
            state = 0;
            retryCount++;
            if (retryCount < 3)
            {
                callbackHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Skipped if a new prepare has moved state off 0 during the delay; reset
                        // also removes this runnable outright.
                        if (state == 0)
                        {
                            prepareWithRetry(source, surface);
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Clears per-source flags but keeps volume, looping and listener, which outlive a single
     * source.
     */
    private void resetState()
    {
        dataSource = null;
        startOnPrepared = false;
        seekingToStart = false;
        startPosition = 0;
        loopingSeek = false;
        startNotified = false;
        pendingPosition = -1;
        retryCount = 0;
        restartPending = false;
    }

    /**
     * Acts only in states 3, 4 or 6. seekingToStart makes the seek-complete callback silent, and
     * onStart is posted directly rather than through startNotified, so every restart reports it.
     */
    public void restart()
    {
        if (state == 6 || state == 3 || state == 4)
        {
            restartPending = false;
            seekingToStart = true;
            pendingPosition = -1;
            mediaPlayer.seekTo(0);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.start();
            state = 3;
            mainHandler.post(onStartRunnable);
        }
    }

    /**
     * Results arriving in any state but 1 are dropped.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // A successful prepare clears the failure count.
            retryCount = 0;
            
            if (state == 1)
            {
                if (startPosition != 0)
                {
                    mediaPlayer.seekTo((int) startPosition);
                }
                else
                {
                    // The seek to 0 is not flagged, so its completion reports onReady as well.
                    seekingToStart = false;
                    startNotified = false;
                    mediaPlayer.seekTo(0);
                }
                // State is 2 before start runs, so start takes its playing branch instead of
                // setting startOnPrepared again.
                state = 2;
                
                if (startOnPrepared)
                {
                    start();
                }
            }
        }
    };

    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener()
    {
        @Override
        public void onSeekComplete(MediaPlayer mp)
        {
            // Checked first so a restart seek never reaches the ready or loop branches.
            if (seekingToStart)
            {
                seekingToStart = false;
                return;
            }
            
            if (loopingSeek)
            {
                loopingSeek = false;
                if (isMainThread())
                {
                    onStartRunnable.run();
                }
                else
                {
                    mainHandler.post(onStartRunnable);
                }
                return;
            }
            
            // Otherwise the seek was the one issued by onPrepared, so the player is ready; for
            // example, prepare, then onPrepared seeks to 0, then this branch reports onReady.
            if (isMainThread())
            {
                onReadyRunnable.run();
            }
            else
            {
                mainHandler.post(onReadyRunnable);
            }
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            // Returning true marks the error handled, so MediaPlayer does not follow it with
            // onCompletion; onFinish is not fired and state stays unchanged.
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // looping is read at each completion, so setLooping takes effect at the next end of
            // playback.
            if (looping)
            {
                // Set before seekTo so the seek-complete callback reports onStart for each loop
                // instead of onReady.
                loopingSeek = true;
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
            else
            {
                // State 6 lets start or restart replay from here.
                state = 6;
                if (isMainThread())
                {
                    onFinishRunnable.run();
                }
                else
                {
                    mainHandler.post(onFinishRunnable);
                }
            }
        }
    };

    @Override
    public void prepare(String source, Surface surface)
    {
        // Only an idle player may be prepared; after any earlier prepare, reset must run first.
        if (state != 0)
        {
            throw new IllegalStateException();
        }

        // An empty source or a null surface returns silently with state still 0.
        if (TextUtils.isEmpty(source))
        {
            return;
        }

        if (surface == null)
        {
            return;
        }

        prepareWithRetry(source, surface);
    }

    @Override
    public void setLooping(boolean looping)
    {
        this.looping = looping;
        // Only the field drives looping; onCompletion reads it and the player's own looping stays off.
    }

    @Override
    public void create()
    {
        // Any previous player is detached and released, so calling create twice does not leave the
        // old one running.
        if (mediaPlayer != null)
        {
            clearListeners();
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // Bound to the calling thread's Looper, so create must run on a thread that has one;
        // prepare retries are posted here.
        callbackHandler = new Handler(Looper.myLooper());
    }

    @Override
    public void reset()
    {
        // Pending retries are dropped first so none can prepare the player after reset.
        callbackHandler.removeCallbacksAndMessages(null);
        resetState();
        clearListeners();
        try
        {
            // A failed reset is only logged; state still returns to 0.
            mediaPlayer.reset();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        state = 0;
    }

    @Override
    public void setOnPlayListener(PlayListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setVolume(float volume)
    {
        // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0; an unchanged value skips the player
        // call.
        volume = MathUtils.clamp(volume, 0f, 1f);
        if (this.volume != volume)
        {
            this.volume = volume;
            // While idle only the field changes; setupPlayer and start apply it later.
            if (state != 0 && state != 7)
            {
                mediaPlayer.setVolume(volume, volume);
            }
        }
    }

    @Override
    public void start()
    {
        // While preparing, start is deferred until onPrepared calls it again with state 2; in
        // states other than 1, 2, 4 and 6 the call does nothing.
        if (state == 1)
        {
            startOnPrepared = true;
        }
        else if (state == 2 || state == 4 || state == 6)
        {
            // A pending restart replays from zero instead of resuming.
            if (restartPending)
            {
                restart();
                return;
            }
            startOnPrepared = false;
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.start();
            if (!startNotified)
            {
                startNotified = true;
                mainHandler.post(onStartRunnable);
            }
            state = 3;
        }
    }

    /**
     * Each runnable reads listener when it runs, so the listener set at that moment is the one
     * notified, not the one set when it was posted.
     */
    private Runnable onFinishRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (listener != null)
            {
                listener.onFinish();
            }
        }
    };

    private Runnable onStartRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (listener != null)
            {
                listener.onStart();
            }
        }
    };

    private Runnable onReadyRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (listener != null)
            {
                listener.onReady(PlayerImpl.this);
            }
        }
    };

    private float lastVolume = 1;
}
