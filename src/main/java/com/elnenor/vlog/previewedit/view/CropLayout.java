/*
 * Crop overlay for one Image: a preview area above a bottom panel of scaleValue(424) height that
 * holds a toolbar, a tip line, a range selector and a duration picker. show binds the image, saves
 * a trim snapshot through PreviewEditState, and slides the panel up. While the overlay is open,
 * the range callbacks write start, end and, for stills, duration straight into that Image, and for
 * videos they trim and seek the DragPlayer. Cancel and back restore the snapshot, finish keeps the
 * edits, and each then calls close, which slides the panel down and hides the overlay.
 */
package com.elnenor.vlog.previewedit.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.stat.StatHelper;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.utils.TimeFormatUtils;
import com.elnenor.vlog.previewedit.view.dragplayer.DragPlayer;
import com.elnenor.vlog.previewedit.view.videoselectview.DragView;
import com.elnenor.vlog.previewedit.view.videoselectview.VideoSelectView;
import com.bumptech.glide.Glide;

public class CropLayout extends FrameLayout {

    private View maskView;
    private DragPlayer dragPlayer;
    private ImageView imageView;
    private TextView tipText;
    private PreviewEditToolbar toolbar;
    private FrameLayout toolbarContainer;

    private VideoSelectView videoSelectView;
    private TimeSelectView timeSelectView;

    /**
     * The Image being edited. The range callbacks change it in place, so edits are live at once,
     * and only the snapshot taken in bindImage can undo them.
     */
    private Image media;

    private PreviewEditToolbar.ToolbarListener toolbarListener;
    private DragView.DragViewListener videoSelectListener;
    private TimeSelectView.OnTimeSelectListener timeSelectListener;

    private CropLayoutListener cropListener;
    /**
     * Scratch variable that initViews rebuilds before each addView, so each child keeps its own
     * params object.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * True while a panel slide runs. Toolbar actions are ignored and back presses swallowed
     * meanwhile, so close cannot start twice or cut into a show.
     */
    private boolean animating = false;
    private boolean isVideo = false;

    public CropLayout(@NonNull Context context) {
        super(context);
        // Listeners must exist before initViews, which hands them to the toolbar and selector
        // views; swapping these calls would pass nulls.
        initListeners();
        initViews();
    }

    private void initListeners() {

        toolbarListener = new PreviewEditToolbar.ToolbarListener() {
            @Override
            public void onFinish() {
                if (animating) {
                    return;
                }
                // Finishing restores nothing, because the range callbacks have already written the
                // edits into media.
                reset();
                close();
            }

            @Override
            public void onCancel() {
                if (animating) {
                    return;
                }
                // Restores media from the snapshot taken in bindImage before closing.
                discardChanges();
                close();
            }
        };

        videoSelectListener = new DragView.DragViewListener() {
            @Override
            public void showTip(String text) {
                tipText.setText(text);
            }

            @Override
            public boolean onTouchDown() {
                //系统进入剪裁若 player为准备中的状态 应该取消滑块的touch事件
                if (isVideo) {
                    return dragPlayer.isReady();
                }
                return true;
            }

            @Override
            public void onRangeSettled(float start, float end) {
                // For a video, the settled range trims playback. A still has no player, so end
                // minus start becomes its duration; for example, 1000 to 4000 gives 3000.
                if (isVideo) {
                    dragPlayer.isReady();
                    dragPlayer.setTrimRange(start, end);
                    media.setStart((int) start);
                    media.setEnd((int) end);
                } else {
                    media.setStart((int) start);
                    media.setEnd((int) end);
                    media.setDuration((int) (end - start));
                }
            }

            @Override
            public void onDrawStart() {
                tipText.setText("");
            }

            @Override
            public void onRangeChanging(float start, float end) {
                // While the range moves, a video seeks to the new start so the preview shows the
                // first frame kept; right-edge drags seek to the end instead.
                if (isVideo) {
                    dragPlayer.seekTo(start);
                }
            }

            @Override
            public void onLeftLimit(float start) {
                // Formats the limit with TimeFormatUtils, so 12340 becomes "12.3", and puts it
                // into the tip string. The left limit uses the max tip and the right limit the min
                // tip.
                String min = TimeFormatUtils.formatSeconds((long) start);
                tipText.setText(getContext().getString(R.string.preview_edit_crop_max_tip, min));
            }

            @Override
            public void onRightLimit(float end) {
                String min = TimeFormatUtils.formatSeconds((long) end);
                tipText.setText(getContext().getString(R.string.preview_edit_crop_min_tip, min));
            }

            @Override
            public void onRightDragging(float start, float end) {
                if (isVideo) {
                    dragPlayer.seekTo(end);
                }
            }

            @Override
            public void onMiddleDragging(float start, float end) {
                if (isVideo) {
                    dragPlayer.seekTo(start);
                }
            }

            @Override
            public void onDragEnd(float start, float end) {
                // Same writes as onRangeSettled, so a finished drag and a settled range leave
                // media and the player in the same state.
                if (isVideo) {
                    dragPlayer.setTrimRange(start, end);
                    media.setStart((int) start);
                    media.setEnd((int) end);
                } else {
                    media.setStart((int) start);
                    media.setEnd((int) end);
                    media.setDuration((int) (end - start));
                }
            }
        };

        timeSelectListener = new TimeSelectView.OnTimeSelectListener() {
            @Override
            public boolean onDurationSelected(long duration) {
                // A duration of 0 is replaced by media's full duration before seeking, and the
                // selector's boolean result goes back to the time picker.
                return videoSelectView.seekTo(duration == 0 ? media.getDuration() : duration);
            }

        };
    }

