/*
 * Overlays a video player with playback controls: a translucent mask sized to the 16:9 or 9:16
 * frame, a centre play icon, a seek bar, an edit-mode play/pause icon and, when a preference key
 * is absent, a tips view. The mask doubles as the touch surface. A tap outside edit mode asks the
 * ControlListener to play or pause, and a horizontal drag past the touch slop reports width
 * fractions for scrubbing. The playing flag is changed only by showPlay and showPause, which the
 * host calls to reflect the player's real state. onLayout and setFrame recompute the mask size and
 * then place mask, seek bar and tips from it. The tips view follows EventBus event 122 carrying an
 * effect shape and is torn down on a tip-area touch or release.
 */
package com.elnenor.vlog.previewedit.view.mainplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prefs.PrefsStore;

import cn.garmevio.character.special_effect.SpecialEffectView2;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.edit.widget.portrait.FacesTipsView;
import com.elnenor.framework.EventInfo;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.utils.DimensionScaler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VLogControlView extends FrameLayout
{

    private ImageView playIcon, editModeIcon;
    private View maskView;
    @Nullable
    private FacesTipsView tipsView;
    private VLogSeekBar seekBar;
    /**
     * Size of the mask, computed by computeMaskSize from the container size and frameRatio.
     */
    private float maskWidth;
    private float maskHeight;

    /**
     * Laid-out size of this view, zero until the first changed onLayout.
     */
    private float containerWidth = 0;
    private float containerHeight = 0;

    /**
     * Scratch reference reused for whichever child is being laid out; it holds no lasting state.
     */
    private FrameLayout.LayoutParams controlLayoutParams;
    /**
     * 是否正在播放
     */
    private boolean playing = false;
    /**
     * 是否拖动进度
     * 是： seekBar拖动模式
     * 否： 暂停播放模式
     */
    private boolean dragging = false;

    /**
     * 是否处于编辑模式
     */
    private boolean editMode = false;

    /**
     * 是否处于配乐模式
     */
    private boolean musicEditMode = false;


    private ControlListener listener;
    private VLogSeekBar.SeekBarListener seekBarListener;
    private DefaultPressScaleListener touchListener;

    /**
     * When false, tip progress updates and the tip-area check on touch down are skipped.
     */
    private boolean tipsEnabled = true;
    /**
     * As with the mask sizes, only exactly 16f / 9f or 9f / 16f picks a sizing branch.
     */
    private float frameRatio = 16f / 9f;
    /**
     * Bottom-left square of the mask, in mask coordinates, where a touch down counts as a tip
     * touch; refreshed on every mask size computation.
     */
    private Rect touchRect = new Rect();

    /**
     * Also gates the mask's own horizontal scrubbing, not only the seek bar.
     */
    private boolean canSeek = true;


    public VLogControlView(@NonNull Context context)
    {
        super(context);
        initListeners();
        initViews();
    }


    /**
     * Fades the edit icon in when animOut is true and it is hidden, or out when false and it is
     * visible; any other call only clears a running animation. Visibility switches at animation
     * end, with fillAfter holding the final alpha meanwhile.
     */
    private void animateIcon(final boolean animOut)
    {
        editModeIcon.clearAnimation();
        if (animOut && editModeIcon.getVisibility() != View.VISIBLE)
        {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(200);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    editModeIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            editModeIcon.startAnimation(animation);
        }
        else if (!animOut && editModeIcon.getVisibility() == View.VISIBLE)
        {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(200);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    editModeIcon.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            editModeIcon.startAnimation(animation);
        }
    }


    private void unregisterBus()
    {
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }


    private void initListeners()
    {
        // Seek bar drags and their final value are relayed to the control listener; nothing is
        // sent while no listener is set.
        seekBarListener = new VLogSeekBar.SeekBarListener()
        {
            @Override
            public void onSeekProgress(float progress)
            {
                if (listener != null) listener.onProgressChange(progress);
            }

            @Override
            public void onSeekFinished(float progress)
            {
                if (listener != null) listener.onScrubStart(progress);
            }
        };

        touchListener = new DefaultPressScaleListener()
        {
            @Override
            public void onViewClick(View view)
            {
                // Toggles from the playing flag, which only showPlay and showPause change, so the
                // icon follows the player only after the host reports back through them.
                if (view == editModeIcon && editMode)
                {
                    if (playing)
                    {
                        if (listener != null) listener.pause();
                    }
                    else
                    {
                        if (listener != null) listener.play();
                    }
                }
            }
        };
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initViews()
    {
        // Children are added bottom to top: mask, play icon, seek bar, optional tips, then the
        // edit icon above all.
        maskView = new SeekTouchArea(getContext());
        maskView.setBackgroundColor(0x34000000);
        // The container size is still zero here, so the real mask size comes from the first
        // changed onLayout.
        computeMaskSize();
        controlLayoutParams = new FrameLayout.LayoutParams((int) maskWidth, (int) maskHeight);
        addView(maskView, controlLayoutParams);

        playIcon = new ImageView(getContext());
        playIcon.setImageResource(R.drawable.ic_21_preview_edit_play);
        controlLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        controlLayoutParams.gravity = Gravity.CENTER;
        addView(playIcon, controlLayoutParams);

        seekBar = new VLogSeekBar(getContext());
        seekBar.setVLogSeekBarListen(seekBarListener);
        controlLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        controlLayoutParams.gravity = Gravity.BOTTOM;
        addView(seekBar, controlLayoutParams);


        // The tips view and its EventBus registration are created only when PrefsStore reports the
        // key absent, and the key is written at once. Without tipsView every tip method returns
        // early.
        if (PrefsStore.isAbsent(getContext(), "is_animation_tips_cartoon_watermark"))
        {
            PrefsStore.putFlag(getContext(), "is_animation_tips_cartoon_watermark");
            tipsView = new FacesTipsView(getContext(), DimensionScaler.fitHeight1080(60), DimensionScaler.fitHeight1080(30));
            tipsView.setVisibility(View.INVISIBLE);
            controlLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            controlLayoutParams.gravity = Gravity.BOTTOM | Gravity.START;
            addView(tipsView, controlLayoutParams);
            registerBus();
        }
        editModeIcon = new ImageView(getContext());
        editModeIcon.setVisibility(GONE);
        editModeIcon.setOnTouchListener(touchListener);
        editModeIcon.setImageResource(R.drawable.ic_21_preview_edit_play_editmode);
        controlLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        controlLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        controlLayoutParams.bottomMargin = DisplayUtils.scaleSize(29) + (DisplayUtils.isTranslucentStatus ? DisplayUtils.getStatusBarHeight(getContext()) : 0); // the player, set down by the status bar, runs that much under the panel
        addView(editModeIcon, controlLayoutParams);
    }


    /**
     * Stores the effect's x as the tip's tag, which layoutTips and setAnimationTipViewVisible need
     * before they act, then replays the tip animation.
     */
    private void updateTipProgress(float curMillis)
    {
        if (!tipsEnabled) return;
        if (tipsView != null)
        {
            tipsView.setTag(curMillis);
            tipsView.startAnimation();
        }
    }


    private void requestTipLayout()
    {
        if (tipsView != null) tipsView.requestLayout();
    }


    /**
     * Fits the ratio into the container, keeping VLogMainPlayer.BOTTOM_MARGIN free below in the
     * 16:9 case. With a 1080-wide container and enough height, 16:9 gives 1080x607.5, truncated to
     * 607 when applied. With a short container, the height becomes containerHeight minus the
     * margin and the width follows at 16/9.
     */
    private void computeMaskSize()
    {
        if (frameRatio == 16f / 9f)
        {
            if ((containerWidth / 16f * 9f) > containerHeight - VLogMainPlayer.BOTTOM_MARGIN)
            {
                maskHeight = containerHeight - VLogMainPlayer.BOTTOM_MARGIN;
                maskWidth = ((containerHeight - VLogMainPlayer.BOTTOM_MARGIN) / 9f) * 16f;
            }
            else
            {
                maskWidth = containerWidth;
                maskHeight = (containerWidth / 16f) * 9f;
            }
        }
        else if (frameRatio == 9f / 16f)
        {
            if ((containerWidth / 9f * 16f) > containerHeight)
            {
                maskHeight = containerHeight - VLogMainPlayer.BOTTOM_MARGIN;
                maskWidth = ((containerHeight - VLogMainPlayer.BOTTOM_MARGIN) / 16f) * 9f;
            }
            else
            {
                maskWidth = containerWidth;
                maskHeight = (containerWidth / 9f) * 16f;
            }
        }
        // The tip area is a square with a scaled side of 100, spanning y from maskHeight minus
        // range to maskHeight.
        int range = DisplayUtils.scaleSizeByWidth(100);
        touchRect.set(0, (int) (maskHeight - range), range, (int) maskHeight);
    }


    private void registerBus()
    {
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Turns the stored tip x, measured in the mask, into container margins. The mask is centred
     * horizontally, so half the width gap is added; the bottom margin is half the height gap plus
     * BOTTOM_MARGIN. Layout is requested only on change, and the request is posted because this
     * runs inside onLayout.
     */
    private void layoutTips()
    {
        if (tipsView == null || tipsView.getTag() == null) return;
        final float x = (float) tipsView.getTag();
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) tipsView.getLayoutParams();
        final int left = (int) (x + (Math.abs(containerWidth - maskWidth) / 2));
        final int bottom = (int) (Math.abs(containerHeight - maskHeight) / 2) + VLogMainPlayer.BOTTOM_MARGIN;
        if (layout.leftMargin != left || layout.bottomMargin != bottom)
        {
            layout.leftMargin = left;
            layout.bottomMargin = bottom;
            post(this::requestTipLayout);
        }
    }


    private void layoutMask()
    {
        controlLayoutParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        controlLayoutParams.width = (int) maskWidth;
        controlLayoutParams.height = (int) maskHeight;
        controlLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // 16:9 centres the mask vertically in the height above BOTTOM_MARGIN; 9:16 pins it to the
        // top.
        if (frameRatio == 16f / 9f)
        {
            controlLayoutParams.topMargin = (int) ((containerHeight - maskHeight - VLogMainPlayer.BOTTOM_MARGIN) / 2);
        }
        else
        {
            controlLayoutParams.topMargin = 0;
        }
        maskView.setLayoutParams(controlLayoutParams);
    }


    private void layoutSeekBar()
    {
        // In 9:16 the seek bar sits at the container bottom. Otherwise NO_GRAVITY makes topMargin
        // count from the top: mask top plus mask height, less a scaled 26, so the bar overlaps the
        // mask's lower edge.
        if (frameRatio == 9f / 16f)
        {
            controlLayoutParams = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
            controlLayoutParams.bottomMargin = 0;
            controlLayoutParams.gravity = Gravity.BOTTOM;
            seekBar.setLayoutParams(controlLayoutParams);
        }
        else
        {
            controlLayoutParams = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
            controlLayoutParams.topMargin = (int) ((containerHeight - maskHeight - VLogMainPlayer.BOTTOM_MARGIN) / 2 + maskHeight - DisplayUtils.scaleSize(26));
            controlLayoutParams.gravity = Gravity.NO_GRAVITY;
            seekBar.setLayoutParams(controlLayoutParams);
        }
    }


    /**
     * 设置进度条进度
     *
     * @param currenttTime 当前播放进度
     * @param totalTime    视频总时长
     */
    public void setProgress(long currenttTime, long totalTime)
    {
        seekBar.setProgressFromTime(currenttTime, totalTime);
    }


    /**
     * Shows the paused look: play icon and tint unless editing, the play image on the edit icon,
     * and seek bar mode 2. Repeated calls do nothing until showPause.
     */
    public void showPlay()
    {
        if (!playing) return;
        if (!editMode)
        {
            playIcon.setVisibility(View.VISIBLE);
            maskView.setBackgroundColor(0x34000000);
        }
        editModeIcon.setImageResource(R.drawable.ic_21_preview_edit_play_editmode);
        maskView.setVisibility(View.VISIBLE);
        seekBar.setCurMode(2);
        playing = false;
    }


    /**
     * Shows the playing look and sets playing; mode 1 set here is what the mask's touch handler
     * tests.
     */
    public void showPause()
    {
        if (playing) return;
        playIcon.setVisibility(View.GONE);
        editModeIcon.setImageResource(R.drawable.ic_21_preview_edit_pause_editmode);
        maskView.setBackgroundColor(Color.TRANSPARENT);
        seekBar.setCurMode(1);
        playing = true;
    }


    public void setTipsEnabled(boolean enabled)
    {
        this.tipsEnabled = enabled;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventInfo event)
    {
        // Delivered on the main thread; only event id 122 whose first argument is a
        // SpecialEffectView2 is handled, and only while tipsView exists.
        if (event != null && event.getEventId() == 122)
        {
            if (event.getEventArgs() == null || event.getEventArgs().length <= 0 || !(event.getEventArgs()[0] instanceof SpecialEffectView2))
                return;
            SpecialEffectView2 shape = (SpecialEffectView2) event.getEventArgs()[0];
            if (shape == null || tipsView == null) return;
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) tipsView.getLayoutParams();
            final float x = shape.x;
            // Same mask-to-container conversion as layoutTips, using the shape's x.
            final int left = (int) (x + (Math.abs(containerWidth - maskWidth) / 2));
            final int bottom = (int) (Math.abs(containerHeight - maskHeight) / 2) + VLogMainPlayer.BOTTOM_MARGIN;
            if (layout.leftMargin != left || layout.bottomMargin != bottom)
            {
                layout.leftMargin = left;
                layout.bottomMargin = bottom;
                tipsView.requestLayout();
                // Posted so the tip animates after the new margins are laid out; updateTipProgress
                // also stores x as the tag for later layoutTips calls.
                tipsView.post(() -> updateTipProgress(x));
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Only real size changes redo sizing. The mask is placed before the seek bar and tips
        // because both read the new mask size.
        if (changed)
        {

            containerWidth = right - left;
            containerHeight = bottom - top;
            computeMaskSize();
            layoutMask();
            layoutSeekBar();
            layoutTips();
        }
    }


    public void setAnimationTipViewVisible(boolean show)
    {
        // Edit and music-edit modes force the tip hidden. It shows only once a tag holds a
        // position, and INVISIBLE keeps its layout slot.
        if (editMode || musicEditMode) show = false;
        if (tipsView != null && tipsView.getTag() != null && tipsView.getVisibility() != (show ? View.VISIBLE : View.INVISIBLE))
            this.tipsView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }


    public void setCanSeekTo(boolean canSeek)
    {
        this.canSeek = canSeek;
        this.seekBar.setDrawCircle(canSeek);
        this.seekBar.setCanSeekto(canSeek);
    }


    public void setEditModeStatus(boolean edit)
    {
        animateIcon(edit);
        this.editMode = edit;
        // Leaving edit mode restores the tint and play icon from the current playing state.
        if (edit)
        {
            playIcon.setVisibility(View.GONE);
            maskView.setBackgroundColor(Color.TRANSPARENT);
            setAnimationTipViewVisible(false);
        }
        else
        {
            maskView.setBackgroundColor(playing ? Color.TRANSPARENT : 0x34000000);
            playIcon.setVisibility(playing ? View.GONE : View.VISIBLE);
            setAnimationTipViewVisible(true);
        }
    }


    public void setFrame(float ratio)
    {
        frameRatio = ratio;
        computeMaskSize();
        layoutMask();
        layoutSeekBar();
        layoutTips();
    }


    public void setLoadingStatus(boolean loading)
    {
        // Outside edit mode the edit icon is left alone; in edit mode it fades out while loading
        // and back in afterwards.
        if (!editMode) return;
        animateIcon(!loading);
    }


    public void setMusicEditModeStatus(boolean musicModeEdit)
    {
        this.musicEditMode = musicModeEdit;
        setAnimationTipViewVisible(!musicModeEdit);
    }


    public void setVLogControlViewListen(ControlListener listener)
    {
        this.listener = listener;
    }


    public void release()
    {
        // The registration is checked first, so this does nothing to the bus when it was never
        // registered; the tips view is released and dropped.
        unregisterBus();
        if (tipsView != null)
        {
            tipsView.release();
            tipsView = null;
        }
    }

    private final class SeekTouchArea extends View
    {

        /**
         * Measured size of the mask; drag distances are divided by viewWidth to give a fraction of
         * the width.
         */
        private float viewWidth = 0;
        private float viewHeight = 0;
        /**
         * X of the last handled touch point; each move reports only the change since it.
         */
        private float lastX = 0;

        public SeekTouchArea(Context context)
        {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                    if (!dragging)
                    {
                        // Dragging starts once the finger strays beyond the system touch slop from
                        // the down point while seeking is allowed, and stays on until the next
                        // down.
                        int touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
                        dragging = Math.abs(event.getX() - lastX) > touchSlop && canSeek;
                    }
                    if (dragging)
                    {
                        if (VLogControlView.this.seekBar.mode == 1)
                        {
                            // Incremental fraction: on a 1000 px wide mask, a 50 px move since the
                            // last event sends 0.05. The first scrub includes the slop distance
                            // because lastX is still the down point.
                            float percent = (event.getX() - lastX) / viewWidth;
                            listener.onScrub(percent);
                        }
                        else
                        {
                            float percent = (event.getX() - lastX) / viewWidth;
                            listener.onScrub(percent);
                        }
                        lastX = event.getX();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging)
                    {
                        // The boolean tells the listener whether the seek bar is in mode 1, the
                        // mode showPause sets.
                        if (VLogControlView.this.seekBar.mode == 1)
                        {
                            float percent = (event.getX() - lastX) / viewWidth;
                            if (listener != null) listener.onDragEnd(percent, true);
                        }
                        else
                        {
                            float percent = (event.getX() - lastX) / viewWidth;
                            if (listener != null) listener.onDragEnd(percent, false);
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // A tap with no drag toggles playback only outside edit mode. In edit mode
                        // the edit icon's click does this instead. A cancelled touch is no tap.
                        if (!editMode)
                        {
                            if (playing)
                            {
                                if (listener != null) listener.pause();
                            }
                            else
                            {
                                if (listener != null) listener.play();
                            }
                        }
                    }
                    return true;
                case MotionEvent.ACTION_DOWN:
                    // A down inside the listener's touch area or touchRect counts as a tip touch
                    // when tips are enabled.
                    if (tipsEnabled && (((listener != null && listener.isInTouchArea(event.getX(), event.getY())) || touchRect.contains((int) event.getX(), (int) event.getY()))))
                    {

                        if (tipsView != null && tipsView.getVisibility() == View.VISIBLE)
                        {
                            // A visible tip is dismissed here: the key is written,
                            // PrefsStore.clear is called, and the tip view is released, removed
                            // and unsubscribed.
                            PrefsStore.putFlag(this.getContext(), "is_animation_tips_cartoon_watermark");
                            PrefsStore.clear(this.getContext());
                            tipsView.release();
                            removeView(tipsView);
                            tipsView = null;
                            unregisterBus();
                        }
                        // Returning false leaves the rest of this gesture unhandled here, so a
                        // tip-area touch neither scrubs nor toggles playback.
                        return false;
                    }
                    else
                    {
                        // Each new gesture restarts drag tracking from this point.
                        lastX = event.getX();
                        dragging = false;
                        return true;
                    }
                default:
                    return super.onTouchEvent(event);
            }
        }
    }


    /**
     * Callbacks to the host player. Shifts from onScrub and onDragEnd are fractions of the mask
     * width since the previous event. isInTouchArea gets mask-local coordinates, and the boolean
     * results of play and pause are not read here.
     */
    public interface ControlListener
    {
        boolean play();

        boolean pause();

        void onScrubStart(float shift);

        void onScrub(float shift);

        void onDragEnd(float shift, boolean show);

        void onProgressChange(float shift);

        boolean isInTouchArea(float x, float y);
    }

}
