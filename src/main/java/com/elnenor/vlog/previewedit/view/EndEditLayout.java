/*
 * Builds a bottom sheet for the video's ending, holding a toolbar, a text row that opens a
 * full-size text editor, and an on/off switch for the tail. show() reloads the switch and the text
 * summary from PreviewEditState, then slides the sheet up from below. While the switch is open,
 * its value is sent to the host at once but is written to PreviewEditState only when finish is
 * pressed; cancel and back call restoreDefaultTail instead. Tapping the text row fades the sheet
 * out and slides the editor in, and the editor's onClose fades the sheet back in. The shared
 * animating flag makes toolbar taps and back presses do nothing while a slide or fade runs.
 */
package com.elnenor.vlog.previewedit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.stat.StatHelper;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.view.EndEditTextLayout.EndEditTextLayoutListener;

public class EndEditLayout extends FrameLayout {

    private FrameLayout container;
    private PreviewEditToolbar toolbar;
    private RelativeLayout textRow;
    private TextView summaryText;
    private SlideBn slideSwitch;
    private EndEditTextLayout textEditLayout;

    /**
     * Scratch params reused for each child: every addView gets a freshly built instance, and this
     * field just keeps the latest one.
     */
    private FrameLayout.LayoutParams layoutParams;
    private RelativeLayout.LayoutParams relativeParams;

    /**
     * Pending switch value, true at start to match the switch's initial status; only saveEdit
     * writes it to PreviewEditState.
     */
    private boolean switchOn = true;
    /**
     * True while a slide or fade of the sheet runs; cancel, finish and back check it and return
     * early.
     */
    private boolean animating = false;

    private EndEditLayoutListener endEditListener;
    private PreviewEditToolbar.ToolbarListener toolbarListener;
    private SlideBn.SwitchListener slideListener;
    private DefaultPressScaleListener touchListener;
    private EndEditTextLayoutListener textLayoutListener;

    /**
     * Listeners must exist before initViews runs, because initViews hands them to the views;
     * swapping the two calls would register nulls.
     */
    public EndEditLayout(@NonNull Context context) {
        super(context);
        initListeners();
        initViews();
    }

    /**
     * Runs on every show, so a value left by an earlier cancelled edit is not shown again. The
     * switch is set without its callback, so slideListener does not fire; the host is told of the
     * value directly below instead.
     */
    private void refreshState() {
        PreviewEditState.backupDefaults();
        switchOn = PreviewEditState.isTailEnabled();
        slideSwitch.setSwitchStatusWithoutCB(switchOn);
        summaryText.setText(PreviewEditState.getEndText());
        if (endEditListener != null) {
            endEditListener.onSwitchChanged(switchOn);
        }
    }

    private void initListeners() {
        toolbarListener = new PreviewEditToolbar.ToolbarListener() {
            @Override
            public void onCancel() {
                if (animating) {
                    return;
                }
                // While the editor covers the sheet, its own back and confirm buttons are the ones
                // in use, so the toolbar does nothing.
                if (isEditTextShowing()) {
                    return;
                }
                discardEdit();
                closeLayout();
            }

            @Override
            public void onFinish() {
                if (animating) {
                    return;
                }
                if (isEditTextShowing()) {
                    return;
                }
                // Saving comes before onConfirm, so a host that reads PreviewEditState inside
                // onConfirm already sees the new tail flag.
                saveEdit();
                if (endEditListener != null) {
                    endEditListener.onConfirm();
                }
                closeLayout();
            }
        };
        slideListener = new SlideBn.SwitchListener() {
            @Override
            public void onSwitchChanged(View view, boolean isOpen) {
                // Records the pending value and forwards it at once so the host can reflect it;
                // nothing is saved until finish.
                switchOn = isOpen;
                if (endEditListener != null) {
                    endEditListener.onSwitchChanged(switchOn);
                }
            }

            @Override
            public void onDisabledTouch() {

            }
        };
        touchListener = new DefaultPressScaleListener() {
            @Override
            public void onClick(View view) {
                // The touch listener is the row's only click path. The sheet fades out while the
                // editor slides in over the same area.
                if (view == textRow) {
                    fadeOut();
                    textEditLayout.show();
                }
            }
        };
        textLayoutListener = new EndEditTextLayoutListener() {
            @Override
            public void onVisibilityChanged(boolean visibleNotification) {
                if (endEditListener != null) {
                    endEditListener.onTextEditToggled(visibleNotification);
                }
            }

            @Override
            public void onTextChanged() {
                // The editor's confirm writes PreviewEditState just before it calls this, so the
                // summary re-reads the saved text.
                summaryText.setText(PreviewEditState.getEndText());
                if (endEditListener != null) {
                    endEditListener.onTextChanged();
                }
            }

            @Override
            public void onClose() {
                fadeIn();
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // The container is the visible sheet. It is clickable so taps on its empty parts are
        // consumed and do not reach views behind it.
        container = new FrameLayout(getContext());
        container.setClickable(true);
        container.setBackgroundColor(Color.WHITE);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPx(424));
        // The sheet is pinned to the bottom of this full-size layout, and the rows below are
        // placed by bottom margins from its lower edge.
        layoutParams.gravity = Gravity.BOTTOM;
        addView(container, layoutParams);

        toolbar = new PreviewEditToolbar(getContext(), R.string.preview_edit_edit_end);
        toolbar.setPositionBnText("确定");
        toolbar.setPreviewEditToolbarListen(toolbarListener);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPx(88));
        container.addView(toolbar, layoutParams);

        View line = new View(getContext());
        line.setBackgroundColor(0xfff0f0f0);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPx(1));
        // The divider sits directly under the toolbar, which is toPx(88) tall.
        layoutParams.topMargin = DisplayUtils.toPx(88);
        container.addView(line, layoutParams);

