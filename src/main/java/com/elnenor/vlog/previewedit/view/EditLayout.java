/*
 * Shows a bottom editing panel over the video player and keeps a working copy of the clip list
 * while it is open. show() copies the images from PreviewEditState, snapshots the state and slides
 * the panel up. Reorder, delete, crop, header and end edits change clipImages and are written back
 * to PreviewEditState, which Finish prepares and Cancel or back rolls back. The frame, crop,
 * header and end sub-pages sit full-screen above the panel and start GONE. Opening one fades the
 * panel out, and its onClose fades the panel back in, stores the list and seeks. The animating
 * flag blocks input during the 360 ms animations, and the host EditListener drives the player.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prefs.PrefsStore;
import app.stat.StatHelper;

import com.elnenor.camera21.R;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.utils.TimeFormatUtils;
import com.elnenor.vlog.previewedit.view.mainplayer.VLogMainPlayer;
import com.elnenor.vlog.previewedit.view.videoselecteditview.VideoSelectEditView;
import com.elnenor.vlog.previewedit.view.videoselecteditview.VideoSelectEditView.VideoSelectEditViewListener;
import com.elnenor.vlog.previewedit.view.FrameAdjustLayout.FrameAdjustListener;
import com.elnenor.vlog.previewedit.view.EndEditLayout.EndEditLayoutListener;
import com.elnenor.vlog.previewedit.view.CropLayout.CropLayoutListener;
import com.elnenor.vlog.previewedit.view.PreviewEditToolbar.ToolbarListener;

import cn.garmevio.tianutils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sub-pages are direct children of this view, while the bottom panel is inside contentLayout, so
 * fading contentLayout leaves an open sub-page visible.
 */
public class EditLayout extends FrameLayout {
    /**
     * Scratch params reused for each addView; each use assigns a new instance, so no two children
     * share one object.
     */
    private FrameLayout.LayoutParams layoutParams;
    private LinearLayout.LayoutParams linearLayoutParams;

    private FrameLayout contentLayout;
    private PreviewEditToolbar toolbar;
    private LinearLayout frameEditButton;
    private TextView moveTipView;
    private VideoSelectEditView videoSelectView;
    private View dimMaskView;
    private TextView playTimeText;
    private TextView durationText;
    private FrameAdjustLayout frameAdjustLayout;
    private CropLayout cropLayout;
    private EditListener editListener;
    private CanCropTipView canCropTipView;
    private HeaderEditLayout headerEditLayout;
    private EndEditLayout endEditLayout;

    private DefaultPressScaleListener touchListener;
    private ToolbarListener toolbarListener;
    private FrameAdjustListener frameAdjustListener;
    private VideoSelectEditViewListener videoSelectListener;
    private EndEditLayoutListener endEditListener;
    private HeaderEditLayout.HeaderLayoutListener headerEditListener;
    private CropLayoutListener cropListener;

    /**
     * Working copy of the clip list, assigned only in loadData, so it is null until show() runs.
     * The strip callbacks index into it, and it reaches PreviewEditState only through setImages.
     */
    private ArrayList<Image> clipImages;
    /**
     * Set while a slide or fade runs and cleared in the animation end callbacks. The frame button,
     * the toolbar and handleBackPress ignore input while it is set.
     */
    private boolean animating = false;
    /**
     * Index of the clip opened in the crop page, written by onClipClick and read by the crop
     * onClose to seek and refresh that item.
     */
    private int selectedIndex = 0;

    /**
     * Listeners are built first because initViews hands them to the child views; in the other
     * order the children would receive null listeners.
     */
    public EditLayout(@NonNull Context context) {
        super(context);

        initListeners();
        initViews();
    }

    /**
     * Runs on each show(). The snapshot taken here is what restoreEdit rolls back to, and the
     * player's current header position and texts are copied into state so a cancel can put them
     * back.
     */
    private void loadData() {
        clipImages = PreviewEditState.getImagesCopy();
        PreviewEditState.createSnapshots();
        if (editListener != null && editListener.getPlayer() != null) {
            PreviewEditState.setStartEffect(editListener.getPlayer().getHeaderPosition());
            PreviewEditState.setEffectNames(new ArrayList<>(editListener.getPlayer().getHeaderText()));
        }
        // The strip gets the same list object that the callbacks below mutate, so its positions
        // and clipImages indices match.
        videoSelectView.setData(clipImages);
    }

