/*
 * Shows a full-screen modal with a ring-shaped progress drawable, a percentage label, a mode icon
 * and tip text, and a cancel button, all wired in the constructor. Callers drive it with
 * updateProgress, passing a LoadMode and a 0–100 output progress. Each mode first stops the
 * running animator and reads the current percent, then jumps or animates forward toward that
 * mode's ceiling: 60 for clip, 50 for resize, 90 for music and 100 for process. Listeners report
 * start, completion at 100 and cancellation. Once cancelHandle sets the cancelled flag, later
 * updates are ignored.
 */
package com.elnenor.vlog.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.SafeDialog;

import java.util.Locale;

public class MediaHandleDialog extends SafeDialog {

    RelativeLayout container;
    AppCompatImageView loadingView;
    AppCompatImageView iconView;
    AppCompatTextView tipView;
    AppCompatTextView cancelView;
    AppCompatTextView progressView;

    /**
     * The ring's filled range is the record of shown progress; computeProgress reads it back when
     * no animator is running.
     */
    CircularProgressDrawable2 progressDrawable;
    private HandleListener listener;
    /**
     * Set by cancelHandle and checked by updateProgress and both animator callbacks; nothing in
     * this class clears it, so a cancelled dialog stays cancelled.
     */
    private volatile boolean cancelled;
    /**
     * At most one animator is tracked at a time; every updateProgress branch clears it through
     * stopAndGetProgress before starting another.
     */
    private ValueAnimator animator;
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            ValueAnimator valueAnimator = (ValueAnimator) animation;
            if (cancelled){
                cancelAndGetProgress(valueAnimator);
                return;
            }
            int progress = (int) valueAnimator.getAnimatedValue();
            setProgress(progress);
            // Only an animation ending at 100, which in this class is the process mode, fires
            // onComplete here.
            if (progress == 100) notifyComplete();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            int progress = (int) ((ValueAnimator)animation).getAnimatedValue();
            // onStart fires only for an animation whose start value is 0.
            if (progress == 0){
                notifyStart();
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int progress = (int) animation.getAnimatedValue();
            setProgress(progress);
            // Checking after setProgress means the frame already computed is still shown before
            // the animator is stopped.
            if (cancelled){
                cancelAndGetProgress(animation);
            }
        }
    };

    public MediaHandleDialog(@NonNull Context context) {
        super(context, DisplayUtils.hasNotch ? R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
        initViews(context);
    }

    @UiThread
    private int stopAndGetProgress() {
        // Clearing the field before cancelling means no stale animator is kept once its value has
        // been read.
        ValueAnimator valueAnimator = animator;
        animator = null;
        return cancelAndGetProgress(valueAnimator);
    }

    @UiThread
    private int cancelAndGetProgress(ValueAnimator valueAnimator){
        // A finished or never-started animator falls through to the drawable's value, so the last
        // drawn percent is still returned.
        if (valueAnimator != null && valueAnimator.isRunning()){
            // Listeners are removed first so cancel() cannot run onAnimationEnd and re-enter this
            // method or fire onComplete.
            valueAnimator.removeAllListeners();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
            return (int) valueAnimator.getAnimatedValue();
        }

        return computeProgress();
    }

    private int computeProgress(){
        // Treats the drawable's progress as a fraction, clamps it to 0..1 and scales it, so 0.425
        // becomes 42.
        return (int) (Math.min(Math.max(0, progressDrawable.getProgress()), 1) * 100);
    }

    private void initViews(Context context) {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dlg_clip_anim);
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_21_vlog_media_handle_dialog, null, false);
        contentView.setBackgroundColor(0xB2000000);
        setContentView(contentView);

        container = contentView.findViewById(R.id.rl_dialog_container);
        loadingView = contentView.findViewById(R.id.iv_loading);
        iconView = contentView.findViewById(R.id.iv_icon);
        tipView = contentView.findViewById(R.id.tv_tip);
        cancelView = contentView.findViewById(R.id.tv_cancel);
        progressView = contentView.findViewById(R.id.tv_progress);

        progressView.setVisibility(View.VISIBLE);
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        // Clips the container to an 8dp rounded rectangle only if the layout has not already
        // turned on outline clipping.
        if (!container.getClipToOutline()){
            container.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });
            container.setClipToOutline(true);
        }

        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());

        progressDrawable = new CircularProgressDrawable2(context);
        progressDrawable.setStyle(1);
        progressDrawable.setIndeterminate(false);
        progressDrawable.setRadius(radius);
        progressDrawable.setStrokeWidth(strokeWidth);
        progressDrawable.setStrokeCap(Paint.Cap.ROUND);
        progressDrawable.setProgressColor(Color.parseColor("#b8a5f2"));
        progressDrawable.setStartAngle(-90);

        progressDrawable.setTrackEnabled(true);
        progressDrawable.setTrackStrokeCap(Paint.Cap.ROUND);
        progressDrawable.setTrackStrokeWidth(strokeWidth);
        progressDrawable.setTrackColor(Color.parseColor("#f5f5f5"));

        loadingView.setImageDrawable(progressDrawable);
        progressDrawable.start();

        cancelView.setText("取消");
        tipView.setText("正在火速处理");

        updateMode(LoadMode.clip);
        // Starts the display at 1% rather than 0.
        setProgress(1);
    }

    private void notifyCancel(){
        if (listener != null){
            listener.onCancel(this);
        }
    }

    private void notifyComplete(){
        if (listener != null){
            listener.onComplete(this);
        }
    }

    private void notifyStart(){
        if (listener != null){
            listener.onStart(this);
        }
    }

    private void updateMode(LoadMode mode){
        // resize shares clip's icon and text, and music_start shares music's.
        if (mode == LoadMode.clip || mode == LoadMode.resize){
            iconView.setImageResource(R.drawable.ic_21_album_media_dialog_handle_clip);
            tipView.setText("正在自动剪辑");
        }else if (mode == LoadMode.music || mode == LoadMode.music_start){
            iconView.setImageResource(R.drawable.ic_21_album_media_dialog_handle_music);
            tipView.setText("正在配乐");
        }else if (mode == LoadMode.process){
            iconView.setImageResource(R.drawable.ic_21_album_media_dialog_handle_process);
            tipView.setText("马上就好");
        }
    }

    private void setProgress(@IntRange(from = 0, to = 100) int progress) {
        // Out-of-range input is clamped, so a value of 130 shows as 100%.
        progress = Math.min(Math.max(0, progress), 100);
        progressView.setText(String.format(Locale.getDefault(), "%d%%", progress));
        progressDrawable.setProgressRange(0, progress * 1F / 100);
    }

    private void animateProgress(int from, int to, int duration) {

        animator = new ValueAnimator();
        animator.setIntValues(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(animatorListener);
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    /**
     * The animator is stopped after the dialog is dismissed, and its listeners are removed, so no
     * end callback fires from a closed dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        stopAndGetProgress();
    }

    public void cancelHandle(){
        // The flag is set before stopping so that any animator callback still in flight takes its
        // cancelled path.
        cancelled = true;
        stopAndGetProgress();
        notifyCancel();
    }

    public void updateProgress(final LoadMode mode, final int outputProgress) {
        if (cancelled) return;

        updateMode(mode);

        // Clip animates toward 60 at 50ms per point and ignores outputProgress; from 20 it takes
        // (60-20)*50 = 2000ms. At 60 or above, nothing changes.
        if (mode == LoadMode.clip) {
            int progress = stopAndGetProgress();
            if (progress < 60) {
                int duration = (60 - progress) * 50;
                animateProgress(progress, 60, duration);
            }

        } else if (mode == LoadMode.resize) {

            int progress = stopAndGetProgress();

            if (progress < 50) {
                // Maps output 0–100 onto 0–50 and only ever moves forward; output 40 gives 20,
                // which is shown only if it is not below the current percent.
                int value = (int) (outputProgress * 1F / 100 * 50);
                if (value >= progress){
                    setProgress(value);
                }
            }

        } else if (mode == LoadMode.music || mode == LoadMode.music_start) {

            int progress = stopAndGetProgress();

            if (progress < 90) {
                // Scales the gap to 90 by output progress; at 30% with output 50, value = 60*0.5 +
                // 30 = 60, animated over 30*50 = 1500ms.
                int value = (int) ((90 - progress) * (outputProgress * 1F / 100)) + progress;

                // milliseconds per percent point
                int step;
                // music_start ignores outputProgress and always heads for 90, slowing as it goes;
                // from 45 that is 45 points at 1500ms each, 67500ms.
                if (mode == LoadMode.music_start){
                    if (progress < 30){
                        step = 1000;
                    }else if (progress < 60){
                        step = 1500;
                    }else {
                        step = 1800;
                    }
                    value = 90;
                }else {
                    step = 50;
                }

                if (value >= progress){
                    // Equal values skip the animator and just redraw, which avoids a zero-length
                    // animation.
                    if (progress != value){
                        animateProgress(progress, value, (value - progress) * step);
                    }else {
                        setProgress(value);
                    }
                }
            }

        } else if (mode == LoadMode.process) {

            int progress = stopAndGetProgress();
            // Already at 100 completes immediately, because no animation would run to fire
            // onComplete.
            if (progress >= 100){
                notifyComplete();
            }else {
                // Runs 10ms per point up to 40% and 30ms per point above it: from 40 that is 60*10
                // = 600ms, and from 70 it is 30*30 = 900ms.
                int duration = (100 - progress) * (progress <= 40 ? 10 : 30);
                animateProgress(progress, 100, duration);
            }
        }
    }

    public void setListener(HandleListener listener) {
        this.listener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        // A null listener is ignored, so any handler set earlier stays attached.
        if (listener == null)return;
        cancelView.setOnClickListener(listener);

    }

    public interface HandleListener {
        void onComplete(MediaHandleDialog dialog);
        void onCancel(MediaHandleDialog dialog);
        void onStart(MediaHandleDialog dialog);
    }
}
