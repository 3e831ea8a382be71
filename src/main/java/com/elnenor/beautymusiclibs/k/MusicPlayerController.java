/*
 * Plays a selected clip of a MusicAdapter through one of two players. A downloaded track whose
 * file exists goes to the local VideoPlayerController; otherwise the network MusicPlayer is given
 * the adapter's info path. load picks the player through usingLocalFile, stops the other one,
 * fills startPosition and clipDuration with computeClip, then prepares. The local player's
 * completion reaches onPlaybackCompleted, which replays from the clip start so the segment loops.
 * The paused, stopped, resumePending and userPaused flags decide which pause and resume calls
 * really restart playback, and every player call only prints its exceptions.
 */
package com.elnenor.beautymusiclibs.k;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.imp.AliyunPlayer;
import com.elnenor.beautymusiclibs.imp.VideoPlayerController;
import com.elnenor.beautymusiclibs.j.MusicPlayer;
import com.elnenor.beautymusiclibs.j.PreparedListener;
import com.elnenor.beautymusiclibs.utils.MusicUtils;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.avmediaplayer.AVMediaPlayer;

/**
 * 控制播放
 */
public class MusicPlayerController {
    /**
     * Its isReady override reports false while userPaused is set.
     */
    private VideoPlayerController localPlayer;
    private final MusicPlayer player;
    /**
     * Clip length and start, filled by computeClip; the local player is scoped to them and the
     * network player seeks to startPosition.
     */
    private long clipDuration;
    private long startPosition;
    /**
     * Chooses which player pause, resume and stop calls act on; set by load and playSegment.
     */
    private boolean usingLocalFile;
    private CompletionCallback callback;
    /**
     * Set only when pausePlayback really paused a playing player; while it is set, resume does
     * nothing and only resumeIfPaused restarts.
     */
    private boolean resumePending;
    /**
     * Set by suspend and by load without auto-play; blocks resume until resumeCurrent or
     * playSegment clears it.
     */
    private boolean paused;
    /**
     * Set by stopAndSuspend; it stops the completion loop and resume.
     */
    private boolean stopped;
    private MusicAdapter musicAdapter;
    private PreparedListener selectDurationProvider;
    /**
     * Read in player callbacks (onPrepared, isReady); only pauseByUser's network branch sets it,
     * and resume clears it.
     */
    private volatile boolean userPaused;
    private AVMediaPlayer.OnPlayStatusListener playStatusListener = new AVMediaPlayer.OnPlayStatusListener() {
        @Override
        public void onCompletion(AVMediaPlayer avMediaPlayer) {
            onPlaybackCompleted();
        }

        @Override
        public void onVideoChanged(AVMediaPlayer avMediaPlayer, int i, String s, AVInfo avInfo, boolean b) {

        }
    };
    // 在片段开头 1 秒内淡入音量
    private AVMediaPlayer.OnPositionListener positionListener = new AVMediaPlayer.OnPositionListener() {
        @Override
        public void onPosition(AVMediaPlayer avMediaPlayer) {
            if (selectDurationProvider != null) {
                float volume = avMediaPlayer.getVolume();
                Pair<Integer, Integer> currentPosition = selectDurationProvider.getPlayerCurrentPosition();
                if (currentPosition != null) {
                    int currentPosition1 = currentPosition.first;
                    int currentPosition2 = currentPosition.second;
                    if (currentPosition2 <= currentPosition1) {
                        // Example: a pair (5300, 5000) gives i = 300 and volume 0.3. A gap over
                        // 1000, a first value below the second, or a null pair restores volume 1.
                        int i = currentPosition1 - currentPosition2;
                        if (i <= 1000) {
                            avMediaPlayer.setVolume(i * 1f / 1000);
                        } else {
                            if (volume != 1) {
                                avMediaPlayer.setVolume(1);
                            }
                        }
                    } else {
                        if (volume != 1) {
                            avMediaPlayer.setVolume(1);
                        }
                    }
                } else {
                    if (volume != 1) {
                        avMediaPlayer.setVolume(1);
                    }
                }
            }
        }
    };
    /**
     * Written by playNet before prepare, so onPrepared sees the latest auto-play request.
     */
    private volatile boolean autoStart = true;


    /**
     * The position listener is registered with an interval of 200 and drives the volume ramp.
     */
    public MusicPlayerController(Context context) {
        localPlayer = new VideoPlayerController(context) {
            @Override
            public boolean isReady() {
                return !userPaused;
            }
        };
        localPlayer.getPlayer().setOnPositionListener(positionListener, 200);
        localPlayer.getPlayer().setOnPlayStatusListener(playStatusListener);
        player = new AliyunPlayer(context);
        player.setOnPreparedListener(preparedListener);
    }

    public interface CompletionCallback {
        void onFinished();
    }


    /**
     * Needs musicAdapter and a computed clip; for example start 10000 and clip 15000 give scope
     * 10000 to 25000. A missing file does nothing.
     */
    private void playLocal(boolean autoPlay) {
        String musicPath = musicAdapter.getFilePath();
        if (localPlayer != null && AVUtils.isFileExist(musicPath)) {
            localPlayer.setSource(musicPath);
            localPlayer.setScope((int) startPosition, (int) (startPosition + clipDuration), true);
            localPlayer.prepareAsync(autoPlay);
            Log.i("测试替换时长", "start: " + startPosition + ",end:" + (int) (startPosition + clipDuration));
        }
    }

