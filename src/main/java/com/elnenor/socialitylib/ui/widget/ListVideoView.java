/*
 * Plays one list item's video inside a RelativeLayout. The layout stacks a status text, a cover
 * image filled from a first-frame picture, a loading spinner and a play icon, and slips a
 * TextureView in beneath them on demand. addTextureView inserts the TextureView; when its surface
 * becomes available, startPlayback shows the spinner and builds a VideoPlayer on that surface, and
 * the player callbacks hide the cover once frames play. Completion or error goes through
 * onPlaybackStopped, which removes the TextureView and releases the player. The flags started,
 * surfaceReady and loading keep each surface to at most one running player and one spinner.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.video.player.VideoPlayer;
import app.video.player.listener.CompleteListener;
import app.video.player.listener.ErrorListener;
import app.video.player.listener.PlayStateListener;

import com.elnenor.socialitylib.configure.PathConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;

import java.text.DecimalFormat;
import java.text.Format;

public class ListVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener, View.OnClickListener {

    /**
     * Kept so child views, the TextureView and Glide loads can all use the same context.
     */
    Context context;

    int matchParentSize = LayoutParams.MATCH_PARENT;
    int wrapContentSize = LayoutParams.WRAP_CONTENT;

    VideoPlayer player;
    TextView statusText;
    ImageView loadingIcon;

    RelativeLayout.LayoutParams layoutParams;

    /**
     * True while the spinner is shown; stops startLoading from restarting it.
     */
    boolean loading;
    /**
     * Image source that Glide loads into the cover; null or empty leaves the cover as it is.
     */
    String firstFrame;
    String path;

    ImageView playIcon;
    TextureView textureView;

    Surface surface;
    ImageView coverImage;

    /**
     * Player position captured in onPlaybackStopped just before the player is released.
     */
    int savedPosition = 0;
    /**
     * Set when startPlayback begins a player and cleared by onPlaybackStopped and releasePlayer;
     * it blocks a second start and gates startLoading.
     */
    boolean started = false;
    /**
     * True only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; startPlayback and
     * hideCover both require it.
     */
    boolean surfaceReady = false;
    boolean prepared = false;

    /**
     * Pads whole numbers to two digits, so 5 formats as "05".
     */
    Format timeFormat = new DecimalFormat("00");

    /**
     * Bound to the looper of the thread that builds the view; it carries only the delayed spinner
     * rotation, so startLoading can clear it wholesale.
     */
    Handler handler = new Handler();

    public ListVideoView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public ListVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public ListVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * Runs after a delay, so the surface may be gone by then; in that case the cover stays up
     * rather than uncovering an empty area.
     */
    private void hideCover() {
        if (surfaceReady) {
            coverImage.setVisibility(GONE);
        }
    }

    private void stopLoading() {
        loading = false;
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
    }

    /**
     * Children are added in draw order (status text, cover, spinner, play icon), so later ones
     * paint on top; the black background shows wherever the cover has no image.
     */
    private void initViews(Context context) {

        setBackgroundColor(0xff000000);

        statusText = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(wrapContentSize, wrapContentSize);
        // Margins are scaled to the screen width rather than given in fixed pixels.
        layoutParams.leftMargin = ViewUtils.scaleToScreenWidth(15);
        layoutParams.topMargin = ViewUtils.scaleToScreenWidth(15);
        statusText.setTextColor(0xffffffff);
        statusText.setGravity(Gravity.CENTER);
        statusText.setVisibility(View.INVISIBLE);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        statusText.setShadowLayer(10, 0, 0, 0x70000000);
        addView(statusText, layoutParams);

        coverImage = new ImageView(context);
        coverImage.setId(IdRes2.cover_image);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(matchParentSize, matchParentSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(coverImage, layoutParams);

        loadingIcon = new ImageView(context);
        loadingIcon.setVisibility(View.INVISIBLE);
        loadingIcon.setImageResource(DrawableIds.loading_icon);
        layoutParams = new RelativeLayout.LayoutParams(wrapContentSize, wrapContentSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingIcon, layoutParams);

        playIcon = new ImageView(context);
        playIcon.setImageResource(DrawableIds.play_icon);
        layoutParams = new RelativeLayout.LayoutParams(wrapContentSize, wrapContentSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(playIcon, layoutParams);

    }

    /**
     * Clears the old bitmap and paints the cover black first, so a previous item's picture never
     * shows while Glide fetches the new one.
     */
    private void loadFirstFrame() {
        if (TextUtils.isEmpty(firstFrame)) {
            return;
        }
        coverImage.setBackgroundColor(0xff000000);
        coverImage.setImageBitmap(null);
        Glide.with(context).load(firstFrame).transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(coverImage);
    }

    /**
     * Must run after startPlayer has created the player; only the playing, complete and error
     * callbacks do anything.
     */
    private void setPlayerListeners() {
        player.setOnPlayStateListener(new PlayStateListener() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onPlaying() {
                stopLoading();
                // Hide the cover a little later so the first frame is already drawn
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCover();
                    }
                }, 50);
            }
        });
        // onPlaybackStopped sets the icon's alpha to 1 and clears its animation, then the fade
        // from 0 to 1 over 200 ms brings the icon back into view.
        player.setOnCompleteListener(new CompleteListener() {
            @Override
            public void onComplete() {
                onPlaybackStopped();
                AlphaAnimation ani = new AlphaAnimation(0f, 1f);
                ani.setDuration(200);
                ani.setFillAfter(true);
                ani.setInterpolator(new LinearInterpolator());
                playIcon.startAnimation(ani);
            }
        });
        // Same reset and fade as completion, followed by a short toast chosen from the exception
        // type.
        player.setOnErrorListener(new ErrorListener() {

            @Override
            public void onError(PlaybackException e) {
                onPlaybackStopped();
                AlphaAnimation ani = new AlphaAnimation(0f, 1f);
                ani.setDuration(200);
                ani.setFillAfter(true);
                ani.setInterpolator(new LinearInterpolator());
                playIcon.startAnimation(ani);

                String error;
                // Exceptions that are not ExoPlaybackException map to -1, which no case matches,
                // so they fall through to the default message.
                int type = e instanceof ExoPlaybackException ? ((ExoPlaybackException) e).type : -1;
                switch (type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        error = "网络不给力，请检查您的网络连接";
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        error = "视频渲染失败";
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        error = "发生未知错误";
                        break;
                    // Any other type gets the generic message.
                    default:
                        error = "无法播放该视频";
                        break;
                }
                ToastUtils.show(getContext(), error, Toast.LENGTH_SHORT);
            }

        });
    }

    /**
     * Builds a fresh player for the current path and surface, with its cache directory set before
     * prepare.
     */
    private void startPlayer() {
        try {
            player = new VideoPlayer(getContext(), path);
            player.setSurface(surface);
            player.setCacheDirectory(PathConfig.localPageVideoCachePath);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // Posted: this runs inside the TextureView's own draw, which must not remove it.
            post(new Runnable() {
                @Override
                public void run() {
                    onPlaybackStopped();
                }
            });
        }
    }

    /**
     * Does nothing unless a start is in progress and no spinner is running. The icon shows at
     * once, but the rotation starts 50 ms later; clearing the handler first ensures that only the
     * latest rotation runnable survives.
     */
    private void startLoading() {
        if (loading || !started) return;
        loading = true;

        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.clearAnimation();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // One full turn around the icon's centre every 1000 ms, repeated until stopLoading
                // clears it.
                RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                loadingIcon.startAnimation(rotate);
            }
        }, 50);
    }

    /**
     * Returns the view to its idle look: opaque play icon, visible cover, no spinner and no
     * TextureView. It then frees the player, so a new addTextureView is needed to play again.
     */
    public void onPlaybackStopped() {
        playIcon.clearAnimation();
        playIcon.setAlpha(1f);

        started = false;
        coverImage.setVisibility(View.VISIBLE);
        stopLoading();
        removeTextureView();

        try {
            if (player != null) {
                // Read before release, because the player reference is dropped straight after.
                savedPosition = player.getCurrentPosition();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the player without touching the UI or saving the position; called when the surface is
     * destroyed.
     */
    public void releasePlayer() {
        this.started = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Ignored while a start is already running or before a surface exists, so repeated calls start
     * at most one player per surface. Any leftover player is released before a new one is built.
     */
    public void startPlayback() {
        try {
            if (!started && surfaceReady) {
                Log.i("SurfaceTexture", "Start");
                started = true;
                if (player != null) {
                    player.release();
                    player = null;
                }
                // started is already true here, so startLoading passes its guard.
                startLoading();
                startPlayer();
                // Listeners are attached only when a player object was created; if construction
                // failed, the posted onPlaybackStopped handles the cleanup.
                if (player != null) {
                    setPlayerListeners();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when this view is visible and holds no TextureView, so repeated calls don't stack
     * surfaces. Index 0 keeps the video under the cover, which stays until playback begins. The
     * fade-out keeps the play icon hidden after it ends.
     */
    public void addTextureView() {
        if (getVisibility() == View.VISIBLE && textureView == null) {
            Log.i("addTextureView", "addTextureView");

            textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(this);
            textureView.setOnClickListener(this);
            addView(textureView, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            AlphaAnimation ani = new AlphaAnimation(1f, 0f);
            ani.setDuration(200);
            ani.setFillAfter(true);
            ani.setInterpolator(new LinearInterpolator());
            playIcon.startAnimation(ani);
        }
    }

    /**
     * The field is cleared even when no view was attached, so the next addTextureView can always
     * create one.
     */
    public void removeTextureView() {
        if (textureView != null) {
            removeView(textureView);
        }
        textureView = null;
    }

    /**
     * A tap on the video toggles pause and play and fades the icon in on pause or out on resume.
     * Clearing first stops a running fade from fighting the new one. Taps with no player are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == textureView) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();

                    playIcon.clearAnimation();
                    AlphaAnimation ani = new AlphaAnimation(0f, 1f);
                    ani.setDuration(200);
                    ani.setFillAfter(true);
                    ani.setInterpolator(new LinearInterpolator());
                    playIcon.startAnimation(ani);
                } else {
                    player.play();

                    playIcon.clearAnimation();
                    AlphaAnimation ani = new AlphaAnimation(1f, 0f);
                    ani.setDuration(200);
                    ani.setFillAfter(true);
                    ani.setInterpolator(new LinearInterpolator());
                    playIcon.startAnimation(ani);
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i("SurfaceTexture", "onSurfaceTextureAvailable");
        // A new Surface is wrapped around every new texture, and startPlayer hands it to the
        // player.
        this.surface = new Surface(surface);
        this.surfaceReady = true;
        startPlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.i("SurfaceTexture", "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i("SurfaceTexture", "onSurfaceTextureDestroyed");
        // The field and flags are cleared before the player is released, so nothing tries to start
        // or reveal video on a dying surface. The old Surface is released only after the player
        // has let go of it.
        Surface oldSurface = this.surface;
        this.surface = null;
        prepared = false;
        this.surfaceReady = false;
        coverImage.setVisibility(View.VISIBLE);
        statusText.setText("");
        try {
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
        // Returning true lets the TextureView release its SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * The cover picture is loaded right away, even while video is already playing.
     */
    public void setFirstFrame(String firstFrame) {
        this.firstFrame = firstFrame;

        loadFirstFrame();
    }

    /**
     * Only stored; it is read when startPlayer next builds a player, so a new path takes effect on
     * the next start.
     */
    public void setPath(String path) {
        this.path = path;
    }

}