    /**
     * Builds one listener per child view. Each sub-page listener's onClose undoes the fadeOut its
     * opener started.
     */
    private void initListeners() {

        touchListener = new DefaultPressScaleListener() {

            @Override
            public void onPress(View v) {
                // Presses during a slide or fade are dropped so a sub-page cannot open
                // mid-animation.
                if (animating) {
                    return;
                }
                // Only the frame button is handled, and only when no other sub-page is already
                // open.
                if ((v == frameEditButton) && (!hasSubPageShowing())) {
                    fadeOut();
                    frameAdjustLayout.show();
                    if (null != editListener) {
                        // Puts the player into edit mode and enables frame adjusting until
                        // FrameAdjustListener.onClose turns both off again.
                        editListener.getPlayer().setEditMode(true, true);
                        editListener.setFrameAdjustEnabled(true);
                    }
                }
            }
        };

        toolbarListener = new PreviewEditToolbar.ToolbarListener() {
            @Override
            public void onFinish() {
                if (animating) {
                    return;
                }
                if (hasSubPageShowing()) { //当前界面有二级界面出现时，不响应
                    return;
                }
                // The commit must come before close(), because close() notifies the host and
                // starts the slide-out. Committing pushes clipImages into state and calls
                // onPrepare.
                commitEdit();
                close();
            }

            @Override
            public void onCancel() {
                if (animating) {
                    return;
                }
                if (hasSubPageShowing()) { //当前界面有二级界面出现时，不响应
                    return;
                }
                // Rolls PreviewEditState and the player back to the snapshot taken in loadData
                // before the panel slides away.
                restoreEdit();
                close();
            }
        };

        frameAdjustListener = new FrameAdjustLayout.FrameAdjustListener() {
            @Override
            public void onRatioChanged(PictureRatio ratio) {
                //vlog生成页_编辑页_画幅选择
                StatHelper.onEventRes(getContext(), R.string.vlog生成页_编辑页_画幅选择);
                if (editListener != null) {
                    editListener.setRatio(ratio);
                }
            }

            @Override
            public void onClose() {
                fadeIn();
                if (null != editListener) {
                    editListener.getPlayer().setEditMode(false, true);
                    editListener.setFrameAdjustEnabled(false);
                }
            }
        };

        videoSelectListener = new VideoSelectEditView.VideoSelectEditViewListener() {
            @Override
            public void onItemRemoved(int index) {
                // Out-of-range indices are ignored. The removed image is passed to
                // PreviewEditState.addExtraImage rather than being discarded.
                if (index > -1 && index < clipImages.size()) {
                    Image removedImage = clipImages.remove(index);
                    PreviewEditState.addExtraImage(removedImage);
                }
            }

            @Override
            public void onItemMoved(int fromIndex, int toIndex) {
                // Both indices must lie within the list; otherwise the move is ignored.
                if (fromIndex > -1 && fromIndex < clipImages.size() && toIndex > -1 && toIndex < clipImages.size()) {
                    // Moves one item by swapping neighbours step by step, which equals removing
                    // and reinserting it. For example, moving 1 to 3 in [A,B,C,D] gives [A,C,B,D]
                    // and then [A,C,D,B].
                    if (fromIndex < toIndex) {
                        while (fromIndex < toIndex) {
                            Collections.swap(clipImages, fromIndex, fromIndex + 1);
                            fromIndex++;
                        }
                    } else {
                        while (fromIndex > toIndex) {
                            Collections.swap(clipImages, fromIndex, fromIndex - 1);
                            fromIndex--;
                        }
                    }
                }
            }

            @Override
            public void onClipClick(int index) {
                // Ignored while any sub-page is open.
                if (hasSubPageShowing()) {
                    return;
                }

                //vlog生成页_编辑页_点击片段
                StatHelper.onEventRes(getContext(), R.string.vlog生成页_编辑页_点击片段);

                // index must lie within clipImages; ArrayList.get throws otherwise.
                Image image = clipImages.get(index);
                fadeOut();
                cropLayout.show(image);
                if (editListener != null) {
                    editListener.onClipEdit();
                }

                // Recorded so the crop onClose can find this clip's start time and refresh its
                // strip item.
                selectedIndex = index;
            }

            @Override
            public void onDragEnd() {
                // Shows the half-transparent mask above the panel once a drag ends.
                // onItemDeleteFinished hides it again.
                dimMaskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEndClick() {
                if (!hasSubPageShowing()) {
                    //vlog生成页_编辑页_点击片尾设置
                    StatHelper.onEventRes(getContext(), R.string.vlog生成页_编辑页_点击片尾设置);

                    fadeOut();
                    endEditLayout.show();
                    if (null != editListener) {
                        editListener.onEndEdit();
                    }
                }
            }

            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollStop(long l) {
                // When scrolling stops the host gets onFrameScroll, while during scrolling it gets
                // onFrameDrag through scrubTo; both update the time label.
                previewSeek(l);
            }

            @Override
            public void onScrolling(long l) {
                scrubTo(l);
            }

            @Override
            public void onItemDeleteFinished(int index) {
                dimMaskView.setVisibility(View.GONE);
                // The start of the clip now at index is the sum of the clip durations before it.
                // For example, durations 3000 and 2000 with index 2 give 5000.
                long time = 0;
                for (int i = 0; i < index; i++) {
                    Image image = clipImages.get(i);
                    time += image.getClipDuration();
                }
                // The new list is stored and applied before seeking, so the host seeks against the
                // list without the deleted clip.
                PreviewEditState.setImages(clipImages);
                PreviewEditState.applyChanges();
                seekTo(time);
            }

            @Override
            public void onHeaderClick() {
                if (hasSubPageShowing()) {
                    return;
                }
                //vlog生成页_编辑页_点击片头设置
                StatHelper.onEventRes(getContext(), R.string.vlog生成页_编辑页_点击片头设置);


                fadeOut();
                headerEditLayout.showPanel();
                if (null != editListener) {
                    editListener.onHeaderEdit();
                }
            }

            @Override
            public String getHeaderText() {
                if (null != editListener) {
                    ArrayList<String> txtList = editListener.getPlayer().getHeaderText();
                    // Returns the first header text, or an empty string when the player has none
                    // or no listener is set.
                    return (!txtList.isEmpty()) ? txtList.get(0) : "";
                }
                return "";
            }

            @Override
            public boolean onPause() {
                if (editListener != null) {
                    // The host decides whether pausing happened; with no listener the answer is
                    // false.
                    return editListener.onPause();
                }
                return false;
            }
        };

        endEditListener = new EndEditLayoutListener() {
            @Override
            public void onTextEditToggled(boolean show) {
                if (editListener != null) {
                    // Passes the text editor's shown state straight to the host as its
                    // controls-enabled flag.
                    editListener.setControlsEnabled(show);
                }
            }

            @Override
            public void onConfirm() {
                videoSelectView.refreshEndItems();
            }

            @Override
            public void onTextChanged() {
                if (editListener != null) {
                    editListener.refreshTimeline();
                }
            }

            @Override
            public void onSwitchChanged(boolean on) {
                if (editListener != null) {
                    editListener.setEndEnabled(on);
                }
            }

            @Override
            public void onClose() {
                fadeIn();
                videoSelectView.refreshEndItems();

                if (editListener != null) {
                    editListener.onEndEditClosed();
                    editListener.refreshTimeline();
                }

                // Sums every clip's length and uses getDuration when getClipDuration is 0, which
                // gives the end of the last clip. For example, clips of 0/4000 (clip/full) and
                // 2000/5000 give 4000 + 2000 = 6000.
                long time = 0;
                for (int i = 0; i < clipImages.size(); i++) {
                    Image image = clipImages.get(i);
                    time += image.getClipDuration() != 0 ? image.getClipDuration() : image.getDuration();
                }
                PreviewEditState.setImages(clipImages);
                // With the tail enabled the seek goes to where the tail begins; otherwise it goes
                // back to the start.
                if (PreviewEditState.isTailEnabled()) {
                    seekTo(time);
                } else {
                    seekTo(0);
                }
            }
        };

        headerEditListener = new HeaderEditLayout.HeaderLayoutListener() {
            @Override
            public void onSwitchChanged(boolean on) {
                if (editListener != null) {
                    // The header switch state is forwarded as the controls-enabled flag;
                    // onHeaderStateChanged separately toggles the header itself.
                    editListener.setControlsEnabled(on);
                }
            }

            @Override
            public VLogMainPlayer getPlayer() {
                if (editListener != null) {
                    return editListener.getPlayer();
                }
                return null;
            }

            @Override
            public void onHeaderStateChanged(boolean enabled) {
                if (editListener != null) {
                    editListener.setHeaderEnabled(enabled);
                }
            }

            @Override
            public void onPositionChanged(int index) {
                if (editListener != null) {
                    // Header position changes are forwarded to the host's setHeaderPosition2, the
                    // same call restoreEdit uses to roll the position back.
                    editListener.setHeaderPosition2(index);
                }
            }

            @Override
            public void onClose() {
                fadeIn();
                if (editListener != null) {
                    editListener.onHeaderEditClosed();
                }
                videoSelectView.refreshStartItem();
                // The header plays at the very start, so after the header page closes the list is
                // stored and playback seeks to 0.
                PreviewEditState.setImages(clipImages);
                seekTo(0);
            }
        };

        cropListener = new CropLayoutListener() {
            @Override
            public void onClose() {
                fadeIn();
                // Finds the start of the cropped clip in the same way as the end-page total: clip
                // duration, or full duration when that is 0, summed over the clips before
                // selectedIndex.
                long time = 0;
                for (int i = 0; i < selectedIndex; i++) {
                    Image image = clipImages.get(i);
                    time += image.getClipDuration() != 0 ? image.getClipDuration() : image.getDuration();
                }
                if (editListener != null) {
                    editListener.onCropClosed();
                }

                // The list is stored and the edited item redrawn before applyChanges, and the seek
                // comes last so it uses the applied timing.
                PreviewEditState.setImages(clipImages);
                videoSelectView.refreshItem(selectedIndex);
                PreviewEditState.applyChanges();
                videoSelectView.refreshStartItem();
                seekTo(time);
            }
        };
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Holds the whole bottom panel. Child clipping is off so its children may draw beyond its
        // bounds.
        contentLayout = new FrameLayout(getContext());
        contentLayout.setClipChildren(false);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, layoutParams);

        dimMaskView = new View(getContext());
        dimMaskView.setVisibility(View.GONE);
        // Half-transparent black. The 424 bottom margin makes the mask stop at the top edge of the
        // white panel.
        dimMaskView.setBackgroundColor(0x80000000);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.bottomMargin = DisplayUtils.toPx(424);
        contentLayout.addView(dimMaskView, layoutParams);

        View dimBg = new View(getContext());
        // Clickable, the white panel background consumes taps, so they never reach views behind
        // it; it is the panel, no control of its own.
        dimBg.setClickable(true);
        dimBg.setBackgroundColor(0xffffffff);
        // Panel height is 424 minus marginSmall, anchored to the bottom.
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(424) - PreviewEditBaseLayout.marginSmall);
        layoutParams.gravity = Gravity.BOTTOM;
        contentLayout.addView(dimBg, layoutParams);

