/*
 * Shows a single chat image that can be viewed once. The image stays under a processed overlay
 * until the user holds a finger on the screen for one second. After the reveal, releasing the
 * finger, the 3050 ms countdown ending, or the activity stopping while still pressed posts a
 * ReadImageDestroyEvent and finishes. The Glide callbacks, the touch handler, the delayed reveal
 * runnable and the timer share the touching, imageLoaded, destroyed and pressCount flags. The
 * visibility of hintText doubles as the marker that the image has been revealed: GONE after a load
 * means the reveal has happened.
 */
package com.elnenor.socialitylib.ImageBrowse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.AnimRes2;
import app.res.IdRes2;
import app.res.LayoutRes2;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import cn.garmevio.imagecore.ImageProcessJni;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.chatmodel.ReadImageDestroyEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import org.greenrobot.eventbus.EventBus;

/*
阅后即焚的图片浏览页面
 */
public class BurnAfterReadedActivity extends BaseActivityV2 implements View.OnTouchListener {
    ImageView imageView;
    ImageView blurImageView;
    RelativeLayout rootLayout;
    TextView hintText;
    /**
     * Set only when the bitmap load succeeds; until then every touch is ignored.
     */
    boolean imageLoaded;
    /**
     * Set in onDestroy and checked by the async callbacks so they skip view work after teardown.
     */
    boolean destroyed;
    private String imageUrl;
    private ProgressBar progressBar;
    String messageId;
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP, or until onStop runs before the reveal.
     */
    boolean touching = false;
    /**
     * Incremented on each accepted ACTION_DOWN so a delayed reveal only acts for its own press.
     */
    private int pressCount;
    private CountDownTimer countDownTimer;
    /**
     * Used only by the GIF reveal path. Returning false from both methods lets Glide still set the
     * result on the target.
     */
    private RequestListener glideListener = new RequestListener() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            if(touching){
                hintText.setText("加载失败");
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // Hides the hint and overlay 50 ms after the GIF is ready, and only if the finger is
            // still down.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(touching) {
                        hintText.setVisibility(View.GONE);
                        blurImageView.setVisibility(View.GONE);
                    }
                }
            }, 50);
            return false;
        }
    };

    /**
     * Makes onStop post the destroy event and finish at most once.
     */
    private boolean shouldFinish = true;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(AnimRes2.enterAnim, AnimRes2.exitAnim);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.burnAfterReaded);
        //禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        rootLayout = findViewById(IdRes2.rootLayout);
        rootLayout.setOnTouchListener(this);
        imageView = findViewById(IdRes2.imageView);
        blurImageView= findViewById(IdRes2.blurImageView);
        hintText = findViewById(IdRes2.hintText);
        hintText.setVisibility(View.GONE);
        progressBar = findViewById(IdRes2.progressBar);
        // Only tints the spinner white when it has an indeterminate drawable.
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                    PorterDuff.Mode.SRC_IN);
        }

        Intent intent = getIntent();
        // With no intent nothing is loaded, so imageLoaded stays false and the screen never reacts
        // to touches.
        if(intent!=null){
            imageUrl = intent.getStringExtra("img");
            messageId = intent.getStringExtra("msg_id");
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this)
                    .asBitmap()
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if(!destroyed) {
                                hintText.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                //加载完毕
                                imageLoaded = true;
                                imageView.setImageBitmap(resource);
                                // The native call gets a mutable ARGB_8888 copy, so the bitmap
                                // shown in imageView is never passed to it.
                                Bitmap mutableCopy = resource.copy(Bitmap.Config.ARGB_8888, true);
                                Bitmap blurred = ImageProcessJni.fakeGlass(mutableCopy, 0x4D000000);
                                blurImageView.setImageBitmap(blurred);
                            }
                        }

                        // imageLoaded stays false here, so a failed load can never be revealed or
                        // trigger the destroy event.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if(!destroyed) {
                                hintText.setVisibility(View.VISIBLE);
                                hintText.setText("加载失败");
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.showToast(BurnAfterReadedActivity.this, "加载失败", Toast.LENGTH_SHORT, 0);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A press that has not been revealed yet (hint still visible) is cancelled here, so the
        // pending reveal runnable does nothing.
        if (hintText.getVisibility() == View.VISIBLE && touching) {
            touching = false;
        }
        // Reaching this branch means the image was revealed while the finger was down, so leaving
        // the screen counts as having read it.
        if (shouldFinish && hintText.getVisibility() == View.GONE && touching && imageLoaded) {
            shouldFinish = false;
            EventBus.getDefault().post(new ReadImageDestroyEvent());
            finish();
            overridePendingTransition(AnimRes2.enterAnim, AnimRes2.exitAnim);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Extra ACTION_DOWNs during a press, and any press before the load, are ignored.
                if (touching == false && imageLoaded) {
                    touching = true;
                    // The number of this press is captured so an older runnable can tell it is
                    // stale. For example, press at 0 s, release at 0.5 s, press again at 0.8 s:
                    // pressCount becomes 2, the runnable firing at 1.0 s holds 1 and does nothing,
                    // and the one at 1.8 s reveals.
                    final int press = ++pressCount;
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //按住超过1秒仍未松开时才显示原图
                            if (touching && press == pressCount) {
                                // GIFs are reloaded as animated into imageView; glideListener
                                // hides the overlay once ready. No countdown starts here, so only
                                // release or onStop ends the viewing.
                                if (ViewUtils.isGifPath(imageUrl)) {
                                    RequestOptions options = new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                                    Glide.with(BurnAfterReadedActivity.this)
                                            .asGif()
                                            .apply(options)
                                            .load(imageUrl)
                                            .listener(glideListener)
                                            .into(imageView);
                                } else {
                                    hintText.setVisibility(View.GONE);
                                    blurImageView.setVisibility(View.GONE);
                                    //开始浏览倒计时
                                    countDownTimer = new CountDownTimer(3050, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            // Skips posting the event and finishing if the
                                            // activity was already destroyed.
                                            if(!destroyed) {
                                                EventBus.getDefault().post(new ReadImageDestroyEvent());
                                                finish();
                                                overridePendingTransition(AnimRes2.enterAnim, AnimRes2.exitAnim);
                                            }
                                        }
                                    };
                                    countDownTimer.start();
                                }
                            }
                        }
                    }, 1000);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // A hidden hint means the reveal happened, so releasing destroys the image.
                // Releasing earlier leaves the activity open for another press.
                if (hintText.getVisibility() == View.GONE && imageLoaded) {
                    EventBus.getDefault().post(new ReadImageDestroyEvent());
                    finish();
                    overridePendingTransition(AnimRes2.enterAnim, AnimRes2.exitAnim);
                }
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps this view receiving the later
        // ACTION_UP of the same gesture.
        return true;
    }
}