        textRow = new RelativeLayout(getContext());
        textRow.setOnTouchListener(touchListener);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = DisplayUtils.toPx(22);
        layoutParams.rightMargin = DisplayUtils.toPx(22);
        // Rows are stacked by their bottom margins: text row 206, divider 164, switch 68, tail row
        // 66.
        layoutParams.bottomMargin = DisplayUtils.toPx(206);
        container.addView(textRow, layoutParams);

        ImageView iconText = new ImageView(getContext());
        iconText.setImageResource(R.drawable.ic_21_preview_edit_end_text);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textRow.addView(iconText, relativeParams);

        TextView tvTextTitle = new TextView(getContext());
        tvTextTitle.setText(R.string.preview_edit_edit_end_text);
        tvTextTitle.setTextColor(0xff333333);
        tvTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 70 left margin keeps the title clear of the icon at the row's left edge.
        relativeParams.leftMargin = DisplayUtils.toPx(70);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textRow.addView(tvTextTitle, relativeParams);

        summaryText = new TextView(getContext());
        summaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        summaryText.setTextColor(0xff999999);
        // The summary stays on one ellipsized line at most toPx(183) wide. Its right margin of 50
        // leaves room for the toPx(48) arrow aligned to the same right edge.
        summaryText.setMaxWidth(DisplayUtils.toPx(183));
        summaryText.setEllipsize(TextUtils.TruncateAt.END);
        summaryText.setLines(1);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.rightMargin = DisplayUtils.toPx(50);
        textRow.addView(summaryText, relativeParams);

        ImageView imGoText = new ImageView(getContext());
        imGoText.setImageResource(R.drawable.ic_21_preview_edit_edit_text_go);
        imGoText.setRotation(-90);
        relativeParams = new RelativeLayout.LayoutParams(DisplayUtils.toPx(48), DisplayUtils.toPx(48));
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textRow.addView(imGoText, relativeParams);

        line = new View(getContext());
        line.setBackgroundColor(0xfff0f0f0);
        layoutParams = new FrameLayout.LayoutParams(DisplayUtils.toPx(660), DisplayUtils.toPx(1));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = DisplayUtils.toPx(164);
        container.addView(line, layoutParams);

        RelativeLayout tailRow = new RelativeLayout(getContext());
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = DisplayUtils.toPx(22);
        layoutParams.bottomMargin = DisplayUtils.toPx(66);
        container.addView(tailRow, layoutParams);

        ImageView iconTail = new ImageView(getContext());
        iconTail.setImageResource(R.drawable.ic_21_preview_edit_end);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tailRow.addView(iconTail, relativeParams);

        TextView tvTailTitle = new TextView(getContext());
        tvTailTitle.setText(R.string.preview_edit_edit_end_tip);
        tvTailTitle.setTextColor(0xff333333);
        tvTailTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.leftMargin = DisplayUtils.toPx(70);
        tailRow.addView(tvTailTitle, relativeParams);

        slideSwitch = new SlideBn(getContext());
        // Starts on to match switchOn; refreshState overwrites both on every show.
        slideSwitch.setSwitchStatusWithoutCB(true);
        slideSwitch.setOnSwitchListener(slideListener);
        layoutParams = new FrameLayout.LayoutParams(DisplayUtils.toPx(76), DisplayUtils.toPx(44));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.bottomMargin = DisplayUtils.toPx(68);
        layoutParams.rightMargin = DisplayUtils.toPx(31);
        container.addView(slideSwitch, layoutParams);