    private void initViews() {

        // The mask, player and image each stop scaleValue(424) above the bottom, the panel's
        // height, so the preview fills the space above the panel. Because of the order they are
        // added in, the image draws over the player, and both draw over the white mask.
        maskView = new View(getContext());
        maskView.setBackgroundColor(0xffFFFFFF);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = DisplayUtils.scaleValue(424);
        addView(maskView, layoutParams);

        dragPlayer = new DragPlayer(getContext());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = DisplayUtils.scaleValue(424);
        addView(dragPlayer, layoutParams);

        imageView = new ImageView(getContext());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = DisplayUtils.scaleValue(424);
        addView(imageView, layoutParams);

        toolbarContainer = new FrameLayout(getContext());
        // Clickable so that touches on the panel's empty areas end here and do not reach the
        // preview behind it.
        toolbarContainer.setClickable(true);
        toolbarContainer.setBackgroundColor(0xffFFFFFF);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleValue(424));
        layoutParams.gravity = Gravity.BOTTOM;
        addView(toolbarContainer, layoutParams);

        toolbar = new PreviewEditToolbar(getContext(),R.string.preview_edit_edit_crop);
        toolbar.setPositionBnText("确定");
        toolbar.setPreviewEditToolbarListen(toolbarListener);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleValue(88));
        toolbarContainer.addView(toolbar, layoutParams);

        View line = new View(getContext());
        line.setBackgroundColor(0xfff0f0f0);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleValue(1));
        layoutParams.topMargin = DisplayUtils.scaleValue(88);
        toolbarContainer.addView(line, layoutParams);

        tipText = new TextView(getContext());
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipText.setTextColor(0xff333333);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // The tip, range selector and duration picker are all anchored to the panel's bottom and
        // stacked by bottom margin: the picker at 32, the selector at 137 with height 139, and the
        // tip at 271.
        layoutParams.bottomMargin = DisplayUtils.scaleValue(271);
        toolbarContainer.addView(tipText, layoutParams);

        videoSelectView = new VideoSelectView(getContext());
        videoSelectView.setVideoSelectListen(videoSelectListener);
        layoutParams = new LayoutParams(DisplayUtils.scaleValue(580), DisplayUtils.scaleValue(139));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = DisplayUtils.scaleValue(137);
        toolbarContainer.addView(videoSelectView, layoutParams);

        timeSelectView = new TimeSelectView(getContext());
        timeSelectView.setTimeSelectViewListen(timeSelectListener);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = DisplayUtils.scaleValue(26);
        layoutParams.rightMargin = DisplayUtils.scaleValue(26);
        layoutParams.bottomMargin = DisplayUtils.scaleValue(32);
        toolbarContainer.addView(timeSelectView, layoutParams);
    }

    private void bindImage(Image image) {
        media = image;
        // The snapshot is taken before any callback can touch media, so discardChanges can restore
        // the state the crop opened with.
        PreviewEditState.setTrimSnapshot(image);
        isVideo = image.isVideo();
        // Only one of the player and the image view is shown. A video loads into the player over
        // its current start and end; a still loads through Glide as a bitmap.
        if(media.isVideo()) {
            imageView.setVisibility(GONE);
            dragPlayer.setVideoSource(media.getPath(), media.getStart(), media.getEnd());
            dragPlayer.setVisibility(VISIBLE);
        } else {
            dragPlayer.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            Glide.with(getContext()).asBitmap().load(image.getPath()).into(imageView);
        }
        videoSelectView.updateClipRange(image.getPath(), image.getDuration(), image.isVideo(), image.getStart(), image.getEnd());
        // A video caps the picker at its own duration and uses mode 1; a still has no cap
        // (Integer.MAX_VALUE) and uses mode 2.
        timeSelectView.setMaxDuration(media.isVideo() ? media.getDuration() : Integer.MAX_VALUE);
        timeSelectView.setSelectMode(media.isVideo() ? 1 : 2);
    }

    private void discardChanges() {
        PreviewEditState.applyTrimSnapshot(media);
    }

    /**
     * Ends the stats page opened in show, resets the player, notifies the listener and resets the
     * selector's adapter, then slides down. The overlay becomes GONE only when that slide ends.
     */
    public void close() {
        StatHelper.onPageEndRes(getContext(), R.string.视频处理_编辑页_片段剪裁页);
        dragPlayer.reset();
        if (cropListener != null) {
            cropListener.onClose();
        }
        videoSelectView.resetAdapter();
        animateVisibility(false, true);
    }

    private void reset() {

    }

    /**
     * Returns true when the back press is consumed: always during a slide, and also when the
     * overlay is visible, where it discards edits and closes as cancel does. Returns false only
     * when the overlay is hidden and idle.
     */
    public boolean handleBackPress() {
        if (animating) {
            return true;
        }
        if (getVisibility() == VISIBLE) {
            discardChanges();
            close();
            return true;
        }
        return false;
    }

    /**
     * Pauses only while the overlay is shown, so a hidden crop leaves the player untouched.
     */
    public void pausePlayer() {
        if (getVisibility() == VISIBLE) {
            dragPlayer.pausePlayback();
        }
    }

    /**
     * Releases the drag player whatever the overlay's visibility.
     */
    public void resumePlayer() {
        dragPlayer.releasePlayer();
    }

    /**
     * Calls stopPlayback on the drag player, only while the overlay is visible.
     */
    public void startPlayer() {
        if (getVisibility() == VISIBLE) {
            dragPlayer.stopPlayback();
        }
    }

    /**
     * Starts the stats page that close ends, and binds before animating so the panel slides in
     * already filled.
     */
    public void show(Image image) {
        StatHelper.onPageStartRes(getContext(), R.string.视频处理_编辑页_片段剪裁页);
        bindImage(image);
        animateVisibility(true, true);
    }

    public void setCropLayoutListen(CropLayoutListener listener) {
        cropListener = listener;
    }

    /**
     * Moves only the panel: showing slides it in 360 ms from one panel-height below to its place,
     * and hiding does the reverse. Without requestAnimation, visibility changes at once and
     * animating is left untouched.
     */
    public void animateVisibility(boolean show, boolean requestAnimation) {
        if (show) {
            setVisibility(VISIBLE);
            // Kept invisible until the animation starts, so the panel is not drawn in place before
            // sliding in.
            toolbarContainer.setVisibility(View.INVISIBLE);
            if (requestAnimation) {
                animating = true;
                TranslateAnimation scaleAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                scaleAnimation.setDuration(360);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        toolbarContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                toolbarContainer.startAnimation(scaleAnimation);
            } else {
                toolbarContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (requestAnimation) {
                animating = true;
                TranslateAnimation scaleAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                scaleAnimation.setDuration(360);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        // The overlay goes GONE only after the slide ends, so the panel stays
                        // visible while it moves out.
                        setVisibility(GONE);
                        toolbarContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                toolbarContainer.startAnimation(scaleAnimation);
            } else {
                setVisibility(View.GONE);
                toolbarContainer.setVisibility(View.GONE);
            }
        }

    }

    public interface CropLayoutListener {
        void onClose();
    }

}