        toolbar = new PreviewEditToolbar(getContext(), R.string.preview_edit_edit_title);
        toolbar.boldFinishText();
        toolbar.setPreviewEditToolbarListen(toolbarListener);
        // The toolbar is 100 minus marginSmall tall and sits 324 above the bottom, so its top edge
        // meets the panel's top edge at 424.
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(100) - PreviewEditBaseLayout.marginSmall);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = DisplayUtils.toPx(324);
        contentLayout.addView(toolbar, layoutParams);

        View line = new View(getContext());
        line.setBackgroundColor(0xfff0f0f0);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(1));
        layoutParams.gravity = Gravity.BOTTOM;
        // A 1-unit divider at 323, just under the toolbar.
        layoutParams.bottomMargin = DisplayUtils.toPx(323);
        contentLayout.addView(line, layoutParams);

        frameEditButton = new LinearLayout(getContext());
        frameEditButton.setOrientation(LinearLayout.HORIZONTAL);
        // The press-scale listener reports presses to onPress, which acts only when v is this
        // button.
        frameEditButton.setOnTouchListener(touchListener);
        frameEditButton.setPadding(DisplayUtils.toPx(10), DisplayUtils.toPx(10), DisplayUtils.toPx(10), DisplayUtils.toPx(10));
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = DisplayUtils.toPx(16);
        layoutParams.bottomMargin = DisplayUtils.toPx(26);
        contentLayout.addView(frameEditButton, layoutParams);

        ImageView editFrameImage = new ImageView(getContext());
        editFrameImage.setImageResource(R.drawable.ic_21_preview_edit_frame);
        linearLayoutParams = new LinearLayout.LayoutParams(DisplayUtils.toPx(48), DisplayUtils.toPx(48));
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        frameEditButton.addView(editFrameImage, linearLayoutParams);

        TextView label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        label.setTextColor(0xff333333);
        label.setText(R.string.preview_edit_edit_frame);
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        frameEditButton.addView(label, linearLayoutParams);

        moveTipView = new TextView(getContext());
        moveTipView.setText(R.string.preview_edit_edit_move_tip);
        moveTipView.setTextColor(0xff999999);
        moveTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.rightMargin = DisplayUtils.toPx(30);
        layoutParams.bottomMargin = DisplayUtils.toPx(44);
        contentLayout.addView(moveTipView, layoutParams);

        playTimeText = new TextView(getContext());
        playTimeText.setTextColor(0xff999999);
        playTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        // Keeps the centred play-time label at least 60 wide.
        playTimeText.setMinWidth(DisplayUtils.toPx(60));
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = DisplayUtils.toPx(282);
        contentLayout.addView(playTimeText, layoutParams);

        durationText = new TextView(getContext());
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        durationText.setTextColor(0xff999999);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.bottomMargin = DisplayUtils.toPx(282);
        layoutParams.rightMargin = DisplayUtils.toPx(30);
        contentLayout.addView(durationText, layoutParams);

        videoSelectView = new VideoSelectEditView(getContext());
        videoSelectView.setVideoSelectEditViewListen(videoSelectListener);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // The clip strip sits 102 above the bottom, under the time labels at 282.
        layoutParams.bottomMargin = DisplayUtils.toPx(102);
        contentLayout.addView(videoSelectView, layoutParams);

        // Sub-pages are added in the order frame, crop, header, end, so later ones draw above
        // earlier ones. hasSubPageShowing reads their visibility.
        frameAdjustLayout = new FrameAdjustLayout(getContext());
        frameAdjustLayout.setFrameAdjustLayoutListen(frameAdjustListener);
        frameAdjustLayout.setVisibility(View.GONE);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(frameAdjustLayout, layoutParams);

        cropLayout = new CropLayout(getContext());
        cropLayout.setCropLayoutListen(cropListener);
        cropLayout.setVisibility(View.GONE);
        layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(cropLayout, layoutParams);

        headerEditLayout = new HeaderEditLayout(getContext());
        headerEditLayout.setHeadEditLayoutListen(headerEditListener);
        headerEditLayout.setVisibility(View.GONE);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(headerEditLayout, layoutParams);

        endEditLayout = new EndEditLayout(getContext());
        endEditLayout.setEndEditLayoutListen(endEditListener);
        endEditLayout.setVisibility(View.GONE);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(endEditLayout, layoutParams);
    }

    /**
     * 从指定位置开始播放
     */
    private void seekTo(long time) {
        // Tells the host the new position through updateDuration and mirrors it in the label; the
        // strip is not moved here.
        if (editListener != null) {
            editListener.updateDuration(time);
        }
        setPlayTimeTv(time);
    }

    private void restoreEdit() {
        // State is always rolled back, but the restored values are pushed to the player and host
        // only when both exist.
        PreviewEditState.restoreFromSnapshots();

        if (editListener != null && editListener.getPlayer() != null) {
            editListener.setHeaderPosition2(PreviewEditState.getCurrentIndex());
            editListener.setRatio(PreviewEditState.getRatio());
            editListener.getPlayer().setHeaderText(PreviewEditState.getEffectNames());
            editListener.getPlayer().setHeaderPosition(PreviewEditState.getStartEffect());
            editListener.setHeaderEnabled(PreviewEditState.isClipEnabled());
            // Applies the restored state before refreshTimeline and onPrepare so the host rebuilds
            // from it.
            PreviewEditState.applyChanges();
            editListener.refreshTimeline();
            editListener.onPrepare();
        }

    }

    /**
     * 拖拽时滚动到指定位置
     */
    private void scrubTo(long time) {
        if (editListener != null) {
            // Used while the strip is being dragged.
            editListener.onFrameDrag(time);
        }
        setPlayTimeTv(time);
    }

    private void commitEdit() {
        // Stores the edited list, applies it, then lets the host prepare playback.
        PreviewEditState.setImages(clipImages);
        PreviewEditState.applyChanges();
        if (editListener != null) {
            editListener.onPrepare();
        }
    }


    private void showCanCropTip() {
        // Resets the strip progress to 0 when a host is set.
        if (null != editListener) {
            videoSelectView.setProgress(0);
        }
        // The tip is shown only while the "vlog_tip_can_crop" preference is absent. While it is
        // up, onPrepare is held back until the tip is tapped or dismissed with back.
        if (PrefsStore.isAbsent(getContext(), "vlog_tip_can_crop")) {
            canCropTipView = new CanCropTipView(getContext());
            canCropTipView.setCanCropTipViewListen(new CanCropTipView.CropTipListener() {
                @Override
                public void onTipClick() {
                    // Records the flag so the tip is not added again, then removes the view and
                    // lets playback prepare.
                    PrefsStore.putFlag(getContext(), "vlog_tip_can_crop");
                    PrefsStore.clear(getContext());
                    if (canCropTipView != null) {
                        removeView(canCropTipView);
                    }
                    canCropTipView = null;
                    if (null != editListener) {
                        editListener.onPrepare();
                    }
                }
            });
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(canCropTipView, layoutParams);
        } else {
            if (null != editListener) {
                editListener.onPrepare();
            }
        }
    }

    /**
     * 设置当前播放位置
     */
    private void setPlayTimeTv(long time) {
        // The label shows the formatted seconds followed by "S".
        String editTimeStr = TimeFormatUtils.formatSeconds(time) + "S";
        playTimeText.setText(editTimeStr);
    }

    private void previewSeek(long time) {

        if (editListener != null) {
            // Used once scrolling stops.
            editListener.onFrameScroll(time);
        }
        setPlayTimeTv(time);

    }

    /**
     * Returns true when the press was consumed. Priority is animation, then the tip, then each
     * sub-page in turn, then the panel itself. Returns false only when no sub-page took the press
     * and the panel is not visible.
     */
    public boolean handleBackPress() {
        // Back is swallowed mid-animation so the panel cannot be closed halfway through a slide.
        if (animating) {
            return true;
        }
        if (canCropTipView != null) {
            // Dismissing the tip with back has the same effect as tapping it.
            PrefsStore.putFlag(getContext(), "vlog_tip_can_crop");
            PrefsStore.clear(getContext());
            removeView(canCropTipView);
            canCropTipView = null;
            if (null != editListener) {
                editListener.onPrepare();
            }
            return true;
        }
        if (frameAdjustLayout.handleBackPress()) {
            return true;
        }
        if (cropLayout.handleBackPress()) {
            return true;
        }
        if (headerEditLayout.onBackPressed()) {
            return true;
        }
        if (endEditLayout.onBackPressed()) {
            return true;
        }

        // With no sub-page open, back acts as Cancel.
        if (getVisibility() == View.VISIBLE) {
            restoreEdit();
            close();
            return true;
        }

        return false;
    }

    /**
     * Forwards to each sub-page only while the panel is visible.
     */
    public void pauseSubLayers() {
        if (getVisibility() == View.VISIBLE) {
            frameAdjustLayout.onAttached();
            cropLayout.pausePlayer();
            headerEditLayout.hideKeyboard();
            endEditLayout.showEditText();
        }
    }

    /**
     * Unlike the pause and stop variants, this forwards regardless of visibility.
     */
    public void resumeSubLayers() {
        frameAdjustLayout.cancelDecode();
        cropLayout.resumePlayer();
        headerEditLayout.resetTextLayout();
        endEditLayout.resetEditText();
    }

    public void stopSubLayers() {
        if (getVisibility() == View.VISIBLE) {
            frameAdjustLayout.onDetached();
            cropLayout.startPlayer();
            headerEditLayout.showKeyboard();
            endEditLayout.dismissEditText();
        }
    }

    /**
     * Data must be loaded before the slide-in so the strip is filled when it appears, and
     * editListener should already be set so the header state is captured.
     */
    public void show() {
        StatHelper.onPageStartRes(getContext(), R.string.视频处理_vlog生成页_编辑页);
        loadData();
        animateVisibility(true, true);
    }

    /**
     * Fades the panel out over 360 ms and then marks it INVISIBLE so it stops receiving touches.
     */
    public void fadeOut() {
        animating = true;
        contentLayout.animate().alpha(0f).setDuration(360).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                contentLayout.setVisibility(View.INVISIBLE);
                animating = false;
            }
        }).start();
    }

    /**
     * Showing makes this view visible but keeps the panel INVISIBLE until the slide starts. The
     * panel then slides up from toPx(424) pixels below to its place, and the crop tip check runs
     * when the slide ends. The non-animated show path skips showCanCropTip and so never calls
     * onPrepare. Hiding slides the panel down by the same distance, then sets both this view and
     * the panel to GONE.
     */
    public void animateVisibility(boolean show, boolean animate) {
        if (show) {
            setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            if (animate) {
                animating = true;
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.ABSOLUTE, DisplayUtils.toPx(424), Animation.RELATIVE_TO_SELF, 0f);
                animation.setDuration(360);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        showCanCropTip();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                contentLayout.startAnimation(animation);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (animate) {
                animating = true;
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, DisplayUtils.toPx(424));
                animation.setDuration(360);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                contentLayout.startAnimation(animation);
            } else {
                setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setDuration(long duration) {
        // Total-length label: the prefix, the formatted seconds, then "S".
        String text = "总长 " + TimeFormatUtils.formatSeconds(duration) + "S";
        durationText.setText(text);
    }

    public void setEditLayoutListen(EditListener editListener) {
        // Must be set before show(), since loadData reads the player through it.
        this.editListener = editListener;
    }

    public void setProgress(long progress) {
        // The strip follows playback only while the panel is visible; the time label is always
        // updated.
        if (getVisibility() == View.VISIBLE) {
            videoSelectView.setProgress(progress);
        }
        setPlayTimeTv(progress);
    }

    public void close() {
        // Ends the page statistic, notifies the host, then slides the panel out.
        StatHelper.onPageEndRes(getContext(), R.string.视频处理_vlog生成页_编辑页);
        if (null != editListener) {
            editListener.onClose();
        }
        animateVisibility(false, true);
    }

    public void fadeIn() {
        animating = true;
        contentLayout.animate().alpha(1f).setDuration(360).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel is made visible at the start so the alpha rise can be seen.
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        }).start();
    }

    public boolean hasSubPageShowing() {
        // True when any of the four sub-pages is visible; Finish, Cancel, clip, header and end
        // taps are ignored in that case.
        return frameAdjustLayout.getVisibility() == View.VISIBLE
                || cropLayout.getVisibility() == View.VISIBLE
                || headerEditLayout.getVisibility() == View.VISIBLE
                || endEditLayout.getVisibility() == View.VISIBLE;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Always returns false.
        return false;
    }

    /**
     * Host callbacks. onFrameScroll is called when strip scrolling stops, onFrameDrag while it is
     * in progress, and updateDuration on programmatic seeks.
     */
    public interface EditListener {
        void onFrameScroll(long time);

        boolean onFrameDrag(long time);

        void updateDuration(long time);

        VLogMainPlayer getPlayer();

        void refreshTimeline();

        void setRatio(PictureRatio ratio);

        void onPrepare();

        void setControlsEnabled(boolean visible);

        void setHeaderEnabled(boolean on);

        void onHeaderEdit();

        void onClipEdit();

        void onEndEdit();

        void setHeaderPosition2(int index);

        void onHeaderEditClosed();

        void onEndEditClosed();

        void onCropClosed();

        void setEndEnabled(boolean enabled);

        void onClose();

        void setFrameAdjustEnabled(boolean enabled);

        boolean onPause();
    }
}
