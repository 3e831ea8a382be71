/*
 * Runs one floating audio player that plays a queue of recommended voices, with an overlay view
 * added to each activity's window. All working state is static and shared with FetchTask and
 * ResultTask: the playlist (index 0 is the current voice), the VideoPlayer, the FloatStateInfo
 * pushed into views through bindState, and the containers keyed by decor-view hash code. play()
 * moves a voice to the head of the queue, creates the player if needed and prepares it through
 * playCurrent, then shows the overlay and fetches recommendations. The player's onStart callback
 * calls resumePlayback, which takes audio focus and starts the 100 ms progressTask, and track
 * completion calls onTrackFinished to move to the next voice or fetch more. release() clears every
 * static, so getInstance must be called again before further use.
 */
package com.elnenor.socialitylib.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.api.ApiConfig;
import app.api.RetrofitClient;
import app.dialog.ActivityRouter;
import app.dialog.LoginChecker;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;
import app.video.player.VideoPlayer;
import app.video.player.listener.CompleteListener;
import app.video.player.listener.PlayStateListener;

import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.bean.recommandvoice.RecommandVoiceInfo;
import com.elnenor.socialitylib.chat.listener.SoftKeyBoardListener;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AudioFloatManager {
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile AudioFloatManager instance;
    /**
     * Two worker threads shared by play reports, like and unlike requests, and recommendation
     * fetches; release() shuts the pool down and clears it.
     */
    private static ExecutorService executor;
    private static AudioFocusManager focusManager;
    /**
     * Index 0 is always the voice being played or prepared; ResultTask appends fetched voices to
     * the end and onTrackFinished removes the head.
     */
    static ArrayList<RecommandVoiceInfo> playlist;
    private AudioFocusManager.AudioFocusListener focusListener;
    /**
     * Default vertical position, written into each new FloatStateInfo by getInstance.
     */
    private static final float initialLocationY = ViewUtils.toPixelF(800);
    /**
     * Set by play() and cleared by release(); showFloatView does nothing while it is false, and
     * onLifecycleChanged uses it to decide between showing and removing a window's view.
     */
    private static boolean started = false;
    /**
     * One overlay per activity window, keyed by the decor view's hashCode(); play,
     * onLifecycleChanged, showFloatView and hideFloatView all use this same key.
     */
    private static HashMap<Integer, FloatAudioContainer> containers = new HashMap<>();
    /**
     * The overlay that receives state updates, meaning the one last shown or resumed;
     * hideFloatView does not reset it.
     */
    static FloatAudioContainer container = null;
    /**
     * Built with the no-argument Handler constructor in getInstance, so it is bound to the Looper
     * of the thread that first calls getInstance; background results are posted through it.
     */
    static Handler mainHandler = null;
    private static Handler progressHandler = null;
    static VideoPlayer player;
    /**
     * Shared UI state (position, times, like flag, avatar, loading) that each container copies
     * through bindState, so every window shows the same thing.
     */
    static FloatStateInfo stateInfo;
    /**
     * Set in keyBoardHidden to the space between the view and the bottom margin, and reused by
     * keyBoardShown to undo the same shift.
     */
    private float dragOffsetY;
    /**
     * True while the view is shifted by keyBoardHidden; keyBoardShown shifts it back only in that
     * case.
     */
    private boolean dragging = false;
    /**
     * Set when playback is paused on request or the queue runs dry; while true, onLifecycleChanged
     * does not restart playback on resume.
     */
    private static boolean pausedByUser = false;
    /**
     * Allows only one recommendation request at a time; set by loadRecommendations and reset by
     * FetchTask at the end of its run.
     */
    static boolean fetching = false;
    /**
     * Blocks a second like or unlike request; it is reset to false only inside the main-thread
     * callback that follows a successful response.
     */
    private static boolean likeInFlight = false;
    // Shifts the float view so that the soft keyboard does not cover it, and moves it back afterwards.
    private SoftKeyBoardListener.OnSoftKeyBoardChangeListener touchListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void keyBoardShown(int height) {
            // Restores the offset subtracted in keyBoardHidden, unless the user is dragging the
            // view at that moment. Example: with a 640 px shift earlier, a Y of 860 returns to
            // 1500.
            if (dragging && container != null && !container.isDragging) {
                stateInfo.mLocationY += height - dragOffsetY + ViewUtils.toPixel(170);
                container.animateToPosition(stateInfo);
            }
            dragging = false;
        }

        @Override
        public void keyBoardHidden(int height) {
            if (!dragging && container != null) {
                // Space between the view's Y and the screen bottom, less a margin of toPixel(170).
                // Example: screen 2000, Y 1500 and a 170 px margin give 330.
                dragOffsetY = ViewUtils.getScreenHeight() - stateInfo.mLocationY - ViewUtils.toPixel(170);
                // Example: with a keyboard height of 800 and an offset of 330, the view moves up
                // by 800 - 330 + 170 = 640, from 1500 to 860.
                if (dragOffsetY < height) {
                    stateInfo.mLocationY -= height - dragOffsetY + ViewUtils.toPixel(170);
                    container.animateToPosition(stateInfo);
                    dragging = true;
                } else {
                    dragging = false;
                }
            }
        }
    };

    private AudioFloatManager() {
    }

    /**
     * Moves the queue forward. It drops the head and tells listeners that voice stopped, then
     * either prepares the new head or, when the queue is empty, resets the display and fetches
     * more. It is called by player completion, the menu click and play(null) when a player exists.
     */
    private void onTrackFinished(Context context) {
        if (player == null) {
            return;
        }
        if (playlist != null && playlist.size() > 0) {
            RecommandVoiceInfo removed = playlist.remove(0);
            if (removed != null) {
                // progressTask posts the remaining seconds, so posting the full length here (for
                // example 30000 ms becomes 30) resets that voice's countdown for listeners.
                EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_PROGRESS, removed.art_id,
                        toSeconds(stateInfo.mTotalTime)));
                EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_STATE, removed.art_id, false));
            }
        }

        if (playlist.size() <= 0) {
            // Marks the pause as deliberate so that a lifecycle resume does not restart an empty
            // queue.
            pausedByUser = true;
            player.pause();
            focusManager.abandonFocus();
            // Stops the ticks here, because progressTask reads getCurrentVoice().art_id, which is
            // null once the queue is empty.
            progressHandler.removeCallbacks(progressTask);
            stateInfo.mIsPlay = false;
            stateInfo.mAvatarUrl = "";
            stateInfo.mAvatarRotation = 0.0f;
            stateInfo.mCurTime = 0;
            stateInfo.mTotalTime = 0;
            stateInfo.mIsLike = false;
            if (container != null) {
                container.bindState(stateInfo);
            }
            loadRecommendations(context);
        } else {
            try {
                // Stays false until the player's onStart callback calls resumePlayback for the new
                // head.
                stateInfo.mIsPlay = false;
                playCurrent(context);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the head of the queue, or null when the queue is null or empty.
     */
    private RecommandVoiceInfo getCurrentVoice() {
        if (playlist == null || playlist.size() <= 0) {
            return null;
        }
        return playlist.get(0);
    }

    /**
     * Lazily builds the single instance and, at the same moment, all static state. Because
     * release() clears instance, the next call after a release rebuilds a fresh playlist,
     * handlers, executor and focus manager.
     */
    public static AudioFloatManager getInstance() {
        if (instance == null) {
            synchronized (AudioFloatManager.class) {
                if (instance == null) {
                    AudioFloatManager.playlist = new ArrayList<RecommandVoiceInfo>();
                    AudioFloatManager.stateInfo = new FloatStateInfo();
                    AudioFloatManager.stateInfo.mLocationY = initialLocationY;
                    AudioFloatManager.executor = Executors.newFixedThreadPool(2);
                    AudioFloatManager.mainHandler = new Handler();
                    AudioFloatManager.progressHandler = new Handler();
                    AudioFloatManager.focusManager = new AudioFocusManager();
                    instance = new AudioFloatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Binds the player to the manager. Completion goes to onTrackFinished, onStart syncs the
     * position and calls resumePlayback, and onLoading shows the spinner. Focus loss pauses and
     * focus gain resumes. The context captured here is the one used by these callbacks until the
     * player is replaced, and player must already exist.
     */
    private void bindPlayerCallbacks(final Context context) {
        player.setOnCompleteListener(new CompleteListener() {
            @Override
            public void onComplete() {
                onTrackFinished(context);
            }
        });
        player.setOnPlayStateListener(new PlayStateListener() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStart() {
                // Position is read before resumePlayback so that the first bindState shows the
                // current time.
                stateInfo.mCurTime = player.getCurrentPosition();
                stateInfo.isLoading = false;
                resumePlayback(context);
            }

            @Override
            public void onLoading() {
                stateInfo.isLoading = true;
                if (container != null) {
                    container.showLoading();
                }
            }
        });
        focusListener = new AudioFocusManager.AudioFocusListener() {
            @Override
            public void onFocusLoss() {
                // Focus loss does not set pausedByUser, so a later lifecycle resume or focus gain
                // can start playback again.
                player.pause();
                focusManager.abandonFocus();
                stateInfo.mIsPlay = false;
                if (container != null) {
                    container.bindState(stateInfo);
                }
            }

            @Override
            public void onFocusGain() {
                resumePlayback(context);
            }
        };
        // play() registers this same listener again at the end of every call.
        focusManager.setFocusListener(focusListener);
    }

    /**
     * Replaces the static player without attaching callbacks, so callers follow with playCurrent
     * and bindPlayerCallbacks.
     */
    private void createPlayer(Context context) throws FileNotFoundException {
        player = new VideoPlayer(context);
        player.setCacheDirectory(PathConfig.ambientSoundPath);
    }

    /**
     * Does nothing when the queue is empty. Otherwise it pauses, gives up focus, refreshes the
     * view, posts a stopped state for the head and cancels every pending progress tick.
     * pausedByUser is left alone, so a lifecycle pause followed by a resume restarts playback.
     */
    private void pausePlayback() {
        if (getCurrentVoice() == null) {
            return;
        }
        player.pause();
        focusManager.abandonFocus();
        stateInfo.mIsPlay = false;
        if (container != null) {
            container.bindState(stateInfo);
        }
        if (playlist != null && playlist.size() > 0) {
            EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_STATE, getCurrentVoice().art_id, false));
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Pause on request: the flag keeps onLifecycleChanged from resuming automatically.
     */
    private void pauseByUser() {
        pausedByUser = true;
        pausePlayback();
    }

    /**
     * Focus is requested before the queue check, so even an empty queue asks for it. The isPlaying
     * check lets onStart and onFocusGain both call this without restarting playback.
     */
    private void resumePlayback(Context context) {
        focusManager.requestFocus(context);
        if (getCurrentVoice() == null) {
            return;
        }
        if (!player.isPlaying()) {
            player.play();
        }
        pausedByUser = false;
        stateInfo.mIsPlay = true;
        if (container != null) {
            container.bindState(stateInfo);
        }
        if (playlist != null && playlist.size() > 0) {
            EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_STATE, getCurrentVoice().art_id, true));
        }
        if (progressHandler != null) {
            // Clearing first keeps a single progressTask chain running, even when this is called
            // several times in a row.
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler.postDelayed(progressTask, 100);
        }
    }

    /**
     * Loads the head voice into stateInfo and the player. It needs a non-empty queue, since
     * currentVoice is dereferenced at once. No play() call happens here: mIsPlay and the progress
     * ticks are set later by resumePlayback from the onStart callback.
     */
    final void playCurrent(final Context context) throws FileNotFoundException {
        final RecommandVoiceInfo currentVoice = getCurrentVoice();
        stateInfo.mIsLike = currentVoice.is_like;
        stateInfo.mAvatarUrl = currentVoice.user_info.user_icon;
        stateInfo.mAvatarRotation = 0.0f;
        // voice_time × 1000 gives the same scale as mCurTime, which toSeconds divides by 1000; for
        // example, 45 becomes 45000 and back to 45.
        stateInfo.mTotalTime = currentVoice.voice_time * 1000;
        // Stops the previous track before switching the URL and preparing the new one.
        player.stop();
        player.setUrl(currentVoice.voice_url);
        player.prepare();
        // The play is reported only when the login check passes.
        if (LoginChecker.checkLoginAndPrompt(context, false)) {
            reportPlay(context, currentVoice.art_id);
        }
    }

    /**
     * Sends a signed play report with the auth params on the executor. The response is not read,
     * and any exception is only printed.
     */
    private void reportPlay(final Context context, final int artId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("art_id", artId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    RetrofitClient.getInstance2(context).getApi()
                            .reportVoicePlay(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context))).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Refreshes the playback progress every 100 ms.
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            stateInfo.mCurTime = player.getCurrentPosition();
            if (container != null) {
                container.updateProgress(stateInfo);
                int total = toSeconds(stateInfo.mTotalTime);
                int t = toSeconds(stateInfo.mCurTime);
                EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_PROGRESS,
                        getCurrentVoice().art_id, total - t));
            }
            // Reschedules itself even when no container is set, so the chain runs until
            // removeCallbacks or removeCallbacksAndMessages cancels it.
            progressHandler.postDelayed(progressTask, 100);
        }
    };

    /**
     * Sends operate 2 for the current voice on the executor. On a code-0 response with data, the
     * main thread clears mIsLike and posts LIKE_STATE with the returned like_count and 0. The
     * voice is captured before the request, so the event names the voice that was current at the
     * click.
     */
    private void cancelLike(final Activity activity) {
        final RecommandVoiceInfo voice = getCurrentVoice();
        if (likeInFlight) {
            return;
        }
        if (voice == null) {
            return;
        }
        likeInFlight = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("art_id", voice.art_id);
                    jsonObject.put("operate", 2);
                    final BaseModel result = RetrofitClient.getInstance2(activity).getApi()
                            .operateLike(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, activity))).execute().body();
                    if (result != null && result.getData() != null && result.getCode() == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                likeInFlight = false;
                                stateInfo.mIsLike = false;
                                if (container != null) {
                                    container.bindState(stateInfo);
                                }
                                EventBus.getDefault().post(new EventMessage(EventId.LIKE_STATE, voice.art_id,
                                        ((OpusDetailInfo.LikeInfo) result.getData()).like_count, 0));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as cancelLike, but with operate 1. Success sets mIsLike and posts LIKE_STATE with
     * flag 1.
     */
    private void like(final Activity activity) {
        final RecommandVoiceInfo voice = getCurrentVoice();
        if (likeInFlight) {
            return;
        }
        if (voice == null) {
            return;
        }
        likeInFlight = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("art_id", voice.art_id);
                    jsonObject.put("operate", 1);
                    final BaseModel result = RetrofitClient.getInstance2(activity).getApi()
                            .operateLike(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, activity))).execute().body();
                    if (result != null && result.getData() != null && result.getCode() == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                likeInFlight = false;
                                stateInfo.mIsLike = true;
                                if (container != null) {
                                    container.bindState(stateInfo);
                                }
                                EventBus.getDefault().post(new EventMessage(EventId.LIKE_STATE, voice.art_id,
                                        ((OpusDetailInfo.LikeInfo) result.getData()).like_count, 1));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts at most one FetchTask at a time. The loading indicator appears only when the queue is
     * empty, so a fetch made while a voice is queued does not show it.
     */
    private void loadRecommendations(Context context) {
        if (fetching) {
            return;
        }
        if (playlist == null || playlist.size() <= 0) {
            stateInfo.isLoading = true;
            if (container != null) {
                container.showLoading();
            }
        }
        fetching = true;
        executor.execute(new FetchTask(this, context));
    }

    // Puts the voice at the head of the playlist; returns true if it already was the current one.
    private boolean queueFirst(RecommandVoiceInfo voice) {
        if (playlist == null) {
            playlist = new ArrayList<>();
        }
        if (voice != null) {
            int index = 0;
            for (; index < playlist.size(); index++) {
                if (playlist.get(index).art_id == voice.art_id) {
                    if (index != 0) {
                        RecommandVoiceInfo removed = playlist.remove(index);
                        if (removed != null) {
                            // mTotalTime was just set by play() to this voice's length, so the
                            // reset event carries the removed voice's own duration.
                            EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_PROGRESS,
                                    removed.art_id, toSeconds(stateInfo.mTotalTime)));
                            EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_STATE,
                                    removed.art_id, false));
                        }
                        break;
                    }
                    return true;
                }
            }
            if (playlist.size() > 0) {
                // The old head, which is losing its place, is reset using its own voice_time.
                EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_PROGRESS,
                        getCurrentVoice().art_id, toSeconds(getCurrentVoice().voice_time * 1000)));
                EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_STATE,
                        getCurrentVoice().art_id, false));
            }
            playlist.add(0, voice);
            return false;
        }
        return false;
    }

    /**
     * Public entry point, and context must be an Activity because of the casts below. A known head
     * voice toggles pause and resume, a new voice becomes the head and is prepared, and null
     * either creates an idle player or skips to the next voice. Afterwards the overlay is created
     * for this window, or refreshed if it exists, and any exception is only printed.
     */
    public void play(final Context context, final RecommandVoiceInfo voice) {
        try {
            // Set first, so that showFloatView below does not return early.
            started = true;
            if (voice != null) {
                // Set before queueFirst, because queueFirst reads mTotalTime when posting events
                // for the moved voice.
                stateInfo.mTotalTime = voice.voice_time * 1000;
                boolean isExisting = queueFirst(voice);
                if (isExisting) {
                    if (player != null) {
                        if (player.isPlaying()) {
                            pauseByUser();
                        } else {
                            resumePlayback(context);
                        }
                    } else {
                        // Order matters here: playCurrent uses the new player, and the callbacks
                        // are attached to it afterwards.
                        createPlayer(context);
                        playCurrent(context);
                        bindPlayerCallbacks(context);
                    }
                } else if (player != null) {
                    playCurrent(context);
                } else {
                    createPlayer(context);
                    playCurrent(context);
                    bindPlayerCallbacks(context);
                }
            } else if (player == null) {
                // With no voice and no player, only an idle player is built; recommendations
                // loaded for the new overlay will start it through ResultTask.
                createPlayer(context);
                bindPlayerCallbacks(context);
            } else {
                onTrackFinished(context);
            }

            ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            boolean shown = containers.containsKey(root.hashCode());
            if (!shown) {
                showFloatView((Activity) context);
                // Recommendations are fetched only when this window gets its overlay for the first
                // time.
                loadRecommendations(context);
            } else {
                containers.get(root.hashCode()).bindState(stateInfo);
            }
            focusManager.setFocusListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * Public pause that leaves pausedByUser unset, so a later lifecycle resume restarts playback.
     */
    public void pause() {
        if (player == null) {
            return;
        }
        pausePlayback();
    }

    /**
     * Stops the player, executor and handlers, and clears the playlist and all static references,
     * including instance. With false, entries for other windows stay in containers; onCloseDrag
     * uses false after removing its own view.
     */
    public void release(boolean clearContainers) {
        if (containers != null && clearContainers) {
            containers.clear();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (playlist != null) {
            playlist.clear();
            playlist = null;
        }
        focusManager = null;
        instance = null;
        stateInfo = null;
        container = null;
        started = false;
        if (focusListener != null) {
            focusListener = null;
        }
        if (touchListener != null) {
            touchListener = null;
        }
    }

    /**
     * Routes activity lifecycle events to that window's overlay. On resume it either makes the
     * overlay current and continues playback (unless paused on request) or removes it when nothing
     * was started. Stop hides it and pause pauses playback. A window without an overlay gets one
     * on resume when playback has started.
     */
    public void onLifecycleChanged(final Activity activity, int status) {
        final ViewGroup group = (ViewGroup) activity.getWindow().getDecorView();
        FloatAudioContainer floatContainer = null;
        if (containers.containsKey(group.hashCode())) {
            floatContainer = containers.get(group.hashCode());
        }
        if (floatContainer != null) {
            if (status == LifecycleState.resume) {
                if (started) {
                    container = floatContainer;
                    floatContainer.bindState(stateInfo);
                    floatContainer.setVisibility(View.VISIBLE);
                    if (player != null && !pausedByUser) {
                        resumePlayback(activity);
                    }
                } else {
                    // hideFloatView removes the view from the window and from containers; the
                    // visibility change then applies to the detached view.
                    hideFloatView(activity);
                    floatContainer.setVisibility(View.GONE);
                }
            } else {
                if (status == LifecycleState.stop) {
                    floatContainer.setVisibility(View.GONE);
                } else if (status == LifecycleState.pause) {
                    if (player != null) {
                        // pausePlayback does not set pausedByUser, so the matching resume restarts
                        // the voice.
                        pausePlayback();
                    }
                }
            }
        } else {
            if (status == LifecycleState.resume && started) {
                showFloatView(activity);
                if (player != null && !pausedByUser) {
                    resumePlayback(activity);
                }
            }
        }
    }

    /**
     * Attaches the keyboard listener, takes focus, adds a full-window FloatAudioContainer to the
     * decor view, and wires its drag and click callbacks. It then registers the container as
     * current. It does not check containers itself, so callers look up the window first.
     */
    public void showFloatView(final Activity activity) {
        if (!started) {
            return;
        }

        SoftKeyBoardListener.attach(activity, touchListener);
        focusManager.requestFocus(activity);

        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        FloatAudioContainer floatContainer = new FloatAudioContainer(activity);
        root.addView(floatContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        floatContainer.bindState(stateInfo);

        floatContainer.setOnDragViewListener(new FloatAudioContainer.DragViewListener() {
            @Override
            public void onPositionChanged(float locationX, float locationY) {
                if (stateInfo != null) {
                    stateInfo.mLocationY = locationY;
                    stateInfo.mLocationX = locationX;
                }
            }

            @Override
            public void onPackUpChanged(boolean packUp) {
                if (stateInfo != null) {
                    stateInfo.mIsPackUp = packUp;
                }
            }

            // Closing by drag removes this overlay, resets the current voice's countdown and
            // stopped state for listeners, and then calls release(false), which ends playback.
            @Override
            public void onCloseDrag() {
                hideFloatView(activity);
                if (getCurrentVoice() != null) {
                    EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_PROGRESS,
                            getCurrentVoice().art_id, toSeconds(stateInfo.mTotalTime)));
                    EventBus.getDefault().post(new EventMessage(EventId.UPDATE_AUDIO_PLAY_STATE,
                            getCurrentVoice().art_id, false));
                }
                release(false);
            }
        });

        floatContainer.setOnClickActionListener(new FloatAudioContainer.ClickActionListener() {
            @Override
            public void onPlayClick() {
                if (getCurrentVoice() == null) {
                    ToastUtils.show(activity, "当前无可播放语音", Toast.LENGTH_SHORT);
                    return;
                }
                // The player can be null here after release() has cleared it.
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    pauseByUser();
                } else {
                    resumePlayback(activity);
                }
            }

            @Override
            public void onBodyClick() {
                final RecommandVoiceInfo voice = getCurrentVoice();
                if (voice == null) {
                    return;
                }
                // The detail screen opens only when the login check passes.
                if (LoginChecker.checkLogin(activity)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("art_id", String.valueOf(voice.art_id));
                    ActivityRouter.open(activity, ActivityRoutes.OPUS_DETAIL, params);
                }
            }

            @Override
            public void onLikeClick() {
                if (getCurrentVoice() == null) {
                    ToastUtils.show(activity, "没有可以点赞的音频", Toast.LENGTH_SHORT);
                    return;
                }
                // The like toggles only when checkPermissions returns true for
                // locationPermissions().
                if (PermissionChecker2.checkPermissions(activity, PermissionChecker2.locationPermissions())) {
                    if (stateInfo.mIsLike) {
                        cancelLike(activity);
                    } else {
                        like(activity);
                    }
                }
            }

            @Override
            public void onMenuClick() {
                // The menu click skips to the next queued voice.
                onTrackFinished(activity);
            }
        });
        containers.put(root.hashCode(), floatContainer);
        container = floatContainer;
    }

    /**
     * Syncs a like change made elsewhere. For the head, only stateInfo.mIsLike changes; for a
     * queued voice, its is_like changes and playCurrent reads it later. An unknown art_id or an
     * empty queue is ignored.
     */
    public void updateLikeState(int artId, boolean liked) {
        if (playlist == null || playlist.size() <= 0) {
            return;
        }
        int targetIndex = -1;
        for (int i = 0; i < playlist.size(); i++) {
            if (artId == playlist.get(i).art_id) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex == -1) {
            return;
        }
        if (targetIndex == 0) {
            stateInfo.mIsLike = liked;
            if (container != null) {
                container.bindState(stateInfo);
            }
        } else {
            playlist.get(targetIndex).is_like = liked;
        }
    }

    /**
     * Clears the overlay's listeners, detaches it from the window, unregisters its nav-bar
     * observer and removes the map entry. Focus is abandoned only when no window has an overlay
     * left. Exceptions are printed.
     */
    public void hideFloatView(Activity activity) {
        try {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            int hashCode = root.hashCode();
            if (containers.containsKey(hashCode)) {
                containers.get(hashCode).setOnClickActionListener(null);
                containers.get(hashCode).setOnDragViewListener(null);
                root.removeView(containers.get(hashCode));
                containers.get(hashCode).unregisterNavBarObserver();
                containers.remove(hashCode);
                if (containers.size() == 0) {
                    focusManager.abandonFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates toward zero: 12999 ms gives 12.999f and then 12.
     */
    private int toSeconds(int millis) {
        return (int) (millis * 1.0f / 1000);
    }
}