    /**
     * An empty info path returns before autoStart changes. This only mutes and prepares; the seek
     * to startPosition and the start happen in preparedListener.
     */
    private void playNet(boolean autoPlay) {
        String path = musicAdapter.getInfo();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            autoStart = autoPlay;
            player.setDataSource(path);
            player.setMuted(true);
            player.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * resumePending is set only if something was playing, so resumeIfPaused won't start a player
     * that was already idle.
     */
    public void pausePlayback() {
        try {
            if (usingLocalFile) {
                if (localPlayer.isPlaying()) {
                    localPlayer.pause();
                    resumePending = true;
                }
            } else {
                if (player.isPlaying()) {
                    player.pause();
                    resumePending = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void resumeIfPaused() {
        if (resumePending) {
            resumeCurrent();
            resumePending = false;
        }
    }

    /**
     * With autoStart false it returns before the callback too. Otherwise the callback fires even
     * while userPaused, but the seek and start are skipped.
     */
    MusicPlayer.PreparedCallback preparedListener = new MusicPlayer.PreparedCallback() {
        @Override
        public void onPrepared(MusicPlayer mediaPlayer) {
            if (!autoStart) {
                return;
            }
            if (callback != null) {
                callback.onFinished();
            }
            if (player != null && !userPaused) {
                player.seekTo((int) startPosition);
                player.start();
            }
        }
    };

    /**
     * Only the network branch sets userPaused; the local player is just paused.
     */
    public void pauseByUser() {
        try {
            if (usingLocalFile) {
                localPlayer.pause();
            } else {
                userPaused = true;
                player.pause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * userPaused is cleared before the guards, so it is released even when paused, resumePending
     * or stopped then stop the restart.
     */
    public void resume() {
        userPaused = false;
        if (paused) {
            return;
        }
        if (resumePending) {
            return;
        }
        if (stopped) {
            return;
        }
        try {
            if (usingLocalFile) {
                localPlayer.play();
            } else {
                player.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pauses both players whatever usingLocalFile says. paused is set even if a pause throws.
     */
    public void suspend() {
        try {
            if (localPlayer != null) {
                localPlayer.pause();
            }
            if (player != null) {
                player.pause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        paused = true;
    }

    public void playAdapter(MusicAdapter selectedAdapter) {
        load(selectedAdapter, true);
    }

    /**
     * A null adapter is stored, and the method returns with the flags unchanged. computeClip must
     * run before either play path, because both read startPosition and clipDuration.
     */
    public void load(MusicAdapter selectedAdapter, boolean autoPlay) {
        try {
            musicAdapter = selectedAdapter;
            if (musicAdapter == null) {
                return;
            }

            if (musicAdapter.isDownloaded()
                    && !TextUtils.isEmpty(musicAdapter.getFilePath()) && AVUtils.isFileExist(musicAdapter.getFilePath())) {
                usingLocalFile = true;
                player.stop();
                computeClip();
                playLocal(autoPlay);
            } else {
                usingLocalFile = false;
                localPlayer.stop();
                computeClip();
                playNet(autoPlay);
            }
            // paused follows !autoPlay, and any pending resume from pausePlayback is dropped.
            stopped = false;
            paused = !autoPlay;
            resumePending = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replays the clip from its start, which makes it loop; skipped once stopAndSuspend has set
     * stopped.
     */
    public void onPlaybackCompleted() {
        try {
            if (stopped) return;
            if (usingLocalFile) {
                if (localPlayer != null) {
                    localPlayer.resume();
                }
            } else {
                if (player != null) {
                    player.seekTo((int) startPosition);
                    player.start();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * player is final, so after this the controller has no network player to use again.
     */
    public void releasePlayers() {
        if (localPlayer != null) {
            localPlayer.cancelAutoPlay();
            localPlayer.stop();
            localPlayer.release();
        }
        player.release();
        preparedListener = null;
        callback = null;
        selectDurationProvider = null;
    }

    /**
     * From the network player it switches to the local file only if the file exists; either way
     * the scope and seek then go to the local player. A null adapter throws inside the try and is
     * only printed.
     */
    public void playSegment(int startPos, int endPos) {
        try {
            if (!usingLocalFile) {
                String musicPath = musicAdapter.getFilePath();
                if (localPlayer != null && AVUtils.isFileExist(musicPath)) {
                    computeClip();
                    localPlayer.setSource(musicPath);
                    localPlayer.prepareAsync(true);
                    player.stop();
                    usingLocalFile = true;
                }
            }
            localPlayer.setScope(startPos, endPos, true);
            localPlayer.seekTo(startPos);
            paused = false;
            stopped = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setSelectDurationProvider(PreparedListener provider) {
        selectDurationProvider = provider;
    }

    public void setNetPlayerOnPreparedListener(CompletionCallback listener) {
        this.callback = listener;
    }

    /**
     * Needs a non-null musicAdapter. The provider's selection, when set, takes the place of the
     * adapter's own; MusicUtils derives the clip length from it and the track duration, then the
     * start.
     */
    public void computeClip() {
        long duration = musicAdapter.getDuration();
        long starSecond = musicAdapter.getStartSecond();
        long selectDuration = selectDurationProvider != null ? selectDurationProvider.getSelectDuration(musicAdapter) : musicAdapter.getSelectDuration();
        clipDuration = MusicUtils.getClipDuration(selectDuration, duration);
        startPosition = MusicUtils.getClipStart(starSecond, clipDuration, duration);
    }

    /**
     * Clears paused and stopped even when the start call throws.
     */
    public void resumeCurrent() {
        try {
            if (usingLocalFile) {
                localPlayer.play();
            } else {
                player.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        paused = false;
        stopped = false;
    }

    /**
     * Leaves stopped false, so onPlaybackCompleted and resume still act; stopAndSuspend sets it.
     */
    public void stopPlayback() {
        try {
            if (usingLocalFile) {
                localPlayer.stop();
            } else {
                player.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopAndSuspend() {
        stopPlayback();
        stopped = true;
    }
}