        // The editor is added to this outer layout, not to the container, and fills it. So it
        // covers the whole area and stays visible after the container fades to GONE.
        textEditLayout = new EndEditTextLayout(getContext());
        textEditLayout.setEndEditTextLayoutListen(textLayoutListener);
        textEditLayout.setVisibility(View.GONE);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(textEditLayout, layoutParams);
    }

    /**
     * Reports the flag PreviewEditState holds after restoreDefaultTail, so the host's view follows
     * the revert. Only the tail flag is handled here.
     */
    private void discardEdit() {
        PreviewEditState.restoreDefaultTail();
        if (endEditListener != null) {
            endEditListener.onSwitchChanged(PreviewEditState.isTailEnabled());
        }
    }

    private void saveEdit() {
        PreviewEditState.setTailEnabled(switchOn);
    }

    /**
     * onClose is called right after the slide starts, before the 360 ms animation ends and the
     * views go GONE.
     */
    public void closeLayout() {
        StatHelper.onPageEnd(getContext(), R.string.视频处理_编辑页_片尾设置页);
        setVisibleAnimated(false, true);
        if (endEditListener != null) {
            endEditListener.onClose();
        }
    }

    /**
     * fadeOut left the container GONE, so it is made visible when the fade starts; the alpha then
     * goes from 0 to 1.
     */
    public void fadeIn() {
        animating = true;
        container.animate().alpha(1).setDuration(360).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        }).start();
    }

    public boolean isEditTextShowing() {
        return textEditLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true when the press is consumed. Mid-animation presses are swallowed, and the open
     * editor gets the press first. When the sheet is hidden it returns false so the caller handles
     * it; otherwise it acts like cancel.
     */
    public boolean onBackPressed() {
        if (animating) {
            return true;
        }
        if (textEditLayout.handleBack()) {
            return true;
        }
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        discardEdit();
        closeLayout();
        return true;
    }

    public void showEditText() {
        if (getVisibility() == View.VISIBLE) {
            textEditLayout.onHide();
        }
    }

    public void setEndEditLayoutListen(EndEditLayoutListener listen) {
        this.endEditListener = listen;
    }

    /**
     * Only removes the editor input's watcher.
     */
    public void resetEditText() {
        textEditLayout.releaseFocus();
    }

    public void dismissEditText() {
        if (getVisibility() == View.VISIBLE) {
            textEditLayout.onShow();
        }
    }

    /**
     * State is refreshed before the slide starts, so the sheet comes up already showing current
     * values.
     */
    public void show() {
        StatHelper.onPageStart(getContext(), R.string.视频处理_编辑页_片尾设置页);
        refreshState();
        setVisibleAnimated(true, true);
    }

    public void fadeOut() {
        animating = true;
        container.animate().alpha(0).setDuration(360).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE, not just alpha 0, so the faded sheet stops taking touches while the editor
                // is up.
                container.setVisibility(View.GONE);
                animating = false;
            }
        }).start();
    }

    /**
     * When showing, the outer layout becomes visible at once, but the container stays INVISIBLE
     * until the slide starts, so it is not drawn in place first. Offsets are relative to the
     * container's own height: for a toPx(424) sheet, the show slide starts toPx(424) below its
     * spot and ends at 0.
     */
    public void setVisibleAnimated(boolean visible, boolean animated) {
        if (visible) {
            setVisibility(View.VISIBLE);
            container.setVisibility(View.INVISIBLE);
            if (animated) {
                animating = true;
                TranslateAnimation translate = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
                translate.setDuration(360);
                translate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        container.setVisibility(View.VISIBLE);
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
                container.startAnimation(translate);
            } else {
                container.setVisibility(View.VISIBLE);
            }
        } else {
            if (animated) {
                animating = true;
                // The hide slide moves from 0 to one own height down. Both the outer layout and
                // the container go GONE only when it ends.
                TranslateAnimation translate = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
                translate.setDuration(360);
                translate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        setVisibility(View.GONE);
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                container.startAnimation(translate);
            } else {
                setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * onSwitchChanged fires from the switch, from refreshState and from discardEdit;
     * onTextEditToggled carries the editor's flag as is.
     */
    public interface EndEditLayoutListener {
        void onClose();

        void onTextEditToggled(boolean show);

        void onTextChanged();

        void onSwitchChanged(boolean isOpen);

        void onConfirm();
    }
}
