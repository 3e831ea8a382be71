/*
 * Builds the bottom control panel for a video preview: volume, a time row, crop, music and filter
 * icons, back, save, and a "save and push" button. Every control shares one touch listener that
 * forwards taps to a PreEditMainListener. Saving starts only when the listener's onSave returns
 * true; the panel then fades its controls out and shows a progress view. The layout's own
 * ExportListener drives that progress and, on success, marks the panel saved, so the next push tap
 * publishes instead of saving again. resetSaveState undoes the saved state, and setFrame moves the
 * time row for 9:16 or 16:9 video.
 */
package com.elnenor.vlog.previewedit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.stat.StatHelper;

import app.video.export.ExportListener;

import cn.garmevio.tianutils.ScreenUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.ToastUtils;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;
import com.elnenor.vlog.previewedit.utils.WHView;
import com.elnenor.vlog.previewedit.utils.TimeFormatUtils;

public class PreEditMainLayout extends FrameLayout {
    private ImageView volumeView;
    private TextView volumeWord;
    private LinearLayout timeRow;
    private TextView currentTimeText;
    private LinearLayout.LayoutParams rowParams;
    private TextView durationText;
    private IconView musicView, filterView;
    private IconView cropView;
    private IconView backView;
    private IconView saveView;
    private TextView pushText;
    private LinearLayout pushRow;
    /**
     * Reused scratch field: each addView in initViews gets a fresh params object, and setFrame
     * reloads it with the time row's own params, so its value only matters right after assignment.
     */
    private LayoutParams containerParams;
    private DefaultPressScaleListener touchListener;
    private PreEditMainListener listener;
    private FrameLayout pushView;
    private RoundGradientProgress progressView;
    private TextView saveStateText;
    /**
     * Set only after a successful export and cleared by resetSaveState; it decides whether the
     * push button saves or publishes.
     */
    private volatile boolean isSaved;
    /**
     * True from a save the listener accepted until the export reports finish; while true the click
     * handler ignores every control. Volatile because onFinish writes it from the export callback
     * before posting to the view.
     */
    private volatile boolean isSaving = false;
    /**
     * Handed to the listener in every onSave call, so the export reports back into this layout's
     * progress view and saved state.
     */
    private ExportListener saveCallback;
    private boolean isAnimating;

    public PreEditMainLayout(@NonNull Context context) {
        super(context);
        initListeners();
        initViews();
    }

    /**
     * Both fades run 250 ms, and each is one shared instance started on many views, so those views
     * fade in step. fillAfter keeps the final alpha, which is what leaves the controls hidden for
     * the whole save.
     */
    private void animateSavingState(boolean isSaving) {
        //动画
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(250);
        animation.setFillAfter(true);
        AlphaAnimation animation1 = new AlphaAnimation(0, 1);
        animation1.setDuration(250);
        animation1.setFillAfter(true);

        if (isSaving) {
            backView.startAnimation(animation);
            musicView.startAnimation(animation);
            filterView.startAnimation(animation);
            volumeView.startAnimation(animation);
            volumeWord.startAnimation(animation);
            saveView.startAnimation(animation);
            pushView.startAnimation(animation);
            cropView.startAnimation(animation);
            currentTimeText.startAnimation(animation);
            timeRow.startAnimation(animation);

            // The progress view and state text start GONE, so they must be made visible before
            // their fade-in can show.
            saveStateText.setVisibility(VISIBLE);
            progressView.setVisibility(VISIBLE);
            saveStateText.startAnimation(animation1);
            progressView.startAnimation(animation1);
        } else {
            backView.startAnimation(animation1);
            musicView.startAnimation(animation1);
            filterView.startAnimation(animation1);
            volumeView.startAnimation(animation1);
            volumeWord.startAnimation(animation1);
            saveView.startAnimation(animation1);
            pushView.startAnimation(animation1);
            cropView.startAnimation(animation1);
            currentTimeText.startAnimation(animation1);
            timeRow.startAnimation(animation1);

            saveStateText.startAnimation(animation);
            progressView.startAnimation(animation);
            saveStateText.setVisibility(GONE);
            progressView.setVisibility(GONE);
        }
    }

