/*
 * Plays a boot animation in three stages with looping background music. Stage 1 plays an intro,
 * stage 2 loops a middle animation until the skip button is tapped, and stage 3 plays an exit,
 * after which the sequence restarts from stage 1. All playback runs on mainAnimation.
 * secondaryAnimation is never played; it is only made visible while mainAnimation switches
 * compositions. The shared stage field drives both animator callbacks and the click handler.
 */
package com.elnenor.socialitylib.boot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.res.ids.IdRes;
import app.res.ResourceIds;

import com.elnenor.socialitylib.base.BaseActivity;
import com.airbnb.lottie.LottieAnimationView;

import java.io.IOException;

//开机动画

public class BootActivity extends BaseActivity implements View.OnClickListener {

    protected LottieAnimationView mainAnimation;
    protected LottieAnimationView secondaryAnimation;
    protected ImageView skipView;
    private MediaPlayer bgMusicPlayer;
    /**
     * 1 means intro, 2 means the looping middle animation, 3 means the exit animation; a delayed
     * reset puts it back to 1.
     */
    private int stage = 1;
    private Handler handler;

    /**
     * Runs on every animation start, hiding the cover view that advanceStage made visible.
     */
    private void showMainAnimation() {
        secondaryAnimation.setVisibility(View.INVISIBLE);
        mainAnimation.setVisibility(View.VISIBLE);
    }



    private void initAnimations() {
        mainAnimation = (LottieAnimationView) findViewById(IdRes.bootMainAnimation);
        skipView = (ImageView) findViewById(IdRes.bootSkip);
        secondaryAnimation = (LottieAnimationView) findViewById(IdRes.bootSecondaryAnimation);
        skipView.setOnClickListener(this);

        secondaryAnimation.setImageAssetsFolder("images_boot");
        mainAnimation.setImageAssetsFolder("images_boot");
        mainAnimation.setAnimation("data_jinchang.json");

        mainAnimation.playAnimation();
        mainAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // End handling depends on the stage: stage 1 moves on, stage 2 replays itself so
                // it loops until skipped, and stage 3 schedules a restart.
                if (stage == 1) {
                    advanceStage();
                } else if (stage == 2) {
                    mainAnimation.playAnimation();
                } else if (stage == 3) {
                    Toast.makeText(BootActivity.this, "播放完毕，1秒后重新播放", Toast.LENGTH_SHORT).show();
                    // The restart is posted on the handler so that onDestroy can cancel it; after
                    // 1000 ms the stage resets to 1 and the intro plays again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stage = 1;
                            mainAnimation.setAnimation("data_jinchang.json");
                            mainAnimation.playAnimation();
                        }
                    }, 1000L);

                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Loads secondaryAnimation with the composition that mainAnimation will show next,
                // so advanceStage can display it while mainAnimation is swapped; during stage 2
                // this is the exit animation, ready for a skip.
                if (stage == 1) {
                    secondaryAnimation.setAnimation("data_xunhuan.json");
                } else if (stage == 2) {
                    secondaryAnimation.setAnimation("data_tuichang.json");
                }

                showMainAnimation();

            }
        });




        AssetManager assets = getAssets();
        bgMusicPlayer = new MediaPlayer();
        // openFd returns a descriptor into the packaged asset, so the offset and length must be
        // passed on. On IOException only the stack trace is printed, and the animations run
        // without music.
        try (AssetFileDescriptor fd = assets.openFd("audio/boot_bk_music.aac")) {
            bgMusicPlayer.reset();
            bgMusicPlayer.setLooping(true);
            bgMusicPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            bgMusicPlayer.prepare();
            bgMusicPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stages 1 and 2 load a new composition; each call advances stage by one.
     */
    private void advanceStage() {
        secondaryAnimation.setVisibility(View.VISIBLE);
        mainAnimation.setVisibility(View.INVISIBLE);


        if (stage == 1) {
            mainAnimation.setAnimation("data_xunhuan.json");
            mainAnimation.playAnimation();
            stage = 2;
        } else if (stage == 2) {
            mainAnimation.setAnimation("data_tuichang.json");
            mainAnimation.playAnimation();
            stage = 3;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.bootSkip) {
            // Skip acts only during the loop; the intro and the exit animation cannot be skipped.
            if (stage == 2) {
                advanceStage();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activityBoot);
        initAnimations();



        // The handler is needed only for the delayed restart, which can first be posted after the
        // exit animation ends.
        handler = new Handler();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes a pending restart so that it cannot touch the views after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (bgMusicPlayer != null) {
            bgMusicPlayer.pause();
            bgMusicPlayer.release();
            // Setting the field to null makes the null checks in onPause and onResume skip the
            // released player.
            bgMusicPlayer = null;
        }

        if (mainAnimation != null) {
            mainAnimation.pauseAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bgMusicPlayer != null) {
            bgMusicPlayer.pause();
        }

        if (mainAnimation != null) {
            mainAnimation.pauseAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bgMusicPlayer != null) {
            bgMusicPlayer.start();
        }

        // The isAnimating check keeps the playback already running since onCreate from being
        // restarted.
        if (mainAnimation != null && !mainAnimation.isAnimating()) {
            mainAnimation.playAnimation();
        }
    }
}
