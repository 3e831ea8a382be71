// Stand-in for the Aliyun player SDK (com.aliyun.player): plays no sound; it reports the states
// and the play position (InfoCode.CurrentPosition every 200 ms) as if it played the source.
package com.aliyun.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerConfig config = new PlayerConfig();
    private OnPreparedListener preparedListener;
    private OnStateChangedListener stateListener;
    private OnInfoListener infoListener;
    private OnCompletionListener completionListener;
    private OnSeekCompleteListener seekListener;
    private String uri;
    private long duration;
    private long position;
    private long startedAt = -1;
    private boolean loop;
    private int state = idle;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != started) return;
            long pos = currentPosition();
            if (duration > 0 && pos >= duration) {
                if (loop) {
                    position = 0;
                    startedAt = SystemClock.uptimeMillis();
                    pos = 0;
                } else {
                    position = duration;
                    startedAt = -1;
                    report(duration);
                    setState(completion);
                    if (completionListener != null) completionListener.onCompletion();
                    return;
                }
            }
            report(pos);
            handler.postDelayed(this, 200);
        }
    };

    private long currentPosition() {
        return startedAt < 0 ? position : position + (SystemClock.uptimeMillis() - startedAt);
    }

    private void report(long pos) {
        if (infoListener != null) infoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, pos, null));
    }

    private void setState(int s) {
        state = s;
        if (stateListener != null) stateListener.onStateChanged(s);
    }

    /**
     * The scale mode is dropped in this stub because nothing is drawn, unlike the SDK, which
     * applies it to the rendered picture.
     */
    @Override public void setScaleMode(ScaleMode mode) { }
    @Override public PlayerConfig getConfig() { return config; }
    @Override public void setConfig(PlayerConfig config) { if (config != null) this.config = config; }
    @Override public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    @Override public void setOnStateChangedListener(OnStateChangedListener l) { stateListener = l; }
    @Override public void setOnInfoListener(OnInfoListener l) { infoListener = l; }
    @Override public void setOnCompletionListener(OnCompletionListener l) { completionListener = l; }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { seekListener = l; }

    @Override
    public void setDataSource(UrlSource source) {
        uri = source == null ? null : source.getUri();
        setState(initalized);
    }

    /** Takes the length of a local file; a web address has no known length here. */
    @Override
    public void prepare() {
        duration = 0;
        if (uri != null && (uri.startsWith("/") || uri.startsWith("file:"))) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(uri.replaceFirst("^file://", ""));
                String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = d == null ? 0 : Long.parseLong(d);
            } catch (Exception ignored) {
            } finally {
                try { r.release(); } catch (Exception ignored) { }
            }
        }
        position = 0;
        handler.post(() -> {
            setState(prepared);
            if (preparedListener != null) preparedListener.onPrepared();
        });
    }

    @Override
    public void start() {
        if (state == started) return;
        startedAt = SystemClock.uptimeMillis();
        setState(started);
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Override
    public void pause() {
        if (state != started) return;
        position = currentPosition();
        startedAt = -1;
        handler.removeCallbacks(tick);
        setState(paused);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(tick);
        position = 0;
        startedAt = -1;
        setState(stopped);
    }

    @Override
    public void seekTo(long pos) {
        position = Math.max(0, duration > 0 ? Math.min(pos, duration) : pos);
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis();
        handler.post(() -> { if (seekListener != null) seekListener.onSeekComplete(); });
    }

    @Override public void setLoop(boolean loop) { this.loop = loop; }
    @Override public long getDuration() { return duration; }

    /**
     * In this stub, release only stops the position ticks, clears the listeners and resets the
     * state, whereas the SDK's release also frees its native player.
     */
    @Override
    public void release() {
        handler.removeCallbacks(tick);
        preparedListener = null;
        stateListener = null;
        infoListener = null;
        completionListener = null;
        seekListener = null;
        state = idle;
    }
}