    private void initListeners() {
        touchListener = new DefaultPressScaleListener() {
            @Override
            public void onClick(View view) {
                // Drops every tap while an export runs, so no second save or navigation can start
                // mid-export.
                if (isSaving) return;
                if (view == cropView) {
                    StatHelper.onEventRes(getContext(), R.string.视频处理页_vlog生成预览页_编辑);
                    if (listener != null) listener.onCropClick();
                } else if (view == musicView) {
                    StatHelper.onEventRes(getContext(), R.string.视频处理页_vlog生成预览页_音乐);
                    if (listener != null) listener.onMusicClick();
                } else if (view == filterView) {
                    StatHelper.onEventRes(getContext(), R.string.视频处理页_vlog生成预览页_滤镜);
                    if (listener != null) listener.onFilterClick();
                } else if (view == backView) {
                    StatHelper.onEventRes(getContext(), R.string.视频处理页_vlog生成预览页_返回);
                    if (listener != null) listener.onBackClick();
                } else if (view == saveView) {
                    StatHelper.onEventRes(getContext(), R.string.视频处理页_vlog生成预览页_保存);
                    if (listener != null) {
                        // A false return means the save did not start, so the panel stays in its
                        // normal state.
                        if (listener.onSave(saveCallback, false)) {
                            isSaving = true;
                            animateSavingState(true);
                        }
                    }
                } else if (view == pushView) {
                    StatHelper.onEventRes(getContext(), R.string.视频处理页_vlog生成预览页_保存并发布);
                    // Before any save, the push button saves with isPush true; once a save
                    // succeeds, the same button calls onPublish.
                    if (!isSaved) {
                        if (listener != null) {
                            if (listener.onSave(saveCallback, true)) {
                                isSaving = true;
                                animateSavingState(true);
                            }
                        }
                    } else {
                        if (listener != null) listener.onPublish();
                    }
                } else if (view == volumeView) {
                    if (listener != null) {
                        listener.onVolumeClick();
                    }
                }
            }
        };
        saveCallback = new ExportListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(final int progress) {
                // Each progress value is posted so the view is changed on its own thread, whatever
                // thread the export reports from.
                PreEditMainLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setProgress(progress);
                    }
                });
            }

            @Override
            public void onFinish(final boolean success) {
                // Cleared at once, before the posted UI work, so taps are accepted again even
                // while the fade back is still pending.
                isSaving = false;
                PreEditMainLayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            progressView.setProgress(100.0F);
                            // The 200 ms delay lets the full bar show before the controls fade
                            // back and the labels change to their saved state.
                            progressView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animateSavingState(false);
                                    pushText.setText(R.string.preview_edit_push);
                                    saveView.setText(getContext().getResources().getText(R.string.preview_edit_main_saved));
                                    saveView.setIconResource(R.drawable.ic_21_preview_edit_save_finish);
                                    // Disabling save keeps the finished export from being saved
                                    // again until resetSaveState re-enables it.
                                    saveView.setEnabled(false);
                                    isSaved = true;
                                }
                            }, 200);
                        } else {
                            ToastUtils.showToast(getContext(), "保存失败");
                            animateSavingState(false);
                        }
                    }
                });
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        //音量
        volumeView = new ImageView(getContext());
        volumeView.setImageResource(R.drawable.ic_21_preview_edit_volume);
        volumeView.setOnTouchListener(touchListener);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.END | Gravity.BOTTOM;
        containerParams.rightMargin = ScreenUtils.getRealPixel(16);
        containerParams.bottomMargin = ScreenUtils.getRealPixel(440);
        addView(volumeView, containerParams);
        volumeWord = com.elnenor.view.IconWord.beside(volumeView, R.string.music_adjust_volume); // left of its icon, as high
        // The word is as tall as the volume icon's drawable, and it shares the icon's bottom
        // margin, so their bottoms line up. Its right margin is the icon's margin plus the icon's
        // width, so it ends where the icon begins. For example, a 16 px margin and a 48 px icon
        // give 64 px.
        LayoutParams wordParams = new LayoutParams(LayoutParams.WRAP_CONTENT, volumeView.getDrawable().getIntrinsicHeight(), Gravity.END | Gravity.BOTTOM);
        wordParams.rightMargin = containerParams.rightMargin + volumeView.getDrawable().getIntrinsicWidth();
        wordParams.bottomMargin = containerParams.bottomMargin;
        volumeWord.setTextColor(0xff666666); // mid grey, as the time row's "/": on a phone the word lies on the player's grey and on the black ending card, where #333 read 1.66
        volumeWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        com.elnenor.utils.CommonPage.actsAsIcon(volumeWord, volumeView);
        addView(volumeWord, wordParams);

        //时间行
        timeRow = new LinearLayout(getContext());
        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        containerParams.bottomMargin = ScreenUtils.getRealPixel(365);
        addView(timeRow, containerParams);

        //时间－左
        currentTimeText = new TextView(getContext());
        // The minimum width keeps the slash from shifting as much when the time text changes
        // length.
        currentTimeText.setMinWidth(ScreenUtils.getRealPixel(30));
        currentTimeText.setTextColor(0xff999999);
        currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER_VERTICAL;
        timeRow.addView(currentTimeText, rowParams);

        //时间－中间
        TextView center = new TextView(getContext());
        center.setText("/");
        center.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        center.setTextColor(0xff666666); // mid grey: on a squat screen the row lies on the player's grey, where #999 read 1.5, and on the black ending card, where #333 read 1.29
        rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.leftMargin = ScreenUtils.getRealPixel(6);
        rowParams.rightMargin = ScreenUtils.getRealPixel(6);
        rowParams.gravity = Gravity.CENTER_VERTICAL;
        timeRow.addView(center, rowParams);

        //时间－右边
        durationText = new TextView(getContext());
        durationText.setMinWidth(ScreenUtils.getRealPixel(30));
        durationText.setTextColor(0xff999999);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER_VERTICAL;
        timeRow.addView(durationText, rowParams);

        //裁剪
        cropView = new IconView(getContext(), R.drawable.ic_21_preview_edit_crop, R.string.preview_edit_main_crop);
        cropView.setOnTouchListener(touchListener);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.leftMargin = ScreenUtils.getRealPixel(109);
        containerParams.bottomMargin = ScreenUtils.getRealPixel(208);
        containerParams.gravity = Gravity.BOTTOM;
        addView(cropView, containerParams);

        //音乐
        musicView = new IconView(getContext(), R.drawable.ic_21_preview_edit_music, R.string.preview_edit_main_music);
        musicView.setOnTouchListener(touchListener);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.bottomMargin = ScreenUtils.getRealPixel(208);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addView(musicView, containerParams);

        //滤镜
        filterView = new IconView(getContext(), R.drawable.ic_21_preview_edit_filter, R.string.preview_edit_main_filter);
        filterView.setOnTouchListener(touchListener);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.rightMargin = ScreenUtils.getRealPixel(109);
        containerParams.bottomMargin = ScreenUtils.getRealPixel(208);
        containerParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(filterView, containerParams);

        //返回
        backView = new IconView(getContext(), R.drawable.ic_21_preview_edit_back, R.string.preview_edit_main_back);
        backView.setInterval(1);
        backView.setTextSize(11);
        backView.setTextColor(0xff999999);
        backView.setOnTouchListener(touchListener);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Back and save mirror each other: both are 57 from their edge at bottom margin 26, with
        // the push button centred between them.
        containerParams.leftMargin = ScreenUtils.getRealPixel(57);
        containerParams.bottomMargin = ScreenUtils.getRealPixel(26);
        containerParams.gravity = Gravity.BOTTOM;
        addView(backView, containerParams);

        //保存
        saveView = new IconView(getContext(), R.drawable.ic_21_preview_edit_save, R.string.preview_edit_main_save);
        saveView.setIconSize(56, 56);
        saveView.setInterval(1);
        saveView.setTextSize(11);
        saveView.setTextColor(0xff999999);
        saveView.setOnTouchListener(touchListener);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.rightMargin = ScreenUtils.getRealPixel(57);
        containerParams.bottomMargin = ScreenUtils.getRealPixel(26);
        containerParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        addView(saveView, containerParams);

        //保存并发布
        pushView = new FrameLayout(getContext());
        pushView.setOnTouchListener(touchListener);
        pushView.setBackgroundResource(R.drawable.ic_21_preview_edit_push);
        // The push button and the progress view below share the same size, gravity and margin, so
        // the progress view covers the button exactly while a save runs.
        containerParams = new LayoutParams(ScreenUtils.getRealPixel(280), ScreenUtils.getRealPixel(98));
        containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        containerParams.bottomMargin = ScreenUtils.getRealPixel(21);
        addView(pushView, containerParams);

        pushRow = new LinearLayout(getContext());
        pushRow.setOrientation(LinearLayout.HORIZONTAL);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;
        pushView.addView(pushRow, containerParams);

        pushText = new TextView(getContext());
        pushText.setText(R.string.preview_edit_save_and_push);
        pushText.setTextColor(0xffffffff);
        pushText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams pushParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pushParams.gravity = Gravity.CENTER;
        pushRow.addView(pushText, pushParams);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_21_preview_edit_push_icon);
        pushParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pushParams.gravity = Gravity.CENTER;
        pushRow.addView(imageView, pushParams);

        //进度圆
        progressView = new RoundGradientProgress(getContext());
        containerParams = new LayoutParams(ScreenUtils.getRealPixel(280), ScreenUtils.getRealPixel(98));
        containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        containerParams.bottomMargin = ScreenUtils.getRealPixel(21);
        addView(progressView, containerParams);
        progressView.setVisibility(GONE);

        //保存状态
        saveStateText = new TextView(getContext());
        saveStateText.setText(R.string.preview_edit_save_state);
        saveStateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        saveStateText.setTextColor(0xff999999);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The state text sits above the crop, music and filter row, which is hidden during a save.
        containerParams.bottomMargin = ScreenUtils.getRealPixel(246);
        addView(saveStateText, containerParams);
        saveStateText.setVisibility(GONE);
    }

    public void fadeOut() {
        isAnimating = true;
        // Fades the whole panel out over 360 ms, then sets it GONE so it no longer takes part in
        // layout or touch.
        animate().alpha(0).setDuration(360).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                isAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        }).start();
    }

    public void resetSaveState() {
        // Does nothing unless a save succeeded. It restores the save icon, label and enabled state
        // and the push label, and zeroes the progress view, so the next push tap saves again.
        if (isSaved) {
            isSaved = false;
            saveView.setEnabled(true);
            saveView.setText(getContext().getResources().getText(R.string.preview_edit_main_save));
            saveView.setIconResource(R.drawable.ic_21_preview_edit_save);
            pushText.setText(R.string.preview_edit_save_and_push);
            progressView.setProgress(0.0F);
        }
    }

    public void fadeIn() {
        isAnimating = true;
        // VISIBLE is set when the animation starts, so the panel fades up from its current alpha
        // instead of staying GONE.
        animate().alpha(1).setDuration(360).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        }).start();
    }

    public void setDuration(long dur) {
        // The unit of dur is whatever TimeFormatUtils.formatSeconds takes, and an "S" is appended
        // to its result.
        String s = TimeFormatUtils.formatSeconds(dur) + "S";
        durationText.setText(s);
    }

    //根据画幅调整时间行的位置
    public void setFrame(PictureRatio frame) {
        // For 9:16 the row is anchored to the bottom at the same 365 margin initViews uses. Any
        // ratio other than 9:16 or 16:9 leaves the row where it is.
        if (frame == PictureRatio.RATIO_WH_9_16) {
            containerParams = (LayoutParams) timeRow.getLayoutParams();
            containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            containerParams.bottomMargin = ScreenUtils.getRealPixel(365);
            timeRow.setLayoutParams(containerParams);

        } else if (frame == PictureRatio.RATIO_WH_16_9) {
            // The area left for the video is the view height minus 424 px.
            float videoCutHeight = WHView.getViewHeight(getContext()) - ScreenUtils.getRealPixel(424);
            // The row goes below a vertically centred 16:9 picture: half the free height, plus
            // half the picture height at full view width, plus 29. For example, height 1920 and
            // width 1080, with 424 and 29 taken as pixels, give 748 + 303.75 + 29 = 1080.75, which
            // is cast to 1080.
            float marginTop = videoCutHeight / 2 + WHView.getViewWidth() / 16f * 9f / 2 + ScreenUtils.getRealPixel(29);

            containerParams = (LayoutParams) timeRow.getLayoutParams();
            // Dropping BOTTOM makes the FrameLayout place the row from the top, so topMargin takes
            // effect.
            containerParams.gravity = Gravity.CENTER_HORIZONTAL;
            containerParams.topMargin = (int) marginTop;
            // Setting the params again makes the view re-layout with the changed margins.
            timeRow.setLayoutParams(containerParams);
        }
    }

    public void setPreEditMainLayoutListen(PreEditMainListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns false, so the layout consumes no back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Shows the current play position in the same format, with the same "S" suffix, as
     * setDuration.
     */
    public void setProgress(long time) {
        String s = TimeFormatUtils.formatSeconds(time) + "S";
        currentTimeText.setText(s);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        return false;
    }

    /**
     * Callbacks for the panel's controls. Each is called only when the matching view is tapped and
     * no save is running.
     */
    public interface PreEditMainListener {
        void onCropClick();

        void onMusicClick();

        void onFilterClick();

        void onBackClick();

        /**
         * Returns true only if an export actually started. The implementer should report that
         * export's progress and finish through exportListener, because the panel's saving state
         * ends only on onFinish. isPush is true when the push button started the save.
         */
        boolean onSave(ExportListener exportListener, boolean isPush);

        void onVolumeClick();

        void onPublish();
    }
}
